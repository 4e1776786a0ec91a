/*
 * Key handler for one box of a PIN entry made of the EditTexts in codeNums, where the box tagged
 * "4" is the last. Back closes the activity; delete clears a box and moves back; any other
 * key-down writes its character and moves forward. After each key it refreshes the send button
 * and, once the code is complete with no indicator shown, either submits or asks for camera and
 * microphone permissions.
 */
package app.ui;

import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import jp.dranevia.android.PinCodeActivity;
import jp.dranevia.android.production.R;

public final class PinKeyListener implements View.OnKeyListener {
	public final PinCodeActivity activity;
	public final EditText target;
	public final List codeNums;

	@Override
	public final boolean onKey(View v, int keyCode, KeyEvent event) {
		PinCodeActivity activity = this.activity;
		EditText target = this.target;
		List codeNums = this.codeNums;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			activity.finish();
		} else if (event.getAction() == KeyEvent.ACTION_DOWN) {
			int moveIndex;
			if (keyCode == KeyEvent.KEYCODE_DEL) {
				// The first box gives index 0, so moveIndex is -1 and delete does nothing; a box
				// missing from the list gives -2, with the same result.
				moveIndex = codeNums.indexOf(target) - 1;
				if (moveIndex < codeNums.size() && moveIndex >= 0) {
					// A filled last box clears itself and keeps focus, and only a second delete
					// moves back; the other boxes always clear the previous box and move to it.
					if (Intrinsics.areEqual(target.getTag(), "4")) {
						CharSequence text = target.getText();
						if (text.length() != 0) {
							target.setText(null);
						} else {
							((EditText) codeNums.get(moveIndex)).setText(null);
							target = (EditText) codeNums.get(moveIndex);
						}
					} else {
						((EditText) codeNums.get(moveIndex)).setText(null);
						target = (EditText) codeNums.get(moveIndex);
					}
					target.requestFocus();
				}
			} else {
				moveIndex = codeNums.indexOf(target) + 1;
				String typed = String.valueOf((char) event.getUnicodeChar());
				target.setText(Editable.Factory.getInstance().newEditable(typed));
				// The last box hides the keyboard instead of moving on, since no box follows it.
				if (Intrinsics.areEqual(target.getTag(), "4")) {
					activity.hideKeyboard(target);
					target.clearFocus();
				} else if (moveIndex < codeNums.size()) {
					target = (EditText) codeNums.get(moveIndex);
					target.requestFocus();
				}
			}
		}

		activity.refreshSendEnabled();
		if (!activity.indicatorShown && activity.isCodeComplete()) {
			if (activity.hasCameraPermission() && activity.hasAudioPermission()) {
				// Without policy agreement nothing is submitted, though the permission path still
				// runs when permissions are missing.
				if (activity.agreedToPolicy) {
					activity.submitCode();
				}
			} else {
				activity.showToast(activity, R.string.permission_error, Toast.LENGTH_SHORT);
				activity.requestCameraAndMicPermissions();
			}
		}

		// Returning true consumes every key, including back, so the EditText never handles keys
		// itself.
		return true;
	}

	public PinKeyListener(PinCodeActivity activity, EditText target, List codeNums) {
		this.activity = activity;
		this.target = target;
		this.codeNums = codeNums;
	}
}
