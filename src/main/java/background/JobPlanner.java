/*
 * Plans when a target's stored events are sent, counting attempts from 1.
 */
package background;

import transport.EventTarget;

/** Plans the job that sends a target's stored events; attempt counts from 1. */
public interface JobPlanner {
    void plan(EventTarget target, int attempt);
}
