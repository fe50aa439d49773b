/*
 * Collects a new employee's name, phone, email and password from a form, checks them in order, and
 * creates a Firebase Auth account from the email and password. The salon uid and the salon's
 * current employee uid list come from the launching intent's extras. Static accessors expose them,
 * and the database reference, to SignUpListener and then SaveUserListener, which save the user
 * record and the extended employee list. Views are fetched through a lazily built id-to-view
 * cache.
 */
package br.com.garreza.a4one.beauty.controller.user;

import android.os.Bundle;
import android.support.v7.widget.AppCompatEditText;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;
import android.support.v7.app.AppCompatActivity;
import br.com.garreza.a4one.beauty.R;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import kotlin.text.StringsKt;

public final class AddEmployeesActivity extends AppCompatActivity {
    /**
     * Read from the "uid" extra in onCreate; when it is null, SaveUserListener skips the salon
     * update.
     */
    private String saloonUid;
    /**
     * SaveUserListener appends each new employee uid to this same list in place and writes the
     * whole list back.
     */
    private ArrayList<String> employees;
    private HashMap viewCache;
    private final FirebaseAuth auth;
    private final DatabaseReference database;

    /**
     * Auth and database handles are taken at construction, so they exist before onCreate and
     * before any listener reads them.
     */
    public AddEmployeesActivity() {
        auth = FirebaseAuth.getInstance();
        database = FirebaseDatabase.getInstance().getReference();
    }

    // Accessors used by the sign-up listeners of this package
    public static final DatabaseReference getDatabase(AddEmployeesActivity activity) {
        return activity.database;
    }

    public static final String getSaloonUid(AddEmployeesActivity activity) {
        return activity.saloonUid;
    }

    public static final ArrayList<String> getEmployees(AddEmployeesActivity activity) {
        return activity.employees;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_employees);
        // The launching intent must carry extras, since getExtras() is dereferenced directly.
        saloonUid = getIntent().getExtras().getString("uid");
        employees = getIntent().getExtras().getStringArrayList("employees");
        
        setupListeners();
    }

    private void setupListeners() {
        ((AppCompatEditText)this.findCachedViewById(R.id.phone)).addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        // Back just closes the form; nothing entered is kept.
        this.findCachedViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                finish();
            }
        });
        this.findCachedViewById(R.id.add).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                String name = ((AppCompatEditText)findCachedViewById(R.id.name)).getText().toString();
                String phone = ((AppCompatEditText)findCachedViewById(R.id.phone)).getText().toString();
                String email = ((AppCompatEditText)findCachedViewById(R.id.email)).getText().toString();
                String password = ((AppCompatEditText)findCachedViewById(R.id.password)).getText().toString();
                // Checks run in field order and stop at the first failure, so each tap shows at
                // most one toast. Email format is only checked once the email is known to be
                // non-blank.
                if (StringsKt.isBlank(name)) {
                    Toast.makeText(AddEmployeesActivity.this, "Digite um nome", Toast.LENGTH_SHORT).show();

                } else if (StringsKt.isBlank(phone)) {
                    Toast.makeText(AddEmployeesActivity.this, "Digite um telefone", Toast.LENGTH_SHORT).show();

                } else if (StringsKt.isBlank(email)) {
                    Toast.makeText(AddEmployeesActivity.this, "Digite um email", Toast.LENGTH_SHORT).show();

                } else if (!isValidEmail(email)) {
                    Toast.makeText(AddEmployeesActivity.this, "Insira um email válido", Toast.LENGTH_SHORT).show();

                } else if (StringsKt.isBlank(password)) {
                    Toast.makeText(AddEmployeesActivity.this, "Digite uma senha", Toast.LENGTH_SHORT).show();

                } else {
                    // The spinner is shown before the asynchronous sign-up, and the listeners hide
                    // it again on their failure paths.
                    findCachedViewById(R.id.loading).setVisibility(View.VISIBLE);
                    createAccount(name, phone, email, password);
                }

            }
        });
    }

    private final void createAccount(String name, String phone, String email, String password) {
         // When account creation succeeds, the new account becomes the signed-in user, which
         // SignUpListener relies on to read its uid.
         auth.createUserWithEmailAndPassword(email, password).addOnCompleteListener(new SignUpListener(this, name, phone, email));
    }

    public final boolean isValidEmail(CharSequence target) {
        // Throws if target is null.
        Intrinsics.checkParameterIsNotNull(target, "target");
        boolean notEmpty = !TextUtils.isEmpty(target);
        if (notEmpty) {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        } else {
            return false;
        }
    }

    /**
     * The first lookup of an id calls findViewById and stores the result; later lookups return the
     * stored view. A null result is stored too, so that id is searched again on the next call.
     */
    public View findCachedViewById(int id) {
        if(this.viewCache == null) {
            this.viewCache = new HashMap<Integer, View>();
        }

        View view = (View)this.viewCache.get(id);
        if(view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

}
