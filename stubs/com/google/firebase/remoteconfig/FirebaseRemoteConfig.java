// Stand-in for the Firebase remote config client (the first commit's x5.c_2): remote config is
// Google-hosted and not served. There is no server to fetch from: a fetch completes at once,
// successfully, and the (local) values count as activated.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /** Fetches and activates the config; the task's result tells whether values were activated. */
    public Task<Boolean> fetchAndActivate() {
        // Firebase's fetch contacts its server, can fail, and resolves false when nothing
        // activates.
        return Tasks.forResult(Boolean.TRUE);
    }
}
