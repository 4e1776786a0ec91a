/*
 * Scans QR codes with a ZXingScannerView, which reports each decode to this activity's
 * handleResult. onCreate sets up the view and asks for camera permission, onResume registers the
 * handler and opens a camera, and onPause stops the camera. A decoded text containing
 * ://livecamera: goes to DeferredAction. Other text can vibrate and start QrCodeTask, depending on
 * scanDetected, and scanning then resumes.
 */
package jp.dranevia.android

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.hardware.Camera
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.background.DeferredAction
import app.ui.BaseActivity
import app.ui.QrCodeTask
import com.google.zxing.Result
import jp.dranevia.android.production.R
import me.dm7.barcodescanner.zxing.ZXingScannerView

/**
 * The scanner calls handleResult only after setResultHandler(this) has run in onResume.
 */
class QRCodeActivity : BaseActivity(), ZXingScannerView.ResultHandler {

    private lateinit var scannerView: ZXingScannerView
    private lateinit var vibrator: Vibrator
    @JvmField var scanDetected = false;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qr_code)
        scannerView = findViewById(R.id.scanner_view)

        scannerView.setAspectTolerance(0.5f)
        scannerView.setSquareViewFinder(true)
        scannerView.setBorderColor(Color.WHITE)
        scannerView.setLaserEnabled(false)

        vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator

        // Request code 1 links this request to the check in onRequestPermissionsResult. The
        // preview resumes there, or right away below when access is already granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), 1)
        } else {
            scannerView.resumeCameraPreview(this)
        }
    }

    override fun onPause() {
        super.onPause()
        scannerView.stopCamera()
    }

    override fun onResume() {
        super.onResume()
        scannerView.setResultHandler(this)

        // 背面カメラを優先し、なければ最後に見つかったカメラを使う
        var defaultCameraId = -1
        // Example: camera 0 front and camera 1 back gives 1. A single front camera gives 0. With
        // no cameras, the id stays -1.
        val numberOfCamera = Camera.getNumberOfCameras()
        val cameraInfo = Camera.CameraInfo()
        for (i in 0 until numberOfCamera) {
            defaultCameraId = i
            Camera.getCameraInfo(i, cameraInfo)
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                break
            }
        }

        scannerView.startCamera(defaultCameraId)
    }

    override fun handleResult(rawResult: Result?) {
        if (rawResult == null) {
            return
        }

        val qrText = rawResult.text
        if (qrText.contains("://livecamera:")) {
            // The whole Result is passed, not just its text. Unlike the other branch, no
            // resumeCameraPreview call follows here.
            runOnUiThread(DeferredAction(this, rawResult))
        } else {
            // QrCodeTask resets scanDetected 3 s later, so within that time only the first
            // non-matching scan vibrates and starts QrCodeTask. Later ones only resume the preview.
            if (!scanDetected) {
                scanDetected = true
                vibrateFeedback() // バイブ
                runOnUiThread(QrCodeTask(this, 0))
            }

            // プレビューを再開して次の読み取りに備える
            scannerView.resumeCameraPreview(this)
        }

    }

    /**
     * VibrationEffect needs API 26 or later. The vibrator is set in onCreate, so this must not run
     * before then.
     */
    fun vibrateFeedback() {
        // This is 300 ms at the default amplitude.
        val vibe = VibrationEffect.createOneShot(300, VibrationEffect.DEFAULT_AMPLITUDE)
        vibrator.vibrate(vibe)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 1) {
            // Only the first grant result is checked, because only the camera permission was
            // requested. The preview resumes even after a denial, once the toast is shown.
            if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) { Toast.makeText(this, R.string.permission_error, Toast.LENGTH_SHORT).show() }
            scannerView.resumeCameraPreview(this)
        }
    }
}
