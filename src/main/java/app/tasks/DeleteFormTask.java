package app.tasks;

import android.os.Handler;
import android.os.Looper;

import app.sync.SyncRecord;
import no.soldetec.data.model.metadata.Form;
import registration.RegistrationListener;
import registration.RegistrationsModel;
import registration.ServiceTask;

/**
 * Deletes a registration on the server, then locally (kind 1). Started on its own thread by
 * RegistrationsModel.deleteForm; the server delete runs as a ServiceTask started from the main
 * thread, which also does the local delete and tells the listener.
 */
public final class DeleteFormTask implements Runnable {
    public final RegistrationsModel model;
    public final SyncRecord record;
    public final Form form;
    public final RegistrationListener listener;
    public final int kind;

    public DeleteFormTask(RegistrationsModel model, SyncRecord record, Form form, RegistrationListener listener, int kind) {
        this.model = model;
        this.record = record;
        this.form = form;
        this.listener = listener;
        this.kind = kind;
    }

    @Override
    public void run() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                new ServiceTask(model, record, form, listener).execute();
            }
        });
    }
}
