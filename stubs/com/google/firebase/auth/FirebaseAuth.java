// Stands in for Firebase Auth (a sign-in service): e-mail/password accounts kept in memory per
// Application, and the signed-in user. Results arrive later on the main thread, as from a server.
package com.google.firebase.auth;

import android.app.ActivityThread;
import android.app.Application;
import android.util.Patterns;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

public class FirebaseAuth {
    private static final Map<Application, FirebaseAuth> instances = new WeakHashMap<>();

    private final Map<String, FirebaseUser> accounts = new HashMap<>(); // by e-mail
    /**
     * This is held only in memory, so the signed-in user is lost with this instance, unlike
     * Firebase Auth, which keeps the signed-in user across app restarts.
     */
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        return instances.computeIfAbsent(ActivityThread.currentApplication(), app -> new FirebaseAuth());
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    /**
     * Here a null or empty e-mail or password ends in a failed task, as it does for
     * signInWithEmailAndPassword; Firebase Auth rejects those at the call with
     * IllegalArgumentException.
     */
    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        return Tasks.call(() -> {
            String address = checkedEmail(email);
            if (accounts.containsKey(address)) throw new FirebaseAuthUserCollisionException("The e-mail address is already in use by another account.");
            checkPassword(password);
            FirebaseUser user = new FirebaseUser(this, UUID.randomUUID().toString().replace("-", ""), address, password);
            accounts.put(address, user);
            return signIn(user);
        });
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        return signInWithCredential(EmailAuthProvider.getCredential(email, password));
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        return Tasks.call(() -> signIn(credential.account(this)));
    }

    /** No mail leaves this stand-in; it answers as the service would for the address. */
    public Task<Void> sendPasswordResetEmail(String email) {
        return Tasks.call(() -> {
            account(email);
            return null;
        });
    }

    private AuthResult signIn(FirebaseUser user) {
        currentUser = user;
        return () -> user;
    }

    FirebaseUser account(String email, String password) throws FirebaseAuthException {
        FirebaseUser user = account(email);
        if (!user.password.equals(password)) throw new FirebaseAuthInvalidCredentialsException("The password is invalid.");
        return user;
    }

    private FirebaseUser account(String email) throws FirebaseAuthException {
        FirebaseUser user = accounts.get(checkedEmail(email));
        if (user == null) throw new FirebaseAuthInvalidUserException("There is no account with this e-mail address.");
        return user;
    }

    void changeEmail(FirebaseUser user, String email) throws FirebaseAuthException {
        String address = checkedEmail(email);
        FirebaseUser owner = accounts.get(address);
        if (owner != null && owner != user) throw new FirebaseAuthUserCollisionException("The e-mail address is already in use by another account.");
        accounts.remove(user.email);
        user.email = address;
        accounts.put(address, user);
    }

    /** The address in the form accounts are kept under (addresses are not case-sensitive). */
    private static String checkedEmail(String email) throws FirebaseAuthException {
        if (email == null || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) throw new FirebaseAuthInvalidCredentialsException("The e-mail address is badly formatted.");
        return email.toLowerCase(Locale.ROOT);
    }

    static void checkPassword(String password) throws FirebaseAuthException {
        if (password == null || password.length() < 6) throw new FirebaseAuthWeakPasswordException("The password must be 6 characters long or more.");
    }
}
