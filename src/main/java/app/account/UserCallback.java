/*
 * Receives the outcome of AccountManager.getUser: a profile, an error body naming an action, or a
 * failure code with a message.
 */
package app.account;

import live.video.UserProfile;

import org.json.JSONObject;

/** Result of AccountManager.getUser, on the main thread. */
public interface UserCallback {
    /**
     * Also called with the cached profile when getUser is not forced.
     */
    void onSuccess(UserProfile user);

    /** An error answer naming an "action" (with "text" and "message"). */
    void onApiError(JSONObject error);

    /** Codes as ApiResponseHandler.onFailure; -1 also when no access token is stored. */
    void onFailure(int code, String message);
}
