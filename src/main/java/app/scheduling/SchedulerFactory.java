/*
 * Provider whose get() builds one of two background components depending on kind. With kind 0 it
 * builds a SystemJobPlanner from a context, storage and scheduler config. With any other kind it
 * builds a JobStarter from an executor, storage, planner and synchronizer. Each call asks the
 * providers again and returns a new object.
 */
package app.scheduling;

import android.content.Context;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;

import java.util.concurrent.Executor;

import javax.inject.Provider;

import background.JobPlanner;
import background.JobStarter;
import background.SystemJobPlanner;

import storage.EventStorage;

import sync.Synchronizer;

import time.TimeSource;

public final class SchedulerFactory implements Provider {

    /**
     * The field names fit kind 0; for other kinds the same slots supply an Executor, a JobPlanner
     * and a Synchronizer, as the casts in get() show.
     */
    public final Provider<Context> contextProvider;

    public final Provider<EventStorage> storageProvider;

    public final Provider<SchedulerConfig> schedulerProvider;

    public final Provider<TimeSource> timeSourceProvider;

    /**
     * get() treats only 0 specially, so every other value, not just 1, builds a JobStarter.
     */
    public final int kind;

    @Override
    public Object get() {
        switch (this.kind) {
            case 0:
                Context context = this.contextProvider.get();
                EventStorage storage = this.storageProvider.get();
                SchedulerConfig config = this.schedulerProvider.get();
                TimeSource timeSource = this.timeSourceProvider.get();
                return new SystemJobPlanner(context, storage, config);
            default:
                // These casts throw ClassCastException if a provider given for a non-zero kind
                // returns another type.
                Executor schedulerExecutor = (Executor) this.contextProvider.get();
                EventStorage eventStorage = this.storageProvider.get();
                JobPlanner planner = (JobPlanner) this.schedulerProvider.get();
                Synchronizer synchronizer = (Synchronizer) this.timeSourceProvider.get();
                return new JobStarter(schedulerExecutor, eventStorage, planner, synchronizer);
        }
    }

    /**
     * Every value of kind stores the providers unchanged; kind only steers get().
     */
    public SchedulerFactory(Provider contextProvider, Provider storageProvider, Provider schedulerProvider, Provider timeSourceProvider, int kind) {
        this.kind = kind;
        if (kind != 1) {
            this.contextProvider = contextProvider;
            this.storageProvider = storageProvider;
            this.schedulerProvider = schedulerProvider;
            this.timeSourceProvider = timeSourceProvider;
            return;
        }
        this.contextProvider = contextProvider;
        this.storageProvider = storageProvider;
        this.schedulerProvider = schedulerProvider;
        this.timeSourceProvider = timeSourceProvider;
    }
}
