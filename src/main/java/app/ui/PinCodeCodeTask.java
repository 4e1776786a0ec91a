/*
 * Runnable that shows an error of the given kind, together with its numeric code, on the PIN code
 * screen. Variant 0 calls showError directly. Every other variant first runs requireNonNull on the
 * activity. Both paths end in the same call and differ only in where a null activity fails.
 */
package app.ui;

import java.util.Objects;

import jp.dranevia.android.PinCodeActivity;
import jp.dranevia.android.PinCodeActivity.ErrorKind;

/** エラー時処理（1） */
public final class PinCodeCodeTask implements Runnable {

    public final ErrorKind errorKind;
    /**
     * The int is boxed when passed to showError, so this task always supplies a code, unlike the
     * sibling tasks that pass null.
     */
    public final int code;
    public final PinCodeActivity pinCodeActivity;
    public final int variant;

    @Override
    public final void run() {
        switch(this.variant) {
            case 0: {
                this.pinCodeActivity.showError(this.errorKind, this.code);
                return;
            }
            default: {
                final PinCodeActivity activity = this.pinCodeActivity;
                final ErrorKind errorKind = this.errorKind;
                final int code = this.code;
                Objects.requireNonNull(activity);
                activity.showError(errorKind, code);
                return;
            }
        }
    }

    public PinCodeCodeTask(PinCodeActivity activity, ErrorKind errorKind, int code, int variant) {
        this.variant = variant;
        this.pinCodeActivity = activity;
        this.errorKind = errorKind;
        this.code = code;
    }
}
