// Stands in for Firebase Auth's AuthCredential; this one is an e-mail and password (EmailAuthProvider).
package com.google.firebase.auth;

public class AuthCredential {
    private final String email;
    private final String password;

    AuthCredential(String email, String password) {
        this.email = email;
        this.password = password;
    }

    /** The account these credentials prove, or the failure that says why not. */
    FirebaseUser account(FirebaseAuth auth) throws FirebaseAuthException {
        return auth.account(email, password);
    }
}
