/*
 * One dialog click listener serves four screens. Each constructor fixes kind to match its activity
 * type, and onClick casts owner back to that type, so kind and owner must stay paired. Kind 0
 * opens the Play Store page from a string resource. Kind 1 calls LegacyRtpService.release and
 * restarts at HomeActivity in a fresh task, kind 2 calls finishStreaming, and kind 3 sets
 * MainActivity's keepBackDefault flag.
 */
package app.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import jp.dranevia.android.HomeActivity;
import jp.dranevia.android.LiveSettingActivity;
import jp.dranevia.android.LiveStreamingActivity;
import jp.dranevia.android.MainActivity;
import jp.dranevia.android.production.R;
import jp.dranevia.android.service.LegacyRtpService;

public final class ConfirmDialogListener implements DialogInterface.OnClickListener {
	public final int kind;
	public final Object owner;

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Any kind other than 0, 1 or 2 falls to default and casts owner to MainActivity.
		switch (this.kind) {
			case 0: {
				HomeActivity homeActivity = (HomeActivity) this.owner;
				Uri playStoreUri = Uri.parse(homeActivity.getResources().getString(R.string.app_playstore_url));
				homeActivity.startActivity(new Intent(Intent.ACTION_VIEW, playStoreUri));
				dialog.dismiss();
				return;
			}
			case 1: {
				// Ends the stream and the preview, drops the streaming session and stops the service.
				Activity settingActivity = (LiveSettingActivity) this.owner;
				LegacyRtpService.release();

				Intent intent = new Intent(settingActivity, HomeActivity.class);
				// NEW_TASK with CLEAR_TASK removes every activity in the task, including this
				// setting screen, so back cannot return to it.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				settingActivity.startActivity(intent);
				return;
			}
			case 2: {
				LiveStreamingActivity streamingActivity = (LiveStreamingActivity) this.owner;
				streamingActivity.finishStreaming();
				return;
			}
			default: {
				MainActivity mainActivity = (MainActivity) this.owner;
				mainActivity.keepBackDefault = true;
				dialog.dismiss();
				return;
			}
		}
	}

	public ConfirmDialogListener(HomeActivity activity) {
		this.kind = 0;
		this.owner = activity;
	}

	public ConfirmDialogListener(LiveSettingActivity activity) {
		this.kind = 1;
		this.owner = activity;
	}

	public ConfirmDialogListener(LiveStreamingActivity activity) {
		this.kind = 2;
		this.owner = activity;
	}

	public ConfirmDialogListener(MainActivity activity) {
		this.kind = 3;
		this.owner = activity;
	}
}
