/*
 * Handles the app-start information response on the home screen. On success it reads
 * serviceStatus, text and url from the JSON. A non-empty url hands the root layout and any
 * existing connection-error view to a DispatchTask on the UI thread. A positive serviceStatus then
 * posts a HomeMessageRunnable with the text. On failure it inflates a new connection-error view
 * with a retry button and, when none is already in the layout, dispatches it with a callback that
 * calls the activity's onResume. onError does nothing.
 */
package app.ui;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.account.ApiResponseHandler;
import app.scheduling.DispatchTask;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import jp.dranevia.android.HomeActivity;
import jp.dranevia.android.production.R;

import org.json.JSONException;
import org.json.JSONObject;

/** ホーム画面のアプリ初期情報取得API呼び出し結果 */
public final class HomeNetworkCallback implements ApiResponseHandler {

    public final HomeActivity activity;

    public HomeNetworkCallback(final HomeActivity activity) {
        this.activity = activity;
    }

    /**
     * Error responses are ignored, so no UI change follows them.
     */
    @Override
    public void onError(final JSONObject result) {
    }

    @Override
    public void onSuccess(final JSONObject result) throws JSONException {
        final HomeActivity activity;
        int serviceStatus;
        String text;
        String url;
        View rootView;
        final ConstraintLayout errorView;
        activity = this.activity;
        if (result != null) {
            // org.json getInt and getString throw JSONException when a key is missing; onSuccess
            // declares it, so the exception propagates to the caller.
            serviceStatus = result.getInt("serviceStatus");
            text = result.getString("text");
            url = result.getString("url");

            // An empty url only skips the error-view step; the serviceStatus check below still
            // runs.
            if (!(url == null || url.equals(""))) {
                rootView = activity.findViewById(R.id.rootLayout);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(rootView, "findViewById<ConstraintLayout>(R.id.rootLayout)");
                errorView = (ConstraintLayout)((ViewGroup)rootView).findViewById(R.id.internet_connection_error_view);
                // The DispatchTask is posted only when a view with the connection-error id is
                // already present in the root layout.
                if (errorView != null) {
                    activity.runOnUiThread(new DispatchTask(activity, (ViewGroup)rootView, errorView, null));
                }
            }
            Log.d("HomeActivity", "serviceStatus : " + serviceStatus);
            // A positive serviceStatus shows the text in an alert whose button closes the app, on the
            // UI thread, and ends here.
            if (serviceStatus > 0) {
                activity.runOnUiThread(new HomeMessageRunnable(activity, text, 1));
                return;
            }
        }

        // Only a null result reaches the log. A non-null result with serviceStatus 0 or less
        // simply returns.
        if (result == null) {
            Log.e("HomeActivity", "\u30a2\u30d7\u30ea\u521d\u671f\u60c5\u5831\u53d6\u5f97API\u306e\u30ec\u30b9\u30dd\u30f3\u30b9JSON\u30d1\u30fc\u30b9\u306b\u5931\u6557\u3057\u307e\u3057\u305f");
        }
    }

    @Override
    public void onFailure(final int code, final String message) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(message, "message");
        Log.e("HomeActivity", "\u30a2\u30d7\u30ea\u521d\u671f\u60c5\u5831\u53d6\u5f97API\u306b\u5931\u6557\u3057\u307e\u3057\u305f");
        final HomeActivity activity = this.activity;
        final View rootView = activity.findViewById(R.id.rootLayout);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(rootView, "findViewById<ConstraintLayout>(R.id.rootLayout)");

        final HomeActivity activity2 = this.activity;
        final ViewGroup viewGroup = (ViewGroup)rootView;
        // A fresh error view is inflated on every failure, but it is only used in the branch
        // below.
        final View view = activity2.getLayoutInflater().inflate(R.layout.internet_connection_error_view, null);
        final Button button = (Button)view.findViewById(R.id.retry_button);

        final View errorView = viewGroup.findViewById(R.id.internet_connection_error_view);
        // When a view with that id is already in the root layout, the dispatch is skipped, so
        // repeated failures do not hand over a second one.
        if (errorView == null) {
            // 再試行時は画面を再表示する
            activity2.runOnUiThread(new DispatchTask(button, viewGroup, view, new Function0() {

                @Override
                public Object invoke() {
                    final HomeActivity activity = HomeNetworkCallback.this.activity;
                    activity.onResume();
                    // The callback is a Kotlin Function0, so it must return Unit.
                    return Unit.INSTANCE;
                }

            }));
        }
    }
}
