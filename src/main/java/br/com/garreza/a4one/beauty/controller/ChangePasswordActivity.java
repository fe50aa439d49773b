/*
 * Lets a signed-in user change their password. A click on the change button reads three fields and
 * checks them in a fixed order, then confirms the current password with Firebase, and only after
 * that sets the new one. A failed check shows a Snackbar on the field at fault and stops there.
 * The loading view is shown before the first network call and hidden again when either call fails.
 * On success a toast is shown and the screen finishes; all views come through findCachedViewById
 * and its views map.
 */
package br.com.garreza.a4one.beauty.controller;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.AppCompatEditText;
import android.view.View;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;

import java.util.HashMap;

import com.google.firebase.auth.FirebaseUser;
import android.support.v7.app.AppCompatActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.android.gms.tasks.Task;
import br.com.garreza.a4one.beauty.R;
import kotlin.text.StringsKt;

public final class ChangePasswordActivity extends AppCompatActivity {
    /**
     * Map from view id to the View found for it, created lazily and filled only by
     * findCachedViewById.
     */
    private HashMap views;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        setupListeners();
    }

    private final void setupListeners() {
        this.findCachedViewById(R.id.change).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The fields are read on every click, so edits made after a failed attempt are
                // picked up.
                String password = ((AppCompatEditText)findCachedViewById(R.id.password)).getText().toString();
                final String newPassword = ((AppCompatEditText)findCachedViewById(R.id.new_password)).getText().toString();
                String confirmationPassword = ((AppCompatEditText)findCachedViewById(R.id.confirmation_password)).getText().toString();
                String message;
                // isBlank treats empty and whitespace-only text alike, so "   " counts as missing.
                // The checks run top to bottom and only the first failure is reported.
                if (StringsKt.isBlank(password)) {
                    message = "Digite sua senha atual";
                    View passwordField = findCachedViewById(R.id.password);
                    Snackbar.make(passwordField, message, Snackbar.LENGTH_SHORT).show();
                } else if (StringsKt.isBlank(newPassword)) {
                    message = "Digite uma nova senha";
                    View newPasswordField = findCachedViewById(R.id.new_password);
                    Snackbar.make(newPasswordField, message, Snackbar.LENGTH_SHORT).show();
                } else if (StringsKt.isBlank(confirmationPassword)) {
                    message = "Digite a confirmação de senha";
                    View confirmationField = findCachedViewById(R.id.confirmation_password);
                    Snackbar.make(confirmationField, message, Snackbar.LENGTH_SHORT).show();
                } else if (!confirmationPassword.equals(newPassword)) {
                    message = "As senhas não conferem";
                    View confirmationField = findCachedViewById(R.id.confirmation_password);
                    Snackbar.make(confirmationField, message, Snackbar.LENGTH_SHORT).show();
                } else {
                    // Shown before the asynchronous calls. Both failure branches below hide it
                    // again, while the success branch finishes the screen instead.
                    findCachedViewById(R.id.loading).setVisibility(View.VISIBLE);
                    final FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                    if (user != null) {
                        String email = user.getEmail();
                        if (email != null) {
                            // The current password must be confirmed before it can be changed
                            user.reauthenticate(EmailAuthProvider.getCredential(email, password)).addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public final void onComplete(Task<Void> taskReauthenticate) {
                                    // Only a successful re-authentication leads to updatePassword,
                                    // so the new password is sent only after the current one has
                                    // been accepted. Any re-authentication failure is reported as
                                    // a wrong password.
                                    if (taskReauthenticate.isSuccessful()) {
                                        OnCompleteListener<Void> updateListener = new OnCompleteListener<Void>() {
                                            @Override
                                            public final void onComplete(Task<Void> task) {
                                                if (task.isSuccessful()) {
                                                    String successMessage = "Senha alterada com sucesso";
                                                    // A toast outlives the finishing screen.
                                                    Toast.makeText(ChangePasswordActivity.this, successMessage, Toast.LENGTH_SHORT).show();
                                                    finish();
                                                } else {
                                                    String errorMessage = "Ocorreu um erro, tente novamente";
                                                    findCachedViewById(R.id.loading).setVisibility(View.GONE);
                                                    View newPasswordField = findCachedViewById(R.id.new_password);
                                                    Snackbar.make(newPasswordField, errorMessage, Snackbar.LENGTH_SHORT).show();
                                                }

                                            }
                                        };
                                        // newPassword is declared final so this nested listener
                                        // can capture it.
                                        user.updatePassword(newPassword).addOnCompleteListener(updateListener);
                                    } else {
                                        String errorMessage = "Senha incorreta";
                                        findCachedViewById(R.id.loading).setVisibility(View.GONE);
                                        View newPasswordField = findCachedViewById(R.id.new_password);
                                        Snackbar.make(newPasswordField, errorMessage, Snackbar.LENGTH_SHORT).show();
                                    }

                                }
                            });
                        }
                    }
                }
            }
        });
    }

    // Looks a view up once and caches it by id.
    public View findCachedViewById(int id) {
        // The map is built on first use, with ids boxed to Integer keys. A lookup that finds
        // nothing stores null, so the next call with that id searches the layout again.
        if (this.views == null) {
            this.views = new HashMap();
        }

        View view = (View)this.views.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.views.put(id, view);
        }

        return view;
    }
}
