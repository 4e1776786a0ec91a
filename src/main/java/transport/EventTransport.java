package transport;

/** The sending side of events; DefaultScheduler's logger is named after it. */
public interface EventTransport {
}
