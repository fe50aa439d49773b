/*
 * Second step of saving a client profile. Once the name write under clients/<uid>/name completes,
 * it writes the phone to clients/<uid>/phone and, if that also succeeds, closes the edit screen.
 * SaveClickListener creates it and passes in the signed-in user, the shared phone holder and
 * itself. The activity is reached through saveClickListener.activity, and the database through
 * EditClientActivity.getDatabase.
 */
package br.com.garreza.a4one.beauty.controller.client;

import android.view.View;

import unnamed.ScheduleHelper;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseUser;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import br.com.garreza.a4one.beauty.R;

final class ClientNameSaveListener
        implements OnCompleteListener<Void> {
    public final void onComplete(Task<Void> taskName) {
        Intrinsics.checkParameterIsNotNull(taskName, "taskName");
        // A failed name write shows the same alert as UserNameSaveListener.
        if (taskName.isSuccessful()) {

            // phoneHolder.element holds the value SaveClickListener set, which is "" when no phone
            // should be kept.
            EditClientActivity.getDatabase(this.saveClickListener.activity).child("clients").child(this.firebaseUser.getUid()).child("phone").setValue(this.phoneHolder.element)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                // Runs only after the name write has succeeded, so the name is already stored
                // whatever happens to the phone.
                public final void onComplete(Task<Void> taskPhone) {
                    Intrinsics.checkParameterIsNotNull(taskPhone, "taskPhone");
                    if (taskPhone.isSuccessful()) {
                        // The screen closes only once both writes have succeeded. Until then the
                        // loading overlay shown by SaveClickListener stays up.
                        saveClickListener.activity.finish();
                    } else {
                        // Hides the overlay that SaveClickListener made visible before the alert
                        // appears.
                        saveClickListener.activity.findCachedViewById(R.id.loading).setVisibility(View.GONE);
                        ScheduleHelper.INSTANCE.showAlert(saveClickListener.activity, "Ocorreu um problema, tente novamente");
                    }

                }
            });
        } else {
            this.saveClickListener.activity.findCachedViewById(R.id.loading).setVisibility(View.GONE);
            ScheduleHelper.INSTANCE.showAlert(this.saveClickListener.activity, "Ocorreu um problema, tente novamente");
        }

    }

    /**
     * All three values come from SaveClickListener.onClick, where the phone has already been
     * normalised.
     */
    ClientNameSaveListener(FirebaseUser firebaseUser, Ref.ObjectRef<String> phoneHolder, SaveClickListener saveClickListener) {
        this.firebaseUser = firebaseUser;
        this.phoneHolder = phoneHolder;
        this.saveClickListener = saveClickListener;
    }

    private final FirebaseUser firebaseUser;
    private final Ref.ObjectRef<String> phoneHolder;
    private final SaveClickListener saveClickListener;
}
