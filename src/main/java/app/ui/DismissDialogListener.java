/*
 * Shared button listeners that only close their dialog; the four constants differ only in kind,
 * and every branch of onClick makes the same dismiss call.
 */
package app.ui;

import android.content.DialogInterface;

public final class DismissDialogListener implements DialogInterface.OnClickListener {
	/**
	 * The constants hold no activity, so one instance can serve any dialog.
	 */
	public static final DismissDialogListener DISMISS_ONLY = new DismissDialogListener(0);
	public static final DismissDialogListener SETTING_DISMISS = new DismissDialogListener(1);
	public static final DismissDialogListener SETTING_DISMISS_ALT = new DismissDialogListener(2);
	public static final DismissDialogListener STREAMING_DISMISS = new DismissDialogListener(3);
	public final int kind;

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (this.kind) {
			case 0:
				dialog.dismiss();
				return;
			case 1:
				dialog.dismiss();
				return;
			case 2:
				dialog.dismiss();
				return;
			default:
				dialog.dismiss();
				return;
		}
	}

	public DismissDialogListener(int kind) {
		this.kind = kind;
	}
}
