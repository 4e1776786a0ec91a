/*
 * Handles status API responses for the streaming screen. A non-null success is passed to
 * DeferredAction on the UI thread. Failures and error responses try to reconnect when
 * shouldReconnect allows it. On a failure that does not reconnect, LiveStreamTask kind 25 runs
 * unless the connection status view already shows NOINTERNET.
 */
package app.ui;

import app.account.ApiResponseHandler;
import app.background.DeferredAction;
import jp.dranevia.android.LiveStreamingActivity;
import jp.dranevia.android.util.LiveConnectionStatusView;
import org.json.JSONObject;

public final class LiveStreamingStatusCallback implements ApiResponseHandler {
   public final LiveStreamingActivity activity;

   @Override
   public void onSuccess(JSONObject result) {
      if (result != null) {
         LiveStreamingActivity streamingActivity = this.activity;
         streamingActivity.runOnUiThread(new DeferredAction(streamingActivity, result));
      }
   }

   @Override
   public void onFailure(int code, String message) {
      LiveStreamingActivity streamingActivity = this.activity;
      if (streamingActivity.shouldReconnect()) {
         this.activity.tryReconnect();
      } else if (this.activity.getConnectionStatusView().getStatus() != LiveConnectionStatusView.ConnectionStatus.NOINTERNET) {
         LiveStreamingActivity uiActivity = this.activity;
         // Posted with runOnUiThread because the task is UI work and this callback's thread is not
         // fixed here.
         uiActivity.runOnUiThread(new LiveStreamTask(uiActivity, 25));
      }
   }

   @Override
   public void onError(JSONObject result) {
      // Unlike onFailure there is no fallback here: when reconnecting is not allowed, the error is
      // dropped.
      LiveStreamingActivity streamingActivity = this.activity;
      if (streamingActivity.shouldReconnect()) {
         this.activity.tryReconnect();
      }
   }

   public LiveStreamingStatusCallback(LiveStreamingActivity activity) {
      this.activity = activity;
   }
}
