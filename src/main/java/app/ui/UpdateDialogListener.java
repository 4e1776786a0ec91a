/*
 * Handles dialog buttons for the splash screen, with behavior chosen by mode. Mode 0 enables the
 * back key and closes the dialog. Any other mode opens the app_playstore_url string with an
 * ACTION_VIEW intent, then closes the dialog. The which argument is ignored, so every button of a
 * dialog behaves the same.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import jp.dranevia.android.SplashActivity;
import jp.dranevia.android.production.R;

public final class UpdateDialogListener implements DialogInterface.OnClickListener {
    public final SplashActivity activity;
    public final int mode;

    public UpdateDialogListener(SplashActivity splashActivity, int mode) {
        this.mode = mode;
        this.activity = splashActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.mode) {
            case 0:
                SplashActivity splashActivity = this.activity;
                splashActivity.backKeyEnabled = true;
                dialogInterface.dismiss();
                break;
            default:
                SplashActivity splashActivity2 = this.activity;
                Uri uri = Uri.parse(splashActivity2.getResources().getString(R.string.app_playstore_url));
                // The intent starts before the dismiss. If no app can handle the URL,
                // startActivity throws ActivityNotFoundException and dismiss is never reached.
                splashActivity2.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                dialogInterface.dismiss();
                break;
        }
    }
}
