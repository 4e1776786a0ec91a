/*
 * Runnable that shows an error of the given kind on the PIN code screen with a null code. All
 * three branches make the same showError call. Variant 0 skips the explicit requireNonNull, so a
 * null activity fails on the method call itself. Variant 1 and any other value fail at the check.
 */
package app.ui;

import java.util.Objects;

import jp.dranevia.android.PinCodeActivity;
import jp.dranevia.android.PinCodeActivity.ErrorKind;

/** エラー時処理（2） */
public final class PinCodeErrorTask implements Runnable {

    public final ErrorKind errorKind;
    public final PinCodeActivity pinCodeActivity;
    public final int variant;

    @Override
    public final void run() {
        switch(this.variant) {
            case 0: {
                this.pinCodeActivity.showError(this.errorKind, null);
                return;
            }
            case 1: {
                final PinCodeActivity pinCodeActivity = this.pinCodeActivity;
                final ErrorKind errorKind = this.errorKind;
                Objects.requireNonNull(pinCodeActivity);
                pinCodeActivity.showError(errorKind, null);
                return;
            }
            default: {
                final PinCodeActivity pinCodeActivity = this.pinCodeActivity;
                final ErrorKind errorKind = this.errorKind;
                Objects.requireNonNull(pinCodeActivity);
                pinCodeActivity.showError(errorKind, null);
                return;
            }
        }
    }

    /**
     * PinCodeRequestCallback.onError builds this with variant 2, which takes the default branch.
     */
    public PinCodeErrorTask(PinCodeActivity activity, ErrorKind errorKind, int variant) {
        this.variant = variant;
        this.pinCodeActivity = activity;
        this.errorKind = errorKind;
    }
}
