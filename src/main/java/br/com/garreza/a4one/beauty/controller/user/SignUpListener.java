/*
 * Handles the result of creating the employee's auth account. On success, it builds a User from
 * the form values, the signed-in account's uid, the activity's salon uid and the current time. It
 * writes that User to users/<uid> and lets SaveUserListener continue the chain. On failure, it
 * rethrows the task's exception so the catch clauses can choose a snackbar message by exception
 * type, then hides the spinner. On the success path the spinner is left for SaveUserListener to
 * handle.
 */
package br.com.garreza.a4one.beauty.controller.user;

import android.support.design.widget.Snackbar;
import android.view.View;

import br.com.garreza.a4one.beauty.R;
import br.com.garreza.a4one.beauty.models.User;

import com.google.firebase.auth.FirebaseAuth;

import java.util.Date;

import com.google.firebase.auth.AuthResult;
import kotlin.jvm.internal.Intrinsics;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.firebase.auth.FirebaseUser;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseAuthWeakPasswordException;

final class SignUpListener implements OnCompleteListener<AuthResult> {
     final AddEmployeesActivity activity;
     final String name;
     final String phone;
     final String email;

    @Override
    public final void onComplete(Task<AuthResult> task) {
            Intrinsics.checkParameterIsNotNull(task, "task");
            View addButton;
            if(task.isSuccessful()) {
                if(AddEmployeesActivity.getDatabase(this.activity) != null) {
                    User user = new User();
                    // The signed-in user here is the account just created, because creation signs
                    // it in.
                    FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
                    if(currentUser == null) {
                        // Throws NullPointerException when no user is signed in.
                        Intrinsics.throwNpe();
                    }

                    user.setUid(currentUser.getUid());
                    user.setFirst_name(this.name);
                    user.setPhone(this.phone);
                    user.setEmail(this.email);
                    user.setSaloon_uid(AddEmployeesActivity.getSaloonUid(this.activity));
                    // Creation time is stored as milliseconds since the epoch.
                    user.setDate(new Date().getTime());
                    String uid = user.getUid();
                    if(uid != null) {
                        // The User object is written at users/<uid>, keyed by its auth uid, and
                        // its completion is passed to SaveUserListener along with that uid.
                        AddEmployeesActivity.getDatabase(this.activity).child("users").child(uid).setValue(user)
                                .addOnCompleteListener(new SaveUserListener(uid, this, user));
                    }
                }
            } else {
                try {
                    Exception exception = task.getException();
                    if(exception == null) {
                        Intrinsics.throwNpe();
                    }

                    // Rethrowing lets the typed catch clauses below pick the message; the specific
                    // auth exceptions are matched before the general Exception clause.
                    throw exception;
                } catch (FirebaseAuthWeakPasswordException weakPasswordException) {
                    addButton = this.activity.findCachedViewById(R.id.add);
                    Intrinsics.checkExpressionValueIsNotNull(addButton, "add");
                    // The message is anchored to the add button.
                    Snackbar.make(addButton, "Senha muito curta", Snackbar.LENGTH_SHORT).show();
                } catch (FirebaseAuthUserCollisionException userCollisionException) {
                    addButton = this.activity.findCachedViewById(R.id.add);
                    Intrinsics.checkExpressionValueIsNotNull(addButton, "add");
                    Snackbar.make(addButton, "Usuário já existe", Snackbar.LENGTH_SHORT).show();
                } catch (Exception unexpected) {
                    addButton = this.activity.findCachedViewById(R.id.add);
                    Intrinsics.checkExpressionValueIsNotNull(addButton, "add");
                    Snackbar.make(addButton, "Ocorreu um erro inesperado, tente novamente", Snackbar.LENGTH_SHORT).show();
                }

                // Runs after whichever catch clause fired, so every failure path hides the
                // spinner.
                this.activity.findCachedViewById(R.id.loading).setVisibility(View.GONE);
            }

    }

    SignUpListener(AddEmployeesActivity activity, String name, String phone, String email) {
        this.activity = activity;
        this.name = name;
        this.phone = phone;
        this.email = email;
    }
}
