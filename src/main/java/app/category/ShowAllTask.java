/*
 * Applies a DigiThemeRegListFragment's show-all choice to stored map visibility off the main
 * thread, then refreshes the list and the map. The constructor builds the progress dialog,
 * doInBackground updates points, or tracks together with their start points, through the DAOs, and
 * onPostExecute dismisses the dialog and reloads.
 */
package app.category;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Iterator;

import app.selection.AlertDialogBuilder;
import app.selection.AlertDialogWrapper;
import app.markers.Poi;
import app.storage2.PointDao;
import app.storage2.RegistrationsDao;
import app.storage2.TrackDao;
import app.track.BaseTrack;
import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.Form;
import no.soldetec.data.model.metadata.Record;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.activities.MapActivity;

public final class ShowAllTask extends AsyncTask<Void, Void, Void> {
    public final boolean showAll;
    public final DigiThemeRegListFragment fragment;
    public final AlertDialogWrapper progressDialog;

    public ShowAllTask(DigiThemeRegListFragment fragment, boolean showAll) {
        this.fragment = fragment;
        this.showAll = showAll;
        // The dialog is built in the constructor, so it exists before execute is called and is
        // dismissed in onPostExecute.
        AlertDialogBuilder progressDialogBuilder = new AlertDialogBuilder(fragment.getActivity());
        progressDialogBuilder.setTitle(R.string.show_all_progress_dialog_title);
        progressDialogBuilder.setMessage(R.string.please_wait);
        progressDialogBuilder.setSpinner();
        progressDialogBuilder.cancelable = false;
        progressDialogBuilder.canceledOnTouchOutside = false;
        this.progressDialog = progressDialogBuilder.create();
    }

    @Override
    public final Void doInBackground(Void[] voidArr) {
        DigiThemeRegListFragment fragment = this.fragment;
        // Point lists set visibility for every point matching the table and code; any other shape
        // is handled as tracks.
        if (fragment.shape == Form.Shape.point) {
            PointDao pointDao = (PointDao) ApplicationController.instance.getServiceRegistry().getDao("points");
            pointDao.setVisibleByDatatableAndCode(fragment.dataTable, fragment.code, showAll);
        } else {
            ((TrackDao) ApplicationController.instance.getServiceRegistry().getDao("tracks")).setVisibilityByDataTable(fragment.dataTable, fragment.code, showAll);
            // The tracks of this table are fetched again with the where clause code = <code>, e.g.
            // code = 7, so each track's start point can be given the same visibility.
            ArrayList tables = new ArrayList();
            tables.add(fragment.dataTable);
            Iterator trackList = TrackDao.getInstance().getTracksForTables(tables, "code = " + fragment.code).iterator();
            RegistrationsDao trackStartPointDao = (RegistrationsDao) ApplicationController.instance.getServiceRegistry().getDao("track_start_point");
            while (trackList.hasNext()) {

                // The start-point record is found by track_row_id; a track without such a record,
                // or whose record has no shape id, is skipped.
                Record startPointRec = trackStartPointDao.findFirstRecord("track_row_id = " + ((BaseTrack) trackList.next()).trackId.longValue());
                if (startPointRec != null) {
                    Long pointId = startPointRec.getShapeId();
                    if (pointId != null) {
                        Poi startPoint = PointDao.getInstance().findById(pointId);
                        PointDao.getInstance().setVisible("track_start_point", startPoint.id, showAll);
                    }
                }
            }
        }
        return null;
    }

    @Override
    public final void onPostExecute(Void voidR) {
        // The list reloads in every case, while map refreshes happen only when the fragment sits
        // in MapActivity.
        progressDialog.dismiss();
        DigiThemeRegListFragment fragment = this.fragment;
        fragment.reloadRecords();
        if (fragment.getActivity() instanceof MapActivity) {
            // For point lists the map view is redrawn, and tracks reload only for a parent list.
            // For any other shape tracks always reload, and the map view is redrawn for a parent
            // list or the track_form table.
            if (fragment.shape == Form.Shape.point) {
                ApplicationController.instance.getServiceRegistry().mapView.refresh();
                if (fragment.isParent) {
                    ApplicationController.instance.getServiceRegistry().layers.loadTracks();
                }
            } else {
                ApplicationController.instance.getServiceRegistry().layers.loadTracks();
                if (fragment.isParent || fragment.dataTable.equals("track_form")) {
                    ApplicationController.instance.getServiceRegistry().mapView.refresh();
                }
            }
        }
    }
}
