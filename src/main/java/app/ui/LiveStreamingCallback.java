/*
 * API response handler for the streaming screen that acts only on a non-null success result,
 * passing it to ErrorMessageTask on the UI thread; failures and error responses are ignored.
 */
package app.ui;

import app.account.ApiResponseHandler;
import app.notice.ErrorMessageTask;
import jp.dranevia.android.LiveStreamingActivity;
import org.json.JSONObject;

public final class LiveStreamingCallback implements ApiResponseHandler {
   public final LiveStreamingActivity activity;

   @Override
   public void onSuccess(JSONObject result) {
      if (result != null) {
         LiveStreamingActivity streamingActivity = this.activity;
         // runOnUiThread runs the task at once on the UI thread, or queues it when called from
         // another thread.
         streamingActivity.runOnUiThread(new ErrorMessageTask(streamingActivity, result));
      }
   }

   @Override
   public void onFailure(int code, String message) {
   }

   @Override
   public void onError(JSONObject result) {
   }

   public LiveStreamingCallback(LiveStreamingActivity activity) {
      this.activity = activity;
   }
}
