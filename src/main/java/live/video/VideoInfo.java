/*
 * Extracts the video id, stream key and ingest endpoint from a JSON object. archivePath and
 * playbackUrl must also be present but are dropped. Any missing key throws JSONException, rethrown
 * unchecked, so no partially filled instance is returned.
 */
package live.video;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public final class VideoInfo implements Serializable {
    public final String ingestEndpoint;
    public final String streamKey;
    public final String videoId;

    public VideoInfo(JSONObject jsonObject) {
        try {
            String videoId = jsonObject.getString("videoId");
            this.videoId = videoId;
            String streamKey = jsonObject.getString("streamKey");
            this.streamKey = streamKey;
            String ingestEndpoint = jsonObject.getString("ingestEndpoint");
            this.ingestEndpoint = ingestEndpoint;
            // Read only to require these keys; their values are not stored.
            jsonObject.getString("archivePath");
            jsonObject.getString("playbackUrl");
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
