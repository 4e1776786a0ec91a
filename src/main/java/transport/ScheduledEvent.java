package transport;

/** An event handed to the scheduler; backends decorate it and storage keeps it. */
public interface ScheduledEvent {
}
