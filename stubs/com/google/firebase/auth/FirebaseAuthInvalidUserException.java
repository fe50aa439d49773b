// Stands in for Firebase Auth's FirebaseAuthInvalidUserException: an account that does not exist (or is not the signed-in one).
package com.google.firebase.auth;

public class FirebaseAuthInvalidUserException extends FirebaseAuthException {
    public FirebaseAuthInvalidUserException(String message) {
        super(message);
    }
}
