/*
 * Numbers the kinds of live status log entries and turns a number back into its kind's name.
 */
package logging;

/**
 * Kinds of the live screen's status log entries, by the number recordStatusEntry is given.
 */
public enum LogType {
    CONNECTED(1),
    ENDED(2),
    INTERVAL(3),
    RETRY(4),
    RTMP(5),
    STATUS(6);

    public final int code;

    LogType(int code) {
        this.code = code;
    }

    /** The kind's name for its number, "UNKNOWN" for a number of none. */
    public static String nameOf(int code) {
        // Linear search over the six kinds: nameOf(5) gives "RTMP", while nameOf(0) or nameOf(7)
        // gives "UNKNOWN".
        for (LogType type : values()) {
            if (type.code == code) {
                return type.name();
            }
        }
        return "UNKNOWN";
    }
}
