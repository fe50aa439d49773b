package br.com.garreza.a4one.beauty.controller.client;

import android.content.Context;

import unnamed.ScheduleHelper;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseUser;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

/**
 * The same two-step save as ClientNameSaveListener, but under "users": first_name is already
 * written and the phone comes next. The activity closes only when both succeed. Either failure
 * shows the same alert and keeps the screen open.
 */
final class UserNameSaveListener<TResult>
        implements OnCompleteListener<Void> {
    public final void onComplete(Task<Void> taskName) {
        Intrinsics.checkParameterIsNotNull(taskName, "taskName");
        if (taskName.isSuccessful()) {


            // An empty phone here clears any stored phone rather than keeping it.
            EditClientActivity.getDatabase(this.saloonListener.activity).child("users").child(this.firebaseUser.getUid()).child("phone").setValue((Object) (String) this.phoneHolder.element)
                    .addOnCompleteListener((OnCompleteListener) (new OnCompleteListener<Void>() {
                public final void onComplete(Task<Void> taskPhone) {
                    Intrinsics.checkParameterIsNotNull(taskPhone, "taskPhone");
                    if (taskPhone.isSuccessful()) {
                        UserNameSaveListener.this.saloonListener.activity.finish();
                    } else {
                        ScheduleHelper.INSTANCE.showAlert((Context) UserNameSaveListener.this.saloonListener.activity, "Ocorreu um problema, tente novamente");
                    }

                }
            }));
        } else {
            ScheduleHelper.INSTANCE.showAlert((Context) this.saloonListener.activity, "Ocorreu um problema, tente novamente");
        }

    }

    UserNameSaveListener(FirebaseUser firebaseUser, Ref.ObjectRef phoneHolder, SaveClickListener saloonListener) {
        this.firebaseUser = firebaseUser;
        this.phoneHolder = phoneHolder;
        this.saloonListener = saloonListener;
    }

    private final FirebaseUser firebaseUser;
    private final Ref.ObjectRef<String> phoneHolder;
    private final SaveClickListener saloonListener;
}
