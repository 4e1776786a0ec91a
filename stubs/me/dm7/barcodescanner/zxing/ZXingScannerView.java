// Stand-in for the QR scanner view library (me.dm7.barcodescanner.zxing.ZXingScannerView): not
// served here, and there is no camera to open. It keeps the camera and preview state the screen
// sets, draws the viewfinder frame, and decodes the frames it is handed with zxing; a decoded
// Result goes to the handler on the main thread once per armed preview, as a camera scan would.
package me.dm7.barcodescanner.zxing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

public class ZXingScannerView extends FrameLayout {
    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    private final Paint borderPaint = new Paint();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ResultHandler resultHandler;
    private float aspectTolerance = 0.1f;
    private boolean squareViewFinder;
    private boolean laserEnabled = true;
    private boolean cameraStarted;
    private boolean previewArmed;
    private int cameraId = -1;

    public ZXingScannerView(Context context) {
        this(context, null);
    }

    public ZXingScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        borderPaint.setColor(Color.GREEN);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    public void setAspectTolerance(float tolerance) {
        aspectTolerance = tolerance;
    }

    public void setSquareViewFinder(boolean square) {
        squareViewFinder = square;
        invalidate();
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    public void setLaserEnabled(boolean enabled) {
        laserEnabled = enabled;
        invalidate();
    }

    public void setResultHandler(ResultHandler handler) {
        resultHandler = handler;
    }

    /** Opens the camera (-1: the default one) and starts the preview. */
    public void startCamera(int cameraId) {
        this.cameraId = cameraId;
        cameraStarted = true;
        previewArmed = true;
    }

    public void stopCamera() {
        cameraStarted = false;
        previewArmed = false;
    }

    /** Arms the preview again for the next result, which goes to handler. */
    public void resumeCameraPreview(ResultHandler handler) {
        resultHandler = handler;
        previewArmed = true;
    }

    /**
     * A preview frame from the camera (NV21/YUV, luminance first): decoded as a QR code; a found
     * code is handed over as by {@link #deliverResult}. Returns whether it was handed over.
     */
    public boolean onPreviewFrame(byte[] data, int width, int height) {
        if (!cameraStarted || !previewArmed) {
            return false;
        }
        try {
            // Decodes the whole unrotated frame, QR only; the library crops to the viewfinder,
            // rotates portrait frames and reads every format its MultiFormatReader knows unless
            // setFormats narrows them.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            return deliverResult(new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))));
        } catch (ReaderException e) {
            return false;
        }
    }

    /**
     * Hands a decoded result to the handler on the main thread, as the camera does: only while the
     * camera runs and the preview is armed; the preview then waits for resumeCameraPreview.
     */
    public boolean deliverResult(final Result rawResult) {
        final ResultHandler handler = resultHandler;
        if (!cameraStarted || !previewArmed || handler == null) {
            return false;
        }
        previewArmed = false;
        mainHandler.post(() -> handler.handleResult(rawResult));
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        int frameWidth = width * 5 / 8;
        int frameHeight = squareViewFinder ? frameWidth : height * 5 / 8;
        int left = (width - frameWidth) / 2;
        int top = (height - frameHeight) / 2;
        canvas.drawRect(left, top, left + frameWidth, top + frameHeight, borderPaint);
        if (laserEnabled) {
            // A still red line; the library's laser blinks by stepping its alpha on timed redraws.
            Paint laserPaint = new Paint();
            laserPaint.setColor(Color.RED);
            canvas.drawLine(left, top + frameHeight / 2f, left + frameWidth, top + frameHeight / 2f, laserPaint);
        }
    }
}
