/*
 * Watches one PIN code digit field, keeps it to a single digit, and moves focus along the ordered
 * field list. Non-numeric input shows a toast and clears the field, and longer input is cut to its
 * first character. The field tagged "4" acts as the last one: it refreshes the send state and,
 * once the code is complete, either submits or asks for camera and microphone permission. Any
 * other field passes focus to the next entry in the list.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Toast;

import java.util.List;

import kotlin.text.StringsKt;

import jp.dranevia.android.PinCodeActivity;
import jp.dranevia.android.production.R;

/** Pin Codeテキストフィールド内容変更後処理 */
public final class PinCodeTextWatcher implements TextWatcher {

    public final EditText target;

    public final PinCodeActivity activity;

    /**
     * Untyped list of the digit fields in entry order; the position of target in it decides which
     * field gets focus next.
     */
    public final List fields;

    public PinCodeTextWatcher(final List fields, final EditText target, final PinCodeActivity activity) {
        this.fields = fields;
        this.target = target;
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(final Editable s) {
        // If target is not in the list, indexOf gives -1, nextIdx becomes 0, and focus would move
        // to the first field.
        final int index = this.fields.indexOf(this.target);
        final int nextIdx = index + 1;
        // 数字以外が入力された場合は入力内容を消す
        boolean hasText = String.valueOf(s).length() > 0;
        if (hasText) {
            // Any text that toIntOrNull accepts passes, so a single digit always does; rejected
            // text takes the clearing path below.
            final Integer parseOrNull = StringsKt.toIntOrNull(String.valueOf(s));
            if (parseOrNull == null) {
                activity.showToast(activity, R.string.numeric_error, Toast.LENGTH_SHORT);
                final CharSequence text = this.target.getText();
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(text, "target.text");
                hasText = (text.length() > 0);
                // setText(null) fires this watcher again with empty text, which skips the numeric
                // check and can move focus on to the next field. The requestFocus after it returns
                // focus to this field.
                if (hasText) this.target.setText(null);
                this.target.requestFocus();
                return;
            }
        }

        // 先頭の1文字だけを残す
        final int length = String.valueOf(s).length();
        final EditText editText;
        if (length > 1) {
            editText = this.target;
            final Editable.Factory factoryInstance = Editable.Factory.getInstance();
            final String substring = String.valueOf(s).substring(0, 1);
            // Replacing the text fires afterTextChanged again with the single character, so the
            // checks below also run for the trimmed value.
            editText.setText(factoryInstance.newEditable(substring));
        }

        // The tag is compared as the string "4", so the last field must carry exactly that tag.
        if (kotlin.jvm.internal.Intrinsics.areEqual(this.target.getTag(), "4")) {
            final PinCodeActivity activity = this.activity;
            activity.refreshSendEnabled();
            final boolean codeComplete = this.activity.isCodeComplete();
            // While indicatorShown is true, a complete code is not submitted again; the else
            // branch only hides the keyboard once the field holds one character.
            if (!this.activity.indicatorShown && codeComplete) {
                final PinCodeActivity activity2 = this.activity;

                if (activity2.hasCameraPermission() && this.activity.hasAudioPermission()) {
                    this.activity.hideKeyboard(this.target);
                    final PinCodeActivity activity3 = this.activity;
                    if (activity3.agreedToPolicy) {
                        activity3.submitCode();
                    }
                    // Returning here keeps a complete code with both permissions away from the
                    // permission request, whether or not submitCode ran.
                    return;
                }
                PinCodeActivity activity3 = this.activity;
                activity3.showToast(activity3, R.string.permission_error, Toast.LENGTH_SHORT);
                // Without both camera and audio permission the code is not submitted; a toast is
                // shown and both permissions are requested.
                this.activity.requestCameraAndMicPermissions();
            } else {
                if (codeComplete && String.valueOf(s).length() == 1) {
                    this.activity.hideKeyboard(this.target);
                    this.target.clearFocus();
                }
            }
        } else if (nextIdx < this.fields.size()) {

            // The cast assumes every entry in the untyped list is an EditText.
            final EditText nextField = (EditText) this.fields.get(nextIdx);
            nextField.requestFocus();
        }
    }

    /**
     * Only afterTextChanged does any work; this method and onTextChanged are empty because
     * TextWatcher requires them.
     */
    @Override
    public void beforeTextChanged(final CharSequence charSequence, final int start, final int count, final int after) {

    }

    @Override
    public void onTextChanged(final CharSequence charSequence, final int start, final int before, final int count) {
    }
}
