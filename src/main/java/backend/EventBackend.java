/*
 * Lets a backend reshape an event before the scheduler stores it.
 */
package backend;

import transport.ScheduledEvent;

public interface EventBackend {
    /** Returns the event as this backend sends it; the scheduler stores what this returns. */
    ScheduledEvent decorate(ScheduledEvent event);
}
