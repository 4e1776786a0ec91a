/*
 * Tests that DefaultScheduler looks up a backend by the target's name, lets that backend decorate
 * the event, stores the result and plans a job inside the Synchronizer's exclusive section, and
 * then reports the outcome to a callback. The fields are a shared fixture: storage appends to
 * stored, the callback appends to results, and exclusive runs work under a private lock. planner()
 * builds the SystemJobPlanner through SchedulerFactory with kind 0. scheduler() wires in an
 * executor that runs work inline and a lookup that knows only "cct". Failures from lookup,
 * decoration or the synchronizer reach the callback and do not escape schedule.
 */
package library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.scheduling.DefaultScheduler;
import app.scheduling.SchedulerFactory;
import background.JobStarter;
import background.SystemJobPlanner;
import backend.EventBackend;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import javax.inject.Provider;
import org.junit.Test;
import storage.EventStorage;
import sync.Synchronizer;
import transport.EventTarget;
import transport.ScheduledEvent;

/** Job 16: schedule finds the backend, decorates, stores and plans exclusively, reports. */
public class SchedulerTest {

    private final List<Object> stored = new ArrayList<>();
    private final List<Exception> results = new ArrayList<>();
    /**
     * Ignores the target and records only the event, so assertions can tell the decorated event
     * from the one passed in.
     */
    private final EventStorage storage = (target, event) -> stored.add(event);
    private final Object lock = new Object();
    /**
     * Runs the work on the caller's thread while holding lock; the last test swaps in a
     * Synchronizer that throws instead, to show what happens when the exclusive step fails.
     */
    private final Synchronizer exclusive = work -> {
        synchronized (lock) {
            work.run();
        }
    };
    /**
     * event and decorated are two separate instances, so the tests can see which one reached
     * storage.
     */
    private final ScheduledEvent event = new ScheduledEvent() { };
    private final ScheduledEvent decorated = new ScheduledEvent() { };
    /**
     * The name matches the only backend the lookup in scheduler() returns, and it reappears as the
     * planner's map key and in the error message.
     */
    private final EventTarget target = () -> "cct";

    private SystemJobPlanner planner() {
        Provider<Object> none = () -> null;
        Provider<Object> store = () -> storage;
        // Kind 0 makes the factory return a SystemJobPlanner; only the storage provider yields a
        // real object, the others return null.
        return (SystemJobPlanner) new SchedulerFactory(none, store, none, none, 0).get();
    }

    private DefaultScheduler scheduler(EventBackend backend, Synchronizer sync, SystemJobPlanner planner) {
        // Runnable::run executes the scheduled work on the calling thread, so every effect is
        // visible as soon as schedule returns; any name other than "cct" resolves to null.
        return new DefaultScheduler(Runnable::run,
                name -> "cct".equals(name) ? backend : null, planner, storage, sync);
    }

    @Test
    public void scheduleStoresDecoratedEventAndPlansJob() {
        SystemJobPlanner planner = planner();
        scheduler(e -> decorated, exclusive, planner).schedule(target, event, results::add);

        // Only the backend's decorated result is stored, never the original event.
        assertEquals(List.of(decorated), stored);
        // One pending job, counted under the target's name.
        assertEquals(Map.of("cct", 1), planner.pendingJobs);
        assertEquals(1, results.size());
        // A null entry is how the callback is told the schedule succeeded.
        assertNull(results.get(0));
    }

    @Test
    public void factoryBuildsStarterForOtherKinds() {
        Synchronizer sync = exclusive;
        // Kind 1 with real providers builds a JobStarter, which must keep the exact Synchronizer
        // it was given.
        Object built = new SchedulerFactory(() -> (java.util.concurrent.Executor) Runnable::run,
                () -> storage, this::planner, () -> sync, 1).get();
        assertTrue(built instanceof JobStarter);
        assertSame(sync, ((JobStarter) built).synchronizer);
    }

    @Test
    public void unknownBackendIsReportedAsIllegalArgument() {
        new DefaultScheduler(Runnable::run, name -> null, planner(), storage, exclusive)
                .schedule(target, event, results::add);

        // A missing backend arrives at the callback as an IllegalArgumentException naming the
        // target, and nothing is stored.
        assertTrue(results.get(0) instanceof IllegalArgumentException);
        assertEquals("Transport backend 'cct' is not registered", results.get(0).getMessage());
        assertTrue(stored.isEmpty());
    }

    @Test
    public void exceptionsFromDecorateOrExclusiveWorkGoToTheCallback() {
        IllegalStateException decorateFailure = new IllegalStateException("decorate");
        scheduler(e -> { throw decorateFailure; }, exclusive, planner()).schedule(target, event, results::add);
        RuntimeException lockFailure = new RuntimeException("locked");
        scheduler(e -> decorated, work -> { throw lockFailure; }, planner()).schedule(target, event, results::add);

        // Both failures arrive in order as the very exception objects that were thrown, and
        // neither run stores an event.
        assertEquals(List.of(decorateFailure, lockFailure), results);
        assertTrue(stored.isEmpty());
    }
}
