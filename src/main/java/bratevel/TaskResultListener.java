/*
 * Reports the end of the consent or revoke task started by RegisterClickListener back to the
 * profile fragment. On failure the message is stored in loadError, and in every case
 * GarvetorProfileFragment.loadTaskFinished is then called. Both index values take the same path,
 * and a success leaves any earlier loadError untouched.
 */
package bratevel;

import android.os.AsyncTask;

import app.gpx.ExportCallback;

public final class TaskResultListener implements ExportCallback {
    public final int index;
    public final RegisterClickListener owner;

    public TaskResultListener(RegisterClickListener owner, int index) {
        this.index = index;
        this.owner = owner;
    }

    @Override
    public final void onExportFinished(AsyncTask asynctask, boolean success, String message) {
        switch (index) {
            case 0:
                if (!success) {
                    owner.fragment.loadError = message;
                }
                GarvetorProfileFragment.loadTaskFinished(owner.fragment);
                return;
            default:
                if (!success) {
                    owner.fragment.loadError = message;
                }
                GarvetorProfileFragment.loadTaskFinished(owner.fragment);
                return;
        }
    }
}
