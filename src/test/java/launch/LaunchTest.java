/*
 * Checks how the splash screen branches on the appInfo answer from StubServer, and the terms
 * screen it can open. Tests edit appInfo in place before building a splash; the splash() helper
 * then sets one up and polls until it has finished, shown a dialog or started an activity for a
 * result, the three outcomes the assertions inspect. Dialog buttons are clicked and the main
 * looper idled so posted work runs. Terms tests build TermsOfServiceActivity directly with version
 * extras and read the stored versions back from AppPreferences.
 */
package launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import jp.dranevia.android.MainActivity;
import jp.dranevia.android.SplashActivity;
import jp.dranevia.android.TermsOfServiceActivity;
import jp.dranevia.android.production.R;
import net.grandcentrix.tray.AppPreferences;
import server.StubServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 1 and 2: launch, splash branches and the terms screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Before
    public void server() {
        StubServer.start();
        // Reset after start so edits an earlier test made to appInfo are undone.
        StubServer.reset();
    }

    private static JSONObject appInfo() throws Exception {
        // Returns the live object, so a put here changes what the server answers to the next
        // splash.
        return StubServer.data().getJSONObject("appInfo");
    }

    /** Resumes a splash and waits for what it does with the server's answer. */
    private static SplashActivity splash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash answers only after the server call returns, so this waits for any of its
        // three outcomes before the test looks.
        AppHost.waitFor(() -> splash.isFinishing() || ShadowAlertDialog.getLatestAlertDialog() != null
                || shadowOf(splash).peekNextStartedActivityForResult() != null);
        return splash;
    }

    private static void click(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs what the click posted to the main looper, such as starting the store
        // activity, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String message(AlertDialog dialog) {
        // Reads the dialog's standard message view.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void launchRunsTheSplashThenLoadsTheServersUrl() {
        // With no intent, the main activity starts the splash first; finishSplash returns main
        // once the splash has answered RESULT_OK, and the WebView then loads the server's url.
        AppHost host = new AppHost().launch(null);
        assertEquals(SplashActivity.class.getName(),
                host.splash.get().getIntent().getComponent().getClassName());
        MainActivity main = host.finishSplash();
        assertEquals(Activity.RESULT_OK, shadowOf(host.splash.get()).getResultCode());
        assertEquals("http://127.0.0.1:18765/web", shadowOf(main.getWebView()).getLastLoadedUrl());
    }

    @Test
    public void noticeComesBeforeTheForcedUpdate() throws Exception {
        // The maintenance notice and a forced update are both set, and only the notice shows; the
        // splash stays open under it.
        appInfo().put("serviceStatus", 1).put("text", "ただいまメンテナンス中です").put("forceUpdateAppVersion", 9999);
        SplashActivity splash = splash();
        assertEquals("ただいまメンテナンス中です", message(ShadowAlertDialog.getLatestAlertDialog()));
        assertFalse(splash.isFinishing());
    }

    @Test
    public void forcedUpdateBlocksAndItsButtonOpensTheStore() throws Exception {
        // One above build 6847; the dialog is not cancelable, so only its button, which opens the
        // store URL, is left.
        appInfo().put("forceUpdateAppVersion", 6848);
        SplashActivity splash = splash();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        click(dialog);
        Intent store = shadowOf(splash).getNextStartedActivity();
        assertEquals(splash.getString(R.string.app_playstore_url), store.getDataString());
        assertFalse(splash.isFinishing());
    }

    @Test
    public void firstRunTakesTheVersionsAsBaselineAndALaterChangeOpensTheTerms() throws Exception {
        // A first run stores the server's current terms version (1 here) as the baseline and
        // finishes without showing the terms.
        assertTrue(splash().isFinishing());
        assertEquals(1, new AppPreferences(splash().getApplicationContext()).getInt("terms_version", 0));
        // Raising termsVersion to 2 starts the terms screen with request code 6000 and only the
        // terms extra, since the policy version did not change.
        appInfo().put("termsVersion", 2);
        ShadowActivity.IntentForResult terms = shadowOf(splash()).getNextStartedActivityForResult();
        assertEquals(6000, terms.requestCode);
        assertEquals(2, terms.intent.getIntExtra("terms_version", 0));
        assertFalse(terms.intent.hasExtra("policy_version"));
        // Left without accepting, the change is not stored and the next start opens the terms again.
        SplashActivity again = splash();
        // The stored value is still 1 because only the terms screen's OK stores a version.
        assertEquals(1, new AppPreferences(again).getInt("terms_version", 0));
        assertEquals(6000, shadowOf(again).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void failedCallShowsTheErrorAndItsButtonLetsBackLeave() throws Exception {
        // An answer without the keys the splash reads shows the error too.
        appInfo().remove("text");
        assertFalse(splash().isFinishing());
        assertEquals("サーバーの応答を読み取れませんでした。", message(ShadowAlertDialog.getLatestAlertDialog()));
        ShadowAlertDialog.reset();
        // With the server stopped the call fails; the finally restarts it so the rest of the run
        // has a server.
        StubServer.stop();
        try {
            SplashActivity splash = splash();
            KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
            // Back is consumed but does not leave until the error dialog's button has set
            // backKeyEnabled.
            assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, back));
            assertFalse(splash.isFinishing());
            click(ShadowAlertDialog.getLatestAlertDialog());
            assertTrue(splash.backKeyEnabled);
        } finally {
            StubServer.start();
        }
    }

    private static TermsOfServiceActivity terms(int termsVersion, int policyVersion) {
        // A version of 0 counts as unchanged: terms(3, 0) names only the terms, and terms(0, 0)
        // returns at once.
        Intent intent = new Intent().putExtra("terms_version", termsVersion).putExtra("policy_version", policyVersion);
        return Robolectric.buildActivity(TermsOfServiceActivity.class, intent).setup().get();
    }

    @Test
    public void termsNamesTheChangedDocumentsAndOkStoresTheirVersions() {
        TermsOfServiceActivity activity = terms(3, 0);
        String text = activity.getTextView().getText().toString();
        assertTrue(text.contains("利用規約"));
        assertFalse(text.contains("プライバシーポリシー"));
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, tap the OK button through the view's
        // touch handling rather than performClick.
        activity.findViewById(R.id.ok_button).dispatchTouchEvent(
                MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        activity.findViewById(R.id.ok_button).dispatchTouchEvent(
                MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        AppPreferences prefs = new AppPreferences(activity);
        assertEquals(3, prefs.getInt("terms_version", 0));
        // The policy version was 0, so nothing is stored for it and get returns null.
        assertNull(prefs.get("policy_version"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void termsBackCancelsWhichFinishesMainAndNothingChangedReturnsOkAtOnce() {
        TermsOfServiceActivity activity = terms(0, 2);
        assertTrue(activity.getTextView().getText().toString().contains("プライバシーポリシー"));
        // Back answers RESULT_CANCELED, and main finishes when it receives that result for request
        // 6000.
        activity.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
        shadowOf(main).callOnActivityResult(6000, Activity.RESULT_CANCELED, null);
        assertTrue(main.isFinishing());

        TermsOfServiceActivity unchanged = terms(0, 0);
        // With nothing changed the screen returns OK and finishes during setup, yet its layout, OK
        // button included, is still inflated.
        assertEquals(Activity.RESULT_OK, shadowOf(unchanged).getResultCode());
        assertTrue(unchanged.isFinishing());
        assertNotNull(unchanged.findViewById(R.id.ok_button));
    }
}
