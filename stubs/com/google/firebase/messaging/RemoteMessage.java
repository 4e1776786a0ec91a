// Stand-in for the Firebase messaging message (com.google.firebase.messaging.RemoteMessage):
// messaging is not served. Holds the raw extras of the delivered intent (bundle); the data map and
// the notification part are filled by the reader from bundle when first needed.
package com.google.firebase.messaging;

import android.content.res.Resources;
import android.os.Bundle;

import java.util.Map;

public class RemoteMessage {
    /** Raw extras of the message. */
    public final Bundle bundle;
    /** Data values (filled by the reader). */
    public Map<String, String> data;
    /** Notification part (filled by the reader). */
    public Notification notification;

    public RemoteMessage(Bundle extras) {
        this.bundle = extras;
    }

    /** The notification part of a message. */
    public static class Notification {
        public final String title;
        public final String body;

        /** resources would resolve localised texts; the stand-in carries only plain ones. */
        public Notification(NotificationParams params, Resources resources) {
            // Keeps only title and body; Firebase's Notification also holds icon, sound, channel
            // id and more.
            this.title = params.getTitle();
            this.body = params.getBody();
        }
    }
}
