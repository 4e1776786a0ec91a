// Stand-in for the Firebase instance id client (com.google.firebase.iid.FirebaseInstanceId): it
// cannot start without Google's project files. The push token is made on this device (random,
// once per process); no server is asked.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private final String token;

    private FirebaseInstanceId() {
        byte[] bytes = new byte[32];
        new SecureRandom().nextBytes(bytes);
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        token = hex.toString();
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * Token is 64 local random hex digits, fixed per process; Firebase's comes from its servers.
     */
    public Task<InstanceIdResult> getInstanceId() {
        return Tasks.forResult(() -> token);
    }
}
