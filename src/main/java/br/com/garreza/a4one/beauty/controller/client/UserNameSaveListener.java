/*
 * Second step of the non-client branch of SaveClickListener. After users/<uid>/first_name has been
 * written, it writes the phone to users/<uid>/phone and finishes the activity once that succeeds.
 * A failure at either step shows an alert. The loading overlay is left as SaveClickListener set
 * it.
 */
package br.com.garreza.a4one.beauty.controller.client;

import unnamed.ScheduleHelper;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseUser;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

final class UserNameSaveListener
        implements OnCompleteListener<Void> {
    public final void onComplete(Task<Void> taskName) {
        Intrinsics.checkParameterIsNotNull(taskName, "taskName");
        if (taskName.isSuccessful()) {


            // The value written is the one SaveClickListener normalised. It may be "", which
            // clears the stored phone.
            EditClientActivity.getDatabase(this.saveClickListener.activity).child("users").child(this.firebaseUser.getUid()).child("phone").setValue(this.phoneHolder.element)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                public final void onComplete(Task<Void> taskPhone) {
                    Intrinsics.checkParameterIsNotNull(taskPhone, "taskPhone");
                    if (taskPhone.isSuccessful()) {
                        // Closes the screen only after both the name and phone writes have
                        // succeeded.
                        saveClickListener.activity.finish();
                    } else {
                        ScheduleHelper.INSTANCE.showAlert(saveClickListener.activity, "Ocorreu um problema, tente novamente");
                    }

                }
            });
        } else {
            // Nothing was written in this case, because the name write itself failed.
            ScheduleHelper.INSTANCE.showAlert(this.saveClickListener.activity, "Ocorreu um problema, tente novamente");
        }

    }

    /**
     * All three values come from SaveClickListener.onClick for a non-client user type.
     */
    UserNameSaveListener(FirebaseUser firebaseUser, Ref.ObjectRef<String> phoneHolder, SaveClickListener saveClickListener) {
        this.firebaseUser = firebaseUser;
        this.phoneHolder = phoneHolder;
        this.saveClickListener = saveClickListener;
    }

    private final FirebaseUser firebaseUser;
    private final Ref.ObjectRef<String> phoneHolder;
    private final SaveClickListener saveClickListener;
}
