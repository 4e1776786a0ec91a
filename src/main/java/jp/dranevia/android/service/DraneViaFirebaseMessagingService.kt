/*
 * Turns incoming push messages into a notification that opens MainActivity. Title and body come
 * from the notification part, which is built from the raw extras when absent; a "path" value comes
 * from the data part, which is built from the extras when absent. A notification is posted only
 * when both title and body are non-null. New tokens are only logged.
 */
package jp.dranevia.android.service

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.util.ArrayMap
import android.util.Log
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.NotificationParams
import com.google.firebase.messaging.RemoteMessage
import jp.dranevia.android.MainActivity
import jp.dranevia.android.production.R

class DraneViaFirebaseMessagingService : FirebaseMessagingService() {

  override fun onMessageReceived(remoteMessage: RemoteMessage) {
    Log.d(TAG, "◎◎◎◎◎ onMessageReceived()")

    var _title: String? = null
    var _message: String? = null

    // メッセージ解析
    if (remoteMessage.notification == null) {
      // The notification part is built from the raw extras only when they carry one.
      if (NotificationParams.isNotification(remoteMessage.bundle)) {
        // When the extras do not describe a notification, it stays null and no notification is
        // posted.
        remoteMessage.notification = RemoteMessage.Notification(NotificationParams(remoteMessage.bundle), null)
      }
    }
    remoteMessage.notification?.also { notification ->
      Log.i(TAG, "通知メッセージ : ${notification.body}")
      _title = notification.title
      _message = notification.body
    }

    // データ解析
    if (remoteMessage.data == null) {
      remoteMessage.data =
          remoteMessage.bundle.let { extras ->
            ArrayMap<String, String>().apply {
              // Only String values are kept, and keys starting with "google." or "gcm." plus from,
              // message_type and collapse_key are dropped. For example, extras {gcm.n.title,
              // path="abc", count=3 as Int} yield {path="abc"}.
              for (key in extras.keySet()) {
                val value = extras.get(key)
                if (value is String) {
                  if (!key.startsWith("google.") &&
                      !key.startsWith("gcm.") &&
                      key != "from" &&
                      key != "message_type" &&
                      key != "collapse_key") {
                    put(key, value)
                  }
                }
              }
            }
          }
    }
    // Not null here, because it was filled in above whenever it was null.
    val data: Map<String, String> = remoteMessage.data!!

    Log.i(TAG, "データメッセージ")
    for (target in data.entries) {
      Log.i(TAG, "データ ${target.key} : ${target.value}")
    }

    var _programId: String? = null
    if (data.containsKey("path")) {
      // A missing "path" leaves programId null, so the intent gets no extra.
      _programId = data["path"]
    }

    Log.d(TAG, "title : $_title")
    Log.d(TAG, "message : $_message")
    Log.d(TAG, "programId : $_programId")

    // A data-only message, or one lacking a title or a body, posts nothing.
    _title?.also { title ->
      _message?.also { message ->
        sendNotification(title, message, _programId)
      }
    }
  }

  override fun onNewToken(token: String) {
    Log.d(TAG, "◎◎◎◎◎ onNewToken()")
    Log.d(TAG, "[SERVICE] Token = " + token)
  }

  private fun sendNotification(title: String, message: String, programId: String?) {
    Log.d(TAG, "◎◎◎◎◎ createNotification()")

    val intent = Intent(this.applicationContext, MainActivity::class.java)
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)

    // MainActivity reads this under the same "path" key.
    programId?.also { intent.putExtra("path", it) }

    // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so its extras become those
    // of the latest message.
    val pendingIntent =
        PendingIntent.getActivity(
            applicationContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)

    val notificationManager =
        applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    val notification =
        NotificationCompat.Builder(
                this.applicationContext,
                applicationContext.resources.getString(R.string.default_notification_channel_id))
            .apply {
              setSmallIcon(R.drawable.ic_fcm_icon)
              setContentTitle(title)
              setContentText(message)
              setAutoCancel(true)
              setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
              setContentIntent(pendingIntent)
            }
            .build()
    // The fixed id 0 makes each notification replace the previous one.
    notificationManager.notify(0, notification)
  }

  companion object {
    private val TAG = "DraneViaFirebaseMessage"
  }
}
