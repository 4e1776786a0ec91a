package jp.dranevia.android.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import androidx.core.app.NotificationCompat
import com.pedro.encoder.input.video.CameraHelper
import com.pedro.rtplibrary.base.Camera1Base
import com.pedro.rtplibrary.rtmp.RtmpCamera1
import com.pedro.rtplibrary.view.OpenGlView
import jp.dranevia.android.production.R
import kotlin.concurrent.thread
import kotlin.math.abs
import rtp.StreamCallback

/**
 * Foreground service whose streaming state lives in the companion object, so it outlives any one
 * service instance. A start command carrying an "endpoint" extra rebuilds rtpClient and starts
 * streaming.
 */
class LegacyRtpService : Service() {

  companion object {

    /** The running service, null while none runs (HomeActivity closes itself while it is set). */
    @JvmField var instance: LegacyRtpService? = null
    var notificationManager: NotificationManager? = null
    var previewView: OpenGlView? = null
    var appContext: Context? = null
    var rotation: Int = 0
    var previousRotation: Int = 0
    @JvmField var mirrored: Boolean = false
    @JvmField var rtpClient: Camera1Base? = null
    var streamingActive = false
    var videoConfig = VideoConfig(0, 0, 0, 0)
    var filterType: w7.b_2.a_2 = e1.b_2.A

    var connectionListener: StreamCallback = object : StreamCallback {
      override fun onAuthErrorRtp() {
        Log.i("RtpService", "onAuthErrorRtp")
      }

      override fun onConnectionFailedRtp(reason: String?) {
        Log.i("RtpService", "onConnectionFailedRtp: $reason")
      }

      override fun onNewBitrateRtp(bitrate: Long) {
        Log.i("RtpService", "onNewBitrateRtp: $bitrate" )
      }

      override fun onDisconnectRtp() {
        Log.i("RtpService", "onDisconnectRtp" )
      }

      override fun onAuthSuccessRtp() {
        Log.i("RtpService", "onAuthSuccessRtp" )

      }

      override fun onConnectionSuccessRtp() {
        Log.i("RtpService", "onConnectionSuccessRtp" )
      }

      override fun onConnectionStartedRtp(rtpUrl: String?) {
        Log.i("RtpService", "onConnectionStartedRtp: $rtpUrl" )
      }
    }

    /**
     * Passes each call on to [connectionListener] as it is at that moment, so a session that
     * outlives a recreation of the live screen reports to the screen shown now.
     */
    val currentConnectionListener: StreamCallback = object : StreamCallback {
      override fun onConnectionStartedRtp(rtpUrl: String?) = connectionListener.onConnectionStartedRtp(rtpUrl)
      override fun onConnectionSuccessRtp() = connectionListener.onConnectionSuccessRtp()
      override fun onConnectionFailedRtp(reason: String?) = connectionListener.onConnectionFailedRtp(reason)
      override fun onNewBitrateRtp(bitrate: Long) = connectionListener.onNewBitrateRtp(bitrate)
      override fun onDisconnectRtp() = connectionListener.onDisconnectRtp()
      override fun onAuthErrorRtp() = connectionListener.onAuthErrorRtp()
      override fun onAuthSuccessRtp() = connectionListener.onAuthSuccessRtp()
    }

    fun updateRotation(rotation: Int, mirrored: Boolean) {
      // The flag passed in only decides whether this block runs. Inside, mirrored is recomputed
      // from the rotation and is true only for 90 or 270.
      if (rotation != LegacyRtpService.rotation || mirrored) {
        LegacyRtpService.rotation = rotation
        val mirrored = rotation == 90 || rotation == 270
        // For example, rotation 270 while streaming gives 180. Rotation 0, or any rotation when
        // not streaming, gives 90.
        val newRotation = if (LegacyRtpService.streamingActive && mirrored) 180 else 90
        rtpClient?.also { session ->
          session.stopPreview()
          session.startPreview(
              session.cameraManager.facing, videoConfig.width, videoConfig.height, newRotation)
          rtpClient?.cameraManager?.run {
            this.rotation = newRotation
            camera?.also { camera ->
              if (running) {
                camera.stopPreview()
                camera.setDisplayOrientation(newRotation)
                camera.startPreview()
              }
            }
          }
        }
      }
    }

    fun stopStreaming() {
      rtpClient?.also { session ->
        if (session.streaming) {
          // Stopping runs on a new thread so the caller isn't blocked. streamingActive is set only
          // after stopStream() returns, from the session in place then: a start command may have
          // put a new, streaming one there meanwhile.
          thread {
            session.stopStream()
            LegacyRtpService.streamingActive = rtpClient?.streaming == true
          }
        }
      }
    }

    /**
     * Ends the stream and the preview, drops the session and the preview view and stops the
     * service, so that nothing streams or previews afterwards.
     */
    @JvmStatic
    fun release() {
      rtpClient?.also { session ->
        if (session.streaming) {
          session.stopStream()
          streamingActive = false
        }
        if (session.onPreview) {
          session.stopPreview()
        }
      }
      rtpClient = null
      previewView = null
      appContext?.also { it.stopService(Intent(it, LegacyRtpService::class.java)) }
      instance = null
    }
  }

  var endpoint: String? = null

  override fun onBind(intent: Intent?): IBinder? = null

  override fun onCreate() {
    super.onCreate()
    Log.i("RtpService", "RTP service create")
    instance = this
    // The channel must exist before startForeground, and its id must match the one passed to the
    // builder below. Creating an existing channel again has no effect.
    notificationManager =
        getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    val name = "rtmpScreamChannel"
    val channel =
        NotificationChannel(name, name, NotificationManager.IMPORTANCE_HIGH)
    notificationManager?.createNotificationChannel(channel)
    val notification =
        NotificationCompat.Builder(this, "rtmpScreamChannel")
            .apply {
              setSmallIcon(R.drawable.ic_fcm_icon)
              setContentTitle("LIVE配信")
              setContentText("バックグラウンドで動作中です")
              priority = 0
            }
            .build()
    startForeground(1, notification)
  }

  override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
    Log.i("RtpService", "RTP service started")

    // With no endpoint extra nothing is started. A sticky restart delivers a null intent, so it
    // does not stream again by itself.
    endpoint = intent?.extras?.getString("endpoint")

    endpoint?.let {
      stopStreaming()
      previousRotation = rotation
      rtpClient?.run {
        if (onPreview) {
          stopPreview()
        }
      }
      // Read from the old client before it is replaced, so the new client starts with the same
      // camera facing.
      val nowMode = rtpClient?.cameraManager?.facing
      rtpClient = previewView
          ?.let { RtmpCamera1(it, currentConnectionListener) }
          ?: RtmpCamera1(baseContext, currentConnectionListener)

      rtpClient?.run {
        startPreview(nowMode, videoConfig.width, videoConfig.height, CameraHelper.getCameraOrientation(context))
      }

      rtpClient?.filters?.filter = filterType

      rtpClient?.also { session ->
        if (!session.streaming) {
          session.resetPrepared()
          val videoMargin = 196608
          // For 90 or 270 the rotation comes from appContext. Every other rotation uses a fixed
          // 90.
          val videoRotation = when (rotation) {
            90, 270 -> CameraHelper.getCameraOrientation(appContext)
            else -> 90
          }
          val videoPrepared =
              session.prepareVideo(
                  videoConfig.width, videoConfig.height, videoConfig.fps, videoConfig.bitrate, 2, videoRotation)
          if (videoPrepared) {
            // Audio is tried only after video prepared. Both calls use 32000, and audioPrepared
            // keeps the result of the audio encoder's prepare.
            val audioPrepared =
                if (session.microphone.createMicrophone(0, 32000, true, true, true)) {
                  session.prepareAudioRtp(true, 32000)
                  session.audioEncoder.prepare(videoMargin, 32000, true, session.microphone.bufferSize).also { session.audioPrepared = it }
                } else {
                  false
                }
            if (audioPrepared) {
              // streaming is set before startStreamRtp(endpoint), so a second start command skips
              // preparation.
              session.streaming = true
              val endpoint = endpoint!!
              if (!session.recorder.isRecording()) {
                val streamSettings = session.videoEncoder
                streamSettings.start()
                if (session.audioPrepared) {
                  session.audioEncoder.start()
                }
                session.glView?.apply {
                  setFps(streamSettings.fps)
                  // Width and height are swapped for 90 or 270: 1280x720 becomes 720x1280.
                  val (sw, sh) =
                      if (streamSettings.rotation == 90 || streamSettings.rotation == 270)
                          streamSettings.height to streamSettings.width
                      else streamSettings.width to streamSettings.height
                  setEncoderSize(sw, sh)
                  setRotation(0)
                  // start() runs when the height differs from the preview's, or when the camera
                  // is not capturing and the width differs from the preview's.
                  if ((!session.cameraManager.running && streamSettings.width != session.previewWidth) ||
                      streamSettings.height != session.previewHeight) {
                    start()
                  }
                  streamSettings.inputSurface?.also { addMediaCodecSurface(it) }
                  session.cameraManager.surfaceTexture = surfaceTexture
                }
                if (session.audioPrepared) {
                  session.microphone.start()
                }
                session.cameraManager.run {
                  rotation = streamSettings.rotation
                  if ((!running && streamSettings.width != session.previewWidth) ||
                      streamSettings.height != session.previewHeight) {
                    start(facing, streamSettings.width, streamSettings.height, streamSettings.fps)
                  }
                }
                session.onPreview = true
              } else if (session.videoEncoder.running) {
                session.videoEncoder.requestKeyframe()
              }
              session.startStreamRtp(endpoint)
              session.onPreview = true
              session.getStreamClient().setIsStreamHorizontalFlip(session.cameraManager.facing == CameraHelper.Facing.FRONT)
              if (mirrored) {
                if (session.audioPrepared) {
                  session.microphone.muted = true
                }
              } else {
                if (session.audioPrepared) {
                  session.microphone.muted = false
                }
              }
              // Set only after video and audio both prepared and startStreamRtp(endpoint) was
              // called.
              streamingActive = true
            }
          }
        }
      }
    }
    return Service.START_STICKY
  }

  override fun onDestroy() {
    super.onDestroy()
    Log.i("RtpService", "onDestroy: RTP service destroy")
    stopStreaming()
    instance = null
  }

  override fun onTaskRemoved(rootIntent: Intent?) {
    super.onTaskRemoved(rootIntent)
    Log.i("RtpService", "onTaskRemoved: RTP service destroy")
    stopStreaming()
  }

  /**
   * createFromParcel reads the four ints in the same order writeToParcel writes them: width,
   * height, fps, bitrate.
   */
  class VideoConfig(var width: Int, var height: Int, var fps: Int, var bitrate: Int) :
      Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
      parcel.writeInt(width)
      parcel.writeInt(height)
      parcel.writeInt(fps)
      parcel.writeInt(bitrate)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<VideoConfig> {

      override fun createFromParcel(parcel: Parcel): VideoConfig {
        return VideoConfig(parcel.readInt(), parcel.readInt(), parcel.readInt(), parcel.readInt())
      }

      override fun newArray(size: Int) = arrayOfNulls<VideoConfig>(size)

      /**
       * Sizes come from backSizes for BACK and from frontSizes otherwise; first() throws on an empty list. A size
       * replaces the current one only if it is no farther from 1280x720 in both width and height.
       * Ties go to the later entry. From 1920x1080, 1280x960 wins (0≤640, 240≤360), then 1280x720
       * wins.
       */
      fun createHdConfig(rtpSession: RtmpCamera1): VideoConfig =
          rtpSession.cameraManager
              .run { if (facing == CameraHelper.Facing.BACK) backSizes else frontSizes }
              .run {
                var resolution = first()
                forEach {
                  if (abs(it.width - 1280) <= abs(resolution.width - 1280) &&
                      abs(it.height - 720) <= abs(resolution.height - 720)) {
                    resolution = it
                  }
                }
                resolution
              }
              .let { VideoConfig(it.width, it.height, 30, 3000 * 1000) }

      /**
       * Same selection aimed at 960x540, at 30 fps and 1,500,000 bps.
       */
      fun createSdConfig(rtpSession: RtmpCamera1): VideoConfig =
          rtpSession.cameraManager
              .run { if (facing == CameraHelper.Facing.BACK) backSizes else frontSizes }
              .run {
                var resolution = first()
                forEach {
                  if (abs(it.width - 960) <= abs(resolution.width - 960) &&
                      abs(it.height - 540) <= abs(resolution.height - 540)) {
                    resolution = it
                  }
                }
                resolution
              }
              .let { VideoConfig(it.width, it.height, 30, 1500 * 1000) }
    }
  }
}
