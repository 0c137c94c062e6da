/*
 * Click handler whose mode, fixed at construction, selects what a button of the pending check-in
 * dialog does with that dialog's state.
 */
package app.bratevel;

import android.view.View;

/**
 * Buttons of GarveTorPendingCheckInDialog: mode 0 retries, 1 cancels the sync, and any other mode
 * only closes the dialog.
 */
public final class LoginDialogClickListener implements View.OnClickListener {
    public final int mode;
    public final GarveTorPendingCheckInDialog owner;

    public LoginDialogClickListener(GarveTorPendingCheckInDialog owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        int mode = this.mode;
        GarveTorPendingCheckInDialog owner = this.owner;
        switch (mode) {
            case 0:
                owner.restartCheckIn();
                break;
            case 1:
                // Cancel
                owner.selectedItems.clear();
                // The selection is cleared before closing. cancel(false) lets a running background
                // step finish, but AsyncTask then calls onCancelled instead of onPostExecute.
                if (owner.syncTask != null) {
                    owner.syncTask.cancel(false);
                }
                owner.dismiss();
                break;
            default:
                owner.dismiss();
        }
    }
}
