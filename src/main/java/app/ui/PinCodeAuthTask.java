/*
 * Runnable meant to be posted to the UI thread that shows an error of the given kind on the PIN
 * code screen with a null code. Both switch branches make the same call, so the variant has no
 * effect on the outcome.
 */
package app.ui;

import java.util.Objects;

import jp.dranevia.android.PinCodeActivity;
import jp.dranevia.android.PinCodeActivity.ErrorKind;

/** PinCode画面エラー表示処理 */
public final class PinCodeAuthTask implements Runnable {

    public final PinCodeActivity activity;
    public final ErrorKind errorKind;
    public final int variant;

    @Override
    public final void run() {
        switch(this.variant) {
            case 0: {
                final PinCodeActivity activity = this.activity;
                final ErrorKind errorKind = this.errorKind;
                // With a null activity this throws NullPointerException before showError is
                // reached.
                Objects.requireNonNull(activity);
                activity.showError(errorKind, null);
                return;
            }
            default: {
                final PinCodeActivity activity = this.activity;
                final ErrorKind errorKind = this.errorKind;
                Objects.requireNonNull(activity);
                activity.showError(errorKind, null);
                return;
            }
        }
    }

    public PinCodeAuthTask(PinCodeActivity activity, ErrorKind errorKind, int variant) {
        this.variant = variant;
        this.activity = activity;
        this.errorKind = errorKind;
    }

}
