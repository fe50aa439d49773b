/*
 * Save button handler for EditClientActivity. It checks the name, normalises the phone, and starts
 * a two-step Firebase write. UserNameSaveListener or ClientNameSaveListener then writes the phone
 * and closes the screen. The activity's user type decides which node is written.
 */
package br.com.garreza.a4one.beauty.controller.client;

import android.support.v7.widget.AppCompatEditText;
import android.view.View;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;

import com.google.firebase.auth.FirebaseUser;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;
import br.com.garreza.a4one.beauty.R;
import unnamed.PreferencesHelper;

final class SaveClickListener
        implements View.OnClickListener {
    /**
     * The loading overlay is shown first. A missing user or a missing database hides it again, and
     * a rejected name hides it and asks for a name.
     */
    public final void onClick(View view) {
        this.activity.findCachedViewById(R.id.loading).setVisibility(View.VISIBLE);
        final FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        if (firebaseUser != null && EditClientActivity.getDatabase(this.activity) != null) {
            String name = ((AppCompatEditText) this.activity.findCachedViewById(R.id.name)).getText().toString();
            // The phone is wrapped in a Ref.ObjectRef so the normalised value can be handed to
            // whichever name listener runs next.
            Ref.ObjectRef<String> phoneHolder = new Ref.ObjectRef<>();
            phoneHolder.element = ((AppCompatEditText) this.activity.findCachedViewById(R.id.phone)).getText().toString();
            // A name made only of whitespace, such as "  ", counts as blank and is rejected.
            if (!StringsKt.isBlank(name)) {

                // Only the country prefix typed: save no phone
                if (StringsKt.isBlank(phoneHolder.element) || phoneHolder.element.equals("+55")) {
                    // For example, "+55" or "   " becomes "", so an empty phone is written
                    // instead.
                    phoneHolder.element = "";
                }

                Integer userType = EditClientActivity.getUserType(this.activity);
                // A type equal to PreferencesHelper's client type writes clients/<uid>/name. Any
                // other value, null included, writes users/<uid>/first_name.
                if (userType == null || userType != PreferencesHelper.Companion.getClientUserType()) {

                    EditClientActivity.getDatabase(this.activity).child("users").child(firebaseUser.getUid()).child("first_name").setValue(name)
                            .addOnCompleteListener(new UserNameSaveListener(firebaseUser, phoneHolder, this));
                } else {
                    EditClientActivity.getDatabase(this.activity).child("clients").child(firebaseUser.getUid()).child("name").setValue(name)
                            .addOnCompleteListener(new ClientNameSaveListener(firebaseUser, phoneHolder, this));
                }
            } else {
                this.activity.findCachedViewById(R.id.loading).setVisibility(View.GONE);
                Toast.makeText(this.activity, "Insira um nome", Toast.LENGTH_SHORT).show();
            }
        } else {
            this.activity.findCachedViewById(R.id.loading).setVisibility(View.GONE);
        }

    }

    SaveClickListener(EditClientActivity activity) {
        this.activity = activity;
    }

    /**
     * Package-private so both name listeners can reach the activity's views, database and
     * finish().
     */
    final EditClientActivity activity;

}
