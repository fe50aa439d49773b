/*
 * Sends a password reset email through Firebase Auth for the address typed in the email field. A
 * blank address is rejected locally with a Snackbar and no request is made. Otherwise the loading
 * view is shown and the request is sent. When it completes, the loading view is hidden and a
 * Snackbar reports success, an invalid user, or any other error. The back button just finishes the
 * screen, and all views come through the findCachedViewById cache.
 */
package br.com.garreza.a4one.beauty.controller;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.AppCompatEditText;
import android.view.View;

import com.google.firebase.auth.FirebaseAuth;

import java.util.HashMap;

import android.support.v7.app.AppCompatActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.firebase.auth.FirebaseAuthInvalidUserException;
import com.google.android.gms.tasks.Task;
import br.com.garreza.a4one.beauty.R;
import kotlin.text.StringsKt;

public final class ForgetPasswordActivity extends AppCompatActivity {
    /**
     * Map from view id to View, created lazily and filled only by findCachedViewById.
     */
    private HashMap views;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        setupListeners();
    }

    private final void setupListeners() {
        this.findCachedViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                finish();
            }
        });
        this.findCachedViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                String email = ((AppCompatEditText)findCachedViewById(R.id.email)).getText().toString();
                // Whitespace-only input counts as blank, so nothing is sent for "  ".
                if (StringsKt.isBlank(email)) {
                    String message = "Digite seu email cadastrado";
                    View emailField = findCachedViewById(R.id.email);
                    Snackbar.make(emailField, message, Snackbar.LENGTH_SHORT).show();
                } else {
                    // Shown just before the asynchronous request starts; the completion listener
                    // is the only place that hides it.
                    findCachedViewById(R.id.loading).setVisibility(View.VISIBLE);
                    FirebaseAuth.getInstance().sendPasswordResetEmail(email).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public final void onComplete(Task<Void> task) {
                            // Hidden before the outcome is inspected, so it goes away on success
                            // and on every kind of failure.
                            findCachedViewById(R.id.loading).setVisibility(View.GONE);
                            String message;
                            View emailField;
                            if (task.isSuccessful()) {
                                message = "Enviado com sucesso";
                                emailField = findCachedViewById(R.id.email);
                                Snackbar.make(emailField, message, Snackbar.LENGTH_SHORT).show();
                            } else {
                                // Rethrown to pick the message by exception type; a missing exception ends in the generic one
                                try {
                                    // Keep the FirebaseAuthInvalidUserException catch first. The general
                                    // Exception catch below takes every other failure.
                                    throw task.getException();
                                } catch (FirebaseAuthInvalidUserException invalidEmail) {
                                    // Reached when Firebase reports that no usable account matches
                                    // the address.
                                    message = "E-mail inválido ou incorreto";
                                    emailField = findCachedViewById(R.id.email);
                                    Snackbar.make(emailField, message, Snackbar.LENGTH_SHORT).show();
                                } catch (Exception exception) {
                                    message = "Ocorreu um erro inesperado, tente novamente";
                                    emailField = findCachedViewById(R.id.email);
                                    Snackbar.make(emailField, message, Snackbar.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    // Looks a view up once and caches it by id.
    public View findCachedViewById(int id) {
        // The map is built on first use. An id whose lookup returns null is stored as null and
        // looked up again on the next call.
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
