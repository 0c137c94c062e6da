package com.android.billingclient.api;

import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import adaptive.dialogs.ImportDigthemeFragment;
import app.gpx.ExportCallback;
import no.soldetec.utilities.subscriptions.google.SignInHelper;

/**
 * An app callback under a shortened name in this package (not part of Play Billing), of two
 * kinds: the task chain of the registrations import (f the ImportDigthemeFragment, e set once a
 * task failed), and the silent Google sign-in of SignInHelper (f the helper, g silent).
 */
public final class a0_2 implements ExportCallback, OnCompleteListener {
    /** Import: a task of the chain failed. */
    public boolean e;
    /** The ImportDigthemeFragment, or the SignInHelper. */
    public Object f;
    /** Sign-in: the refresh is silent. */
    public boolean g;

    public a0_2() {
    }

    public a0_2(SignInHelper helper, boolean silent) {
        this.f = helper;
        this.g = silent;
    }

    /**
     * One import task is done: it leaves the fragment's running tasks, and the next one starts.
     * When none are left, the fragment is told whether every task succeeded.
     */
    @Override
    public void onExportFinished(AsyncTask<?, ?, ?> task, boolean success, String errorMsg) {
        ImportDigthemeFragment fragment = (ImportDigthemeFragment) this.f;
        fragment.runningTasks.remove(task);
        if (!success) {
            this.e = true;
            Log.e("ImportDigthemeDF", "Import task failed: " + errorMsg);
        }
        if (fragment.runningTasks.isEmpty()) {
            fragment.onImportFinished(!this.e);
        } else {
            AsyncTask next = (AsyncTask) fragment.runningTasks.get(0);
            if (next.getStatus() == AsyncTask.Status.PENDING) {
                next.execute(new Void[0]);
            }
        }
    }

    /** The silent sign-in is done: the account gets a session token, or is signed out. */
    @Override
    public void onComplete(Task task) {
        SignInHelper helper = (SignInHelper) this.f;
        if (task.isSuccessful()) {
            helper.handleAccount((GoogleSignInAccount) task.getResult(), this.g);
        } else {
            Log.w("SignInHelper", "Silent sign-in failed", task.getException());
            helper.handleAccount(null, this.g);
        }
    }
}
