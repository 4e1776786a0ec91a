/*
 * Prints what the app shows at start for each launcher entry of the manifest, instead of
 * asserting. StubServer is started, then AppHost.launcherEntries gives the entries in manifest
 * order; MainActivity goes through the splash and, if the splash finished, reports the URL the
 * WebView loaded, while HomeActivity is started with its launcher intent and its labels, menu rows
 * and QR button are read after a one-second pause. Entries other than these two are only printed.
 */
package launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import jp.dranevia.android.HomeActivity;
import jp.dranevia.android.MainActivity;
import jp.dranevia.android.SplashActivity;
import jp.dranevia.android.production.R;
import server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's start example, not a test: starts the stand-in server, launches each launcher entry
 * of the manifest as Android would, and prints what each shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        StubServer.start();
        for (ResolveInfo entry : AppHost.launcherEntries()) {
            System.out.println("launcher entry: " + entry.activityInfo.name);
            if (entry.activityInfo.name.equals(MainActivity.class.getName())) {
                // MainActivity and HomeActivity are the only entries this run can start; any
                // others are named and skipped.
                startMain();
            } else if (entry.activityInfo.name.equals(HomeActivity.class.getName())) {
                startHome();
            }
        }
    }

    private static void startMain() {
        AppHost host = new AppHost().launch(null);
        System.out.println("launched: " + host.main.get().getClass().getSimpleName()
                + ", then " + host.splash.get().getClass().getSimpleName());
        SplashActivity splash = host.splash.get();
        // The splash either finishes, or stops at a dialog or the terms screen.
        AppHost.waitFor(() -> splash.isFinishing() || ShadowAlertDialog.getLatestAlertDialog() != null
                || shadowOf(splash).peekNextStartedActivityForResult() != null);
        // When the splash finished, main is on top with its loaded URL; otherwise whatever the
        // splash started for a result, or the splash itself, is on top.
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
        // A dialog that has been dismissed is not reported, and one without a standard message
        // view prints an empty message.
        if (dialog != null && dialog.isShowing()) {
            TextView message = dialog.findViewById(android.R.id.message);
            System.out.println("dialog: " + (message != null ? message.getText() : ""));
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            // The latest toast is printed whenever one was shown during the run.
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static void startHome() {
        // Started with the same launcher intent Android would send.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, AppHost.launcher(HomeActivity.class)).setup().get();
        // Lets the remote config fetch and the server checks (on okhttp's threads) answer.
        long end = System.currentTimeMillis() + 1000;
        // waitFor serves as a one-second pause here: the condition turns true only once the clock
        // passes end.
        AppHost.waitFor(() -> System.currentTimeMillis() > end);
        System.out.println("on top: " + home.getClass().getSimpleName());
        System.out.println("version label: " + ((TextView) home.findViewById(R.id.version_label)).getText());
        RecyclerView rows = home.getNavigationRecyclerView();
        List<CharSequence> titles = new ArrayList<>();
        // getChildCount counts the rows the RecyclerView has laid out, so rows not laid out are
        // not listed.
        for (int row = 0; row < rows.getChildCount(); row++) {
            titles.add(((TextView) rows.getChildAt(row).findViewById(R.id.navigation_title)).getText());
        }
        System.out.println("menu rows: " + titles);
        System.out.println("QR button enabled: " + home.findViewById(R.id.buttonTransitionQR).isEnabled());
    }
}
