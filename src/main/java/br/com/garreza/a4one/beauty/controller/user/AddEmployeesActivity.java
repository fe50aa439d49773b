package br.com.garreza.a4one.beauty.controller.user;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;
import android.support.v7.app.AppCompatActivity;
import br.com.garreza.a4one.beauty.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import kotlin.text.StringsKt;

/**
 * Form screen that registers a new employee for the salon given in the launching intent. It
 * expects the extras "uid" (the salon) and "employees" (the current employee uids).
 */
public final class AddEmployeesActivity extends AppCompatActivity {
    private String saloonUid;
    private ArrayList<String> employees;
    private HashMap viewCache;
    private final FirebaseAuth auth;
    private final DatabaseReference database;

    /**
     * Both references are taken at construction, so they are fixed for the activity's life and
     * usable before onCreate runs.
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
        // The launching intent must carry extras. If the "uid" key is missing, the salon uid stays
        // null and SaveUserListener skips the salon update.
        saloonUid = getIntent().getExtras().getString("uid");
        // If the "employees" key is absent this is null, and SaveUserListener then never updates
        // the salon's employee list.
        employees = getIntent().getExtras().getStringArrayList("employees");
        
        setupListeners();
    }

    private void setupListeners() {
        ((AppCompatEditText)this.findCachedView(R.id.phone)).addTextChangedListener((TextWatcher)(new PhoneNumberFormattingTextWatcher()));
        ((AppCompatImageView)this.findCachedView(R.id.back)).setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                AddEmployeesActivity.this.finish();
            }
        }));
        ((Button)this.findCachedView(R.id.add)).setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                String name = ((AppCompatEditText)AddEmployeesActivity.this.findCachedView(R.id.name)).getText().toString();
                String phone = ((AppCompatEditText)AddEmployeesActivity.this.findCachedView(R.id.phone)).getText().toString();
                String email = ((AppCompatEditText)AddEmployeesActivity.this.findCachedView(R.id.email)).getText().toString();
                String password = ((AppCompatEditText)AddEmployeesActivity.this.findCachedView(R.id.password)).getText().toString();
                // Checks run in field order and stop at the first failure, so each tap shows at
                // most one toast. Email format is only checked once the email is known to be
                // non-blank. Duration 0 is Toast.LENGTH_SHORT.
                if (StringsKt.isBlank((CharSequence)name)) {
                    Toast toast = Toast.makeText((Context)AddEmployeesActivity.this, (CharSequence)"Digite um nome", 0);
                    toast.show();

                } else if (StringsKt.isBlank((CharSequence)phone)) {
                    Toast toast = Toast.makeText((Context)AddEmployeesActivity.this, (CharSequence)"Digite um telefone", 0);
                    toast.show();

                } else if (StringsKt.isBlank((CharSequence)email)) {
                    Toast toast = Toast.makeText((Context)AddEmployeesActivity.this, (CharSequence)"Digite um email", 0);
                    toast.show();

                } else if (!AddEmployeesActivity.this.isValidEmail((CharSequence)email)) {
                    Toast.makeText((Context)AddEmployeesActivity.this, (CharSequence)"Insira um email válido", 0).show();

                } else if (StringsKt.isBlank((CharSequence)password)) {
                    Toast toast = Toast.makeText((Context)AddEmployeesActivity.this, (CharSequence)"Digite uma senha", 0);
                    toast.show();

                } else {
                    ((RelativeLayout)AddEmployeesActivity.this.findCachedView(R.id.loading)).setVisibility(View.VISIBLE);
                    // The loading overlay is shown before the asynchronous sign-up. Only the
                    // listeners' failure paths hide it again; on full success the screen finishes
                    // instead.
                    AddEmployeesActivity.this.createAccount(name, phone, email, password);
                }

            }
        }));
    }

    /**
     * SignUpListener receives the name, phone and email to build the user record, but not the
     * password.
     */
    private final void createAccount(String name, String phone, String email, String password) {
         auth.createUserWithEmailAndPassword(email, password).addOnCompleteListener((OnCompleteListener)(new SignUpListener(this, name, phone, email)));
    }

    /**
     * Returns false for an empty sequence; otherwise the whole text must match
     * Patterns.EMAIL_ADDRESS.
     */
    public final boolean isValidEmail(CharSequence target) {
        Intrinsics.checkParameterIsNotNull(target, "target");
        boolean notEmpty = TextUtils.isEmpty(target) ^ true;
        if (notEmpty) {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        } else {
            return false;
        }
    }

    /**
     * Lookups are cached per id after the first call. A null result is also stored, but get()
     * returns null for it, so that id is searched again on every call.
     */
    public View findCachedView(int id) {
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
