package app.ui;

import java.util.Objects;

import jp.dranevia.android.PinCodeActivity;
import jp.dranevia.android.PinCodeActivity.ErrorKind;

/** PinCode画面エラー表示処理 */
public final class PinCodeAuthTask implements Runnable {

    public final PinCodeActivity activity;
    public final ErrorKind e;
    public final int variant;

    /**
     * Both variants show the stored error kind with no numeric code. They differ only in the
     * variant number the caller picks.
     */
    @Override
    public final void run() {
        switch(this.variant) {
            case 0: {
                final PinCodeActivity activity = this.activity;
                final ErrorKind e = this.e;
                // Throws NullPointerException here if the task was built without an activity.
                Objects.requireNonNull(activity);
                activity.showError(e, null);
                return;
            }
            default: {
                final PinCodeActivity activity2 = this.activity;
                final ErrorKind e2 = this.e;
                Objects.requireNonNull(activity2);
                activity2.showError(e2, null);
                return;
            }
        }
    }

    public PinCodeAuthTask(PinCodeActivity rcv, ErrorKind errorKind, int i) {
        this.variant = i;
        this.activity = rcv;
        this.e = errorKind;
    }

}
