/*
 * Enables the PIN send button only when the code is complete and the box is checked; a complete
 * code with the box unchecked gives false, so the button is disabled.
 */
package app.ui;

import android.widget.CompoundButton;

import jp.dranevia.android.PinCodeActivity;

public final class PinCheckChangeListener implements CompoundButton.OnCheckedChangeListener {
	public final PinCodeActivity activity;

	@Override
	public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
		PinCodeActivity pinActivity = this.activity;
		// The non-short-circuit & means isCodeComplete is called on every change, checked or not.
		pinActivity.setSendButtonEnabled(pinActivity.isCodeComplete() & isChecked);
	}

	public PinCheckChangeListener(PinCodeActivity activity) {
		this.activity = activity;
	}
}
