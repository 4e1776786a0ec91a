/*
 * Keeps each scheduled event under its target until a job sends it.
 */
package storage;

import transport.EventTarget;
import transport.ScheduledEvent;

/** Keeps scheduled events until their job sends them. */
public interface EventStorage {
    void store(EventTarget target, ScheduledEvent event);
}
