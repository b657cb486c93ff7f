// Stand-in for Firebase's FirebaseApp (the Firebase services are not rebuilt here).
package com.google.firebase;

public class FirebaseApp {
    private static FirebaseApp defaultApp;

    public static synchronized FirebaseApp getInstance() {
        if (defaultApp == null) {
            defaultApp = new FirebaseApp();
        }
        return defaultApp;
    }
}
