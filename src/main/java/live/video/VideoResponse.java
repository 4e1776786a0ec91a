/*
 * Parses a JSON response whose "video" object becomes a Video, which in turn builds a Channel from
 * its nested "channel" object. Parsing runs top-down through the three constructors. A
 * JSONException at any level is rethrown unchecked out of VideoResponse's constructor. VideoState
 * maps the wire strings to constants and gives each one a Japanese label chosen by position.
 */
package live.video;

import java.io.Serializable;
import java.util.Date;
import java.util.NoSuchElementException;

import kotlin.NoWhenBranchMatchedException;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

public final class VideoResponse implements Serializable {
    public final Video video;

    public static final class Video implements Serializable {
        public final Channel channel;
        /**
         * Null when the response has no onairEndTime key.
         */
        public final Date onairEndTime;
        public final Date onairStartTime;
        public final String name;
        /**
         * Null when the state string matches no constant, so check it before calling getLabel.
         */
        public final VideoState state;

        public Video(JSONObject jsonObject) {
            try {
                // The id is required but not kept; a missing id fails construction.
                jsonObject.getString("id");
                JSONObject channelObject = jsonObject.getJSONObject("channel");
                this.channel = new Channel(channelObject);
                String name = jsonObject.getString("name");
                this.name = name;
                String stateValue = jsonObject.getString("state");
                VideoState match = null;
                try {
                    VideoState[] values = VideoState.values();
                    int length = values.length;
                    int i = 0;
                    // Exact, case-sensitive match against each constant's value. Unlike
                    // StreamState there is no fallback, so "Onair" or any unknown string leaves
                    // state null.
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
                this.state = match;
                // Date(long) treats the number as milliseconds since the epoch. This key is
                // required, while the end time below is optional.
                this.onairStartTime = new Date(jsonObject.getLong("onairStartTime"));
                Date date = null;
                if (jsonObject.has("onairEndTime")) {
                    date = new Date(jsonObject.getLong("onairEndTime"));
                }
                this.onairEndTime = date;
                // Only type-checked when present; the value is dropped.
                if (jsonObject.has("ticketRequired")) {
                    jsonObject.getBoolean("ticketRequired");
                }
            } catch (JSONException e) {
                throw sneakyThrow(e);
            }
        }

        // Rethrows a checked exception without declaring it.
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    public static final class Channel implements Serializable {
        public final String id;
        public final String name;

        /**
         * Both id and name are required; either one missing throws.
         */
        public Channel(JSONObject jsonObject) {
            try {
                String id = jsonObject.getString("id");
                this.id = id;
                String name = jsonObject.getString("name");
                this.name = name;
            } catch (JSONException e) {
                throw sneakyThrow(e);
            }
        }

        // Rethrows a checked exception without declaring it.
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    /**
     * Each value is the lowercase string expected in the JSON state field.
     */
    public enum VideoState {
        Pre("pre"),
        Onair("onair"),
        End("end"),
        Archive("archive"),
        Draft("draft");

        public final String value;

        VideoState(String value) {
            this.value = value;
        }

        /**
         * Picks the label by ordinal, so reordering or inserting constants changes which label
         * each one gets. The final throw is reached only if a sixth constant is added.
         */
        public final String getLabel() {
            int ordinal = ordinal();
            if (ordinal == 0) {
                return "配信前";
            }
            if (ordinal == 1) {
                return "配信中";
            }
            if (ordinal == 2) {
                return "配信終了";
            }
            if (ordinal == 3) {
                return "アーカイブ";
            }
            if (ordinal == 4) {
                return "設定中";
            }
            throw new NoWhenBranchMatchedException();
        }
    }

    public VideoResponse(JSONObject jsonObject) {
        try {
            // A missing or non-object video key fails here, before any nested parsing.
            JSONObject videoObject = jsonObject.getJSONObject("video");
            this.video = new Video(videoObject);
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
