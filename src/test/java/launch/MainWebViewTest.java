/*
 * Checks the main WebView after launch: which URL it loads for deep links and notification paths,
 * its error view and retry, refresh, back navigation, in-app links and the file chooser. Each test
 * launches through AppHost, lets the splash finish, then works on the resulting MainActivity
 * through its shadow WebView and that view's WebViewClient and WebChromeClient. StubServer is
 * started and reset before every test, and tests that stop it restart it in a finally.
 */
package launch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.time.Duration;

import app.listeners.RefreshListener;
import jp.dranevia.android.MainActivity;
import jp.dranevia.android.production.R;
import server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

/** Job 3: the main WebView. */
@RunWith(RobolectricTestRunner.class)
public class MainWebViewTest {
    @Before
    public void server() {
        StubServer.start();
        StubServer.reset();
    }

    private static String loaded(MainActivity main) {
        return shadowOf(main.getWebView()).getLastLoadedUrl();
    }

    @Test
    public void deepLinkAndNotificationPathOpenTheLiveOnTheServersOrigin() {
        // The link's id and the notification's path extra both end up as /web/live/<value> on the
        // server's origin.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("dranevia://open?id=123")).addCategory(Intent.CATEGORY_BROWSABLE);
        assertEquals("http://127.0.0.1:18765/web/live/123", loaded(new AppHost().launch(link).finishSplash()));
        Intent push = new Intent().putExtra("path", "456");
        assertEquals("http://127.0.0.1:18765/web/live/456", loaded(new AppHost().launch(push).finishSplash()));
    }

    @Test
    public void pathLeavingTheOriginIsIgnored() throws Exception {
        // Here the server's url has no /web path, so the bare origin is what gets loaded.
        StubServer.data().getJSONObject("appInfo").put("url", "http://127.0.0.1:18765");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("dranevia://open?id=@evil.example/x"));
        assertEquals("http://127.0.0.1:18765", loaded(new AppHost().launch(link).finishSplash()));
    }

    @Test
    public void failedInfoCallShowsTheErrorViewWhoseRetryRemovesItOnceAnswered() {
        AppHost host = new AppHost().launch(null);
        MainActivity main = host.finishSplash();
        StubServer.stop();
        try {
            // With the server stopped, the info call on resume fails, the retry view appears and
            // the WebView is set to GONE.
            host.main.pause().resume();
            AppHost.waitFor(() -> main.findViewById(R.id.retry_button) != null);
            assertEquals(View.GONE, main.getWebView().getVisibility());
        } finally {
            StubServer.start();
        }
        main.findViewById(R.id.retry_button).performClick();
        // Four seconds of main-looper time let any delayed work the retry posted run before the
        // wait for the retry view to go.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        AppHost.waitFor(() -> main.findViewById(R.id.retry_button) == null);
        assertEquals(View.VISIBLE, main.getWebView().getVisibility());
    }

    @Test
    public void refreshReloadsBackWalksHistoryAndLinksStayInside() {
        MainActivity main = new AppHost().launch(null).finishSplash();
        WebView webView = main.getWebView();
        ShadowWebView shadow = shadowOf(webView);
        // A refresh reloads the current page once.
        new RefreshListener(main).onRefresh();
        assertEquals(1, shadow.getReloadInvocations());
        // A page whose scheme java.net.URL does not know still finishes: the refresh indicator goes.
        SwipeRefreshLayout refresh = main.findViewById(R.id.swipe_refresh_layout);
        refresh.setRefreshing(true);
        // The refresh indicator is turned on first so that its going off can only come from
        // onPageFinished.
        shadow.getWebViewClient().onPageFinished(webView, "about:blank");
        assertFalse(refresh.isRefreshing());

        shadow.setCanGoBack(true);
        // When the WebView has history, back is consumed and goes back one page instead of
        // leaving.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadow.getGoBackInvocations());

        // A link on the server's origin is taken over (true) and loaded in this same WebView.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, new android.webkit.WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("http://127.0.0.1:18765/web/next"); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public java.util.Map<String, String> getRequestHeaders() { return null; }
        }));
        assertEquals("http://127.0.0.1:18765/web/next", shadow.getLastLoadedUrl());
    }

    @Test
    public void pickedFileGoesBackToThePage() {
        MainActivity main = new AppHost().launch(null).finishSplash();
        Uri[][] received = new Uri[1][];
        // The page's callback is kept until the chooser started for request 1009 answers, so
        // nothing is received before the result.
        shadowOf(main.getWebView()).getWebChromeClient().onShowFileChooser(main.getWebView(), uris -> received[0] = uris, null);
        ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1009, chooser.requestCode);
        assertNull(received[0]);
        Uri picked = Uri.parse("content://media/picked.jpg");
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertNotNull(received[0]);
        assertArrayEquals(new Uri[]{picked}, received[0]);
        // Opening the chooser again leaves the answered callback alone.
        boolean[] cancelled = {false};
        // The second chooser gets a new callback and does not touch the array the first one
        // filled.
        shadowOf(main.getWebView()).getWebChromeClient().onShowFileChooser(main.getWebView(), uris -> cancelled[0] = uris == null, null);
        assertArrayEquals(new Uri[]{picked}, received[0]);
        // A cancelled pick answers the page with no files.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(cancelled[0]);
    }
}
