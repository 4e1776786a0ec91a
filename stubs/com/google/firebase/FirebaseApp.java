// Stand-in for the Firebase app entry (com.google.firebase.FirebaseApp): Firebase is Google-hosted
// and cannot start here. It only keeps the application context of the first initialisation.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp instance;

    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    /**
     * Never returns null; Firebase does when its default options cannot load.
     */
    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            instance = new FirebaseApp(context.getApplicationContext());
        }
        return instance;
    }
}
