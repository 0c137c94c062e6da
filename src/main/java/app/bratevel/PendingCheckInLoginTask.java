/*
 * Signs in with stored credentials on a background thread before pending check-ins are sent, then
 * acts on the result on the UI thread. On success it queues a CheckInAtDestTask for every item in
 * filterList and starts the first. A rejected login opens PasswordDialog. Any other result marks
 * every item failed with a chosen error message and shows the retry button. The task shares
 * syncTask, pendingAdapter, retryVisible and button state with its owner dialog.
 */
package app.bratevel;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;

import app.dravetra.AppUtil;
import app.layers.GarveTorCheckInUtility;
import auth.SessionLoginResponse;
import no.soldetec.ApplicationController;
import no.soldetec.data.source.adaptive.LoginUtility;
import no.soldetec.norgeskart.R;
import util.StringUtils;
import garvetor.CheckInAtDestTask;
import garvetor.GarveTorPendingOperation;

public final class PendingCheckInLoginTask extends AsyncTask {
    public final GarveTorPendingCheckInDialog owner;
    /**
     * Holds the GarveTorPendingCheckIn items this login is for.
     */
    public final ArrayList filterList;
    /**
     * Queue of CheckInAtDestTask shared with the caller; tasks are appended at the end and taken
     * from index 0.
     */
    public final ArrayList taskQueue;

    public PendingCheckInLoginTask(GarveTorPendingCheckInDialog owner, ArrayList filterList, ArrayList taskQueue) {
        this.owner = owner;
        this.filterList = filterList;
        this.taskQueue = taskQueue;
    }

    @Override
    public Object doInBackground(Object[] objs) {
        return GarveTorCheckInUtility.loginWithStoredCredentials();
    }

    @Override
    public void onPostExecute(Object obj) {
        SessionLoginResponse response = (SessionLoginResponse) obj;
        // Cleared first on every outcome, so a later cancel in LoginDialogClickListener finds no
        // task to cancel.
        owner.syncTask = null;
        if (response.status == LoginUtility.LoginResponse.LoginStatus.SUCCESS) {
            Iterator it = filterList.iterator();
            while (it.hasNext()) {
                app.storage.GarveTorPendingCheckIn pending = (app.storage.GarveTorPendingCheckIn) it.next();
                taskQueue.add(new CheckInAtDestTask(pending, owner));
            }
            // Buttons are updated after queueing and before the first task runs.
            owner.updateButtonVisibility();
            // Only the head of the queue starts here, and the rest stay in taskQueue. With three
            // pending items, three tasks are queued, one is removed and executed, and two remain.
            if (taskQueue.size() > 0) {
                ((CheckInAtDestTask) taskQueue.remove(0)).execute(new Void[0]);
            }
            
        } else if (response.status == LoginUtility.LoginResponse.LoginStatus.SERVER_DENIAL) {
            // Callback that receives the result of the password dialog
            com.google.android.material.bottomappbar.b_2 loginCallback = new com.google.android.material.bottomappbar.b_2(
                    owner, 12);
            
            // Create and configure PasswordDialog
            PasswordDialog passwordDialog = new PasswordDialog();
            passwordDialog.callback = loginCallback;
            
            // Check if activity is still valid
            Activity activity = owner.getActivity();
            // The password dialog is shown only while the owner has an activity that is not
            // finishing; otherwise a long message appears instead.
            if (activity != null && !activity.isFinishing()) {
                passwordDialog.show(owner.getActivity().getSupportFragmentManager(), "GarvetorNewPasswordDlg");
            } else {
                StringUtils.showMessage(ApplicationController.instance,
                        R.string.garvetor_change_password_description, Toast.LENGTH_LONG);
            }
        } else {
            int errorResource;
            
            // The checks run in order and the first match picks the message, so missing
            // credentials win over any network state.
            if (response.status == LoginUtility.LoginResponse.LoginStatus.NO_CREDENTIALS) {
                errorResource = R.string.garvetor_no_credentials;
            } else if (AppUtil.isNetworkConnected()) {
                errorResource = R.string.garvetor_no_session_error_msg;
            } else if (!AppUtil.isSlowConnection()) {
                errorResource = R.string.garvetor_slow_internet_msg;
            } else {
                errorResource = R.string.garvetor_network_error_msg;
            }
            
            // Update all pending check-ins with error status
            Iterator it = filterList.iterator();
            while (it.hasNext()) {
                app.storage.GarveTorPendingCheckIn pendingCheckIn = (app.storage.GarveTorPendingCheckIn) it.next();
                pendingCheckIn.succeeded = false;
                // Each item gets a new status carrying code 4 and the chosen message resource.
                pendingCheckIn.status = new GarveTorPendingOperation(pendingCheckIn, 4, errorResource);
            }
            
            // Update UI and button visibility
            owner.pendingAdapter.notifyDataSetChanged();
            // retryVisible is set before updateButtonVisibility, so the update sees it.
            owner.retryVisible = true;
            owner.updateButtonVisibility();
        }
    }
}
