/*
 * Schedules events asynchronously: schedule() wraps the target, event and listener in a
 * DispatchTask and hands it to the executor, returning at once. The task later reads the backend
 * directory and synchronizer from this scheduler's public fields, so every outcome, success or
 * failure, reaches the caller only through the listener.
 */
package app.scheduling;

import callback.EndLiveListener;

import background.JobPlanner;

import backend.BackendDirectory;

import storage.EventStorage;

import sync.Synchronizer;

import transport.EventTarget;
import transport.EventTransport;
import transport.ScheduledEvent;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

public class DefaultScheduler implements Scheduler {

    /**
     * Logger registered under the EventTransport class name; DispatchTask writes its warnings
     * here.
     */
    public static final Logger LOGGER = Logger.getLogger(EventTransport.class.getName());

    public final Executor executor;

    public final BackendDirectory backendRegistry;

    public final JobPlanner planner;

    public final EventStorage storage;

    public final Synchronizer synchronizer;

    public DefaultScheduler(Executor executor,
                            BackendDirectory backendRegistry, JobPlanner planner,
                            EventStorage storage, Synchronizer synchronizer) {
        this.executor = executor;
        this.backendRegistry = backendRegistry;
        this.planner = planner;
        this.storage = storage;
        this.synchronizer = synchronizer;
    }

    @Override
    public void schedule(EventTarget transportContext, ScheduledEvent event, EndLiveListener callback) {
        // Nothing is checked here; a missing backend or any exception only surfaces when the
        // executor runs the task, and it arrives through the callback.
        executor.execute(new DispatchTask(this, transportContext, callback, event));
    }

}
