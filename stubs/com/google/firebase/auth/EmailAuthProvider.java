// Stands in for Firebase Auth's EmailAuthProvider: credentials from an e-mail and password.
package com.google.firebase.auth;

public class EmailAuthProvider {
    public static AuthCredential getCredential(String email, String password) {
        return new AuthCredential(email, password);
    }
}
