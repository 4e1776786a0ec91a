package app.ui;

import java.util.Objects;

import jp.dranevia.android.PinCodeActivity;
import jp.dranevia.android.PinCodeActivity.ErrorKind;

/** エラー時処理（2） */
public final class PinCodeErrorTask implements Runnable {

    public final ErrorKind e;
    public final PinCodeActivity pinCodeActivity;
    public final int variant;

    /**
     * All three variants do the same thing: they show the stored error kind with no numeric code.
     * Variant 0 skips the null check on the activity.
     */
    @Override
    public final void run() {
        switch(this.variant) {
            case 0: {
                this.pinCodeActivity.showError(this.e, null);
                return;
            }
            case 1: {
                final PinCodeActivity pinCodeActivity = this.pinCodeActivity;
                final ErrorKind e = this.e;
                Objects.requireNonNull(pinCodeActivity);
                pinCodeActivity.showError(e, null);
                return;
            }
            default: {
                final PinCodeActivity pinCodeActivity2 = this.pinCodeActivity;
                final ErrorKind e2 = this.e;
                Objects.requireNonNull(pinCodeActivity2);
                pinCodeActivity2.showError(e2, null);
                return;
            }
        }
    }

    public PinCodeErrorTask(PinCodeActivity rcv, ErrorKind errorKind, int i) {
        this.variant = i;
        this.pinCodeActivity = rcv;
        this.e = errorKind;
    }
}
