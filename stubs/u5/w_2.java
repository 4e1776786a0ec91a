// Stand-in for the Firebase messaging notification parameters (obfuscated u5.w_2): messaging is
// not served. A message's notification part travels in its extras under "gcm.n.title" and
// "gcm.n.body" (keys of the system's "gcm." family, which the data map leaves out).
package u5;

import android.os.Bundle;

public class w_2 {
    private final Bundle extras;

    public w_2(Bundle extras) {
        this.extras = extras;
    }

    /** Whether the extras carry a notification part. */
    public static boolean l(Bundle extras) {
        return extras.containsKey("gcm.n.title") || extras.containsKey("gcm.n.body");
    }

    public String getTitle() {
        return extras.getString("gcm.n.title");
    }

    public String getBody() {
        return extras.getString("gcm.n.body");
    }
}
