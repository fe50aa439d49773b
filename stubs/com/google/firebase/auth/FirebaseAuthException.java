// Stands in for Firebase Auth's FirebaseAuthException, the base of its failures.
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthException extends FirebaseException {
    /**
     * Carries only a message, unlike Firebase Auth's, whose constructor takes an error code with
     * the message and returns it from getErrorCode.
     */
    public FirebaseAuthException(String message) {
        super(message);
    }
}
