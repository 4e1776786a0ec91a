package app.ui;

import java.util.Objects;

import jp.dranevia.android.PinCodeActivity;
import jp.dranevia.android.PinCodeActivity.ErrorKind;

/** エラー時処理（1） */
public final class PinCodeCodeTask implements Runnable {

    public final ErrorKind e;
    /**
     * Passed to showError boxed as an Integer, so it is never null there.
     */
    public final int code;
    public final PinCodeActivity pinCodeActivity;
    public final int variant;

    /**
     * Both variants show the stored error kind together with the numeric code. Only variant 1
     * checks the activity for null first.
     */
    @Override
    public final void run() {
        switch(this.variant) {
            case 0: {
                this.pinCodeActivity.showError(this.e, this.code);
                return;
            }
            default: {
                final PinCodeActivity activity = this.pinCodeActivity;
                final ErrorKind e = this.e;
                final int n = this.code;
                Objects.requireNonNull(activity);
                activity.showError(e, n);
                return;
            }
        }
    }

    public PinCodeCodeTask(PinCodeActivity rcv, ErrorKind errorKind, int n, int i) {
        this.variant = i;
        this.pinCodeActivity = rcv;
        this.e = errorKind;
        this.code = n;
    }
}
