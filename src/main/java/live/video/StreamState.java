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

        State(String str) {
            this.value = str;
        }
    }

    /**
     * A missing "state" key escapes as JSONException, while an unrecognized value yields OFFLINE
     * instead.
     */
    public StreamState(JSONObject jsonObject) {
        try {
            State fallback = State.OFFLINE;
            String string = jsonObject.getString("state");
            Intrinsics.checkNotNullExpressionValue(string, "jsonObject.getString(\"state\")");
            Object obj = null;
            try {
                State[] values = State.values();
                int length = values.length;
                int i = 0;
                // Matching is on the exact, case-sensitive value, and the first match wins.
                while (true) {
                    if (i >= length) {
                        // This is caught just below, turning a miss into null, which then selects
                        // the fallback.
                        throw new NoSuchElementException("Array contains no element matching the predicate.");
                    }
                    obj = values[i];
                    i++;
                    if (Intrinsics.areEqual(((State) obj).value, string)) {
                        break;
                    }
                }
            } catch (NoSuchElementException unused) {
                obj = null;
            }
            State found = (State) obj;
            this.state = found == null ? fallback : found;
        } catch (JSONException e) {
            // Writing throw lets the compiler treat the constructor as ending here, so the final
            // field needs no assignment on this path.
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
