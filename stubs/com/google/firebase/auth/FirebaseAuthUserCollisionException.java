// Stands in for Firebase Auth's FirebaseAuthUserCollisionException: an e-mail address another account already has.
package com.google.firebase.auth;

public class FirebaseAuthUserCollisionException extends FirebaseAuthException {
    public FirebaseAuthUserCollisionException(String message) {
        super(message);
    }
}
