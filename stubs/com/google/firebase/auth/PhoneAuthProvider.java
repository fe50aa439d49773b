// Stands in for Firebase Auth's PhoneAuthProvider: credentials from a verification id and SMS code.
package com.google.firebase.auth;

public class PhoneAuthProvider {
    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        // The SMS code is dropped here, whereas Firebase Auth keeps it in the credential and
        // checks it at sign-in.
        return new PhoneAuthCredential(verificationId);
    }
}
