/*
 * Shows the splash a connection error dialog with the given message; UpdateDialogListener with
 * argument 0 handles its OK button.
 */
package app.error;

import android.app.AlertDialog;

import app.ui.UpdateDialogListener;
import jp.dranevia.android.SplashActivity;
import jp.dranevia.android.production.R;

/**
 * Shows why the startup info call failed. Closing it turns the back key on again, so the user can
 * leave the splash.
 */
public final class ErrorMessageTask implements Runnable {
    public final SplashActivity activity;
    public final String message;

    public ErrorMessageTask(SplashActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {
        new AlertDialog.Builder(activity).setTitle(R.string.connect_error_title).setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.input_ok_button, new UpdateDialogListener(activity, 0)).show();
    }
}
