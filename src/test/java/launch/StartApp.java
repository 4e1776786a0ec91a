package launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import jp.dranevia.android.MainActivity;
import server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
        MainActivity main = host.finishSplash();
        Application app = RuntimeEnvironment.getApplication();
        Intent next = shadowOf(app).peekNextStartedActivity();
        System.out.println("on top: " + (next != null ? next.getComponent() : main.getClass().getName()));
        System.out.println("WebView loaded: " + shadowOf(main.getWebView()).getLastLoadedUrl());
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
