// Stand-in for Play services' GoogleAuthException (errors of Google's account sign-in, not rebuilt here).
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
