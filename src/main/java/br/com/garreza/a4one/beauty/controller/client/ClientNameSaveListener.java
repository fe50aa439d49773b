package br.com.garreza.a4one.beauty.controller.client;

import android.content.Context;

import unnamed.ScheduleHelper;
import unnamed.bpy;
import unnamed.bqd;
import unnamed.bsc;
import unnamed.ckt;
import unnamed.ckv;

/**
 * Runs after clients/<uid>/name is written. It then writes clients/<uid>/phone, and the activity
 * finishes only when both writes succeed.
 */
final class ClientNameSaveListener<TResult>
        implements bpy<Void> {
    public final void a(bqd<Void> taskName) {
        ckt.b(taskName, "taskName");
        // A failed name write shows no alert here, unlike UserNameSaveListener.
        if (taskName.b()) {

            // phoneHolder.a holds the value SaveClickListener set, which is "" when no phone
            // should be kept.
            EditClientActivity.getDatabase(this.saloonListener.activity).a("clients").a(this.firebaseUser.a()).a("phone").a((Object) (String) this.phoneHolder.a)
                    .a((bpy) (new bpy<Void>() {
                public final void a(bqd<Void> taskPhone) {
                    ckt.b(taskPhone, "taskPhone");
                    if (taskPhone.b()) {
                        ClientNameSaveListener.this.saloonListener.activity.finish();
                    } else {
                        ScheduleHelper.INSTANCE.showAlert((Context) ClientNameSaveListener.this.saloonListener.activity, "Ocorreu um problema, tente novamente");
                    }

                }
            }));
        }

    }

    ClientNameSaveListener(bsc firebaseUser, ckv.b phoneHolder, SaveClickListener saloonListener) {
        this.firebaseUser = firebaseUser;
        this.phoneHolder = phoneHolder;
        this.saloonListener = saloonListener;
    }

    private final bsc firebaseUser;
    private final ckv.b<String> phoneHolder;
    private final SaveClickListener saloonListener;
}
