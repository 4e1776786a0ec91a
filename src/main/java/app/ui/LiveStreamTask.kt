/*
 * Carries out one of the live-streaming activity's UI actions, picked by an integer code, by
 * reading and changing state held on the activity, such as its fragment, buttons, connection
 * banner, counters and timer. The codes cover camera rotation, connection-status banners, error
 * and confirm dialogs, the UI switch into and out of streaming, debug stats refreshes, a delayed
 * reconnect and a timer tick. Code 22 posts a new task with code 23 to the main looper five
 * seconds later, so reconnecting takes two steps. Any code not listed falls through to the
 * no-internet handling.
 */
package app.ui

import android.app.ActivityManager
import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast
import app.purchase.CameraFragment
import jp.dranevia.android.LiveStreamingActivity
import jp.dranevia.android.production.R
import jp.dranevia.android.util.DebugLogView
import jp.dranevia.android.util.LiveConnectionStatusView
import live.video.StreamState

// Runs one of the activity's UI tasks, chosen by [action]
class LiveStreamTask(
    val activity: LiveStreamingActivity,
    val action: Int
) : Runnable {
    /**
     * Because every branch touches views or shows dialogs, run() needs Android's main thread.
     */
    override fun run() {
        when (action) {
            // Codes 0 to 3 map to 90, 180, 270 and 0 degrees; the safe cast makes each a no-op
            // when liveFragment is not a CameraFragment.
            0 -> {
                val cameraFragment =
                    activity.liveFragment as? CameraFragment
                cameraFragment?.setRotation(90)
            }
            1 -> {
                val cameraFragment =
                    activity.liveFragment as? CameraFragment
                cameraFragment?.setRotation(180)
            }
            2 -> {
                val cameraFragment =
                    activity.liveFragment as? CameraFragment
                cameraFragment?.setRotation(270)
            }
            3 -> {
                val cameraFragment =
                    activity.liveFragment as? CameraFragment
                cameraFragment?.setRotation(0)
            }
            4 -> {
                // autoHide is false, so the no-internet banner stays up until another status
                // replaces it.
                activity.updateConnectionStatus(
                    LiveConnectionStatusView.ConnectionStatus.NOINTERNET,
                    show = true,
                    autoHide = false
                )
                activity.showInternetConnectionError()
            }
            5 -> activity.updateConnectionStatus(
                LiveConnectionStatusView.ConnectionStatus.RETRY,
                show = true,
                autoHide = false
            )
            6 -> Toast.makeText(activity, R.string.back_button_alert, Toast.LENGTH_SHORT).show()
            // Precondition: rotationDegrees must be set, since the !! throws a
            // NullPointerException when it is null.
            7 -> activity.handleOrientationChange(activity.rotationDegrees!!)
            8 -> AlertDialog.Builder(activity)
                .setTitle(R.string.connect_error_title)
                .setMessage(R.string.connect_error_message)
                .setPositiveButton(
                    R.string.input_ok_button,
                    DismissListener.LIVE_STREAMING_NOOP
                )
                .show()
            9 -> {
                // Code 9 puts the UI into streaming mode: it clears the error flag and the retry
                // count so a new session starts fresh.
                activity.isConnectionErrorShown = false // エラー状態のフラグをfalseにする
                activity.reconnectAttempts = 0
                activity.recordButtonView.toggleAnimation()
                // The settings button is disabled and dimmed to 30 percent opacity while
                // streaming; code 11 restores it to 1.0.
                activity.settingButton.isEnabled = false
                activity.settingButton.alpha = 0.3f
                //配信時間の色を赤色にする
                activity.streamingTime.setTextColor(Color.parseColor("#FF0000"))
                // Samples are cleared before the average bitrate is pushed to the debug view, so
                // the shown value does not mix in the previous session.
                activity.bitrateSamples.clear()
                DebugLogView.updateStats(activity.debugLogView, null, null, activity.averageBitrate, null, null, 27)
                activity.updateConnectionStatus(
                    LiveConnectionStatusView.ConnectionStatus.CONNECTING,
                    show = true,
                    autoHide = false
                )
            }
            10 -> {
                val cameraFragment =
                    activity.liveFragment as? CameraFragment
                // The ingest URL is built by plain concatenation with no separator added, so the
                // endpoint must already end where the key begins.
                cameraFragment?.startStreaming(activity.liveInfo.ingestEndpoint + activity.liveInfo.streamKey)
            }
            11 -> {
                // Code 11 reverses code 9 when streaming stops, toggling the record animation back
                // and stopping the timer.
                activity.recordButtonView.toggleAnimation()
                activity.settingButton.isEnabled = true
                activity.settingButton.alpha = 1.0f
                activity.updateStreamingTimer(start = false)
                activity.reconnectAttempts = 0
                activity.scheduleLayoutUpdate(isAfterRecord = false)
                // The record button stays disabled while the banner still reads NOINTERNET;
                // otherwise it is re-enabled and an auto-hiding ENDED status is shown.
                if (activity.connectionStatusView.status ==
                    LiveConnectionStatusView.ConnectionStatus.NOINTERNET
                ) {
                    activity.disableRecordButton()
                } else {
                    activity.enableRecordButton()
                    activity.updateConnectionStatus(
                        LiveConnectionStatusView.ConnectionStatus.ENDED,
                        show = true,
                        autoHide = true
                    )
                }
            }
            12 -> AlertDialog.Builder(activity)
                .setMessage(R.string.change_live_end_alert_message)
                .setPositiveButton(
                    activity.resources.getString(R.string.input_ok_button),
                    ConfirmDialogListener(activity)
                )
                .setNegativeButton(
                    activity.resources.getString(R.string.input_cancel_button),
                    DismissListener.NOOP
                )
                .show()
            // ステータスコード更新
            13, 14, 15, 16, 17, 20 ->
                DebugLogView.updateStats(activity.debugLogView, null, null, null, activity.rtmpStatusCode, null, 23)
            // 通信状態別処理
            18 -> {
                activity.updateConnectionStatus(
                    LiveConnectionStatusView.ConnectionStatus.POOR,
                    show = true,
                    autoHide = false
                )
            }
            19 -> {
                // show is false here, so CONNECTED replaces the status without bringing up the
                // banner.
                activity.updateConnectionStatus(
                    LiveConnectionStatusView.ConnectionStatus.CONNECTED,
                    show = false,
                    autoHide = true
                )
            }
            21 -> activity.enableRecordButton()
            // 配信の再接続用処理
            22 -> Handler(Looper.getMainLooper()).postDelayed(
                LiveStreamTask(activity, 23),
                (5 * 1000).toLong()
            )
            23 -> {
                // Code 23 runs five seconds after code 22 and restarts the stream only when a
                // session exists and reports OFFLINE.
                val session = activity.sessionInfo
                if (session != null) {
                    if (session.state == StreamState.State.OFFLINE) {
                        val cameraFragment =
                            activity.liveFragment as? CameraFragment
                        cameraFragment?.startStreaming(activity.liveInfo.ingestEndpoint + activity.liveInfo.streamKey)
                    }
                }
                // The flag is cleared in every case, including a null session, so a later
                // reconnect can be scheduled.
                activity.isReconnecting = false
            }
            24 -> {
                // Each run of code 24 adds one second, so elapsed time counts how often this code
                // has run.
                activity.streamingSeconds++
                // メモリのチェック
                val memoryInfo = ActivityManager.MemoryInfo()
                val activityManager =
                    activity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                activityManager.getMemoryInfo(memoryInfo)
                // 1048576 is 1024 times 1024, so 2147483648 free bytes log as 2048.
                val availableMegs = memoryInfo.availMem / 1048576L
                // The double keeps the ratio from truncating to zero: 2 GiB free of 8 GiB gives
                // 25.0; the memory values are only logged.
                val percentAvail = memoryInfo.availMem / memoryInfo.totalMem.toDouble() * 100.0
                Log.d("checkMemory", "availableMegs: $availableMegs, percentAvail: $percentAvail")
                // 録画タイマー
                if (activity.isRecordingActive) {
                    // For 3725 seconds: hours is 1, minutes is (3725 - 3600) / 60 = 2 and seconds
                    // is 3725 % 60 = 5, shown as 01:02:05.
                    val hours = activity.streamingSeconds / 3600
                    val minutes = (activity.streamingSeconds - hours * 3600) / 60
                    val seconds = activity.streamingSeconds % 60
                    activity.streamingTime.text = java.lang.String.format(
                        "%1\$02d:%2\$02d:%3\$02d",
                        hours,
                        minutes,
                        seconds
                    )
                    // True at 300, 600, 900 and so on, so a status entry is recorded once every
                    // five minutes of the counter.
                    if (activity.streamingSeconds % (5 * 60) == 0) {
                        activity.recordStatusEntry(3, activity.connectionStatus)
                    }
                } else {
                    // When recording is not active, the tick makes the same timer-stop call that
                    // code 11 makes.
                    activity.updateStreamingTimer(false)
                }
            }
            else -> {
                // Any other code, such as a negative one or one above 24, is treated as a lost
                // connection and blocks recording.
                activity.updateConnectionStatus(
                    LiveConnectionStatusView.ConnectionStatus.NOINTERNET,
                    show = true,
                    autoHide = false
                )
                activity.disableRecordButton()
            }
        }
    }

}
