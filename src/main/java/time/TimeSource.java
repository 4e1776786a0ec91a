package time;

/** The clock SchedulerFactory is handed for its planner; nothing reads it yet. */
public interface TimeSource {
}
