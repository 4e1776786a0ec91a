/*
 * Declares a single operation that takes a target, an event and a result listener.
 */
package app.scheduling;

import callback.EndLiveListener;

import transport.EventTarget;
import transport.ScheduledEvent;

public interface Scheduler {

    void schedule(EventTarget transportContext, ScheduledEvent event, EndLiveListener callback);

}
