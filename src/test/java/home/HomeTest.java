/*
 * Robolectric tests that build HomeActivity from the manifest's launcher intent and exercise its
 * drawer, QR button, server-driven dialogs and error view against StubServer. The server is reset
 * before each test. After each test, the shared okhttp client must have no running calls, so a
 * late reply cannot reach the next test. Real touch pairs are used where hit testing matters, and
 * performClick or direct listener calls where only the handler matters.
 */
package home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import app.ui.HomeLinkClickListener;
import jp.dranevia.android.HomeActivity;
import jp.dranevia.android.QRCodeActivity;
import jp.dranevia.android.TermsOfServiceActivity;
import jp.dranevia.android.production.R;
import launch.AppHost;
import live.video.SettingsMenu;
import net.grandcentrix.tray.AppPreferences;
import app.account.APIManager;
import server.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 6: the home screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @Before
    public void server() {
        StubServer.start();
        StubServer.reset();
    }

    /** The screens' server answers arrive within this test, not in the next one's set-up. */
    @After
    public void answersArrive() {
        AppHost.waitFor(() -> APIManager.client.dispatcher().runningCallsCount() == 0);
    }

    private static ActivityController<HomeActivity> home() {
        // launcher fails the test if HomeActivity is not a MAIN/LAUNCHER entry in the manifest.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class,
                AppHost.launcher(HomeActivity.class)).setup();
        // A device has been up for a while: debounced buttons take their first tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return controller;
    }

    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down and up at the same point, 50 ms apart, so the view's own hit testing and click
        // detection decide what receives the tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void drawerListsTheMenuWithCoinInfoAfterTheFetchAndEachRowOpensItsUrl() {
        HomeActivity home = home().get();
        assertEquals("ver 1.6.3", ((TextView) home.findViewById(R.id.version_label)).getText().toString());
        assertEquals(4, home.menuItems.size());
        assertEquals(SettingsMenu.SettingsMenuItem.COININFO, home.menuItems.get(3).selected);

        RecyclerView rows = home.getNavigationRecyclerView();
        assertEquals(4, rows.getAdapter().getItemCount());
        View contact = rows.getChildAt(1);
        // The tap lands 5 px inside the second row and goes through the RecyclerView's touch
        // handling rather than calling the listener.
        tap(rows, contact.getLeft() + 5, contact.getTop() + 5);
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(home.getString(R.string.contact_url), opened.getDataString());

        int[] urls = {R.string.dranevia_web_url, R.string.contact_url, R.string.terms_url, R.string.extra_url};
        for (int row = 0; row < urls.length; row++) {
            // Calling the listener directly with a null view maps each row index to one URL
            // string, in drawer order.
            new HomeLinkClickListener(home).onItemClick(null, row);
            assertEquals(home.getString(urls[row]), shadowOf(home).getNextStartedActivity().getDataString());
        }
    }

    @Test
    public void qrButtonOpensTheScannerOnceUntilResume() {
        ActivityController<HomeActivity> controller = home();
        HomeActivity home = controller.get();
        Button qr = home.findViewById(R.id.buttonTransitionQR);
        qr.performClick();
        assertEquals(QRCodeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // The button stays disabled after the click until the activity resumes, so a second tap
        // cannot start a second scanner.
        assertFalse(qr.isEnabled());
        controller.pause().resume();
        assertTrue(qr.isEnabled());
    }

    @Test
    public void serverChecksShowNoticeForcedUpdateAndTerms() throws Exception {
        JSONObject appInfo = StubServer.data().getJSONObject("appInfo");
        // A nonzero serviceStatus with text makes the check show a dialog with that text.
        appInfo.put("serviceStatus", 1).put("text", "お知らせです");
        home();
        AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("お知らせです", ((TextView) ShadowAlertDialog.getLatestAlertDialog()
                .findViewById(android.R.id.message)).getText().toString());

        // The reset makes the next wait see only the dialog from the following start.
        ShadowAlertDialog.reset();
        // 6848 is above the 6847 that passes later, so this dialog is the forced one and cannot be
        // dismissed.
        appInfo.put("serviceStatus", 0).put("forceUpdateAppVersion", 6848);
        home();
        AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertFalse(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).isCancelable());

        appInfo.put("forceUpdateAppVersion", 6847);
        // On the first start, the stored versions become the baseline, and no terms screen is
        // requested.
        HomeActivity first = home().get();
        // The first run only takes the versions as the baseline.
        AppHost.waitFor(() -> new AppPreferences(first).get("is_initialized_version") != null);
        assertNull(shadowOf(first).peekNextStartedActivityForResult());
        // A higher policyVersion on a later start requests the terms screen for a result, with the
        // new version as an extra.
        appInfo.put("policyVersion", 2);
        HomeActivity home = home().get();
        AppHost.waitFor(() -> shadowOf(home).peekNextStartedActivityForResult() != null);
        Intent terms = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(TermsOfServiceActivity.class.getName(), terms.getComponent().getClassName());
        assertEquals(2, terms.getIntExtra("policy_version", 0));
        // Not accepted yet, so not stored.
        assertEquals(1, new AppPreferences(home).getInt("policy_version", 0));
    }

    @Test
    public void failedChecksShowTheErrorViewWithRetryAndTheMessage() {
        // The finally block restarts the server so the check after the test, and the retry below,
        // can reach it.
        StubServer.stop();
        HomeActivity screen = home().get();
        try {
            AppHost.waitFor(() -> screen.findViewById(R.id.retry_button) != null && ShadowToast.getTextOfLatestToast() != null);
        } finally {
            StubServer.start();
        }
        // The error view covers the QR button and takes its taps.
        shadowOf(Looper.getMainLooper()).idle();
        View qr = screen.findViewById(R.id.buttonTransitionQR);
        // The tap goes to the centre of where the QR button is, through the root layout, so
        // whatever lies on top receives it.
        tap(screen.findViewById(R.id.rootLayout), qr.getLeft() + qr.getWidth() / 2f, qr.getTop() + qr.getHeight() / 2f);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(screen).getNextStartedActivity());
        screen.findViewById(R.id.retry_button).performClick();
        // Two seconds of looper time let delayed work from the retry come due before the wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AppHost.waitFor(() -> screen.findViewById(R.id.internet_connection_error_view) == null);
        assertNotNull(screen.findViewById(R.id.buttonTransitionQR));
    }
}
