/*
 * Reads the "state" string from a JSON object and maps it to OFFLINE or LIVE, falling back to
 * OFFLINE for any unrecognised value. A missing key raises JSONException, which is rethrown as
 * unchecked.
 */
package live.video;

import java.io.Serializable;
import java.util.NoSuchElementException;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

public final class StreamState implements Serializable {
    public final State state;

    public enum State {
        OFFLINE("OFFLINE"),
        LIVE("LIVE");

        public final String value;

        State(String value) {
            this.value = value;
        }
    }

    public StreamState(JSONObject jsonObject) {
        try {
            State fallback = State.OFFLINE;
            String stateValue = jsonObject.getString("state");
            State match = null;
            try {
                State[] values = State.values();
                int length = values.length;
                int i = 0;
                // Linear search by exact, case-sensitive string match. Running off the end throws,
                // and the catch turns that into null. Example: "live" matches nothing and ends up
                // as OFFLINE.
                while (true) {
                    if (i >= length) {
                        throw new NoSuchElementException("Array contains no element matching the predicate.");
                    }
                    match = values[i];
                    i++;
                    if (Intrinsics.areEqual(match.value, stateValue)) {
                        break;
                    }
                }
            } catch (NoSuchElementException unused) {
                match = null;
            }
            State found = match;
            this.state = found == null ? fallback : found;
        } catch (JSONException e) {
            // Written as a throw so the compiler sees the constructor end here and does not
            // require the final field to be assigned on this path.
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
