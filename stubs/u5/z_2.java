// Stand-in for the Firebase messaging message (obfuscated u5.z_2): messaging is not served. Holds
// the raw extras of the delivered intent (m); the data map (n) and notification part (o) are
// filled by the reader from m when first needed.
package u5;

import android.content.res.Resources;
import android.os.Bundle;

import java.util.Map;

public class z_2 {
    /** Raw extras of the message. */
    public final Bundle m;
    /** Data values (filled by the reader). */
    public Map<String, String> n;
    /** Notification part (filled by the reader). */
    public b_2 o;

    public z_2(Bundle extras) {
        this.m = extras;
    }

    /** The notification part of a message: title (a) and body (b). */
    public static class b_2 {
        public final String a;
        public final String b;

        /** resources would resolve localised texts; the stand-in carries only plain ones. */
        public b_2(w_2 params, Resources resources) {
            this.a = params.getTitle();
            this.b = params.getBody();
        }
    }
}
