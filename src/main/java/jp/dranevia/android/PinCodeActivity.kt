/*
 * Runs a four-digit PIN screen that turns an encrypted link payload into a live video request.
 * onCreate rewrites stored live settings and asks for camera and microphone access. It then keeps
 * the payload from the launching intent after removing the app's URI scheme prefix, and wires up
 * the four digit fields, the policy checkbox and the send button. submitCode decrypts the payload
 * with AES-CBC, using the PIN to complete the IV, and hands the resulting text to fetchInfo, which
 * sends a GET request and sorts each failure into an ErrorKind. showError shows a kind either as a
 * toast or, for NoInternet, as a retry view that fetches lastRequestUrl again.
 */
package jp.dranevia.android

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Patterns
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat

import app.account.APIManager
import app.account.ApiResponseHandler
import app.account.QualityOption
import app.scheduling.DispatchTask
import app.ui.BaseActivity
import app.ui.PinCheckChangeListener
import app.ui.PinCodeAuthTask
import app.ui.PinCodeCodeTask
import app.ui.PinCodeErrorTask
import app.ui.PinCodeTask
import app.ui.PinCodeTextWatcher
import app.ui.PinKeyListener
import app.ui.TermsLinkClick
import app.ui.PinCodeRequestCallback
import app.ui.ViewClickListener
import app.ui2.ViewUtils
import jp.dranevia.android.production.R
import live.video.VideoInfo
import net.grandcentrix.tray.AppPreferences
import net.grandcentrix.tray.core.ItemNotFoundException

import java.security.GeneralSecurityException
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

import okhttp3.Request
import org.json.JSONObject

class PinCodeActivity : BaseActivity() {

    /**
     * Set to true by submitCode once the indicator is shown; nothing in this class sets it back to
     * false.
     */
    @JvmField var indicatorShown = false
    /**
     * When true, the agreement row is hidden and the send button needs only a complete code.
     */
    @JvmField var agreedToPolicy = false

    val headerTitle: TextView by lazy { findViewById(R.id.headerTitle) }
    val headerSubTitle: TextView by lazy { findViewById(R.id.headerSubTitle) }

    val codeNum01: EditText by lazy { findViewById(R.id.codeNum01) }

    val codeNum02: EditText by lazy { findViewById(R.id.codeNum02) }

    val codeNum03: EditText by lazy { findViewById(R.id.codeNum03) }

    val codeNum04: EditText by lazy { findViewById(R.id.codeNum04) }

    val sendPinCodeButton: Button by lazy { findViewById(R.id.sendPinCodeButton) }
    /**
     * Hex ciphertext left after onCreate strips the scheme prefix; it stays empty when the intent
     * carried no usable URL, so decryption then yields nothing.
     */
    private var payload: String = ""

    private val termsButton           by lazy { findViewById<Button>(R.id.pinTermsButton) }
    private val agreeCheckBox         by lazy { findViewById<CheckBox>(R.id.agreeCheckBox) }
    private val termAgreementLayout   by lazy { findViewById<LinearLayout>(R.id.termAgreementLayout) }

    /**
     * Holds the text produced by the last decryption, so showError's retry can fetch the same
     * address again.
     */
    private var lastRequestUrl: String = ""

    /**
     * Each error category maps to a title resource and a message resource; fetchInfo chooses the
     * kind and showError displays it.
     */
    enum class ErrorKind {
        Auth,
        Code,
        System,
        NoInternet;

        fun getTitleRes(): Int {
            return when (this) {
                Auth -> R.string.qrcode_auth_error_title
                Code -> R.string.qrcode_code_error_title
                System -> R.string.qrcode_system_error_title
                NoInternet -> R.string.qrcode_internet_error_title
            }
        }

        fun getMessageRes(): Int {
            return when (this) {
                Auth -> R.string.qrcode_auth_error
                Code -> R.string.qrcode_code_error
                System -> R.string.qrcode_system_error
                NoInternet -> R.string.qrcode_internet_error
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pin_code)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED

        val appPrefs = AppPreferences(this)
        // toBoolean is true only for "true" in any letter case, so any other stored text counts as
        // not agreed, the same as a missing key.
        agreedToPolicy = try {
            appPrefs.getString("agree_policy").toBoolean()
        } catch (e: ItemNotFoundException) {
            false
        }

        // Clears bit offset, for example offInt(7, 1) is 0b111 and not 0b010, which gives 5.
        fun offInt(num: Int, offset: Int): Int {
            return num and (1 shl offset).inv()
        }

        // Sets bit offset, for example onInt(4, 0) gives 5.
        fun onInt(num: Int, offset: Int): Int {
            return num or (1 shl offset)
        }

        // 1. LiveSettingStore を取り出し、bit 1 を0にする
        val liveSettings = getSharedPreferences("LiveSettingStore", Context.MODE_PRIVATE)
        // apply updates the in-memory preferences at once, so the getInt calls further down
        // already see this write.
        val editor = liveSettings.edit()
        val liveSetting = offInt(
            liveSettings.getInt("LiveSettings", 0),
            1
        )
        // The stored value is QualityOption's string read as binary; toInt(2) throws
        // NumberFormatException unless that string holds only 0s and 1s.
        editor.putInt("LiveSettings", QualityOption(liveSetting).toString().toInt(2))
        editor.apply()

        // 2. LiveSettingStore の bit 0 を1にする
        val bit0Editor = liveSettings.edit()

        // Reads the value written by the first edit, not the value originally on disk.
        val bit0Setting = onInt(
            liveSettings.getInt("LiveSettings", 0),
            0
        )
        bit0Editor.putInt("LiveSettings", QualityOption(bit0Setting).toString().toInt(2))
        bit0Editor.apply()

        // LiveSettings の bit 0 を0にした値を LiveQualitySetting に設定する
        val qualityEditor = getSharedPreferences("LiveQualitySettingStore", Context.MODE_PRIVATE).edit()
        var qualitySetting = liveSettings.getInt(
            "LiveSettings",
            0
        )
        // Bit 0 is cleared before the value is copied into the separate quality store; if
        // LiveSettings now reads 5, LiveQualitySetting gets 4.
        qualitySetting = qualitySetting and 1.inv()
        qualityEditor.putInt(
            "LiveQualitySetting",
            QualityOption(qualitySetting).toString().toInt(2)
        )
        qualityEditor.apply()

        // カメラとマイクの実行権限を取得
        if (!hasCameraPermission() || !hasAudioPermission()) {
            // Request code 1 is the code onRequestPermissionsResult checks.
            requestCameraAndMicPermissions()
        }

        // Intent が存在している場合は処理を行う
        fun extractURL(intent: Intent): String? {
            val data: Uri? = intent.data

            // A hierarchical data URI wins over the "URL" extra; with neither present the result
            // is an empty string.
            if (data != null && data.isHierarchical && intent.dataString != null) {
                return intent.dataString!!
            }

            if (intent.hasExtra("URL")) {
                return intent.getStringExtra("URL")
            }

            return ""
        }

        fun isURLValid(urlStr: String): Boolean {
            return !urlStr.isEmpty()
        }

        val url: String? = extractURL(intent)
        // A null result comes only from a "URL" extra that holds null; it skips both branches and
        // leaves payload empty.
        if (url != null) {
            if (isURLValid(url)) {
                // Only the prefix scheme + "://livecamera:" is removed, so
                // "<scheme>://livecamera:0aff" leaves "0aff".
                payload = url.replace(getString(R.string.dranevia_uri_scheme) + "://livecamera:", "")
            } else {
                runOnUiThread(PinCodeTask(this, 0))
            }
        }

        headerTitle.text = resources.getString(R.string.pin_activity_title)
        headerSubTitle.text = resources.getString(R.string.pin_activity_subtitle)

        this.sendPinCodeButton.text = resources.getString(R.string.pin_activity_button_title)

        // Someone who agreed earlier never sees the checkbox; the button moves up with a fixed top
        // margin of 80 pixels.
        if (agreedToPolicy) {
            termAgreementLayout.visibility = View.GONE
            val params = sendPinCodeButton.layoutParams as ConstraintLayout.LayoutParams
            params.topMargin = 80
            sendPinCodeButton.layoutParams = params
        } else {
            agreeCheckBox.setOnCheckedChangeListener(PinCheckChangeListener(this))
            termsButton.paintFlags = termsButton.paintFlags or Paint.UNDERLINE_TEXT_FLAG
            ViewUtils.setDebouncedClickListener(termsButton, TermsLinkClick(this))
        }

        // The first field takes focus only when there is no agreement to read first.
        if (agreedToPolicy) {
            codeNum01.requestFocus()
        }

        bindCodeField(codeNum01)
        bindCodeField(codeNum02)
        bindCodeField(codeNum03)
        bindCodeField(codeNum04)

        Handler(Looper.getMainLooper()).postDelayed(PinCodeTask(this, 1), 1000)

        // The button starts disabled; refreshSendEnabled decides when it comes back on.
        setSendButtonEnabled(false)
        sendPinCodeButton.setOnClickListener(ViewClickListener(this))

    }

    /**
     * For example, four filled fields with the checkbox unticked keep the button disabled, unless
     * agreement was already stored.
     */
    fun refreshSendEnabled() {
        val codeComplete = isCodeComplete()
        setSendButtonEnabled(if (agreedToPolicy) codeComplete else (codeComplete && agreeCheckBox.isChecked))
    }

    /**
     * The URL is checked against Patterns.WEB_URL and then fetched with an asynchronous GET
     * through APIManager's client; callback runs only when a success carries a non-null body.
     */
    private fun fetchInfo(url: String, callback: (VideoInfo) -> Unit) {
        // Always reports Auth; index 0 marks a URL that failed validation and 1 marks an API error
        // response.
        fun happenError(index: Int) {
            val kind = ErrorKind.Auth
            runOnUiThread(PinCodeErrorTask(this, kind, index))
            showMessage(resources.getString(kind.getTitleRes()), 1000)
        }

        if (!Patterns.WEB_URL.matcher(url).matches()) {
            happenError(0)

            return
        }

        val apiManager = APIManager
        val handler = object : ApiResponseHandler {

            override fun onError(response: JSONObject?) {
                happenError(1)
            }

            override fun onSuccess(response: JSONObject?) {
                if (response != null) {
                    // A successful response first removes any NoInternet view and brings the send
                    // button back.
                    hideConnectionError()
                    callback(VideoInfo(response))
                } else {
                    val kind = ErrorKind.Auth
                    runOnUiThread(PinCodeAuthTask(this@PinCodeActivity, kind, 0))
                    showMessage(resources.getString(kind.getTitleRes()), 1000)
                }

            }

            override fun onFailure(errorCode: Int, message: String) {
                val insufficientLength = errorCode.toString().length < 4
                // For example, -1 has two characters and is not above 0, so it counts as
                // NoInternet; 0 itself is caught first as Auth.
                val isNoInternetError = errorCode <= 0 && insufficientLength

                val kind = if (errorCode == 0) {
                    ErrorKind.Auth
                } else if (isNoInternetError) {
                    ErrorKind.NoInternet
                } else {
                    val codeText = errorCode.toString()
                    // Only the first three digits count, so 404 and 40401 both map to Code, while
                    // 500 maps to System.
                    val codePrefix = codeText.substring(0, 3)

                    if (codePrefix == "401" || codePrefix == "404") ErrorKind.Code else ErrorKind.System
                }

                runOnUiThread(PinCodeCodeTask(this@PinCodeActivity, kind, errorCode, 0))

                showMessage(resources.getString(kind.getTitleRes()) + "（$errorCode）", 1000)
            }

        }

        val request = Request.Builder().url(url).method("GET", null).build()
        // The handler's callbacks post their UI work through runOnUiThread, so they do not depend
        // on the thread ResponseHandler calls them on.
        apiManager.client.newCall(request).enqueue(APIManager.ResponseHandler(this, url, handler))
    }

    /**
     * Does nothing unless the NoInternet view is present; the action passed to DispatchTask undoes
     * showError's zero alpha and enables the send button again.
     */
    private fun hideConnectionError() {
        val rootLayout = findViewById<View>(R.id.pinCodeRootLayout) as ViewGroup

        val showSendButtonAction = {
            sendPinCodeButton.alpha = 1f
            setSendButtonEnabled(true)
        }

        val internetErrorView = rootLayout.findViewById<View>(R.id.internet_connection_error_view)

        // エラー表示がある場合のみ処理する
        internetErrorView?.let {
            runOnUiThread(DispatchTask(this, rootLayout, it as ConstraintLayout, showSendButtonAction))
        }
    }

    fun submitCode() {
        showIndicator()

        // A disabled button cannot be tapped, so a second decryption cannot start while the
        // indicator is showing.
        setSendButtonEnabled(false)
        indicatorShown = true

        val key = resources.getString(R.string.dranevia_crypto_key)
        val iv = resources.getString(R.string.dranevia_crypto_iv)

        val stringToDecrypt = payload
        // If the iv resource has 12 characters, the four PIN digits fill characters 13 to 16 of
        // the IV that is taken below.
        val ivStr = iv + ("" + codeNum01.text + codeNum02.text + codeNum03.text + codeNum04.text)

        // Start Decryption Action. A wrong PIN or a damaged payload decrypts to nothing, which
        // fetchInfo refuses as an invalid URL (the Auth error).
        val decrypted = try {
            // With ASCII text, 32 characters give a 32-byte AES-256 key; any other length throws a
            // RuntimeException, which neither catch below matches.
            if (key.length != 32) {
                throw RuntimeException("SecretKey length is not 32 chars")
            }
            val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
            val secretKeySpec = SecretKeySpec(key.toByteArray(Charsets.UTF_8), "AES")
            val ivSpec = IvParameterSpec(ivStr.substring(0, 16).toByteArray(Charsets.UTF_8))
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivSpec)

            // An odd length throws IllegalArgumentException, which the second catch turns into an
            // empty result.
            require(stringToDecrypt.length % 2 == 0) { "Must have an even length" }

            // 16進数文字列をバイト列に変換
            val encrypted = stringToDecrypt.chunked(2).map {
                // Each pair of characters becomes one byte, so "0aff" gives 0x0A, 0xFF; a pair
                // that is not hex throws NumberFormatException, a subclass of
                // IllegalArgumentException.
                it.toInt(16).toByte()
            }.toByteArray()

            // If unpadding fails, doFinal throws BadPaddingException, a GeneralSecurityException,
            // which gives the empty array.
            cipher.doFinal(encrypted)
        } catch (e: GeneralSecurityException) {
            ByteArray(0)
        } catch (e: IllegalArgumentException) {
            ByteArray(0)
        }

        // Saved before the request so the retry action can reuse it.
        lastRequestUrl = String(decrypted, Charsets.UTF_8)

        fetchInfo(lastRequestUrl) { videoInfo ->
            val videoId = videoInfo.videoId

            // The callback runs only after a successful fetch; it builds a status handler and
            // requests the video by its id.
            val statusHandler = PinCodeStatusHandler(this, videoInfo)

            APIManager.getVideo(this, videoId, PinCodeRequestCallback(statusHandler, this))
        }

    }

    private fun bindCodeField(text: EditText) {
        val codeNumEdits = listOf(codeNum01, codeNum02, codeNum03, codeNum04)

        // The watcher and the key listener get the field itself plus the same ordered list of all
        // four fields.
        val watcher = PinCodeTextWatcher(codeNumEdits, text, this)
        text.addTextChangedListener(watcher)

        text.setOnKeyListener(PinKeyListener(this, text, codeNumEdits))
    }

    fun showError(kind: ErrorKind, code: Int?) {
        if (kind == ErrorKind.NoInternet) {
            // Alpha 0 hides the send button until hideConnectionError sets it back to 1.
            sendPinCodeButton.alpha = 0f

            val rootLayout = findViewById<View>(R.id.pinCodeRootLayout) as ViewGroup

            // The callback is empty, so a successful retry only clears the error view through
            // onSuccess and does not request the video.
            val retryAction = {
                fetchInfo(lastRequestUrl) {}
            }

            // The view is inflated without a parent; DispatchTask receives the root layout to
            // place it in.
            val view =
                layoutInflater.inflate(R.layout.internet_connection_error_view, null)

            val retryButton = view.findViewById<Button>(R.id.retry_button)

            val internetErrorView = rootLayout.findViewById<View>(R.id.internet_connection_error_view)

            // すでにある場合は表示しない
            if (internetErrorView == null) {
                runOnUiThread(DispatchTask(retryButton, rootLayout, view, retryAction))

            }

        } else {
            hideConnectionError()

            // With a code, the message resource is formatted with it; without one, the plain
            // message goes through showToast.
            if (code != null) {
                val toast = Toast.makeText(
                    this,
                    resources.getString(kind.getMessageRes(), code),
                    Toast.LENGTH_SHORT
                )
                toast.setGravity(Gravity.BOTTOM, 0, 64)
                toast.show()
            } else {
                showToast(this, kind.getMessageRes(), Toast.LENGTH_SHORT)
            }

            val titleId = kind.getTitleRes()
            val message = resources.getString(titleId)
            showMessage(message, 1000L)
        }
    }

    /**
     * Toasts sit at the bottom of the screen, raised 64 pixels.
     */
    fun showToast(context: Context, messageRes: Int, duration: Int) {
        val toast = Toast.makeText(context, messageRes, duration)
        toast.setGravity(Gravity.BOTTOM, 0, 64) // Set the gravity and offset here
        toast.show()
    }

    fun hasAudioPermission(): Boolean {
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
    }

    fun hasCameraPermission(): Boolean {
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == 1) {

            // Empty results, which Android returns when the request is cancelled, count as a
            // denial along with any single refusal; in both cases only a toast is shown.
            if (grantResults.isEmpty() || grantResults.any { it != PackageManager.PERMISSION_GRANTED }) {
                showToast(this, R.string.permission_error, Toast.LENGTH_SHORT)
            }

        }
    }

    fun requestCameraAndMicPermissions() {
        ActivityCompat.requestPermissions(
            this, arrayOf(
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO
            ), 1
        )
    }

    /**
     * With a digit field focused, the first back press only clears focus, and a second press
     * closes the screen.
     */
    override fun onBackPressed() {

        // フォーカスが当たっているフィールドがある場合は、そのフィールドのフォーカスを解除する
        val focusedEdits = listOf(codeNum01, codeNum02, codeNum03, codeNum04)
            .filter { editText -> editText.isFocused }

        if (focusedEdits.count() > 0) {
            focusedEdits.forEach { editText -> editText.clearFocus() }

        } else {// フォーカスが当たっているフィールドがない場合は、画面を閉じる
            finish()
        }

    }

    override fun onResume() {
        super.onResume()
        // The terms button is enabled again on every resume.
        termsButton.isEnabled = true
    }

    fun hideKeyboard(view: EditText?) {
        if (view == null) return
        // Focus is requested before hiding so that this field's window token is the one passed to
        // the input method; a null field is ignored.
        view.requestFocus()
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Any character counts as filled; digits are not checked here.
     */
    fun isCodeComplete(): Boolean {
        return codeNum01.text.isNotEmpty() && codeNum02.text.isNotEmpty() &&
            codeNum03.text.isNotEmpty() && codeNum04.text.isNotEmpty()
    }

    fun setSendButtonEnabled(enabled: Boolean) {
        if (enabled) {
            sendPinCodeButton.isEnabled = true
            sendPinCodeButton.alpha = 1f
        } else {
            sendPinCodeButton.isEnabled = false
            // The disabled button is shown at half opacity, and enabling it restores full opacity.
            sendPinCodeButton.alpha = 0.5f
        }
    }
}
