/*
 * Holds one FirebaseRemoteConfig instance for the whole process, obtained when the class is first
 * loaded, in a class that cannot be instantiated.
 */
package account;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/** Holds the app-wide service clients. */
public final class AppServices {
    public static final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();

    private AppServices() {
    }
}
