// Stands in for Firebase Auth's FirebaseAuthInvalidCredentialsException: an e-mail address that is malformed, or credentials that do not match.
package com.google.firebase.auth;

public class FirebaseAuthInvalidCredentialsException extends FirebaseAuthException {
    public FirebaseAuthInvalidCredentialsException(String message) {
        super(message);
    }
}
