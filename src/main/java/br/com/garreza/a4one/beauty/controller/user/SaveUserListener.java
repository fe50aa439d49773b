/*
 * Runs once the new employee's record has been written under users/<uid>. On success, it appends
 * the uid to the activity's employee list and writes the whole list to
 * saloons/<saloonUid>/employees. When that second write succeeds, it signs out and moves to
 * FinishActivity. A failure of either write hides the spinner and shows a snackbar on the add
 * button. If the employee list or the salon uid is null, nothing further happens and the spinner
 * stays visible.
 */
package br.com.garreza.a4one.beauty.controller.user;

import android.content.Intent;
import android.support.design.widget.Snackbar;
import android.view.View;

import br.com.garreza.a4one.beauty.R;
import br.com.garreza.a4one.beauty.models.User;

import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

final class SaveUserListener implements OnCompleteListener<Void> {
     final String uid;
     final SignUpListener signUpListener;
     final User user;

    @Override
    public final void onComplete(Task<Void> taskAddUser) {
        Intrinsics.checkParameterIsNotNull(taskAddUser, "taskAddUser");
        if (taskAddUser.isSuccessful()) {

            ArrayList<String> employees = AddEmployeesActivity.getEmployees(signUpListener.activity);
            if (employees != null) {

            // The activity's own list is changed in place, so it keeps the new uid even if the
            // salon write later fails.
            employees.add(uid);

                String saloonUid = AddEmployeesActivity.getSaloonUid(signUpListener.activity);
                if (saloonUid != null) {
                    // setValue replaces the stored list as a whole; for example [a, b] plus c is
                    // written as [a, b, c].
                    AddEmployeesActivity.getDatabase(signUpListener.activity).child("saloons").child(saloonUid).child("employees")
                            .setValue(employees).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public final void onComplete(Task<Void> taskAddOnSaloon) {
                            Intrinsics.checkParameterIsNotNull(taskAddOnSaloon, "taskAddOnSaloon");
                            if (taskAddOnSaloon.isSuccessful()) {
                                // Account creation left the new employee signed in, so this ends
                                // that session before the confirmation screen.
                                FirebaseAuth.getInstance().signOut();
                                signUpListener.activity.startActivity(new Intent(signUpListener.activity, FinishActivity.class));
                                // Finishing the form keeps back from returning to it.
                                signUpListener.activity.finish();
                            } else {
                                signUpListener.activity.findCachedViewById(R.id.loading).setVisibility(View.GONE);
                                View addButton = signUpListener.activity.findCachedViewById(R.id.add);
                                Intrinsics.checkExpressionValueIsNotNull(addButton, "add");
                                Snackbar.make(addButton, "Ocorreu um erro inesperado,tente novamente", Snackbar.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }

        } else {
            signUpListener.activity.findCachedViewById(R.id.loading).setVisibility(View.GONE);
            View addButton = signUpListener.activity.findCachedViewById(R.id.add);
            Intrinsics.checkExpressionValueIsNotNull(addButton, "add");
            Snackbar.make(addButton, "Ocorreu um erro inesperado,tente novamente", Snackbar.LENGTH_SHORT).show();
        }

    }

    SaveUserListener(String uid, SignUpListener signUpListener, User user) {
        this.uid = uid;
        this.signUpListener = signUpListener;
        this.user = user;
    }
}
