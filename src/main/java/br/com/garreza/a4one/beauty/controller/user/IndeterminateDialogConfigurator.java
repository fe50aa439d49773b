/*
 * Singleton Kotlin callback that Anko's progress-dialog helper runs on the new ProgressDialog. Its
 * invoke casts the argument, marks the dialog indeterminate and returns Unit, as Function1
 * requires.
 */
package br.com.garreza.a4one.beauty.controller.user;

import android.app.ProgressDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class IndeterminateDialogConfigurator extends Lambda implements Function1 {

    public static final IndeterminateDialogConfigurator INSTANCE = new IndeterminateDialogConfigurator();

    IndeterminateDialogConfigurator() {
        // The 1 is the lambda's arity, matching Function1's single parameter.
        super(1);
    }

    public final void configure(ProgressDialog dialog) {
        dialog.setIndeterminate(true);
    }

    @Override
    public Object invoke(Object progressDialog) {
        this.configure((ProgressDialog)progressDialog);
        return Unit.INSTANCE;
    }
}
