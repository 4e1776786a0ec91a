/*
 * Runnable for the PIN code screen whose variant picks one of three actions. Variant 0 shows the
 * QR code error toast. Variant 1 posts a TaskRunnable to the first code field if the user has
 * agreed to the policy. Any other value shows an error for the fixed code 40199 and re-enables the
 * send button.
 */
package app.ui;

import android.widget.EditText;
import android.widget.Toast;

import java.util.Objects;

import app.background.TaskRunnable;

import jp.dranevia.android.PinCodeActivity;
import jp.dranevia.android.PinCodeActivity.ErrorKind;
import jp.dranevia.android.production.R;

/** Pin Code画面の処理 */
public final class PinCodeTask implements Runnable {

    public final PinCodeActivity pinCodeActivity;
    public final int variant;

    @Override
    public final void run() {
        final EditText codeNum01;
        final ErrorKind kind;
        final Integer errorCode;
        switch(this.variant) {
            case 0: {
                PinCodeActivity pinCodeActivity = this.pinCodeActivity;
                Objects.requireNonNull(pinCodeActivity);
                pinCodeActivity.showToast(pinCodeActivity, R.string.qrcode_error_message, Toast.LENGTH_SHORT);
                return;
            }
            case 1: {
                PinCodeActivity pinCodeActivity = this.pinCodeActivity;
                // When agreedToPolicy is false, nothing is posted and the run ends without any
                // feedback.
                boolean isAgreedToTerms = pinCodeActivity.agreedToPolicy;
                if (isAgreedToTerms) {
                    codeNum01 = pinCodeActivity.getCodeNum01();
                    // Posting to the field queues the task on the UI thread instead of running it
                    // immediately.
                    codeNum01.post(new TaskRunnable(codeNum01));
                }
                return;
            }
            default: {
                PinCodeActivity pinCodeActivity = this.pinCodeActivity;
                Objects.requireNonNull(pinCodeActivity);
                // The kind is derived the same way as in PinCodeRequestCallback.onFailure. 40199
                // is non-zero and positive, and its first three characters are 401, so this branch
                // always ends with Code.
                errorCode = 40199;
                if (errorCode == null || errorCode == 0) {
                    kind = ErrorKind.Auth;
                } else {
                    if (errorCode <= 0 && String.valueOf(errorCode).length() < 4) {
                        kind = ErrorKind.NoInternet;
                    } else {
                        String prefix = String.valueOf(errorCode).substring(0, 3);
                        if (kotlin.jvm.internal.Intrinsics.areEqual(prefix, "401") || kotlin.jvm.internal.Intrinsics.areEqual(prefix, "404")) {
                            kind = ErrorKind.Code;
                        } else {
                            kind = ErrorKind.System;
                        }
                    }
                }
                pinCodeActivity.showError(kind, errorCode);
                // Send is re-enabled after the error so the code can be submitted again.
                pinCodeActivity.setSendButtonEnabled(true);
                return;
            }
        }
    }

    public PinCodeTask(PinCodeActivity activity, int variant) {
        this.variant = variant;
        this.pinCodeActivity = activity;
    }
}
