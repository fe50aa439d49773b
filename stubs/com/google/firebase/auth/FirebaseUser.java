// Stands in for Firebase Auth's FirebaseUser: one account of the in-memory FirebaseAuth stand-in.
package com.google.firebase.auth;

import android.net.Uri;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {
    private final FirebaseAuth auth;
    private final String uid;
    String email;
    String password;

    FirebaseUser(FirebaseAuth auth, String uid, String email, String password) {
        this.auth = auth;
        this.uid = uid;
        this.email = email;
        this.password = password;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    /** Accounts here are made from an e-mail and password only, so none has a photo. */
    public Uri getPhotoUrl() {
        return null;
    }

    public Task<Void> reauthenticate(AuthCredential credential) {
        return Tasks.call(() -> {
            if (credential.account(auth) != this) throw new FirebaseAuthInvalidUserException("The credential is for another account.");
            return null;
        });
    }

    /**
     * There is no recent-sign-in check here or in updateEmail, whereas Firebase Auth fails both
     * with FirebaseAuthRecentLoginRequiredException when the last sign-in is too old.
     */
    public Task<Void> updatePassword(String password) {
        return Tasks.call(() -> {
            FirebaseAuth.checkPassword(password);
            this.password = password;
            return null;
        });
    }

    public Task<Void> updateEmail(String email) {
        return Tasks.call(() -> {
            auth.changeEmail(this, email);
            return null;
        });
    }
}
