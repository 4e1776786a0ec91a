/*
 * Bundles the executor, event storage, job planner and synchronizer that SchedulerFactory builds
 * for a non-zero kind, so that they travel together to the code that starts planned jobs. It only
 * holds the four final references, each set once.
 */
package background;

import java.util.concurrent.Executor;

import storage.EventStorage;
import sync.Synchronizer;

/**
 * What SchedulerFactory builds for a non-zero kind: the executor, storage, planner and
 * synchronizer that start the planned jobs.
 */
public final class JobStarter {

    public final Executor executor;

    public final EventStorage storage;

    public final JobPlanner planner;

    public final Synchronizer synchronizer;

    public JobStarter(Executor executor, EventStorage storage, JobPlanner planner, Synchronizer synchronizer) {
        this.executor = executor;
        this.storage = storage;
        this.planner = planner;
        this.synchronizer = synchronizer;
    }
}
