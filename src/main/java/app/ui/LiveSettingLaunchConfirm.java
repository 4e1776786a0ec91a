package app.ui;

import android.content.DialogInterface;
import android.content.Intent;

import java.util.Objects;

import jp.dranevia.android.LiveSettingActivity;

/** ライブ設定画面のダイアログ選択時処理 */
public final class LiveSettingLaunchConfirm implements DialogInterface.OnClickListener {

    public final LiveSettingActivity activity;
    public final Intent intent;

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        final LiveSettingActivity activity = this.activity;
        final Intent intent = this.intent;
        Objects.requireNonNull(activity);
        // As in LiveSettingLaunchListener, a null activity throws only when the button is
        // pressed, not when the listener is built.
        activity.startActivity(intent);
    }

    public LiveSettingLaunchConfirm(final LiveSettingActivity activity, final Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

}
