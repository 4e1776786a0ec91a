/*
 * Receives the app start-up API result for the splash screen and decides the next step, posting UI
 * work to the UI thread. A failure logs and shows the message through ErrorMessageTask. A null
 * result posts a SplashTask step that fades out the logo. On success the service status is checked
 * first, then the forced-update version, then the saved terms and policy versions. The first one
 * that applies wins: a status message, the update dialog, the terms screen, or fading out the
 * logo.
 */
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

public final class SplashApiCallback implements ApiResponseHandler {
    public final SplashActivity activity;

    @Override // app.account.ApiResponseHandler
    public final void onError(JSONObject result) {
        SplashActivity splashActivity = this.activity;
        // An error response does not block startup. Like a success with nothing to show, it
        // continues through fadeOutLogo.
        splashActivity.runOnUiThread(new SplashTask(splashActivity, 2));
    }

    @Override // app.account.ApiResponseHandler
    public final void onFailure(int code, String message) {
        Intrinsics.checkNotNullParameter(message, "message");
        // The Japanese log text says the app start-up info API call failed.
        Log.e("SplashActivity", "アプリ初期情報取得APIに失敗しました");
        SplashActivity splashActivity = this.activity;
        splashActivity.runOnUiThread(new ErrorMessageTask(splashActivity, message));
    }

    public SplashApiCallback(SplashActivity splashActivity) {
        this.activity = splashActivity;
    }

    @Override // app.account.ApiResponseHandler
    public final void onSuccess(JSONObject result) throws JSONException {
        if (result != null) {
            SplashActivity splashActivity = this.activity;
            // Tray preferences persist the accepted terms and policy versions and the first-run
            // marker across launches.
            Preferences<TrayStorage> appPrefs = new AppPreferences(splashActivity);
            // A missing key or nested object makes a getter throw JSONException out of onSuccess.
            // That skips every later step, including the null-result fallback.
            int serviceStatus = result.getInt("serviceStatus");
            String text = result.getString("text");
            int currentAppVersion = result.getJSONObject("currentAppVersion").getInt("version");
            int forceUpdateAppVersion = result.getJSONObject("forceUpdateAppVersion").getInt("version");
            int termsVersion = result.getJSONObject("termsVersion").getInt("version");
            int policyVersion = result.getJSONObject("policyVersion").getInt("version");
            Log.d("SplashActivity", "serviceStatus : " + serviceStatus);
            Log.d("SplashActivity", "currentAppVersion : " + currentAppVersion);
            Log.d("SplashActivity", "forceUpdateAppVersion : " + forceUpdateAppVersion);
            Log.d("SplashActivity", "termsVersion : " + termsVersion);
            Log.d("SplashActivity", "policyVersion : " + policyVersion);
            PackageManager packageManager = splashActivity.getPackageManager();
            int versionCode;
            try {
                // The long version code is cast to int. If the package lookup fails, it is taken
                // as 0. This value is only logged.
                versionCode = (int) packageManager.getPackageInfo(splashActivity.getPackageName(), 0).getLongVersionCode();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                versionCode = 0;
            }
            Log.d("SplashActivity", "ApplicationUtil.getVersionCode : " + versionCode);
            // Any positive serviceStatus stops here and hands the server text to DeferredAction,
            // before any version check.
            if (serviceStatus > 0) {
                splashActivity.runOnUiThread(new DeferredAction(splashActivity, text));
                return;
            }
            PackageManager packageManager2 = splashActivity.getPackageManager();
            int currentVersionCode;
            try {
                currentVersionCode = (int) packageManager2.getPackageInfo(splashActivity.getPackageName(), 0).getLongVersionCode();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                currentVersionCode = 0;
            }
            // With an installed version of 12 and a forceUpdateAppVersion of 13, this branch shows
            // the forced-update dialog (SplashTask mode 3) and stops.
            if (currentVersionCode < forceUpdateAppVersion) {
                splashActivity.runOnUiThread(new SplashTask(splashActivity, 3));
                return;
            }
            // Saved versions default to 0, so a positive server version counts as updated on a
            // first run. For example, saved terms 2 and policy 1 against server terms 3 and policy
            // 1 give termsUpdated true and policyUpdated false.
            boolean termsUpdated = appPrefs.getInt("terms_version", 0) < termsVersion;
            boolean policyUpdated = appPrefs.getInt("policy_version", 0) < policyVersion;
            // The server versions are saved here unless the terms screen opens; it saves them
            // when they are accepted.
            if ((!termsUpdated && !policyUpdated) || appPrefs.get("is_initialized_version") == null) {
                appPrefs.putInt("terms_version", termsVersion);
                appPrefs.putInt("policy_version", policyVersion);
            }
            if (!termsUpdated && !policyUpdated) {
                splashActivity.runOnUiThread(new SplashTask(splashActivity, 5));
            } else if (appPrefs.get("is_initialized_version") != null) {
                Intent intent = new Intent(splashActivity, TermsOfServiceActivity.class);
                if (termsUpdated) {
                    intent.putExtra("terms_version", termsVersion);
                }
                if (policyUpdated) {
                    intent.putExtra("policy_version", policyVersion);
                }
                // The terms screen reports back under request code 6000.
                splashActivity.startActivityForResult(intent, 6000);
            } else {
                // On the first run the marker is absent, so it is set and the terms screen is
                // skipped. The versions were already saved above.
                appPrefs.putBoolean("is_initialized_version", true);
                splashActivity.runOnUiThread(new SplashTask(splashActivity, 4));
            }
        } else {
            // A null input falls through to the parse-failure path below.
            result = null;
        }
        if (result == null) {
            SplashActivity splashActivity2 = this.activity;
            // The Japanese log text says parsing the start-up API response JSON failed.
            Log.e("SplashActivity", "アプリ初期情報取得APIのレスポンスJSONパースに失敗しました");
            splashActivity2.runOnUiThread(new SplashTask(splashActivity2, 6));
        }
    }
}
