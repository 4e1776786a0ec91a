/*
 * Each instance carries the splash activity and a mode fixed at construction, and run branches on
 * that mode every time it executes. SplashApiCallback posts these to the UI thread as its next
 * step. Mode 0 sets RESULT_OK before finishing, so the starting activity receives a success
 * result. Mode 3's dialog hands its only button to UpdateDialogListener in mode 1.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;

import jp.dranevia.android.SplashActivity;
import jp.dranevia.android.production.R;

/**
 * Runs one splash step chosen by mode. Mode 0 finishes the splash and mode 3 shows the
 * forced-update dialog. Every other mode, including unknown ones, calls fadeOutLogo.
 */
public final class SplashTask implements Runnable {
    public final SplashActivity activity;
    public final int mode;

    public SplashTask(SplashActivity splashActivity, int mode) {
        this.mode = mode;
        // Every case stores the same activity, so mode alone decides what run does.
        switch (mode) {
            case 1:
                this.activity = splashActivity;
                break;
            case 2:
                this.activity = splashActivity;
                break;
            case 3:
                this.activity = splashActivity;
                break;
            case 4:
                this.activity = splashActivity;
                break;
            case 5:
                this.activity = splashActivity;
                break;
            case 6:
                this.activity = splashActivity;
                break;
            default:
                this.activity = splashActivity;
                break;
        }
    }

    @Override // java.lang.Runnable
    public final void run() {
        SplashActivity splashActivity = this.activity;
        switch (this.mode) {
            case 0:
                splashActivity.setResult(Activity.RESULT_OK);
                splashActivity.finish();
                break;
            case 1:
                splashActivity.fadeOutLogo();
                break;
            case 2:
                splashActivity.fadeOutLogo();
                break;
            case 3:
                // setCancelable(false) stops back presses and outside touches from closing the
                // dialog. The only way out is the Japanese "update the app" button, which opens
                // the store page through UpdateDialogListener mode 1.
                new AlertDialog.Builder(splashActivity).setTitle(splashActivity.getResources().getString(R.string.force_update_title)).setMessage(splashActivity.getResources().getString(R.string.force_update_description)).setCancelable(false).setPositiveButton("アプリのアップデート", new UpdateDialogListener(splashActivity, 1)).show();
                break;
            case 4:
                splashActivity.fadeOutLogo();
                break;
            case 5:
                splashActivity.fadeOutLogo();
                break;
            default:
                splashActivity.fadeOutLogo();
                break;
        }
    }
}
