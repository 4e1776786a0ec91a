/*
 * Packages one of four UI steps as a Runnable. Each constructor fixes kind and stores its argument
 * in value, and run switches on kind and casts value back. kind is final and is set only together
 * with its matching argument type, so the casts in run match the constructor used. Every step
 * touches views, so it has to run on the main thread.
 */
package app.background;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.zxing.Result;

import org.json.JSONObject;

import app.ui.DismissListener;
import app.ui.ViewRemoveAnimationListener;
import jp.dranevia.android.LiveStreamingActivity;
import jp.dranevia.android.MainActivity;
import jp.dranevia.android.PinCodeActivity;
import jp.dranevia.android.QRCodeActivity;
import jp.dranevia.android.production.R;
import live.video.StreamState;

/**
 * One UI step, chosen by the constructor used: 0 fades the connection error view out of
 * MainActivity, 1 shows the server's service notice, 2 applies a live status response, 3 opens
 * the PIN screen with a scanned code.
 */
public final class DeferredAction implements Runnable {
    public final int kind;
    public final Activity activity;
    public final Object value;

    public DeferredAction(MainActivity activity, View errorView) {
        this.kind = 0;
        this.activity = activity;
        this.value = errorView;
    }

    public DeferredAction(Activity activity, String text) {
        this.kind = 1;
        this.activity = activity;
        this.value = text;
    }

    public DeferredAction(LiveStreamingActivity activity, JSONObject response) {
        this.kind = 2;
        this.activity = activity;
        this.value = response;
    }

    public DeferredAction(QRCodeActivity activity, Result result) {
        this.kind = 3;
        this.activity = activity;
        this.value = result;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                MainActivity mainActivity = (MainActivity) activity;
                View errorView = (View) value;
                ConstraintLayout parent = mainActivity.findViewById(R.id.main_content_layout);
                Animation animation = AnimationUtils.loadAnimation(mainActivity, R.anim.fade_out);
                // The fade takes 350 ms regardless of the duration set in the animation resource.
                animation.setDuration(350L);
                // The listener removes the view and shows the WebView when the fade ends.
                animation.setAnimationListener(new ViewRemoveAnimationListener(parent, errorView, mainActivity));
                errorView.startAnimation(animation);
                return;
            }
            case 1:
                // The dialog cannot be cancelled, so the notice stays until the OK button is
                // pressed.
                new AlertDialog.Builder(activity).setMessage((String) value).setCancelable(false)
                        .setPositiveButton(R.string.input_ok_button, DismissListener.DISMISS_DIALOG).show();
                return;
            case 2: {
                LiveStreamingActivity streamingActivity = (LiveStreamingActivity) activity;
                // The raw response is wrapped in a StreamState before the activity receives it.
                streamingActivity.setSessionInfo(new StreamState((JSONObject) value));
                return;
            }
            // Kind 3 ends up here. The scanned text is passed on unchanged as the "URL" extra.
            default: {
                Intent intent = new Intent(activity, PinCodeActivity.class);
                intent.putExtra("URL", ((Result) value).getText());
                activity.startActivity(intent);
                return;
            }
        }
    }
}
