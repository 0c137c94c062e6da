package signon;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import app.bratevel.SignOnClickListener;
import app.bratevel.SignOnDialog;
import app.gpx.ExportCallback;

/**
 * What a sign-on request needs to know once the join task is done: the sign-on button's listener
 * (and through it the dialog), the spinner position and the nickname that was signed on.
 */
public final class SignOnArgs implements ExportCallback {
    public SignOnClickListener listener;
    public int position;
    public String nickName;

    @Override
    public void onExportFinished(final AsyncTask task, final boolean success, final String errorMsg) {
        final SignOnDialog dialog = listener.dialog;
        if (success) {
            // A member that is signed on can not be chosen again.
            dialog.nickNames.remove(position);
            dialog.nickIds.remove(position);
            dialog.nickAdapter.notifyDataSetChanged();
            dialog.signedOnView.setText(nickName + " " + dialog.signedOnMessage);
            dialog.signedOnView.setVisibility(View.VISIBLE);
            // Closing the dialog now reloads the joined competitions first.
            dialog.needsConfirm = true;
            dialog.getParentFragmentManager().setFragmentResult("signOn", new Bundle());
        } else {
            dialog.errorView.setText(errorMsg);
            dialog.errorView.setVisibility(View.VISIBLE);
        }
    }
}
