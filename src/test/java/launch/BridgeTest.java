/*
 * Drives the page bridges that MainActivity puts on its WebView, calling their methods directly
 * with JSON argument strings and reading the last script the WebView evaluated to see how each
 * page promise was settled. Before each test, StubServer is started and its data reset, a fully
 * set-up MainActivity is built, and the object registered as "launchInterface" is fetched from the
 * shadow WebView. Bridge calls that wait on the server are followed by polling through
 * AppHost.waitFor until the evaluated script shows the expected resolve or reject. tearDown
 * empties the shared purchase history so one test's entry cannot change the sheet another test
 * sees.
 */
package launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import jp.dranevia.android.DraneviaApplication;
import jp.dranevia.android.MainActivity;
import server.StubServer;
import web.bridge.LaunchInterface;
import web.bridge.MotionSensorInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

/** Jobs 4 and 5: the page bridges settle the page's promises. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    /**
     * Kept, not just the activity, so the accelerometer test can pause and resume this same
     * activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private LaunchInterface bridge;

    @Before
    public void setUp() {
        StubServer.start();
        // Reset after start restores the server data, which tests edit in place
        // (forceUpdateAppVersion is raised to 6848 further down).
        StubServer.reset();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // The name must match the one the activity registers the bridge under, and the cast holds
        // only while that object is a LaunchInterface.
        bridge = (LaunchInterface) shadowOf(main.getWebView()).getJavascriptInterface("launchInterface");
    }

    @After
    public void tearDown() {
        // purchaseHistory is static on the application class, so it outlives the activity and
        // would otherwise carry into the next test.
        DraneviaApplication.purchaseHistory.clear();
    }

    private String script() {
        // Only the latest evaluated script is kept, so every assertion has to follow its own call
        // before another script is evaluated.
        return shadowOf(main.getWebView()).getLastEvaluatedJavascript();
    }

    private void waitForScript(BooleanSupplier condition) {
        // The null check comes first because the conditions call startsWith on the script, and
        // nothing has been evaluated before the first answer.
        AppHost.waitFor(() -> script() != null && condition.getAsBoolean());
    }

    @Test
    public void plainCallsResolveAndAMissingBurlRejects() {
        // These calls settle their promise before returning, so the script is read at once without
        // waiting.
        bridge.getWebviewMargin("{\"promiseName\":\"m\"}");
        assertEquals("window['m'].resolve({\"top\":0,\"bottom\":0,\"left\":0,\"right\":0})", script());
        bridge.getAppVersion("{\"promiseName\":\"v\"}");
        assertEquals("window['v'].resolve({\"appVersion\":\"1.6.3\",\"buildNumber\":\"6847\"})", script());
        bridge.vibrate("{\"promiseName\":\"b\"}");
        // The vibrator shadow shows the device vibration was started, not only that the promise
        // resolved.
        assertTrue(shadowOf((Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        assertEquals("window['b'].resolve({})", script());
        bridge.showBrowser("{\"promiseName\":\"s\"}");
        // With no burl in the arguments the promise rejects with the message; the second call,
        // with a burl, starts an activity whose data is that exact URL and resolves with an empty
        // object.
        assertEquals("window['s'].reject(\"burlパラメータがありませんでした\")", script());
        bridge.showBrowser("{\"promiseName\":\"s\",\"burl\":\"https://videohost.example/x\"}");
        assertEquals("https://videohost.example/x", shadowOf(main).getNextStartedActivity().getDataString());
        assertEquals("window['s'].resolve({})", script());
    }

    @Test
    public void purchaseShowsTheSheetTheUserNeeds() {
        // The three purchases differ only in access token and purchase history, and each waits for
        // its own promise name before the fragment or toast it caused is looked up.
        bridge.purchase("{\"promiseName\":\"p\",\"accessToken\":\"token-new\"}");
        waitForScript(() -> script().startsWith("window['p'].resolve"));
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("birthday_bottom_sheet"));

        bridge.purchase("{\"promiseName\":\"q\",\"accessToken\":\"token-member\"}");
        waitForScript(() -> script().startsWith("window['q'].resolve"));
        assertEquals("現在購入できるコインはありません。", ShadowToast.getTextOfLatestToast());

        // One entry in the history is what turns the same member token's answer from the toast
        // into the purchase sheet.
        DraneviaApplication.purchaseHistory.add(new DraneviaApplication.PurchaseResult("coin_120", 120, 0, ""));
        bridge.purchase("{\"promiseName\":\"r\",\"accessToken\":\"token-member\"}");
        waitForScript(() -> script().startsWith("window['r'].resolve"));
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("purchase_bottom_sheet"));
    }

    @Test
    public void serverErrorActionsShowTheirDialogAndReject() throws Exception {
        bridge.purchase("{\"promiseName\":\"t\",\"accessToken\":\"token-unknown\"}");
        // The reject script comes before the dialog, so the main looper is idled afterwards to
        // show the dialog; button -1 is DialogInterface.BUTTON_POSITIVE.
        waitForScript(() -> script().startsWith("window['t'].reject"));
        assertEquals("window['t'].reject(\"アプリのリセット処理が発生しました。\")", script());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("再起動する", ShadowAlertDialog.getLatestAlertDialog().getButton(-1).getText().toString());

        // 6848 is one above the buildNumber 6847 that getAppVersion reports, so the member
        // purchase that resolved before now rejects with the update message.
        StubServer.data().getJSONObject("appInfo").put("forceUpdateAppVersion", 6848);
        bridge.purchase("{\"promiseName\":\"u\",\"accessToken\":\"token-member\"}");
        waitForScript(() -> script().startsWith("window['u'].reject"));
        assertEquals("window['u'].reject(\"アプリのバージョンアップ処理が発生しました。\")", script());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Google Play ストアに移動",
                ((TextView) ShadowAlertDialog.getLatestAlertDialog().getButton(-1)).getText().toString());
    }

    @Test
    public void accelerometerSendsEventsUntilStoppedAndFollowsPauseAndResume() {
        SensorManager sensorManager = (SensorManager) main.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager sensors = shadowOf(sensorManager);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The accelerometer is added to the shadow manager so the bridge has a sensor to register
        // its listener on.
        sensors.addSensor(accelerometer);
        MotionSensorInterface motion = (MotionSensorInterface) shadowOf(main.getWebView()).getJavascriptInterface("motionSensorInterface");

        motion.getAccelerometer("{\"promiseName\":\"a\"}");
        // Pulls eventName out of the resolved JSON; if the key were missing replaceAll would
        // return the whole script and the startsWith check would fail.
        String eventName = script().replaceAll(".*\"eventName\":\"([^\"]+)\".*", "$1");
        assertTrue(eventName.startsWith("draneviaGetAccelerometer"));
        assertEquals(1, sensors.getListeners().size());
        SensorEvent event = SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[]{1f, 2f, 3f}).setTimestamp(1).build();
        sensors.sendSensorEventToListeners(event);
        // Values 1, 2 and 3 reach the page as -1.0, -2.0 and -3.0: the bridge negates every axis
        // before dispatching the CustomEvent.
        assertEquals("document.dispatchEvent(new CustomEvent('" + eventName
                + "', {detail: {x: -1.0, y: -2.0, z: -3.0}}));", script());

        // While streaming is on, a pause drops the listener and a resume registers it again.
        controller.pause();
        assertTrue(sensors.getListeners().isEmpty());
        controller.resume();
        assertEquals(1, sensors.getListeners().size());

        motion.getAccelerometer("{\"promiseName\":\"a\",\"isStop\":true}");
        // A call with isStop resolves without an eventName and unregisters the listener.
        assertFalse(script().contains("eventName"));
        assertTrue(sensors.getListeners().isEmpty());

        // Asked again after the stop, the events go out under the new name.
        motion.getAccelerometer("{\"promiseName\":\"c\"}");
        // The second request gets an event name of its own, and events are dispatched under that
        // name.
        String again = script().replaceAll(".*\"eventName\":\"([^\"]+)\".*", "$1");
        sensors.sendSensorEventToListeners(event);
        assertTrue(script().contains("'" + again + "'"));
        // A new page in the WebView ends the events of the page left, and a resume does not restart them.
        shadowOf(main.getWebView()).getWebViewClient().onPageStarted(main.getWebView(), "http://127.0.0.1:18765/web/next", null);
        assertTrue(sensors.getListeners().isEmpty());
        controller.pause().resume();
        assertTrue(sensors.getListeners().isEmpty());
    }
}
