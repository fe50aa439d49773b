package br.com.garreza.a4one.beauty.controller.user;

import android.app.ProgressDialog;

import unnamed.cio;
import unnamed.cjs;
import unnamed.cku;

/**
 * Shared, stateless configurator that marks the geocoding progress dialog as indeterminate, since
 * the wait has no measurable progress.
 */
final class IndeterminateDialogConfigurator extends cku implements cjs {

    public static final IndeterminateDialogConfigurator INSTANCE = new IndeterminateDialogConfigurator();

    IndeterminateDialogConfigurator() {
        super(1);
    }

    public final void configure(ProgressDialog $receiver) {
        $receiver.setIndeterminate(true);
    }

    @Override
    public Object a(Object progressDialog) {
        this.configure((ProgressDialog)progressDialog);
        return cio.a;
    }
}
