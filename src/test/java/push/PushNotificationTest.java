/*
 * Tests the Firebase messaging service by delivering an intent shaped like a system push message
 * and reading what NotificationManager was asked to post. message builds that intent with a
 * notification body, system keys, the data key "path" and, when given, a title. deliver creates
 * the service, passes it the intent through onStartCommand and returns every notification posted
 * so far. A title is required for anything to be posted. The path must travel through the
 * notification's content intent to MainActivity.
 */
package push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import jp.dranevia.android.MainActivity;
import jp.dranevia.android.production.R;
import jp.dranevia.android.service.DraneViaFirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** Job 14: a push message delivered to the messaging service as the system does. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushNotificationTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private List<Notification> deliver(Intent message) {
        // create followed by startCommand follows the lifecycle the system gives a started
        // service.
        Robolectric.buildService(DraneViaFirebaseMessagingService.class, message).create().startCommand(0, 1);
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static Intent message(String title, String body) {
        // The "gcm.n." keys form the notification part, "google.message_id" and "from" are system
        // keys, and "path" is the message's own data.
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("gcm.n.body", body)
                .putExtra("google.message_id", "m-1").putExtra("from", "1234").putExtra("path", "live/123");
        // A null title leaves the key out entirely rather than storing null.
        return title == null ? intent : intent.putExtra("gcm.n.title", title);
    }

    @Test
    public void messageWithTitleAndBodyPostsNotificationOpeningMainActivityWithPath() {
        List<Notification> posted = deliver(message("配信開始", "番組が始まりました"));

        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        // Posted on the channel named in resources, with the app's small icon.
        assertEquals(context.getString(R.string.default_notification_channel_id), notification.getChannelId());
        assertEquals(R.drawable.ic_fcm_icon, notification.getSmallIcon().getResId());
        assertEquals("配信開始", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("番組が始まりました", notification.extras.getString(Notification.EXTRA_TEXT));
        // The PendingIntent's saved intent opens MainActivity and carries the path.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("live/123", opened.getStringExtra("path"));
        // Only the message's own data is read; the system's keys are left out.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.equals("データ path : live/123")));
        assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> l.msg.startsWith("データ google.") || l.msg.startsWith("データ from")));
    }

    @Test
    public void messageWithoutTitlePostsNothing() {
        // Nothing is posted without a title, even though a body is present.
        assertTrue(deliver(message(null, "番組が始まりました")).isEmpty());
    }
}
