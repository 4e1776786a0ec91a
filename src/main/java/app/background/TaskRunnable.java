/*
 * Packages one of four UI steps as a Runnable. Each constructor sets kind and target, and run
 * casts target back to the type that constructor took. The steps load a page, show a dialog, raise
 * the keyboard or show a toast. All of them touch views, so they belong on the main thread.
 */
package app.background;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import jp.dranevia.android.HomeActivity;
import jp.dranevia.android.MainActivity;
import jp.dranevia.android.production.R;
import web.bridge.LaunchInterface;

/**
 * One UI step, chosen by the constructor used: 0 loads the server's start page in MainActivity, 1
 * shows HomeActivity's forced update dialog, 2 focuses a PIN box with the keyboard up, 3 tells the
 * page's user that there is nothing to buy.
 */
public final class TaskRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public TaskRunnable(MainActivity activity) {
        this.kind = 0;
        this.target = activity;
    }

    public TaskRunnable(HomeActivity activity) {
        this.kind = 1;
        this.target = activity;
    }

    public TaskRunnable(EditText editText) {
        this.kind = 2;
        this.target = editText;
    }

    public TaskRunnable(LaunchInterface launchInterface) {
        this.kind = 3;
        this.target = launchInterface;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                MainActivity activity = (MainActivity) target;
                // The server URL is read when the task runs, not when it is built, so a URL set in
                // between is the one used.
                String serverUrl = activity.getServerUrl();
                // Without the server's URL there is nothing to load: the connection error shows.
                if (serverUrl == null) {
                    activity.showConnectionError();
                } else {
                    activity.getWebView().loadUrl(serverUrl);
                }
                return;
            }
            case 1: {
                HomeActivity activity = (HomeActivity) target;
                // Like the splash's, the dialog cannot be closed; its button opens the store page.
                new AlertDialog.Builder(activity).setTitle(R.string.force_update_title)
                        .setMessage(R.string.force_update_description).setCancelable(false)
                        .setPositiveButton("アプリのアップデート", (dialog, which) -> activity.startActivity(new Intent(
                                Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.app_playstore_url)))))
                        .show();
                return;
            }
            case 2: {
                EditText editText = (EditText) target;
                // Focus is requested first because the soft keyboard is shown for the focused
                // view. SHOW_IMPLICIT asks for the keyboard without forcing it.
                editText.requestFocus();
                InputMethodManager imm = (InputMethodManager) editText.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                return;
            }
            default: {
                LaunchInterface launchInterface = (LaunchInterface) target;
                // The toast is attached to the activity that LaunchInterface returns and stays up
                // for the long duration.
                Toast.makeText(launchInterface.getActivity(), "現在購入できるコインはありません。", Toast.LENGTH_LONG).show();
                return;
            }
        }
    }
}
