// Stands in for Firebase Auth's PhoneAuthCredential. An SMS code is checked against the phone
// verification its id names; nothing here starts one (no SMS is sent), so none signs anyone in.
package com.google.firebase.auth;

public class PhoneAuthCredential extends AuthCredential {
    private final String verificationId;

    PhoneAuthCredential(String verificationId) {
        super(null, null);
        this.verificationId = verificationId;
    }

    @Override
    FirebaseUser account(FirebaseAuth auth) throws FirebaseAuthException {
        throw new FirebaseAuthInvalidCredentialsException("No phone verification was started for id '" + verificationId + "'.");
    }
}
