/*
 * Drives the QR scan screen and the PIN entry screen under Robolectric, and checks how a scanned
 * code becomes a request to StubServer that ends in the live screen or in an error. qrText builds
 * the encrypted payload the PIN screen decrypts, and pinScreen opens that screen with it. type
 * fills the four digit boxes, and send combines these steps with agreeing to the terms and
 * pressing send. Server answers come back on other threads, so await keeps running the main looper
 * until a result appears. Errors surface either as toasts, read through lastToast, or as the
 * connection error view.
 */
package pin

import android.Manifest.permission.CAMERA
import android.Manifest.permission.RECORD_AUDIO
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.os.Vibrator
import android.view.KeyEvent
import android.view.View
import android.widget.CheckBox
import org.robolectric.RuntimeEnvironment
import app.ui.PinCodeRequestCallback
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import jp.dranevia.android.LiveStreamingActivity
import jp.dranevia.android.PinCodeActivity
import jp.dranevia.android.PinCodeActivity.ErrorKind
import jp.dranevia.android.QRCodeActivity
import jp.dranevia.android.production.R
import live.video.VideoInfo
import live.video.VideoResponse
import me.dm7.barcodescanner.zxing.ZXingScannerView
import net.grandcentrix.tray.AppPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import server.StubServer
import java.time.Duration
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/** QR scan (job 7) and PIN entry (job 8) through the real screens and the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PinFlowTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val scheme get() = app.getString(R.string.dranevia_uri_scheme)

    /** The QR text for [url]: hex of AES/CBC/PKCS7 under the app's key and IV + [pin], as the server makes it. */
    private fun qrText(url: String, pin: String = "1234"): String {
        // Uses the app's own key and IV resources with the PIN appended to the IV text, so a
        // payload made with one PIN only opens with that PIN; entering another ends in the Auth
        // error.
        val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(app.getString(R.string.dranevia_crypto_key).toByteArray(), "AES"),
            IvParameterSpec((app.getString(R.string.dranevia_crypto_iv) + pin).toByteArray()))
        // Each ciphertext byte becomes two lowercase hex digits after the "livecamera:" prefix.
        return "$scheme://livecamera:" + cipher.doFinal(url.toByteArray()).joinToString("") { "%02x".format(it) }
    }

    private fun pinScreen(text: String = "$scheme://livecamera:00", granted: Boolean = true): PinCodeActivity {
        if (granted) shadowOf(app).grantPermissions(CAMERA, RECORD_AUDIO)
        val intent = Intent(app, PinCodeActivity::class.java).putExtra("URL", text)
        return Robolectric.buildActivity(PinCodeActivity::class.java, intent).setup().get()
    }

    /**
     * The digit boxes in order; type indexes into this list, and the digit test destructures it.
     */
    private fun PinCodeActivity.boxes() = listOf(codeNum01, codeNum02, codeNum03, codeNum04)

    /**
     * Writes character i into box i, so a PIN longer than four characters would index past the
     * list.
     */
    private fun PinCodeActivity.type(pin: String) = pin.forEachIndexed { i, c -> boxes()[i].setText(c.toString()) }

    /** Runs the main looper until [done] holds (server answers arrive from okhttp's threads). */
    private fun <T> await(what: () -> T?): T {
        // Up to 200 rounds with 25 ms pauses, about five seconds, which gives the network threads
        // time to post their results back.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            // The non-local return leaves await with the first non-null value.
            what()?.let { return it }
            Thread.sleep(25)
        }
        throw AssertionError("timed out")
    }

    private fun lastToast() = ShadowToast.getTextOfLatestToast()?.toString()

    private fun send(url: String, pin: String): PinCodeActivity {
        StubServer.start()
        val activity = pinScreen(qrText(url))
        activity.type(pin)
        // The send button stays disabled until the terms are agreed, as
        // sendNeedsCompleteCodeAndAgreedTerms shows.
        activity.findViewById<CheckBox>(R.id.agreeCheckBox).isChecked = true
        activity.sendPinCodeButton.performClick()
        return activity
    }

    @Test
    fun scannedLivecameraCodeOpensPinScreen() {
        shadowOf(app).grantPermissions(CAMERA)
        val activity = Robolectric.buildActivity(QRCodeActivity::class.java).setup().get()
        val text = "$scheme://livecamera:0a1b2c"
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240)
        // Turns the 240×240 matrix into a luminance frame, row by row, with x = it % 240 and y =
        // it / 240; dark modules become 0 and light ones -1 (0xFF), so the scanner decodes it like
        // a camera preview.
        val frame = ByteArray(240 * 240) { if (matrix.get(it % 240, it / 240)) 0 else -1 }
        assertTrue(activity.findViewById<ZXingScannerView>(R.id.scanner_view).onPreviewFrame(frame, 240, 240))
        shadowOf(Looper.getMainLooper()).idle()
        // A livecamera code must open the PIN screen with the whole scanned text as its URL extra.
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(PinCodeActivity::class.java.name, next.component!!.className)
        assertEquals(text, next.getStringExtra("URL"))
    }

    @Test
    fun otherCodeVibratesOnceRearmsAfter3sAndDeniedCameraShowsToast() {
        val activity = Robolectric.buildActivity(QRCodeActivity::class.java).setup().get()
        val scanner = activity.findViewById<ZXingScannerView>(R.id.scanner_view)
        val vibrator = shadowOf(app.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator)
        val other = com.google.zxing.Result("https://example.com/", null, null, BarcodeFormat.QR_CODE)
        // Delivers a decoded result directly, skipping image decoding, with text that is not a
        // livecamera code.
        assertTrue(scanner.deliverResult(other))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(vibrator.isVibrating)
        assertEquals(app.getString(R.string.qrcode_error_message), lastToast())
        // One second later the scanner accepts results again, yet this second foreign code must
        // neither vibrate nor add a toast while the first detection still holds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(scanner.deliverResult(other)) // the preview was armed again
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(vibrator.isVibrating)
        assertEquals(1, ShadowToast.shownToastCount())
        assertTrue(activity.scanDetected)
        // Two more seconds make three since the first detection, and only then does scanDetected
        // clear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertFalse(activity.scanDetected)

        // Camera permission was not granted in this test, so the screen requested it; a denial
        // with request code 1 then shows the permission toast.
        assertEquals(listOf(CAMERA), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
        activity.onRequestPermissionsResult(1, arrayOf(CAMERA), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(app.getString(R.string.permission_error), lastToast())
    }

    @Test
    fun pinDecryptsPayloadAndOpensLiveScreenWithVideo() {
        // With the right PIN, the server's answer reaches the live screen as the "info" and
        // "status" extras.
        val activity = send("http://127.0.0.1:18765/video_info/v1001", "1234")
        val next = await { shadowOf(activity).nextStartedActivity }
        assertEquals(LiveStreamingActivity::class.java.name, next.component!!.className)
        assertEquals("key-v1001", (next.getSerializableExtra("info") as VideoInfo).streamKey)
        assertEquals("テスト配信", (next.getSerializableExtra("status") as VideoResponse).video.name)
    }

    @Test
    fun wrongPinUnknownVideoAndNoNetworkShowTheirErrors() {
        // 9999 is not the PIN the payload was encrypted with, so the attempt ends in the Auth
        // message.
        send("http://127.0.0.1:18765/video_info/v1001", "9999")
        assertEquals(app.getText(R.string.qrcode_auth_error).toString(), await { lastToast() })

        // A payload that is not hex is refused like a wrong PIN, not a crash.
        ShadowToast.reset()
        val damaged = pinScreen("$scheme://livecamera:zz")
        damaged.type("1234")
        damaged.findViewById<CheckBox>(R.id.agreeCheckBox).isChecked = true
        damaged.sendPinCodeButton.performClick()
        assertEquals(app.getText(R.string.qrcode_auth_error).toString(), await { lastToast() })

        // An answer without the keys VideoInfo reads is the Auth error too.
        ShadowToast.reset()
        // Without streamKey the answer fails VideoInfo parsing and is reported as Auth with code
        // 0; reset afterwards restores the data for the later steps.
        StubServer.data().getJSONObject("videos").getJSONObject("v1001").remove("streamKey")
        send("http://127.0.0.1:18765/video_info/v1001", "1234")
        assertEquals(app.getString(R.string.qrcode_auth_error, 0), await { lastToast() })
        StubServer.reset()

        ShadowToast.reset()
        // An unknown video id comes back as the Code message with 40401.
        send("http://127.0.0.1:18765/video_info/v9999", "1234")
        assertEquals(app.getString(R.string.qrcode_code_error, 40401), await { lastToast() })

        // Nothing answers on loopback port 1, so instead of a toast the connection error view
        // appears and the send button's alpha drops to 0.
        val offline = send("http://127.0.0.1:1/video_info/v1001", "1234")
        await { offline.findViewById<View>(R.id.internet_connection_error_view) }
        assertEquals(0f, offline.sendPinCodeButton.alpha)
    }

    @Test
    fun failureCodesMapToErrorKinds() {
        val activity = pinScreen()
        // Calls the callback directly with a no-op success handler, so no network is involved.
        val callback = PinCodeRequestCallback({ }, activity)
        // 0 maps to Auth, 40101 and 404 to Code, 500 and -1001 to System, and each message is
        // formatted with the code; the "$code" label names the case that failed.
        for ((code, kind) in listOf(0 to ErrorKind.Auth, 40101 to ErrorKind.Code, 404 to ErrorKind.Code,
                500 to ErrorKind.System, -1001 to ErrorKind.System)) {
            callback.onFailure(code, "x")
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals("$code", app.getString(kind.getMessageRes(), code), lastToast())
        }
        // onError(null) shows the plain Auth text and does not add the connection view; only
        // onFailure with -1 adds it.
        callback.onError(null)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(app.getText(ErrorKind.Auth.getMessageRes()).toString(), lastToast())
        assertEquals(null, activity.findViewById<View>(R.id.internet_connection_error_view))
        callback.onFailure(-1, "x")
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(activity.findViewById<View>(R.id.internet_connection_error_view))
    }

    @Test
    fun digitsAdvanceDeleteMovesBackAndNonDigitIsRefused() {
        val activity = pinScreen()
        val (b1, b2, b3) = activity.boxes()
        // A digit moves focus to the next box.
        b1.setText("5")
        assertTrue(b2.isFocused)
        // A non-digit shows the numeric error, is cleared from the box and keeps focus there.
        b2.setText("a")
        assertEquals(app.getString(R.string.numeric_error), lastToast())
        assertEquals("", b2.text.toString())
        assertTrue(b2.isFocused)
        b2.setText("6")
        assertTrue(b3.isFocused)
        // Delete in the empty third box clears the second box and moves focus back to it, leaving
        // the first untouched.
        b3.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
        assertEquals("", b2.text.toString())
        assertTrue(b2.isFocused)
        assertEquals("5", b1.text.toString())
    }

    @Test
    fun sendNeedsCompleteCodeAndAgreedTerms() {
        val activity = pinScreen(granted = false)
        val agree = activity.findViewById<CheckBox>(R.id.agreeCheckBox)
        activity.type("123")
        agree.isChecked = true
        // Three digits with agreement are not enough, and neither are four digits without
        // agreement.
        assertFalse(activity.sendPinCodeButton.isEnabled)
        agree.isChecked = false
        activity.codeNum04.setText("4")
        assertFalse(activity.sendPinCodeButton.isEnabled)
        agree.isChecked = true
        assertTrue(activity.sendPinCodeButton.isEnabled)

        // Agreement stored under "agree_policy" hides the terms layout, which leaves four digits
        // as the only condition.
        AppPreferences(app).putString("agree_policy", "true")
        val agreed = pinScreen(granted = false)
        assertEquals(View.GONE, agreed.findViewById<View>(R.id.termAgreementLayout).visibility)
        agreed.type("123")
        assertFalse(agreed.sendPinCodeButton.isEnabled)
        agreed.codeNum04.setText("4")
        assertTrue(agreed.sendPinCodeButton.isEnabled)
    }
}
