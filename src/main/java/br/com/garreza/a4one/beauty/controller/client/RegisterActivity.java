/*
 * Registers a client account, either from name, phone, email and password or from a six-digit
 * phone verification code, and stores the client's profile in the Firebase Realtime Database.
 * onCreate wires the buttons, the code fields and the phone input. The register button validates
 * the form and creates an email/password user. Then, in nested Task callbacks, it updates the
 * user's email, then the password, then writes a Client under "clients"/uid. The verify button
 * joins the six digits into a PhoneAuthCredential, and signInWithCredential runs the same email,
 * password and save chain after sign-in. Each step starts only after the one before succeeds, and
 * a successful save opens MainClientActivity and finishes this activity through finishAffinity.
 */
package br.com.garreza.a4one.beauty.controller.client;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import br.com.garreza.a4one.beauty.R;
import br.com.garreza.a4one.beauty.models.Client;

import com.google.firebase.auth.FirebaseAuth;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.HashMap;

import unnamed.PhoneMaskWatcher;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import kotlin.text.StringsKt;
import android.support.v7.app.AppCompatActivity;

/**
 * Keeps only the view cache and the two Firebase handles between attempts; form fields are re-read
 * on each tap and again inside the callbacks, so edits made while a request is pending feed into
 * later steps.
 */
public final class RegisterActivity extends AppCompatActivity {

    /**
     * Created on the first findCachedViewById call; maps each looked-up view id to its view, or to
     * null when the layout lacks that id.
     */
    private HashMap cachedViews;
    /**
     * Set in the constructor, before onCreate runs, so the default FirebaseApp must already be
     * initialized when the activity is instantiated; FirebaseAuth.getInstance throws
     * IllegalStateException otherwise.
     */
    private final FirebaseAuth auth;
    /**
     * Root reference of the default Realtime Database; the save step writes under its "clients"
     * child.
     */
    private final DatabaseReference database;
    /**
     * Paired with the typed code in PhoneAuthProvider.getCredential when verify is tapped.
     */
    private String verificationId = "";

    public RegisterActivity() {
        auth = FirebaseAuth.getInstance();
        database = FirebaseDatabase.getInstance().getReference();
    }

    /**
     * These static accessors take the activity as an argument and let the anonymous listeners
     * below reach its private members; handleCredential only forwards to signInWithCredential.
     */
    public static final String getVerificationId(RegisterActivity activity) {
        return activity.verificationId;
    }

    public static final void handleCredential(RegisterActivity activity, PhoneAuthCredential credential) {
        activity.signInWithCredential(credential);
    }

    public static final FirebaseAuth getAuth(RegisterActivity activity) {
        return activity.auth;
    }

    public static final DatabaseReference getDatabase(RegisterActivity activity) {
        return activity.database;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView has to run before the two setup calls, because they look up and cast
        // views from this layout; run earlier, findViewById would return null and the
        // setOnClickListener calls would throw NullPointerException.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        setupButtons();
        setupCodeInputs();
    }

    private final void setupButtons() {
        AppCompatImageView back = (AppCompatImageView) findCachedViewById(R.id.back);
        // Both back arrows finish the activity without setting a result or overriding the
        // transition.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                finish();
            }
        });

        AppCompatImageView backVerification = (AppCompatImageView) findCachedViewById(R.id.back_verification);
        backVerification.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                finish();
            }
        });

        Button verify = (Button) findCachedViewById(R.id.verify);
        verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {

                // Each field is read at tap time and kept as typed, so only a field that is empty
                // or all whitespace counts as blank.
                String digit1 = ((EditText) findCachedViewById(R.id.number1)).getText().toString();
                String digit2 = ((EditText) findCachedViewById(R.id.number2)).getText().toString();
                String digit3 = ((EditText) findCachedViewById(R.id.number3)).getText().toString();
                String digit4 = ((EditText) findCachedViewById(R.id.number4)).getText().toString();
                String digit5 = ((EditText) findCachedViewById(R.id.number5)).getText().toString();
                String digit6 = ((EditText) findCachedViewById(R.id.number6)).getText().toString();

                // The code is built only when all six fields pass the isBlank check; otherwise a
                // toast asks for every digit. Fields are joined in order number1 to number6, so
                // the digits 1 to 6 give "123456", which goes to getCredential with verificationId.
                if ((!StringsKt.isBlank(digit1)) && (!StringsKt.isBlank(digit2)) && (!StringsKt.isBlank(digit3)) && (!StringsKt.isBlank(digit4)) && (!StringsKt.isBlank(digit5)) && (!StringsKt.isBlank(digit6))) {

                    // The six single-digit fields form the verification code
                    String verificationCode = digit1 + digit2 + digit3 + digit4 + digit5 + digit6;

                    // Building the credential only pairs the id with the code; whether they match
                    // is known only when the sign-in task in signInWithCredential completes.
                    PhoneAuthCredential credential = PhoneAuthProvider.getCredential(RegisterActivity.getVerificationId(RegisterActivity.this), verificationCode);

                    RegisterActivity.handleCredential(RegisterActivity.this, credential);
                } else {
                    Toast.makeText(RegisterActivity.this, "Insira todos os digitos", Toast.LENGTH_SHORT).show();
                }
            }
        });
        Button register = (Button) findCachedViewById(R.id.register);
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {

                // Values are read untrimmed: a name of two spaces is rejected by isBlank, but "
                // Ana " passes and, since the save step re-reads the field, is stored with its
                // spaces.
                String name = ((AppCompatEditText) findCachedViewById(R.id.name)).getText().toString();
                String phone = ((AppCompatEditText) findCachedViewById(R.id.phone)).getText().toString();
                String email = ((AppCompatEditText) findCachedViewById(R.id.email)).getText().toString();
                String password = ((AppCompatEditText) findCachedViewById(R.id.password)).getText().toString();

                // Checks run in this order and stop at the first failure, so each tap shows at
                // most one toast. The email format is tested only after the field passes isBlank.
                if (StringsKt.isBlank(name)) {
                    Toast.makeText(RegisterActivity.this, "Insira um nome", Toast.LENGTH_SHORT).show();
                } else if (StringsKt.isBlank(phone)) {
                    Toast.makeText(RegisterActivity.this, "Insira um telefone", Toast.LENGTH_SHORT).show();
                } else if (StringsKt.isBlank(email)) {
                    Toast.makeText(RegisterActivity.this, "Insira um email", Toast.LENGTH_SHORT).show();
                } else if (!(isValidEmail(email))) {
                    Toast.makeText(RegisterActivity.this, "Insira um email válido", Toast.LENGTH_SHORT).show();
                } else if (StringsKt.isBlank(password)) {
                    Toast.makeText(RegisterActivity.this, "Insira uma senha", Toast.LENGTH_SHORT).show();
                } else {
                    // The overlay is shown only after every check passes; each failure branch
                    // below hides it again, while a successful save leaves it up as the activity
                    // finishes.
                    RelativeLayout loading = (RelativeLayout) findCachedViewById(R.id.loading);
                    loading.setVisibility(View.VISIBLE);

                    // Create the account, then set email and password on the user and store the client record
                    getAuth(RegisterActivity.this).createUserWithEmailAndPassword(email, password).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                        @Override
                        public final void onComplete(Task<AuthResult> task) {
                            // This outer listener is added without an activity, unlike the nested
                            // ones, so it stays registered after the activity stops; the nested
                            // ones that pass RegisterActivity.this are removed when it stops.
                            if (task.isSuccessful()) {
                                // getResult is called only inside the isSuccessful branch; on a
                                // failed task it would throw instead of returning.
                                AuthResult result = task.getResult();

                                final FirebaseUser user = result.getUser();

                                // The email to set is read from the field again when this callback
                                // runs, not taken from the value validated at tap time, so an edit
                                // made while loading is the one applied.
                                user.updateEmail(((AppCompatEditText) findCachedViewById(R.id.email)).getText().toString()).addOnCompleteListener(RegisterActivity.this, new OnCompleteListener<Void>() {
                                    @Override
                                    public final void onComplete(Task<Void> taskEmail) {
                                        if (taskEmail.isSuccessful()) {

                                            // The password is read the same way, and this update
                                            // starts only after the email update has succeeded.
                                            user.updatePassword(((AppCompatEditText) findCachedViewById(R.id.password)).getText().toString()).addOnCompleteListener(RegisterActivity.this, new OnCompleteListener<Void>() {
                                                @Override
                                                public final void onComplete(Task<Void> taskPassword) {
                                                    if (taskPassword.isSuccessful()) {

                                                        // The profile copies email, name and phone from the
                                                        // form fields as they stand at this moment.
                                                        Client client = new Client();
                                                        client.setEmail(((AppCompatEditText) findCachedViewById(R.id.email)).getText().toString());
                                                        client.setName(((AppCompatEditText) findCachedViewById(R.id.name)).getText().toString());
                                                        client.setPhone(((AppCompatEditText) findCachedViewById(R.id.phone)).getText().toString());
                                                        // getTime gives milliseconds since the Unix epoch at
                                                        // the moment of saving, and that number becomes the
                                                        // record's date.
                                                        client.setDate((new Date()).getTime());

                                                        DatabaseReference reference = RegisterActivity.getDatabase(RegisterActivity.this);
                                                        if (reference != null) {
                                                            // The record is stored at "clients" / user.getUid(), so a
                                                            // second write for the same user lands on the same
                                                            // key.
                                                            reference.child("clients").child(user.getUid()).setValue(client).addOnCompleteListener(RegisterActivity.this, new OnCompleteListener<Void>() {
                                                                @Override
                                                                public final void onComplete(Task<Void> taskSave) {
                                                                    if (taskSave.isSuccessful()) {
                                                                        // If a MainClientActivity is already running in the
                                                                        // task, FLAG_ACTIVITY_CLEAR_TOP clears the
                                                                        // activities above it. finishAffinity then finishes
                                                                        // this activity and those below it with the same
                                                                        // affinity, so back does not return to registration.
                                                                        Intent intent = new Intent(getApplicationContext(), MainClientActivity.class);
                                                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                        startActivity(intent);
                                                                        finishAffinity();
                                                                    } else {
                                                                        showFailure();
                                                                    }

                                                                }
                                                            });
                                                        }
                                                    } else {
                                                        showFailure();
                                                    }

                                                }
                                            });
                                        } else {
                                            showFailure();
                                        }

                                    }
                                });
                            } else {
                                // Failure messages are anchored to the email field. Both branches hide
                                // the loading overlay (a weak password is an invalid credential).
                                // Any other failure hides it too and says that something went wrong.
                                if (!(task.getException() instanceof FirebaseAuthInvalidCredentialsException) && !(task.getException() instanceof FirebaseAuthUserCollisionException)) {
                                    showFailure();
                                }
                                if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                                    AppCompatEditText emailField = (AppCompatEditText) findCachedViewById(R.id.email);
                                    Snackbar.make(emailField, "Código inválido", Snackbar.LENGTH_SHORT).show();
                                    findCachedViewById(R.id.loading).setVisibility(View.GONE);
                                }

                                if (task.getException() instanceof FirebaseAuthUserCollisionException) {
                                    AppCompatEditText emailField = (AppCompatEditText) findCachedViewById(R.id.email);
                                    Snackbar.make(emailField, "Este email já está registrado", Snackbar.LENGTH_SHORT).show();

                                    RelativeLayout loading = (RelativeLayout) findCachedViewById(R.id.loading);
                                    loading.setVisibility(View.GONE);
                                }
                            }

                        }
                    });
                }
            }
        });
    }

    // Hides the loading overlay and tells the user that a step failed
    private void showFailure() {
        // The same text appears whichever step failed; the Snackbar uses the email field to find a
        // parent to attach to.
        findCachedViewById(R.id.loading).setVisibility(View.GONE);
        Snackbar.make(findCachedViewById(R.id.email), "Ocorreu um erro inesperado, tente novamente", Snackbar.LENGTH_SHORT).show();
    }

    public final boolean isValidEmail(CharSequence target) {
        // TextUtils.isEmpty returns true for null and for zero-length text, which gives false
        // here; otherwise the whole string must match EMAIL_ADDRESS, so text with a leading space,
        // or with no dot-separated part after the @, fails.
        return TextUtils.isEmpty(target) ? false : Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    private final void setupCodeInputs() {
        // The PhoneMaskWatcher receives the field only through a WeakReference and is registered
        // on that same field, so it is called on each edit of the phone input.
        AppCompatEditText phone = (AppCompatEditText) findCachedViewById(R.id.phone);
        TextWatcher phoneMask = new PhoneMaskWatcher(new WeakReference<>(phone));
        phone.addTextChangedListener(phoneMask);

        // Each code field moves the focus to the next one when its text changes
        EditText number1 = ((EditText) findCachedViewById(R.id.number1));
        TextWatcher focusNumber2 = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // onTextChanged fires on every change, deletions included; clearing a digit adds
                // nothing and keeps the focus. The chain runs from number1 to number6. number6 has no
                // watcher, so focus stays there after the last digit.
                if (count == 0) return;
                findCachedViewById(R.id.number2).requestFocus();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        };
        number1.addTextChangedListener(focusNumber2);

        // Same guard as number1: only insertions move focus, and by one field per change even when
        // several characters arrive at once, so pasting "12" into number2 still only focuses
        // number3.
        EditText number2 = ((EditText) findCachedViewById(R.id.number2));
        TextWatcher focusNumber3 = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (count == 0) return;
                findCachedViewById(R.id.number3).requestFocus();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        };
        number2.addTextChangedListener(focusNumber3);

        EditText number3 = ((EditText) findCachedViewById(R.id.number3));
        TextWatcher focusNumber4 = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (count == 0) return;
                findCachedViewById(R.id.number4).requestFocus();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        };
        number3.addTextChangedListener(focusNumber4);


        EditText number4 = ((EditText) findCachedViewById(R.id.number4));
        TextWatcher focusNumber5 = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (count == 0) return;
                findCachedViewById(R.id.number5).requestFocus();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        };
        number4.addTextChangedListener(focusNumber5);


        // number5 closes the chain; number6 gets no watcher and nothing here submits the code, so
        // verify must still be tapped.
        EditText number5 = ((EditText) findCachedViewById(R.id.number5));
        TextWatcher focusNumber6 = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (count == 0) return;
                findCachedViewById(R.id.number6).requestFocus();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        };
        number5.addTextChangedListener(focusNumber6);
    }

    private final void signInWithCredential(PhoneAuthCredential credential) {
        // Passing this ties the listener to the activity, so it is removed if the activity stops
        // before sign-in completes.
        auth.signInWithCredential(credential).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
            @Override
            public final void onComplete(Task<AuthResult> task) {
                // After sign-in the same email, password and save chain as register runs, reading
                // the email, password, name and phone fields at each step instead of taking them
                // as arguments.
                if (task.isSuccessful()) {
                    AuthResult result = task.getResult();

                    final FirebaseUser user = result.getUser();

                    user.updateEmail(((AppCompatEditText) findCachedViewById(R.id.email)).getText().toString()).addOnCompleteListener(RegisterActivity.this, new OnCompleteListener<Void>() {
                        @Override
                        public final void onComplete(Task<Void> taskEmail) {
                            if (taskEmail.isSuccessful()) {

                                user.updatePassword(((AppCompatEditText) findCachedViewById(R.id.password)).getText().toString()).addOnCompleteListener(RegisterActivity.this, new OnCompleteListener<Void>() {
                                    @Override
                                    public final void onComplete(Task<Void> taskPassword) {
                                        if (taskPassword.isSuccessful()) {

                                            Client client = new Client();
                                            client.setEmail(((AppCompatEditText) findCachedViewById(R.id.email)).getText().toString());
                                            client.setName(((AppCompatEditText) findCachedViewById(R.id.name)).getText().toString());
                                            client.setPhone(((AppCompatEditText) findCachedViewById(R.id.phone)).getText().toString());
                                            client.setDate((new Date()).getTime());

                                            DatabaseReference reference = RegisterActivity.getDatabase(RegisterActivity.this);
                                            if (reference != null) {
                                                // setValue replaces whatever is stored at
                                                // "clients"/uid, so a record written earlier for
                                                // this uid, by register or an earlier verify, is
                                                // overwritten with the new fields and date.
                                                reference.child("clients").child(user.getUid()).setValue(client).addOnCompleteListener(RegisterActivity.this, new OnCompleteListener<Void>() {
                                                    @Override
                                                    public final void onComplete(Task<Void> taskSave) {
                                                        if (taskSave.isSuccessful()) {
                                                            Intent intent = new Intent(getApplicationContext(), MainClientActivity.class);
                                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                            startActivity(intent);
                                                            finishAffinity();
                                                        } else {
                                                            showFailure();
                                                        }

                                                    }
                                                });
                                            }
                                        } else {
                                            showFailure();
                                        }

                                    }
                                });
                            } else {
                                // The verify path never shows the overlay itself, but showFailure
                                // still sets it GONE and then shows its Snackbar.
                                showFailure();
                            }

                        }
                    });
                } else {
                    // Only invalid-credential failures show a message on this path; other failures show nothing.
                    if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                        Toast.makeText(RegisterActivity.this, "Código inválido", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });
    }

    // Looks up a view by id once and caches it
    public View findCachedViewById(int id) {
        if (this.cachedViews == null) {
            this.cachedViews = new HashMap();
        }

        // Keys are boxed Integer ids, so get(id) finds entries by value.
        View view = (View) this.cachedViews.get(id);
        if (view == null) {
            // A missing id is cached as null, which get cannot tell apart from an absent entry, so
            // such lookups call findViewById every time.
            view = this.findViewById(id);
            this.cachedViews.put(id,
                    view);
        }
        return view;
    }
}
