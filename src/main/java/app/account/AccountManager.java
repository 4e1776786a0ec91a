/*
 * Keeps the signed-in user's tokens in AppPreferences and loads the user's profile through
 * APIManager. Unless forced, getUser answers from the cached UserProfile. Otherwise it reads the
 * stored access token, puts it into APIManager's shared token and calls GET auth/user. The answer
 * is mapped onto UserCallback, and a successful profile replaces the cache.
 */
package app.account;

import android.content.Context;
import android.util.Log;

import live.video.UserProfile;
import net.grandcentrix.tray.AppPreferences;

import org.json.JSONObject;

/**
 * The signed-in user: the tokens the page hands over (kept in the app preferences) and the user
 * read from the server (GET auth/user).
 */
public final class AccountManager {
    private static final String TAG = "AccountManager";
    public final Context context;
    /**
     * Set only after a successful, non-null auth/user answer; an error or failure leaves the
     * previous value in place.
     */
    private UserProfile user;

    public AccountManager(Context context) {
        this.context = context;
    }

    /** The access token LaunchInterface stored under "access_token", or null. */
    public String getAccessToken() {
        // Read from the preferences again on every call, so a token stored later is picked up.
        return new AppPreferences(this.context).getString("access_token", null);
    }

    /** A null token clears the stored one. */
    public void saveRefreshToken(String token) {
        new AppPreferences(this.context).putString("refresh_token", token);
    }

    /** Without force the user read last is handed back again. */
    public void getUser(boolean force, final UserCallback callback) {
        Log.d(TAG, "getUser()");
        // The cached path and the no-token path call back synchronously on the caller's thread;
        // only the network path goes through the main looper.
        if (!force && this.user != null) {
            callback.onSuccess(this.user);
            return;
        }
        String token = getAccessToken();
        if (token == null) {
            callback.onFailure(-1, "未登録ユーザーです");
            return;
        }
        APIManager api = APIManager.INSTANCE;
        // This is set before createHeaders runs below, because createHeaders reads it; that way
        // the request carries the token. The token also stays set for every later APIManager call.
        api.setAccessToken(token);
        api.requestGet(this.context, "auth/user", api.createHeaders(this.context), null,
                new APIManager.ResponseHandler(this.context, "auth/user", new ApiResponseHandler() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        // A 2xx answer whose body is not a JSON object arrives here as null.
                        if (result == null) {
                            callback.onFailure(0, "ユーザー情報を読み取れませんでした");
                            return;
                        }
                        UserProfile profile = new UserProfile(result);
                        AccountManager.this.user = profile;
                        callback.onSuccess(profile);
                    }

                    @Override
                    public void onError(JSONObject result) {
                        callback.onApiError(result);
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        callback.onFailure(code, message);
                    }
                }));
    }
}
