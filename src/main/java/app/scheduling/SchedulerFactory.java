package app.scheduling;

import android.content.Context;

import java.util.concurrent.Executor;

import javax.inject.Provider;

import background.JobPlanner;
import background.JobStarter;
import background.SystemJobPlanner;

import storage.EventStorage;

import sync.Synchronizer;

import time.TimeSource;

/**
 * kind selects what get() builds: 0 gives a SystemJobPlanner, any other value a JobStarter. The
 * same four providers carry different element types depending on kind.
 */
public final class SchedulerFactory implements Provider {

    public final Provider<Context> setting;

    public final Provider<EventStorage> contextProvider;

    public final Provider<com.google.android.datatransport.runtime.scheduling.jobscheduling.c_2> schedulerProvider;

    public final Provider<TimeSource> factoryProvider;

    public final int kind;

    @Override
    public Object get() {
        switch (this.kind) {
            case 0:
                // Every call builds a new instance; nothing is cached.
                Context context = this.setting.get();
                EventStorage storage = this.contextProvider.get();
                com.google.android.datatransport.runtime.scheduling.jobscheduling.c_2 scheduler =
                        this.schedulerProvider.get();
                TimeSource timeSource = this.factoryProvider.get();
                return new SystemJobPlanner(context, storage, scheduler);
            default:
                // For non-zero kinds the providers must yield an Executor, EventStorage,
                // JobPlanner and Synchronizer, or these casts throw ClassCastException.
                Executor schedulerExecutor = (Executor) this.setting.get();
                EventStorage clock = this.contextProvider.get();
                JobPlanner dispatcher = (JobPlanner) this.schedulerProvider.get();
                Synchronizer wallClock = (Synchronizer) this.factoryProvider.get();
                return new JobStarter(schedulerExecutor, clock, dispatcher, wallClock);
        }
    }

    /**
     * Every value of i stores the providers unchanged; i only steers get().
     */
    public SchedulerFactory(Provider setting, Provider contextProvider, Provider schedulerProvider, Provider factoryProvider, int i) {
        this.kind = i;
        if (i != 1) {
            this.setting = setting;
            this.contextProvider = contextProvider;
            this.schedulerProvider = schedulerProvider;
            this.factoryProvider = factoryProvider;
            return;
        }
        this.setting = setting;
        this.contextProvider = contextProvider;
        this.schedulerProvider = schedulerProvider;
        this.factoryProvider = factoryProvider;
    }
}
