/*
 * Full-screen splash screen that, on each resume, either fades its logo out when the launching
 * intent carries an auto_close extra, or calls APIManager.checkAndroid with a SplashApiCallback.
 * The fade ends by posting SplashTask with argument 0 after 100 ms, while a RESULT_OK for request
 * code 6000 runs SplashTask with argument 1 on the UI thread. The back key is swallowed unless
 * backKeyEnabled is set.
 */
package jp.dranevia.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import app.account.APIManager;
import app.ui.BaseActivity;
import app.ui.SplashApiCallback;
import app.ui.SplashTask;

import jp.dranevia.android.production.R;

public final class SplashActivity extends BaseActivity {
    private static final String TAG = "SplashActivity";

    /**
     * Read by onKeyDown; it is false by default, so back presses are consumed until something sets
     * it.
     */
    public boolean backKeyEnabled;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // タイトルバーを非表示にする
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // フルスクリーンにする
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // requestWindowFeature above must run before this call, because Android rejects window
        // features requested after content is set.
        setContentView(R.layout.activity_splash);

        View decorView = getWindow().getDecorView();
        // Hide both the navigation bar and the status bar.
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        // Sticky immersive mode lets a swipe reveal the bars for a moment, after which they hide
        // again on their own.
        decorView.setSystemUiVisibility(uiOptions);
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult() requestCode:" + requestCode + " resultCode:" + resultCode);

        super.onActivityResult(requestCode, resultCode, data);

        // 利用規約画面からの結果
        if (requestCode == 6000) {
            // A cancel only logs a warning; nothing else proceeds from this handler.
            switch (resultCode) {
            case Activity.RESULT_CANCELED:
                Log.w(TAG, "利用規約に同意しなかった");
                break;
            case Activity.RESULT_OK:
                // Only RESULT_OK goes on, by running SplashTask with argument 1.
                runOnUiThread(new SplashTask(this, 1));
                break;
            default:
                Log.w(TAG, "不明なresultCode : " + resultCode);
            }
        }
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (backKeyEnabled) {
                return super.onKeyDown(keyCode, event);
            } else {
                // 戻るボタンイベント無効化
                return true;
            }
        }
        // Keys other than back return false without reaching super, so this activity leaves them
        // unhandled.
        return false;
    }

    @Override public void onResume() {
        super.onResume();
        // onResume runs again whenever the activity returns to the foreground, including after the
        // request 6000 screen closes, so the version check can run more than once.
        if (getIntent().hasExtra("auto_close")) {
            fadeOutLogo();
        } else {
            Log.d(TAG, "checkUpdateVersions()");
            APIManager.INSTANCE.checkAndroid(this, new SplashApiCallback(this));
        }
    }

    public final void fadeOutLogo() {
        Log.d(TAG, "fadeOutLogo()");
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        // A 100 ms delay, then a 1000 ms fade; fillAfter keeps the final animated state instead of
        // snapping the logo back.
        anim.setStartOffset(100);
        anim.setFillAfter(true);
        anim.setDuration(1000);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override public void onAnimationStart(Animation animation) {
            }

            @Override public void onAnimationEnd(Animation animation) {
                finishSplash();
            }

            @Override public void onAnimationRepeat(Animation animation) {
            }
        });
        View logoContainer = findViewById(R.id.logo_container);
        logoContainer.startAnimation(anim);
    }

    private void finishSplash() {
        Log.d(TAG, "finishSplash()");
        // new Handler() binds to the calling thread's looper; called from onAnimationEnd on the UI
        // thread, the task runs there 100 ms later.
        new Handler().postDelayed(new SplashTask(this, 0), 100);
    }
}
