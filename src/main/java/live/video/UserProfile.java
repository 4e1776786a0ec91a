/*
 * Reads a user record from JSON but keeps only uid, birthday and isSignup; every other known key
 * is fetched and its value dropped. Those reads still matter. A key that is present with a value
 * the getter can't convert makes construction fail with JSONException, which is rethrown
 * unchecked.
 */
package live.video;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserProfile {
    /**
     * Stays null when the key is absent.
     */
    public String birthday;
    /**
     * Stays false when the key is absent.
     */
    public boolean isSignup;
    public String uid;

    public UserProfile(JSONObject jsonObject) {
        try {
            // uid is read only when emailAddress exists, and then uid must exist too or this
            // throws. Without emailAddress, uid is the empty string regardless of any uid key.
            this.uid = jsonObject.has("emailAddress") ? jsonObject.getString("uid") : "";
            if (jsonObject.has("emailAddress")) {
                // The value is discarded; this call only checks that it is readable as a string.
                jsonObject.getString("emailAddress");
            }
            if (jsonObject.has("tel")) {
                jsonObject.getString("tel");
            }
            if (jsonObject.has("twitterID")) {
                jsonObject.getString("twitterID");
            }
            if (jsonObject.has("yourTVID")) {
                jsonObject.getString("yourTVID");
            }
            if (jsonObject.has("draneviaID")) {
                jsonObject.getString("draneviaID");
            }
            if (jsonObject.has("appleID")) {
                jsonObject.getString("appleID");
            }
            if (jsonObject.has("birthday")) {
                this.birthday = jsonObject.getString("birthday");
            }
            if (jsonObject.has("gender")) {
                // Numeric keys use getInt, so a value that can't be converted to an int throws.
                jsonObject.getInt("gender");
            }
            if (jsonObject.has("prefCode")) {
                jsonObject.getInt("prefCode");
            }
            if (jsonObject.has("countryCode")) {
                jsonObject.getInt("countryCode");
            }
            if (jsonObject.has("introduction")) {
                jsonObject.getString("introduction");
            }
            if (jsonObject.has("photoURL")) {
                jsonObject.getString("photoURL");
            }
            if (jsonObject.has("displayName")) {
                jsonObject.getString("displayName");
            }
            if (jsonObject.has("emailVerified")) {
                jsonObject.getBoolean("emailVerified");
            }
            if (jsonObject.has("isSignup")) {
                this.isSignup = jsonObject.getBoolean("isSignup");
            }
            if (jsonObject.has("hasPassword")) {
                jsonObject.getBoolean("hasPassword");
            }
            if (jsonObject.has("isAddLoginBonus")) {
                jsonObject.getBoolean("isAddLoginBonus");
            }
            if (jsonObject.has("androidBillingPoint")) {
                jsonObject.getInt("androidBillingPoint");
            }
            if (jsonObject.has("bonusPoint")) {
                jsonObject.getInt("bonusPoint");
            }
        } catch (JSONException e) {
            // The throw form keeps the compiler from treating the constructor as completing
            // normally.
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
