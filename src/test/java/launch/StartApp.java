package launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.TextView;

import jp.dranevia.android.MainActivity;
import jp.dranevia.android.SplashActivity;
import server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's start example, not a test: starts the stand-in server, launches the app as Android
 * would, lets the splash run, and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        StubServer.start();
        AppHost host = new AppHost().launch(null);
        System.out.println("launched: " + host.main.get().getClass().getSimpleName()
                + ", then " + host.splash.get().getClass().getSimpleName());
        SplashActivity splash = host.splash.get();
        // The splash either finishes, or stops at a dialog or the terms screen.
        AppHost.waitFor(() -> splash.isFinishing() || ShadowAlertDialog.getLatestAlertDialog() != null
                || shadowOf(splash).peekNextStartedActivityForResult() != null);
        if (splash.isFinishing()) {
            MainActivity main = host.finishSplash();
            System.out.println("on top: " + main.getClass().getSimpleName());
            System.out.println("WebView loaded: " + shadowOf(main.getWebView()).getLastLoadedUrl());
        } else {
            ShadowActivity.IntentForResult next = shadowOf(splash).peekNextStartedActivityForResult();
            System.out.println("on top: " + (next != null ? next.intent.getComponent().getShortClassName()
                    : splash.getClass().getSimpleName()));
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            TextView message = dialog.findViewById(android.R.id.message);
            System.out.println("dialog: " + (message != null ? message.getText() : ""));
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }
}
