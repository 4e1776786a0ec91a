// Stand-in for the Firebase cloud functions client (com.google.firebase.functions.FirebaseFunctions):
// Google-hosted and not served. The project only takes its instance.
package com.google.firebase.functions;

public class FirebaseFunctions {
    private static final FirebaseFunctions INSTANCE = new FirebaseFunctions();

    /**
     * Needs no initialised default app, unlike Firebase's.
     */
    public static FirebaseFunctions getInstance() {
        return INSTANCE;
    }
}
