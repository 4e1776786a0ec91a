// Stand-in for the Firebase messaging notification parameters
// (com.google.firebase.messaging.NotificationParams): messaging is not served. A message's
// notification part travels in its extras under "gcm.n.title" and "gcm.n.body" (keys of the
// system's "gcm." family, which the data map leaves out).
package com.google.firebase.messaging;

import android.os.Bundle;

public class NotificationParams {
    private final Bundle extras;

    public NotificationParams(Bundle extras) {
        this.extras = extras;
    }

    /** Whether the extras carry a notification part. */
    public static boolean isNotification(Bundle extras) {
        return extras.containsKey("gcm.n.title") || extras.containsKey("gcm.n.body");
    }

    public String getTitle() {
        return extras.getString("gcm.n.title");
    }

    public String getBody() {
        return extras.getString("gcm.n.body");
    }
}
