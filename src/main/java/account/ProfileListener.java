package account;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import app.config.DeleteAccountTask;
import app.gpx.ExportCallback;
import app.selection.AlertDialogWrapper;
import app.selection.DialogAction;
import app.selection.SelectionCallback;
import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.R;
import util.StringUtils;

/**
 * Confirms the deletion of the user's account from the settings list: the positive button sends
 * the delete request, and its result is reported here. Mode 0 is the single-pane list, which is
 * left once the account is gone; mode 1 is the two-pane list, which stays open.
 */
public final class ProfileListener implements SelectionCallback, ExportCallback {
    public final Activity activity;
    public final int mode;

    public ProfileListener(Activity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onSelectionChanged(AlertDialogWrapper alertDialogWrapper, DialogAction action) {
        if (action == DialogAction.POSITIVE) {
            new DeleteAccountTask(this).execute();
        }
    }

    @Override
    public void onExportFinished(AsyncTask task, boolean success, String errorMsg) {
        if (success) {
            // The account no longer exists, so the Google session goes with it.
            ApplicationController.instance.getSignInHelper().signOut();
            StringUtils.showToast(ApplicationController.instance, R.string.account_deleted_msg, Toast.LENGTH_LONG);
            if (mode == 0) {
                activity.finish();
            }
        } else {
            Toast.makeText(ApplicationController.instance, errorMsg, Toast.LENGTH_LONG).show();
        }
    }
}
