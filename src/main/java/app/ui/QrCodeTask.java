/*
 * Runnable for the QR code screen with two variants that chain. Variant 0 shows the QR code error
 * toast and schedules variant 1 on the main looper 3000 ms later. Variant 1, or any other non-zero
 * value, sets scanDetected back to false.
 */
package app.ui;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.util.Objects;

import jp.dranevia.android.QRCodeActivity;
import jp.dranevia.android.production.R;

/** QR Code画面の処理 */
public final class QrCodeTask implements Runnable {

    public final QRCodeActivity activity;
    public final int variant;

    @Override
    public final void run() {
        switch(this.variant) {
            case 0: {
                final QRCodeActivity qrCodeActivity = this.activity;
                Objects.requireNonNull(qrCodeActivity);
                Toast.makeText(qrCodeActivity, R.string.qrcode_error_message, Toast.LENGTH_SHORT).show();
                // scanDetected is left unchanged until this delayed task runs, three seconds after
                // the toast.
                new Handler(Looper.getMainLooper()).postDelayed(new QrCodeTask(qrCodeActivity, 1), 3000L);
                return;
            }
            default: {
                final QRCodeActivity qrCodeActivity = this.activity;
                Objects.requireNonNull(qrCodeActivity);
                qrCodeActivity.scanDetected = false;
                return;
            }
        }
    }

    public QrCodeTask(QRCodeActivity activity, int variant) {
        this.variant = variant;
        this.activity = activity;
    }
}
