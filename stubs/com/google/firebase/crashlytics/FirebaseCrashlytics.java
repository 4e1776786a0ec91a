// Stand-in for the Firebase crash reporter (com.google.firebase.crashlytics.FirebaseCrashlytics):
// it cannot start without Google's project files. It keeps the collection flag; nothing is sent.
package com.google.firebase.crashlytics;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private volatile boolean collectionEnabled;

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    /**
     * Only stored, never read; Firebase also persists it across runs.
     */
    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }
}
