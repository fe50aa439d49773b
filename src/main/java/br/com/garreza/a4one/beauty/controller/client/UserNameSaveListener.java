package br.com.garreza.a4one.beauty.controller.client;

import android.content.Context;

import unnamed.ScheduleHelper;
import unnamed.bpy;
import unnamed.bqd;
import unnamed.bsc;
import unnamed.ckt;
import unnamed.ckv;

/**
 * The same two-step save as ClientNameSaveListener, but under "users": first_name is already
 * written and the phone comes next. The activity closes only when both succeed. Either failure
 * shows the same alert and keeps the screen open.
 */
final class UserNameSaveListener<TResult>
        implements bpy<Void> {
    public final void a(bqd<Void> taskName) {
        ckt.b(taskName, "taskName");
        if (taskName.b()) {


            // An empty phone here clears any stored phone rather than keeping it.
            EditClientActivity.getDatabase(this.saloonListener.activity).a("users").a(this.firebaseUser.a()).a("phone").a((Object) (String) this.phoneHolder.a)
                    .a((bpy) (new bpy<Void>() {
                public final void a(bqd<Void> taskPhone) {
                    ckt.b(taskPhone, "taskPhone");
                    if (taskPhone.b()) {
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

    UserNameSaveListener(bsc firebaseUser, ckv.b phoneHolder, SaveClickListener saloonListener) {
        this.firebaseUser = firebaseUser;
        this.phoneHolder = phoneHolder;
        this.saloonListener = saloonListener;
    }

    private final bsc firebaseUser;
    private final ckv.b<String> phoneHolder;
    private final SaveClickListener saloonListener;
}
