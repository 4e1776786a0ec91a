package app.ui;

import android.content.DialogInterface;
import android.content.Intent;

import java.util.Objects;

import jp.dranevia.android.LiveSettingActivity;

/** ライブ設定画面のダイアログ選択時処理 */
public final class LiveSettingLaunchListener implements DialogInterface.OnClickListener {

    public final Intent intent;
    public final LiveSettingActivity activity;

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        final LiveSettingActivity activity = this.activity;
        final Intent intent = this.intent;
        Objects.requireNonNull(activity);
        // The null check runs at click time, not at construction, so a null activity throws only
        // when the button is pressed.
        activity.startActivity(intent);
    }

    public LiveSettingLaunchListener(final LiveSettingActivity activity, final Intent intent) {
        this.activity = activity;
        this.intent = intent;

    }
}
