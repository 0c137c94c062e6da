/*
 * Counts, off the UI thread, how many registrations of one form are still waiting for export, then
 * updates that form's row in the export status table. The fragment creates one task per form, adds
 * it to its countTasks list and runs it with that single form. doInBackground fills insertCount
 * and updateCount, and onPostExecute shows the row when either count is nonzero. The task that
 * empties countTasks by removing itself is the last to finish; it replaces the progress row with
 * the final message, using the hasPendingItems flag that all tasks share on the fragment.
 */
package adaptive.dialogs;

import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.Form;
import no.soldetec.norgeskart.R;

import app.theme2.MapColors;
import app.storage2.PointDao;
import app.storage2.RegistrationsDao;
import app.storage2.TrackDao;
import app.sync.SyncState;

public final class CountExportTask
extends AsyncTask<Form, Void, Void> {
    public final ExportStatusFragment fragment;
    // Registrations that only exist locally
    public int insertCount = 0;
    // Registrations on the server with local changes
    public int updateCount = 0;
    public final TextView insertRemainingView;
    public final TextView updateRemainingView;
    public final TableRow row;

    public CountExportTask(ExportStatusFragment fragment, TextView insertRemainingView, TextView updateRemainingView, TableRow tableRow) {
        this.fragment = fragment;
        this.insertRemainingView = insertRemainingView;
        this.updateRemainingView = updateRemainingView;
        this.row = tableRow;
    }

    @Override
    public final Void doInBackground(Form... formArray) {
        // Only the first form is read; the fragment always passes exactly one.
        Form form = formArray[0];
        ApplicationController.instance.getServiceRegistry().syncState.getClass();
        // Shaped forms other than Media are counted by sync state in the shared point or track
        // store. Shapeless forms and Media use the DAO registered under their own table name.
        if (form.getShape() != Form.Shape.none && !form.getTableName().equals("Media")) {
            if (form.getShape() == Form.Shape.point) {
                PointDao pointDao = (PointDao) ApplicationController.instance.getServiceRegistry().getProvider("points");
                this.insertCount = pointDao.countPointsByState(form.getTableName(), SyncState.LOCAL_ONLY);
                // The update count sums three states: edited locally after reaching the server,
                // schema-only edits made locally, and deleted on the server. For example, 2 + 0 +
                // 1 gives 3.
                this.updateCount = pointDao.countPointsByState(form.getTableName(), SyncState.ON_SERVER_EDITED_LOCAL) + pointDao.countPointsByState(form.getTableName(), SyncState.ON_SERVER_SCHEMA_ONLY_EDITED_LOCAL) + pointDao.countPointsByState(form.getTableName(), SyncState.DELETED_ON_SERVER);
            } else {
                TrackDao trackDao = (TrackDao) ApplicationController.instance.getServiceRegistry().getProvider("tracks");
                this.insertCount = trackDao.countTracks(form.getTableName(), SyncState.LOCAL_ONLY);
                this.updateCount = trackDao.countTracks(form.getTableName(), SyncState.ON_SERVER_EDITED_LOCAL) + trackDao.countTracks(form.getTableName(), SyncState.ON_SERVER_SCHEMA_ONLY_EDITED_LOCAL) + trackDao.countTracks(form.getTableName(), SyncState.DELETED_ON_SERVER);
            }
        } else {
            // Here the split is unreported versus reported registrations, not sync state.
            RegistrationsDao dao = (RegistrationsDao) ApplicationController.instance.getServiceRegistry().getProvider(form.getTableName());
            this.insertCount = dao.countUnreported();
            this.updateCount = dao.countReported();
        }
        return null;
    }

    @Override
    public final void onPostExecute(Void result) {
        try {
            // A row whose two counts are both zero stays hidden, as the fragment created it.
            if (this.insertCount + this.updateCount > 0) {
                this.fragment.hasPendingItems = true;
                this.insertRemainingView.setText("" + this.insertCount);
                this.updateRemainingView.setText("" + this.updateCount);
                this.row.setVisibility(View.VISIBLE);
            }
            // The task must remove itself before the size check, so that only the last task to
            // finish sees an empty list.
            this.fragment.countTasks.remove(this);
            if (this.fragment.countTasks.size() == 0) {
                // Index 0 is the progress row that the fragment's onResume adds before any form
                // row.
                this.fragment.statusTable.removeViewAt(0);
                if (!this.fragment.hasPendingItems) {
                    TextView doneView = new TextView(this.fragment.getActivity());
                    doneView.setText(R.string.all_registrations_has_been_exported);
                    doneView.setTextColor(MapColors.darkGreen);
                    this.fragment.statusTable.addView(doneView);
                }
                // When nothing is pending, the OK button appears. Its wording depends on whether a
                // profile is active, which decides if media is deleted too.
                if (!this.fragment.hasPendingItems) {
                    this.fragment.messageView.setTextColor(MapColors.darkGreen);
                    this.fragment.okButton.setVisibility(View.VISIBLE);
                    if (ApplicationController.hasActiveProfile()) {
                        this.fragment.messageView.setText(R.string.all_objects_and_media_will_be_deleted);
                        return;
                    }
                    this.fragment.messageView.setText(R.string.all_objects_will_be_deleted);
                    return;
                }
                this.fragment.messageView.setTextColor(Color.RED);
                this.fragment.messageView.setText(R.string.objects_and_media_not_exported_exists_no_export);
            }
        }
        catch (Exception exception) {
            // An exception is only logged. If it happens before this task has removed itself, no
            // task will see the list empty, so the final message is never written.
            Log.e("ExportStatusDialogFrg", "Exception when finsished counting export status", exception);
        }
    }
}
