/*
 * Runs the live broadcast screen. It places a camera fragment when camera and microphone access
 * are granted, reads the video from the intent extras, and polls the server for live status every
 * 3 seconds. RTMP callbacks in streamCallback record the last callback name, post LiveStreamTask
 * codes to the main thread, log status entries and, while recording, call tryReconnect. Incoming
 * bitrates fill a ten-sample window whose average switches the connection view between poor and
 * connected. Bits of the stored "LiveSettings" int choose camera facing, orientation, grid and the
 * debug log view, and a separate quality store picks the HD or SD video config. The poll thread
 * and the stream callbacks share logEntries, and the one-second timer shares streamingTimer and
 * streamingSeconds with the posted tasks.
 */
package jp.dranevia.android

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.OrientationEventListener
import android.view.SurfaceView
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.ui.FragmentRefreshTask
import app.ui.LiveStreamingCallback
import app.purchase.CameraFragment
import com.google.firebase.functions.FirebaseFunctions
import com.pedro.encoder.input.video.CameraHelper
import com.pedro.rtplibrary.rtmp.RtmpCamera1
import app.account.APIManager
import app.account.QualityOption
import connection.ConnectionStatusTask
import jp.dranevia.android.production.BuildConfig
import jp.dranevia.android.production.R
import jp.dranevia.android.service.LegacyRtpService
import jp.dranevia.android.util.DebugLogView
import jp.dranevia.android.util.LiveConnectionStatusView
import jp.dranevia.android.util.LiveConnectionStatusView.ConnectionStatus
import jp.dranevia.android.util.RecordButtonView
import logging.LogType
import overlay.StatusShownTask
import rtp.StreamCallback
import app.ui.BaseActivity
import app.ui.LiveClickListener
import app.ui.LiveStatusClickHandler
import app.ui.LiveStreamTask
import app.ui.LiveStreamingResetTask
import app.ui.LiveStreamingStatusCallback
import app.ui.LogElapsedTask
import app.ui.LogTaskFilter
import app.ui.OrientationListener
import timing.DelayedConnectionStatusTask
import app.ui2.ViewUtils
import live.video.StreamState
import live.video.VideoInfo
import live.video.VideoResponse
import java.util.Date
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread

class LiveStreamingActivity : BaseActivity() {

    /**
     * Holds the last status accepted by updateConnectionStatus, which compares it with each new
     * status to decide on an early return and on logging. Every stream callback also copies it
     * into its log entry.
     */
    var connectionStatus: ConnectionStatus = ConnectionStatus.CONNECTED

    /**
     * Each view is looked up on first access, so none may be touched before setContentView runs in
     * onCreate.
     */
    val liveTitle: TextView by lazy { findViewById(R.id.live_title) as TextView }
    val liveStatus: TextView by lazy { findViewById(R.id.live_status) as TextView }
    val liveStatusBG: FrameLayout by lazy { findViewById(R.id.status_view_wrap) as FrameLayout }
    val streamingTime: TextView by lazy { findViewById(R.id.streaming_time_label) as TextView }
    val topMessage: TextView by lazy { findViewById(R.id.top_message) as TextView }
    val mainLayout: ConstraintLayout by lazy { findViewById(R.id.constraint_content) as ConstraintLayout }
    val connectionStatusView: LiveConnectionStatusView by lazy { findViewById(R.id.status_view) as LiveConnectionStatusView }
    val cameraButton: ImageButton by lazy { findViewById(R.id.live_camera_button) as ImageButton }
    val settingButton: ImageButton by lazy { findViewById(R.id.live_setting_button) as ImageButton }
    val micButton: ImageButton by lazy { findViewById(R.id.live_mic_button) as ImageButton }
    val recordButton: Button by lazy { findViewById(R.id.live_record_button) as Button }
    val recordButtonView: RecordButtonView by lazy { findViewById(R.id.live_record_button_view) as RecordButtonView }
    val volumeVisualizer: SurfaceView by lazy { findViewById(R.id.volume_visualizer) as SurfaceView }

    /**
     * Null means no tick is running. onConnectionSuccessRtp starts a timer only when this is null,
     * and updateStreamingTimer(false) sets it back to null.
     */
    var streamingTimer: Timer? = null
    /**
     * Scheduled once in onCreate and cancelled in onDestroy. A cancelled Timer cannot take new
     * tasks, so each activity instance needs its own.
     */
    val statusTimer = Timer()
    /**
     * Stays null when either permission is missing at onCreate, and then the CameraFragment checks
     * in onStart and onRestoreInstanceState do nothing.
     */
    @JvmField var liveFragment: Fragment? = null
    var sessionInfo: StreamState? = null
    lateinit var liveInfo: VideoInfo
    lateinit var liveStatusInfo: VideoResponse
    /**
     * The no-argument Handler binds to the looper of the constructing thread, which is the main
     * thread for an activity, so posts from the timer thread run on the main thread.
     */
    val mainHandler = Handler()
    var isStreaming = false
    /**
     * Saved and restored with the instance state. updateStreamingTimer(false) resets it to 0, and
     * tryReconnect refuses to retry while it is 0.
     */
    var streamingSeconds = 0
    /**
     * Null until the first onResume, which sets 270 or 0 from the landscape bit.
     * handleOrientationChange then sets 0, 90, 180 or 270.
     */
    var rotationDegrees: Int? = null
    var orientationListener: OrientationEventListener? = null
    /**
     * onStart compares this with the stored quality and prepares the video again only when the two
     * differ.
     */
    var qualityFlag: QualityOption = QualityOption.HIGH
    /**
     * Copied into each log entry as "fps".
     */
    @JvmField var frameRate: Int = 0
    /**
     * Set by tryReconnect. While it is true, tryReconnect does nothing, and onNewBitrateRtp keeps
     * collecting samples without judging them.
     */
    var isReconnecting: Boolean = false
    /**
     * updateLiveStatus and scheduleLayoutUpdate read this before posting a StatusShownTask.
     */
    @JvmField var isStatusShown = false
    /**
     * Makes showInternetConnectionError act at most once per activity instance.
     */
    var isConnectionErrorShown = false
    /**
     * tryReconnect allows attempts 1 to 5. A sixth failure posts task 4 instead of resetting.
     */
    var reconnectAttempts: Int = 0
    // The status timer's thread removes entries while stream callbacks add them.
    var logEntries: MutableList<HashMap<String, Any>> = CopyOnWriteArrayList()
    /**
     * Raw bitrates in bits per second, trimmed to bitrateWindowSize. averageBitrate divides their
     * mean by 1,000,000 to get Mbps.
     */
    var bitrateSamples: MutableList<Long> = ArrayList()
    val bitrateWindowSize: Int = 10
    /**
     * The threshold is compared with the Mbps average. Ten samples of 800,000 average 0.8, which
     * is below 1, so the window counts as poor.
     */
    val poorBitrateThreshold: Long = 1
    /**
     * Reads the record button view's own state, not isStreaming. Reconnects and the status banner
     * depend on this value.
     */
    val isRecordingActive: Boolean
        get() = recordButtonView.recording

    /**
     * Stores the name of the last RTMP callback. recordStatusEntry writes it only into entries of
     * log type 5 and writes "unknown" for every other type.
     */
    var rtmpStatusCode: String? = null
    var recentFlags: List<Boolean> =
        MutableList<Boolean>(5) {
            false
        }

    val debugLogView: DebugLogView by lazy { findViewById(R.id.streaming_debug_log_view) as DebugLogView }

    val activityCallback = LiveStreamingCallback(this)

    /**
     * Every connection callback follows the same steps: it stores its own name, posts its
     * LiveStreamTask code through runOnUiThread, then logs a type 5 entry with the current
     * connectionStatus.
     */
    val streamCallback: StreamCallback = object : StreamCallback {
        override fun onConnectionSuccessRtp() {
            rtmpStatusCode = "onConnectionSuccessRtp"
            runOnUiThread(LiveStreamTask(this@LiveStreamingActivity, 13))
            // The timer starts with the first connection; a reconnect keeps it running.
            runOnUiThread { if (streamingTimer == null) updateStreamingTimer(true) }
            // The entry is built after the timer post is queued, but it reads connectionStatus at
            // once, so it records the status as it was before any posted task runs.
            recordStatusEntry(5, connectionStatus)
        }

        override fun onConnectionStartedRtp(url: String?) {
            rtmpStatusCode = "onConnectionStartedRtp"
            runOnUiThread(LiveStreamTask(this@LiveStreamingActivity, 15))
            recordStatusEntry(5, connectionStatus)
        }

        override fun onAuthSuccessRtp() {
            rtmpStatusCode = "onAuthSuccessRtp"
            runOnUiThread(LiveStreamTask(this@LiveStreamingActivity, 14))
            recordStatusEntry(5, connectionStatus)
        }

        // Failure and auth error are the only callbacks that retry, and only while recording.
        override fun onConnectionFailedRtp(reason: String?) {
            rtmpStatusCode = "onConnectionFailedRtp"
            runOnUiThread(LiveStreamTask(this@LiveStreamingActivity, 16))
            recordStatusEntry(5, connectionStatus)
            if (isRecordingActive) tryReconnect()
        }

        override fun onAuthErrorRtp() {
            rtmpStatusCode = "onAuthErrorRtp"
            runOnUiThread(LiveStreamTask(this@LiveStreamingActivity, 17))
            recordStatusEntry(5, connectionStatus)
            if (isRecordingActive) tryReconnect()
        }

        // A sample is judged only when the window holds 10 samples, no reconnect is running,
        // sessionInfo is set and its state is not OFFLINE. Nine samples of 2,000,000 plus one of
        // 500,000 average 1.85 Mbps, which takes the connected branch.
        override fun onNewBitrateRtp(bitrate: Long) {
            bitrateSamples.add(bitrate)
            if (bitrateSamples.size > bitrateWindowSize) {
                // One sample arrives per call, so trimming one keeps the window at exactly
                // bitrateWindowSize.
                bitrateSamples.removeFirst()
            }

            if (bitrateSamples.size >= bitrateWindowSize && !isReconnecting) {
                // Returning here keeps the full window, so the next sample is judged as soon as a
                // session appears or leaves OFFLINE.
                val info = sessionInfo ?: return
                if (info.state == StreamState.State.OFFLINE) return
                // average() of an empty list is NaN and NaN > 0.0 is false, so averageBitrate
                // never returns NaN.
                val ave = averageBitrate
                // Rounds to two decimals for the log: 1.856 × 100 gives 185.6, which rounds to
                // 186, and 186 / 100.0 gives 1.86.
                Log.d("bitrate", "$bitrateSamples: ave(${Math.round(ave * 100.0) / 100.0}Mbps)")
                if (ave < poorBitrateThreshold) {
                    // The window is cleared only when the status actually flips. If the view
                    // already shows POOR, the full window is judged again on every later sample.
                    if (connectionStatusView.status != ConnectionStatus.POOR) {
                        runOnUiThread(LiveStreamTask(this@LiveStreamingActivity, 18))
                        bitrateSamples.clear()
                        Log.d("bitrate", "-------------------[.poor]")
                    }
                } else {
                    if (connectionStatusView.status != ConnectionStatus.CONNECTED) {
                        Log.d("bitrate", "-------------------[.connected]")
                        runOnUiThread(LiveStreamTask(this@LiveStreamingActivity, 19))
                        bitrateSamples.clear()
                    }
                }
                // Posted after every judged sample with the newest raw bitrate, whichever branch
                // ran.
                runOnUiThread(LogElapsedTask(this@LiveStreamingActivity, bitrate))
            }
        }

        override fun onDisconnectRtp() {
            rtmpStatusCode = "onDisconnectRtp"
            runOnUiThread(LiveStreamTask(this@LiveStreamingActivity, 20))
            recordStatusEntry(5, connectionStatus)
        }
    }

    /** Average of the recent bitrate samples in Mbps, or 0 when there is none. */
    val averageBitrate: Double
        get() = if (bitrateSamples.average() > 0.0) bitrateSamples.average() / 1000000 else 0.0

    /**
     * Builds the screen and starts the 3-second poll. The intent must carry "info" as VideoInfo
     * and "status" as VideoResponse, because the casts throw when an extra is missing.
     */
    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_streaming)
        FirebaseFunctions.getInstance()

        val cameraManager = getSystemService(CAMERA_SERVICE) as CameraManager
        // first() throws NoSuchElementException when the device lists no camera.
        val cameraId = cameraManager.cameraIdList.first()
        val cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraId)
        val caps = cameraCharacteristics
            .get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL)

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                // After recreation the fragment manager already holds the tagged fragment, so
                // reusing it avoids stacking a second CameraFragment.
                val target = supportFragmentManager.findFragmentByTag("live_view_fragment")
                if (target != null) {
                    liveFragment = target
                }

                // A new fragment is added on a fresh launch or when no tagged fragment was found.
                if (savedInstanceState == null || liveFragment == null) {
                    liveFragment = CameraFragment()
                    supportFragmentManager.beginTransaction()
                        .replace(R.id.content, liveFragment as Fragment, "live_view_fragment")
                        .commit()
                }
            }
        }

        // Locks the current orientation for now. onStart then replaces it with landscape or
        // portrait from the settings.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED
        cameraButton.setOnClickListener(LiveClickListener(this, 1))
        settingButton.setOnClickListener(LiveClickListener(this, 2))
        micButton.setOnClickListener(LiveClickListener(this, 0))
        // The record button uses a debounced listener, so quick repeated taps do not reach
        // LiveStatusClickHandler one after another.
        ViewUtils.setDebouncedClickListener(recordButton, LiveStatusClickHandler(this))
        liveInfo = intent.getSerializableExtra("info") as VideoInfo
        liveStatusInfo = intent.getSerializableExtra("status") as VideoResponse
        liveTitle.text = liveStatusInfo.video.name
        liveStatus.text = liveStatusInfo.video.state?.label
        liveStatusBG.backgroundTintList = getColorStateList(R.color.colorPrimaryDark)
        streamingTime.text = "00:00:00"

        // The first run starts immediately on the timer's own thread. liveInfo is assigned above,
        // before the scheduling call, so the first run can read it.
        statusTimer.schedule(object : TimerTask() {
            override fun run() {
                val activity = this@LiveStreamingActivity
                val callback = LiveStreamingCallback(activity)
                val path = "/next_live/${liveInfo.videoId}/status"
                APIManager.requestGet(activity, path, APIManager.createHeaders(activity), null, APIManager.ResponseHandler(activity, path, callback))
                APIManager.fetchLiveStatus(activity, liveInfo.videoId, LiveStreamingStatusCallback(activity))
                // Each tick takes the oldest entry and removes every entry for which LogTaskFilter
                // built from it returns true. Because logEntries is a CopyOnWriteArrayList,
                // concurrent adds from callbacks do not disturb the removal.
                if (logEntries.size > 0) {
                    val entry = logEntries.first()
                    logEntries.removeIf(LogTaskFilter(entry))
                }
            }
        }, 0L, 3000L)

        val pref: SharedPreferences = getSharedPreferences("LiveSettingStore", Context.MODE_PRIVATE)
        var flags = pref.getInt("LiveSettings", 0)

        // Debug and staging builds always get bit 8 written back, so the debug log view shows on
        // every onResume.
        if (BuildConfig.BUILD_TYPE == "debug" || BuildConfig.FLAVOR == "staging") {
            // Bit 8 turns the debug log view on.
            flags = flags or 8
            val editor = pref.edit()
            // Converting to a binary string and back gives the same int. For example, saved flags
            // of 3 become 3 or 8 = 11, which is "1011" in binary, and 11 is stored.
            editor.putInt("LiveSettings", flags.toString(2).toInt(2))
            editor.apply()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The polls and the timer end with this activity; a recreated one starts its own.
        statusTimer.cancel()
        streamingTimer?.cancel()
        if (!LegacyRtpService.streamingActive) {
            LegacyRtpService.streamingActive
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // Uses the same keys that onSaveInstanceState writes. Android calls this after onStart.
        isStreaming = savedInstanceState.getBoolean("IS_STREAMING")
        streamingSeconds = savedInstanceState.getInt("STREAMING_SEC")
        streamingTime.text = savedInstanceState.getString("STREAMING_SEC_TEXT")

        // Copying to a local val lets the `is CameraFragment` check smart-cast, which a mutable
        // property does not allow.
        val liveFragment = liveFragment
        when (liveFragment) {
            is CameraFragment -> {
                // After recreation, the record animation and the timer are restarted only if
                // LegacyRtpService still reports streaming.
                if (LegacyRtpService.streamingActive) {
                    recordButtonView.toggleAnimation()
                    // If the record view reports not recording, this passes false, which resets
                    // streamingSeconds to 0 and the text to "00:00:00". That overwrites the values
                    // restored just above.
                    updateStreamingTimer(isRecordingActive)
                }
            }
        }
    }

    /**
     * Enables the orientation listener, warns when the camera permission is denied, sets the first
     * rotation, shows or hides the debug view, then posts task 7 after 300 ms.
     */
    @SuppressLint("QueryPermissionsNeeded")
    override fun onResume() {
        super.onResume()
        // onPause dropped the listener; a resume without a start builds it again.
        if (orientationListener == null) orientationListener = OrientationListener(this)
        orientationListener?.enable()
        when (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)) {
            PackageManager.PERMISSION_DENIED ->
                Toast.makeText(this, "カメラが起動できません", Toast.LENGTH_LONG).show()
        }

        // Filled only while null, so a rotation chosen by handleOrientationChange survives pause
        // and resume. Landscape maps to 270, matching SCREEN_ORIENTATION_LANDSCAPE.
        when (rotationDegrees) {
            null -> {
                val setting = getSharedPreferences("LiveSettingStore", Context.MODE_PRIVATE)
                        .getInt("LiveSettings", 0)
                rotationDegrees =
                        when (QualityOption(setting and 2) == QualityOption.LANDSCAPE) {
                            true -> 270
                            false -> 0
                        }
            }
        }

        val pref: SharedPreferences = getSharedPreferences("LiveSettingStore", Context.MODE_PRIVATE)
        val flags = pref.getInt("LiveSettings", 0)
        // Stored flags of 11 give 11 and 8 = 8. The view shows only when that masked value equals
        // QualityOption.DEBUG_LOG.
        debugLogView.visibility = if (QualityOption(flags and 8) != QualityOption.DEBUG_LOG) View.GONE else View.VISIBLE
        // The 300 ms delay lets the layout settle before task 7 runs.
        Handler(Looper.getMainLooper()).postDelayed(LiveStreamTask(this, 7), 300L)
    }

    override fun onStart() {
        super.onStart()
        // The settings are read again on every start, so changes made on another screen apply when
        // the user returns.
        val setting =
                getSharedPreferences("LiveSettingStore", Context.MODE_PRIVATE)
                        .getInt("LiveSettings", 0)
        requestedOrientation =
                when (QualityOption(setting and 2) == QualityOption.LANDSCAPE) {
                    true -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    false -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                }
        val liveFragment = liveFragment
        // toggleCamera runs only when the current facing differs from the setting, so repeated
        // starts do not flip the camera back and forth.
        when (QualityOption(setting and 1) == QualityOption.FRONT_CAMERA) {
            true -> {
                if (liveFragment is CameraFragment && liveFragment.getCameraFacing() == CameraHelper.Facing.BACK) {
                    liveFragment.toggleCamera()
                }
            }
            false -> {
                if (liveFragment is CameraFragment && liveFragment.getCameraFacing() == CameraHelper.Facing.FRONT) {
                    liveFragment.toggleCamera()
                }
            }
        }
        // A new listener is built on every start. onResume enables it (building it again after a
        // pause) and onPause disables and drops it.
        orientationListener = OrientationListener(this)

        // A missing value reads as 0 and is wrapped in QualityOption before the comparison.
        val currentQualityFlag: QualityOption = QualityOption(getSharedPreferences("LiveQualitySettingStore", Context.MODE_PRIVATE).getInt("LiveQualitySetting", 0))
        when (qualityFlag != currentQualityFlag) {
            true -> {
                // A stored value that is neither HIGH nor LOW leaves qualityFlag unchanged. The
                // block below still prepares the video with the current flag.
                if (currentQualityFlag == QualityOption.HIGH) {
                    qualityFlag = QualityOption.HIGH
                } else if (currentQualityFlag == QualityOption.LOW) {
                    qualityFlag = QualityOption.LOW
                }
                if (liveFragment is CameraFragment) {
                    val quality = qualityFlag
                    // The safe cast yields null for any other client type, and then nothing is
                    // prepared.
                    val camera = LegacyRtpService.rtpClient as? RtmpCamera1
                    if (camera != null) {
                        // LOW is the only value that selects the SD config. HIGH and every other
                        // value select HD.
                        val config =
                            if (quality == QualityOption.HIGH || quality != QualityOption.LOW) {
                                LegacyRtpService.VideoConfig.CREATOR.createHdConfig(camera)
                            } else {
                                LegacyRtpService.VideoConfig.CREATOR.createSdConfig(camera)
                            }
                        LegacyRtpService.videoConfig = config
                        // The config is stored in LegacyRtpService before prepareVideo runs, and
                        // the video uses its width, height and bitrate at 30 fps with the camera
                        // orientation from CameraHelper.
                        camera.prepareVideo(config.width, config.height, 30, config.bitrate, 2, CameraHelper.getCameraOrientation(camera.context))
                    }
                }
            }
            else -> {}
        }
    }

    /**
     * These keys must match the ones read in onRestoreInstanceState.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("IS_STREAMING", isStreaming)
        outState.putInt("STREAMING_SEC", streamingSeconds)
        outState.putString("STREAMING_SEC_TEXT", streamingTime.text.toString())
    }

    override fun onPause() {
        super.onPause()
        orientationListener?.disable()
        orientationListener = null
    }

    /**
     * super is not called, so the system does not finish the activity. Only task 6 handles the
     * back press.
     */
    override fun onBackPressed() {
        this@LiveStreamingActivity.runOnUiThread(LiveStreamTask(this, 6))
    }

    /**
     * Does nothing while a reset is running or the view shows LOST. With reconnectAttempts at 4
     * and streamingSeconds at 37, attempt 5 proceeds and stores 5. The next failure makes attempt
     * 6, which posts task 4.
     */
    fun tryReconnect() {
        if (!isReconnecting && connectionStatusView.status != ConnectionStatus.LOST) {
            val attempt = reconnectAttempts + 1
            // When streamingSeconds is 0, even the first failure goes straight to task 4.
            if (attempt <= 5 && streamingSeconds != 0) {
                isReconnecting = true
                reconnectAttempts = attempt
                runOnUiThread(LiveStreamTask(this, 5))
                // The reset runs on a new background thread. The flag set above keeps failures
                // that arrive meanwhile from starting another reset.
                thread(block = LiveStreamingResetTask(this))
            } else {
                runOnUiThread(LiveStreamTask(this, 4))
            }
        }
    }

    /**
     * Sets the title, tint and label from liveStatusInfo, then decides whether to show or hide the
     * status banner.
     */
    fun updateLiveStatus() {
        liveTitle.text = liveStatusInfo.video.name
        val status = liveStatusInfo.video.state
        // Background tint is chosen by the status ordinal.
        liveStatusBG.backgroundTintList = if (status == null) {
            null
        } else {
            // An ordinal above 4 throws NoWhenBranchMatchedException, and a null state clears the
            // tint.
            when (status.ordinal) {
                0 -> getColorStateList(R.color.live_status_dark)
                1 -> getColorStateList(R.color.live_status_red)
                2 -> getColorStateList(R.color.live_status_dark)
                3 -> getColorStateList(R.color.live_status_purple)
                4 -> getColorStateList(R.color.live_status_dark)
                else -> throw NoWhenBranchMatchedException()
            }
        }
        liveStatus.text = liveStatusInfo.video.state?.label
        // While recording and the status view is hidden, ordinals 0 and 2 show the banner if it is
        // hidden, and 1, 3 and 4 fall through to hide it if it is shown. A null state changes
        // nothing.
        if (isRecordingActive && !connectionStatusView.shownStatus) {
            when (liveStatusInfo.video.state?.ordinal) {
                1, 3, 4 -> {
                    if (!isStatusShown) return
                }
                0, 2 -> {
                    if (!isStatusShown) {
                        postStatusShown(true)
                    }
                    return
                }
                else -> return
            }
        } else if (!isStatusShown) {
            return
        }
        // Reached when the banner is shown and must be hidden. For example, with recording on,
        // ordinal 3 and isStatusShown true, the code falls through to here.
        postStatusShown(false)
    }

    /**
     * Landscape settings accept only the two sideways ranges, and portrait settings accept only
     * upright and upside-down, so a reading of the wrong kind returns without changing anything.
     */
    fun handleOrientationChange(orientation: Int) {
        val setting = getSharedPreferences("LiveSettingStore", Context.MODE_PRIVATE)
                .getInt("LiveSettings", 0)
        if (orientation != OrientationEventListener.ORIENTATION_UNKNOWN) {
            val task: LiveStreamTask
            // The ranges share their edges, and the first match wins. A reading of 135 takes the
            // reverse-landscape branch, and 225 takes reverse portrait.
            if (orientation in 45..135) {
                if (QualityOption(setting and 2) != QualityOption.LANDSCAPE) return
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                rotationDegrees = 90
                task = LiveStreamTask(this, 0)
            } else if (orientation in 135..225) {
                if (QualityOption(setting and 2) == QualityOption.LANDSCAPE) return
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                rotationDegrees = 180
                task = LiveStreamTask(this, 1)
            } else if (orientation in 225..315) {
                if (QualityOption(setting and 2) != QualityOption.LANDSCAPE) return
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                rotationDegrees = 270
                task = LiveStreamTask(this, 2)
            } else {
                if (QualityOption(setting and 2) == QualityOption.LANDSCAPE) return
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                rotationDegrees = 0
                task = LiveStreamTask(this, 3)
            }
            // The task is posted only when a branch set a new orientation, and it runs 100 ms
            // later on the main thread.
            Handler(Looper.getMainLooper()).postDelayed(task, 100L)
        }
    }

    /**
     * Starting replaces any running timer. Stopping also clears the counter and label.
     */
    fun updateStreamingTimer(start: Boolean) {
        if (start) {
            // Ticks every 1000 ms, posting task 24 to the main thread through mainHandler. A timer
            // still running is cancelled first, so only one ticks.
            streamingTimer?.cancel()
            streamingTimer = Timer()
            streamingTimer!!.schedule(object : TimerTask() {
                override fun run() {
                    mainHandler.post(LiveStreamTask(this@LiveStreamingActivity, 24))
                }
            }, 0L, 1000L)
        } else {
            // Clearing to null lets the next onConnectionSuccessRtp start a new timer.
            streamingTimer?.cancel()
            streamingTimer = null
            streamingSeconds = 0
            streamingTime.setTextColor(Color.parseColor("#FFFFFF"))
            streamingTime.text = "00:00:00"
        }
    }

    /**
     * Builds one log map from the settings bits, app version, video data and the given status,
     * then adds it to logEntries under an id that no pending entry uses.
     */
    fun recordStatusEntry(logType: Int, status: ConnectionStatus) {
        val setting = getSharedPreferences("LiveSettingStore", Context.MODE_PRIVATE)
                .getInt("LiveSettings", 0)
        val cameraType = if (QualityOption(setting and 1) == QualityOption.FRONT_CAMERA) ".infront" else ".back"
        val orientationType = if (QualityOption(setting and 2) == QualityOption.LANDSCAPE) ".landscape" else ".portrait"
        val grid = if (QualityOption(setting and 4) == QualityOption.GRID) "on" else "off"
        val qualityType = if (qualityFlag == QualityOption.HIGH) "high" else "low"
        // If the package lookup fails, the version falls back to "" and the code to 0, so the
        // entry is still built.
        val versionName: String = try {
            val packageInfo = packageManager.getPackageInfo(packageName, 0)
            packageInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            ""
        }
        val versionCode: Int = try {
            packageManager.getPackageInfo(packageName, 0).longVersionCode.toInt()
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            0
        }
        // The field is copied once, so the entry uses a single value even if a callback changes
        // the field meanwhile.
        val code = rtmpStatusCode
        val entry: HashMap<String, Any> = hashMapOf(
            "logType" to LogType.nameOf(logType),
            "videoId" to liveInfo.videoId,
            "date" to Date().toString(),
            "device" to Build.MODEL,
            "os" to "Android " + Build.VERSION.RELEASE,
            "appVersion" to "ver $versionName ($versionCode)",
            "cameraType" to cameraType,
            "orientationType" to orientationType,
            "qualityType" to qualityType,
            "grid" to grid,
            "channelId" to liveStatusInfo.video.channel.id,
            "channelName" to liveStatusInfo.video.channel.name,
            "onairStartTime" to liveStatusInfo.video.onairStartTime.time,
            "name" to liveStatusInfo.video.name,
            "connectionStatus" to status.name,
            "fps" to frameRate,
            "bitrate" to averageBitrate,
            "rtmpStatusCode" to if (code == null || logType != 5) "unknown" else code,
        )
        // "onairEndTime" is added only when the video has an end time, so the key may be absent.
        val endTime = liveStatusInfo.video.onairEndTime
        if (endTime != null) {
            entry["onairEndTime"] = endTime.time
        }
        // The range includes both ends, so ids run from 0 to 10000, which gives 10001 values.
        var id = (0..10000).random()
        while (true) {
            entry["id"] = id
            // Ids are checked only against pending entries. Ids freed by the poll's removals can
            // be drawn again.
            val index = logEntries.indexOfFirst { it["id"] == entry["id"] }
            if (index < 0) {
                logEntries.add(entry)
                return
            }
            id = (0..10000).random()
        }
    }

    /**
     * Applies a new connection status to the view, the log and the stored field. When show and
     * autoHide are both true, it schedules a follow-up 3 seconds later.
     */
    fun updateConnectionStatus(status: ConnectionStatus, show: Boolean, autoHide: Boolean) {
        // Nothing changes when both the status and the shown flag are the same. RETRY is the
        // exception: it still logs type 4 on each repeat.
        if (connectionStatus == status && connectionStatusView.shownStatus == show) {
            if (status == ConnectionStatus.RETRY) {
                recordStatusEntry(4, status)
            }
            return
        }
        // With show false, the view keeps its old status, but the new status is still logged and
        // stored.
        if (show) {
            connectionStatusView.updateStatus(status)
        }
        // Statuses with ordinal 0 and 3 are only logged when they change.
        when (status.ordinal) {
            0 -> if (connectionStatus != status) recordStatusEntry(1, status)
            3 -> if (connectionStatus != status) recordStatusEntry(2, status)
            else -> recordStatusEntry(6, status)
        }
        // Stored after logging, so the ordinal 0 and 3 checks above compare against the previous
        // status.
        connectionStatus = status
        connectionStatusView.shownStatus = show
        // Other statuses log type 6 even when only the shown flag changed.
        runOnUiThread(ConnectionStatusTask(this, status, show))
        if (show && autoHide) {
            Handler(Looper.getMainLooper()).postDelayed(DelayedConnectionStatusTask(this, status), 3000L)
        }
    }

    /**
     * Returns when the error view is already in the hierarchy or was shown before. Otherwise it
     * stops streaming and posts task 8.
     */
    fun showInternetConnectionError() {
        if (findViewById<View>(R.id.internet_connection_error_view) != null) {
            return
        }
        if (isConnectionErrorShown) {
            return
        }
        // The flag is set before finishStreaming, so a second call made during it returns early.
        isConnectionErrorShown = true
        finishStreaming()
        runOnUiThread(LiveStreamTask(this, 8))
    }

    /**
     * Both button methods return early when already in the requested state. The record view's
     * alpha follows the button: 0.3 when disabled and 1.0 when enabled.
     */
    fun disableRecordButton() {
        if (!recordButton.isEnabled) {
            return
        }
        recordButton.isEnabled = false
        recordButtonView.alpha = 0.3f
    }

    /**
     * StatusShownTask runs 400 ms later on the main thread, so isStatusShown is read before it
     * applies the change.
     */
    fun postStatusShown(shown: Boolean) {
        Handler(Looper.getMainLooper()).postDelayed(StatusShownTask(this, shown), 400L)
    }

    fun enableRecordButton() {
        if (recordButton.isEnabled) {
            return
        }
        recordButton.isEnabled = true
        recordButtonView.alpha = 1.0f
    }

    /**
     * runOnUiThread runs task 11 at once when called on the main thread and otherwise queues it.
     * FragmentRefreshTask starts on a new thread, so its order against task 11 is not fixed.
     */
    fun finishStreaming() {
        runOnUiThread(LiveStreamTask(this, 11))
        thread(block = FragmentRefreshTask(this))
    }

    /** A failed status poll is met with a reconnect only while recording. */
    fun shouldReconnect(): Boolean = isRecordingActive

    /** Schedules the status banner to be shown (true) or taken down (false) when it differs. */
    fun scheduleLayoutUpdate(isAfterRecord: Boolean) {
        // Compares against isStatusShown at call time. The change itself arrives 400 ms later
        // through postStatusShown.
        if (isStatusShown != isAfterRecord) {
            postStatusShown(isAfterRecord)
        }
    }

    /** Redraws the connection status view and decides the status banner again. */
    fun refreshStatusViews() {
        // invalidate asks for a redraw before updateLiveStatus recomputes the tint, the label and
        // the banner.
        connectionStatusView.invalidate()
        updateLiveStatus()
    }
}
