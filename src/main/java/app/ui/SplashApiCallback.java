package app.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import app.account.ApiResponseHandler;
import app.background.DeferredAction;
import app.error.ErrorMessageTask;
import net.grandcentrix.tray.AppPreferences;
import net.grandcentrix.tray.core.Preferences;
import net.grandcentrix.tray.core.TrayStorage;
import jp.dranevia.android.SplashActivity;
import jp.dranevia.android.TermsOfServiceActivity;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Routes the splash from the app startup info response. The order is: service notice, then forced
 * update, then terms or policy, then continue.
 */
public final class SplashApiCallback implements ApiResponseHandler {
    public final SplashActivity activity;

    @Override // app.account.ApiResponseHandler
    public final void onError(JSONObject jSONObject) {
        SplashActivity splashActivity = this.activity;
        // An error response does not block startup. Like a success with nothing to show, it
        // continues through fadeOutLogo.
        splashActivity.runOnUiThread(new SplashTask(splashActivity, 2));
    }

    @Override // app.account.ApiResponseHandler
    public final void onFailure(int i, String str) {
        Intrinsics.checkNotNullParameter(str, "message");
        Log.e("SplashActivity", "アプリ初期情報取得APIに失敗しました");
        SplashActivity splashActivity = this.activity;
        // The Japanese log line records that the startup info API failed. The server message is
        // shown on the UI thread.
        splashActivity.runOnUiThread(new ErrorMessageTask(splashActivity, str));
    }

    public SplashApiCallback(SplashActivity splashActivity) {
        this.activity = splashActivity;
    }

    @Override // app.account.ApiResponseHandler
    public final void onSuccess(JSONObject jSONObject) throws JSONException {
        if (jSONObject != null) {
            SplashActivity splashActivity = this.activity;
            Preferences<TrayStorage> appPrefs = new AppPreferences(splashActivity);
            // A missing key throws JSONException out of onSuccess. It does not reach the
            // null-response branch below.
            int i2 = jSONObject.getInt("serviceStatus");
            String string = jSONObject.getString("text");
            Intrinsics.checkNotNullExpressionValue(string, "it.getString(\"text\")");
            int i3 = jSONObject.getJSONObject("currentAppVersion").getInt("version");
            int i4 = jSONObject.getJSONObject("forceUpdateAppVersion").getInt("version");
            int i5 = jSONObject.getJSONObject("termsVersion").getInt("version");
            int i6 = jSONObject.getJSONObject("policyVersion").getInt("version");
            Log.d("SplashActivity", Intrinsics.stringPlus("serviceStatus : ", Integer.valueOf(i2)));
            Log.d("SplashActivity", Intrinsics.stringPlus("currentAppVersion : ", Integer.valueOf(i3)));
            Log.d("SplashActivity", Intrinsics.stringPlus("forceUpdateAppVersion : ", Integer.valueOf(i4)));
            Log.d("SplashActivity", Intrinsics.stringPlus("termsVersion : ", Integer.valueOf(i5)));
            Log.d("SplashActivity", Intrinsics.stringPlus("policyVersion : ", Integer.valueOf(i6)));
            PackageManager packageManager = splashActivity.getPackageManager();
            int i7;
            try {
                // A NameNotFoundException yields 0. The check below compares a second lookup that
                // behaves the same way, so a 0 is below any positive forced version and shows the
                // update dialog.
                i7 = (int) packageManager.getPackageInfo(splashActivity.getPackageName(), 0).getLongVersionCode();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                i7 = 0;
            }
            Log.d("SplashActivity", Intrinsics.stringPlus("ApplicationUtil.getVersionCode : ", Integer.valueOf(i7)));
            // A positive serviceStatus shows the server text and ends handling. No version checks
            // run.
            if (i2 > 0) {
                splashActivity.runOnUiThread(new DeferredAction(splashActivity, string));
                return;
            }
            PackageManager packageManager2 = splashActivity.getPackageManager();
            int i8;
            try {
                i8 = (int) packageManager2.getPackageInfo(splashActivity.getPackageName(), 0).getLongVersionCode();
            } catch (PackageManager.NameNotFoundException e2) {
                e2.printStackTrace();
                i8 = 0;
            }
            // For example, installed 41 against forced 42 shows the blocking dialog, while 42 or
            // higher continues.
            if (i8 < i4) {
                splashActivity.runOnUiThread(new SplashTask(splashActivity, 3));
                return;
            }
            // Stored versions default to 0, so any positive server version counts as new on the
            // first run.
            boolean z = appPrefs.getInt("terms_version", 0) < i5;
            boolean z2 = appPrefs.getInt("policy_version", 0) < i6;
            // The server versions are saved here unless the terms screen opens; it saves them
            // when they are accepted.
            if ((!z && !z2) || appPrefs.get("is_initialized_version") == null) {
                appPrefs.putInt("terms_version", i5);
                appPrefs.putInt("policy_version", i6);
            }
            if (!z && !z2) {
                splashActivity.runOnUiThread(new SplashTask(splashActivity, 5));
            } else if (appPrefs.get("is_initialized_version") != null) {
                Intent intent = new Intent(splashActivity, TermsOfServiceActivity.class);
                if (z) {
                    intent.putExtra("terms_version", i5);
                }
                if (z2) {
                    intent.putExtra("policy_version", i6);
                }
                // The result comes back to the activity under request code 6000.
                splashActivity.startActivityForResult(intent, 6000);
            } else {
                appPrefs.putBoolean("is_initialized_version", true);
                splashActivity.runOnUiThread(new SplashTask(splashActivity, 4));
            }
        } else {
            jSONObject = null;
        }
        // Only a null response reaches here. The Japanese log line records a response JSON parse
        // failure, and mode 6 continues the splash.
        if (jSONObject == null) {
            SplashActivity splashActivity2 = this.activity;
            Log.e("SplashActivity", "アプリ初期情報取得APIのレスポンスJSONパースに失敗しました");
            splashActivity2.runOnUiThread(new SplashTask(splashActivity2, 6));
        }
    }
}
