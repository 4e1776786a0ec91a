/*
 * Records under a lock which backends have a job pending, and the attempt each was planned with.
 * Entries are keyed by backend name only, so two targets with the same backend share one entry,
 * and the first attempt recorded for a backend stays.
 */
package background;

import android.content.Context;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;

import java.util.HashMap;
import java.util.Map;

import storage.EventStorage;
import transport.EventTarget;

/**
 * The planner SchedulerFactory builds for kind 0: keeps one pending job per backend.
 */
public final class SystemJobPlanner implements JobPlanner {

    public final Context context;

    public final EventStorage storage;

    public final SchedulerConfig config;

    /** Backend name to the attempt of its pending job. */
    public final Map<String, Integer> pendingJobs = new HashMap<>();

    public SystemJobPlanner(Context context, EventStorage storage,
                            SchedulerConfig config) {
        this.context = context;
        this.storage = storage;
        this.config = config;
    }

    /**
     * For example, planning backend "x" with attempt 1 and then with attempt 3 leaves 1 stored for
     * "x".
     */
    @Override
    public synchronized void plan(EventTarget target, int attempt) {
        // A backend whose job is already pending keeps that job; its stored events go with it.
        pendingJobs.putIfAbsent(target.backendName(), attempt);
    }
}
