/*
 * Runs inside the scheduler's Synchronizer for one decorated event: it stores the event under its
 * target, then asks the planner for that target's first attempt.
 */
package app.scheduling;

import transport.EventTarget;
import transport.ScheduledEvent;

/**
 * The work DispatchTask hands to the scheduler's Synchronizer: stores the (decorated) event and
 * plans the first attempt of the job that sends it.
 */
public final class EventWork implements Runnable {

    public final DefaultScheduler scheduler;

    public final EventTarget target;

    public final ScheduledEvent event;

    public EventWork(DefaultScheduler scheduler, EventTarget target, ScheduledEvent event) {
        this.scheduler = scheduler;
        this.target = target;
        this.event = event;
    }

    @Override
    public void run() {
        // Storing comes first so that the job planned next already finds the event in storage.
        scheduler.storage.store(target, event);
        scheduler.planner.plan(target, 1);
    }
}
