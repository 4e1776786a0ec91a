/*
 * Handles the app-start information response that gates versions on the home screen. It reads
 * serviceStatus, text and four nested version numbers from the JSON, then checks them in order. A
 * positive serviceStatus posts a DeferredAction with the text. Otherwise, an installed version
 * code below forceUpdateAppVersion posts a TaskRunnable. Otherwise, the terms and policy versions
 * stored in AppPreferences are compared with the server's, and a newer one opens
 * TermsOfServiceActivity for result. Failures post a HomeMessageRunnable with the failure message,
 * and onError does nothing.
 */
package app.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import app.account.ApiResponseHandler;
import app.background.DeferredAction;
import app.background.TaskRunnable;
import net.grandcentrix.tray.AppPreferences;
import net.grandcentrix.tray.core.Preferences;
import net.grandcentrix.tray.core.TrayStorage;

import jp.dranevia.android.HomeActivity;
import jp.dranevia.android.TermsOfServiceActivity;

import org.json.JSONException;
import org.json.JSONObject;

/** ホーム画面のアプリ初期情報取得API呼び出し結果 */
public final class HomeVersionCallback implements ApiResponseHandler {

    public final HomeActivity activity;

    @Override
    public void onError(final JSONObject result) {
    }

    @Override
    public void onSuccess(JSONObject result) throws JSONException {
        final Preferences<TrayStorage> prefs;
        int serviceStatus;
        final String text;
        int versionCode;
        int currentAppVersion;
        int forceUpdateAppVersion;
        int termsVersion;
        int policyVersion;
        final PackageManager packageManager;
        final HomeActivity activity = this.activity;
        if (result != null) {
            // Tray preferences hold the stored terms and policy versions and the
            // is_initialized_version marker.
            prefs = new AppPreferences(activity);

            serviceStatus = result.getInt("serviceStatus");
            text = result.getString("text");

            // Each version is read from the version key of its own nested object; a missing object
            // or key throws JSONException out of onSuccess.
            currentAppVersion = result.getJSONObject("currentAppVersion").getInt("version");
            forceUpdateAppVersion = result.getJSONObject("forceUpdateAppVersion").getInt("version");
            termsVersion = result.getJSONObject("termsVersion").getInt("version");
            policyVersion = result.getJSONObject("policyVersion").getInt("version");

            Log.d("HomeActivity", "serviceStatus : " + serviceStatus);
            Log.d("HomeActivity", "currentAppVersion : " + currentAppVersion);
            Log.d("HomeActivity", "forceUpdateAppVersion : " + forceUpdateAppVersion);
            Log.d("HomeActivity", "termsVersion : " + termsVersion);
            Log.d("HomeActivity", "policyVersion : " + policyVersion);

            packageManager = activity.getPackageManager();
            try {
                // This value is only logged. The force-update comparison below does its own
                // lookup.
                versionCode = (int)packageManager.getPackageInfo(activity.getPackageName(), 0).getLongVersionCode();
            }
            catch(final PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                versionCode = 0;
            }
            Log.d("HomeActivity", "ApplicationUtil.getVersionCode : " + versionCode);
            if (serviceStatus > 0) {
                activity.runOnUiThread(new DeferredAction(activity, text));
            }
            else {
                final PackageManager packageManager2 = activity.getPackageManager();
                int currentVersionCode;
                try {
                    currentVersionCode = (int)packageManager2.getPackageInfo(activity.getPackageName(), 0).getLongVersionCode();
                }
                catch(final PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    // A failed lookup gives 0, which is below any positive forceUpdateAppVersion
                    // and so takes the force-update branch.
                    currentVersionCode = 0;
                }

                // Example: installed 12 with forceUpdateAppVersion 15 posts the TaskRunnable and
                // skips the terms check entirely; 15 or higher falls through.
                if (currentVersionCode < forceUpdateAppVersion) {
                    activity.runOnUiThread(new TaskRunnable(activity));
                }
                else {
                    // A missing stored key reads as 0, so on a fresh install any server version of
                    // 1 or more counts as updated.
                    final boolean isTermsUpdated = prefs.getInt("terms_version", 0) < termsVersion;
                    final boolean updatePrivacyPolicy = prefs.getInt("policy_version", 0) < policyVersion;
                    // The new versions are stored unless the terms screen opens; it stores them
                    // when they are accepted, so a change left unaccepted is shown again.
                    if ((!isTermsUpdated && !updatePrivacyPolicy) || prefs.get("is_initialized_version") == null) {
                        prefs.putInt("terms_version", termsVersion);
                        prefs.putInt("policy_version", policyVersion);
                    }
                    if (isTermsUpdated || updatePrivacyPolicy) {
                        // Trace of a fresh install with stored 0 and server terms 3: the versions
                        // were already stored above because the marker was null, so this branch
                        // only sets the marker and no screen opens. On a later run with server
                        // terms 4, the marker exists, nothing is stored, and the terms screen
                        // opens.
                        if (prefs.get("is_initialized_version") != null) {
                            final Intent intent = new Intent(activity, TermsOfServiceActivity.class);
                            // Only the versions that changed are added as extras.
                            if (isTermsUpdated) {
                                intent.putExtra("terms_version", termsVersion);
                            }
                            if (updatePrivacyPolicy) {
                                intent.putExtra("policy_version", policyVersion);
                            }
                            // Request code 6000 is the value the activity's result handling
                            // receives for this launch.
                            activity.startActivityForResult(intent, 6000);
                        }
                        else {
                            prefs.putBoolean("is_initialized_version", true);
                        }
                    }
                }
            }
        }
        else {
            // Setting result to null sends the null-response case into the log below; on the
            // non-null path result stays set and nothing is logged.
            result = null;
        }
        if (result == null) {
            Log.e("HomeActivity", "\u30a2\u30d7\u30ea\u521d\u671f\u60c5\u5831\u53d6\u5f97API\u306e\u30ec\u30b9\u30dd\u30f3\u30b9JSON\u30d1\u30fc\u30b9\u306b\u5931\u6557\u3057\u307e\u3057\u305f");
        }
    }

    @Override
    public void onFailure(final int code, final String message) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(message, "message");
        Log.e("HomeActivity", "\u30a2\u30d7\u30ea\u521d\u671f\u60c5\u5831\u53d6\u5f97API\u306b\u5931\u6557\u3057\u307e\u3057\u305f");
        final HomeActivity activity = this.activity;
        // The failure message is shown with variant 0, whereas HomeNetworkCallback uses variant 1
        // for its service-status text.
        activity.runOnUiThread(new HomeMessageRunnable(activity, message, 0));
    }

    public HomeVersionCallback(final HomeActivity activity) {
        this.activity = activity;
    }
}
