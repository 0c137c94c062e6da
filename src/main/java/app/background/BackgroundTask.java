/*
 * Runs several unrelated background jobs on one AsyncTask, with taskType choosing the job:
 * draining a JobIntentService's work queue, parsing an SVG stream, restyling track start points,
 * loading recent pending check-ins, listing track files, deleting registrations, counting records
 * per category and counting media files for settings. doInBackground does the blocking work. It
 * either returns a result or stores counts on the target. onProgressUpdate and onPostExecute then
 * run on the main thread and update the target's views, mostly through updateUi. Each typed
 * constructor fixes the type that matches its target, so the casts in every callback line up.
 */
package app.background;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.JobIntentService;
import androidx.core.app.JobIntentServiceAccess;

import com.caverock.androidsvg.SVGImageView;
import com.caverock.androidsvg.SVGParseException;

import app.background.GenericWorkItem;

import com.caverock.androidsvg.SVG;

import app.dravetra.AppUtil;
import app.dravetra.GeoFileUtils;
import app.map.GeoPoint;
import app.markers.Poi;
import app.storage.GarveTorPendingDao;
import app.storage2.PointDao;
import app.storage2.RegistrationsDao;
import app.storage2.TrackDao;
import app.track.BaseTrack;
import app.track.TrackInfo;
import app.category.CategoryItem;
import app.map.layers.MapLayerHelper;
import app.dialog.DeleteObjectsDialog;
import adaptive.dialogs.ImportDigthemeFragment;
import registration.RegistrationsModel;
import gpx.parser.GpxMetadataHandler;
import h9.KmlNameHandler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

import list.SettingsItem;

import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.Form;
import no.soldetec.data.model.metadata.Record;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.activities.MapActivity;
import no.soldetec.ui.activities.TrackListActivity;
import no.soldetec.ui.fragments.MyDataFragment;
import no.soldetec.ui.fragments.settings.SettingsListFragment;

import app.bratevel.GarveTorPendingCheckInDialog;

/**
 * One AsyncTask serves several jobs. taskType picks the branch in every callback, and target must
 * have the type that branch casts it to: 0 JobIntentService, 1 SVGImageView, 3
 * GarveTorPendingCheckInDialog, 4 TrackListActivity, 5 DeleteObjectsDialog, 6 MyDataFragment, 7
 * SettingsListFragment. Type 2 never reads target.
 */
public final class BackgroundTask extends AsyncTask {
    /**
     * Held for the task's whole life, so a task that outlives its activity, fragment or dialog
     * keeps that object reachable until it finishes.
     */
    public final Object target;

    /**
     * Selects which job this task runs for its target.
     */
    public int taskType;

    /**
     * No typed constructor exists for types 0 and 2, so those tasks are built through this one.
     */
    public BackgroundTask(Object target, int taskType) {
        this.taskType = taskType;
        this.target = target;
    }

    public BackgroundTask(TrackListActivity trackListActivity) {
        this(trackListActivity, 4);
        this.taskType = 4;
    }

    public BackgroundTask(MyDataFragment myDataFragment) {
        this(myDataFragment, 6);
        this.taskType = 6;
    }

    public BackgroundTask(SettingsListFragment settingsListFragment) {
        this(settingsListFragment, 7);
        taskType = 7;
    }

    public BackgroundTask(SVGImageView svgImageView) {
        this(svgImageView, 1);
        this.taskType = 1;
    }

    /**
     * Runs on the worker thread. Only the returned value reaches onPostExecute, so types 0, 2, 4,
     * 6 and 7 return null, and 6 and 7 leave their results as fields on the target instead.
     */
    @Override
    public final Object doInBackground(Object[] params) {
        switch (taskType) {
            case 0 :
                // Blocks until no work is left. The service is told the processor ended in
                // onPostExecute or, after cancellation, in onCancelled.
                processWork();
                break;
            case 1: {
                // Only the first stream is parsed; any further streams passed to execute are
                // neither read nor closed.
                InputStream[] streams = (InputStream[]) params;
                SVG svg = null;
                try {
                    svg = SVG.getFromInputStream(streams[0]);
                } catch (SVGParseException e) {
                    Log.e("SVGImageView", "Parse error loading URI: " + e.getMessage());
                } finally {
                    try {
                        // Runs whether parsing succeeded or threw, so the stream is closed on
                        // every path out of the try.
                        streams[0].close();
                    } catch (IOException ignored) {
                        // Closing failures are not reported
                    }
                }
                return svg;
            }
            case 2:
                // The layers that show tracks and start points are reloaded afterwards in
                // updateUi, on the main thread.
                updateTrackStartPoints();
                break;
            case 3:
                // Selects check-ins that have not succeeded and were visited within the last 24
                // hours (86400000 ms); for example, at a clock of 90000000 ms the filter is
                // visitedtime >= 3600000. The list replaces the dialog's items in onPostExecute.
                return GarveTorPendingDao.getInstance().queryPending(
                        "succeeded = 0 AND visitedtime >= "
                                + (System.currentTimeMillis() - 86400000L));
            case 4:
                TrackListActivity trackListActivity = (TrackListActivity) target;

                // A missing directory ends the scan with no tracks added.
                if (!trackListActivity.directory.exists()) {
                    return null;
                }
                for (File trackFile : trackListActivity.directory.listFiles()) {
                    // Checked per file so that a long directory scan stops between files once
                    // cancelled.
                    if (isCancelled()) {
                        return null;
                    }

                    if (!trackFile.isFile()) {
                        continue;
                    }

                    TrackInfo trackInfo = null;
                    // The format comes from the activity's first configured extension, not from
                    // each file's name: a value containing "gpx" parses every file as GPX, and
                    // anything else parses every file as KML.
                    if (trackListActivity.fileExtensions[0].contains("gpx")) {
                        GpxMetadataHandler handler = new GpxMetadataHandler();
                        // All parser state flags start cleared, so the handler begins outside
                        // every element.
                        handler.inGpx = false;
                        handler.inRoute = false;
                        handler.inTrack = false;
                        handler.inName = false;
                        handler.inComment = false;
                        handler.inDescription = false;
                        GpxMetadataHandler gpxMetadataHandler = (GpxMetadataHandler)
                                GeoFileUtils.parseFileWithHandler(trackFile, handler);
                        // A null result leaves trackInfo null, and the file is skipped.
                        if (gpxMetadataHandler != null) {
                            trackInfo = gpxMetadataHandler.parsedData;
                            trackInfo.file = trackFile;
                        }
                    } else {
                        KmlNameHandler handler = new KmlNameHandler();
                        handler.inKml = false;
                        handler.documentDepth = 0;
                        handler.inName = false;
                        KmlNameHandler kmlNameHandler = (KmlNameHandler)
                                AppUtil.parseKmlFile(trackFile, handler);
                        // A KML file is listed only when its handler produced a document entry.
                        if (kmlNameHandler != null && kmlNameHandler.document != null) {
                            trackInfo = kmlNameHandler.document;
                            trackInfo.file = trackFile;
                        }
                    }

                    if (trackInfo != null) {
                        // Checked again after parsing, so nothing is published once the task is
                        // cancelled.
                        if (isCancelled()) {
                            return null;
                        }
                        // Tracks are published one at a time, so the list fills in as files are
                        // parsed rather than all at the end.
                        publishProgress(new TrackInfo[]{trackInfo});
                    }
                }
                break;
            case 5: {
                RegistrationsModel registrationsModel = RegistrationsModel.getInstance();
                DeleteObjectsDialog deleteObjectsDialog = (DeleteObjectsDialog) target;
                deleteObjectsDialog.getContext();
                // Table names listed here are kept; a null list excludes nothing.
                ArrayList exceptObjectTypes = deleteObjectsDialog.exceptObjectTypes;
                boolean keepImageFiles = deleteObjectsDialog.keepImageFiles;
                try {
                    Iterator it = registrationsModel.metadata.getMetadata().getForms().iterator();
                    while (it.hasNext()) {
                        Form form = (Form) it.next();
                        // A form is cleared when the model has no mode filter (text null) or the
                        // form's mode equals that text, and its table is not excluded. Example:
                        // text "A" and exceptObjectTypes ["x"] clear a mode "A" form with table
                        // "y", but keep table "x" and every mode "B" form.
                        if ((registrationsModel.text == null || form.getMode().equals(registrationsModel.text)) && (exceptObjectTypes == null || !exceptObjectTypes.contains(form.getTableName()))) {
                            registrationsModel.deleteByCode(form.getTableName(), -1, keepImageFiles);
                        }
                    }
                    // Media rows are cleared after the forms in every case, whether or not Media
                    // appears in exceptObjectTypes.
                    registrationsModel.deleteByCode("Media", -1, keepImageFiles);
                    // The model's flags change only after every delete has returned without
                    // throwing.
                    registrationsModel.isDeleting = true;
                    registrationsModel.isEditing = false;
                    return null;
                } catch (Exception e) {
                    Log.e("RegistrationsModel", "Exception while deleting all", e);
                    // The exception is returned rather than thrown, so onPostExecute can skip the
                    // follow-up import and still dismiss the dialog.
                    return e;
                }
            }
            case 6:
                MyDataFragment myDataFragment = (MyDataFragment) target;
                // Only writes each item's count here; the titles are rebuilt from these counts
                // later in updateUi.
                for (CategoryItem item : (ArrayList<CategoryItem>) myDataFragment.items) {
                    Form form = item.form;
                     RegistrationsDao registrationsDao = (RegistrationsDao) ApplicationController
                        .instance.getServiceRegistry().getDao(form.getTableName());
                    // A missing DAO calls finishWithResult and stops the loop. Items after it keep their
                    // previous count.
                    if (registrationsDao == null) {
                        myDataFragment.finishWithResult();
                        break;
                    }

                    String whereClause;
                    // With a parent record, counts are limited to that parent's children. Media
                    // rows are matched by owner_type and owner_local_id, and other forms use
                    // MapLayerHelper's clause.
                    if (myDataFragment.parentDataTable != null) {
                        if (form.getTableName().equals("Media")) {
                            // Single quotes in the table name are doubled for the SQL literal.
                            // Example: parent table o'x with id 7 gives owner_type = 'o''x' AND
                            // owner_local_id = 7.
                            whereClause = "owner_type = '" + myDataFragment.parentDataTable.replace("'", "''")
                                    + "' AND owner_local_id = " + myDataFragment.parentLocalId;
                        } else {
                            whereClause = MapLayerHelper.buildParentFilterClause(form,
                                    myDataFragment.parentDataTable, myDataFragment.parentLocalId);
                        }
                    } else if (form.getTableName().equals("Media")) {
                        // Without a parent, only Media rows with no owner are counted, while every
                        // other form is counted with a null filter.
                        whereClause = "owner_type IS NULL";
                    } else {
                        whereClause = null;
                    }
                    item.count = registrationsDao.countIfOpen(whereClause);
                }
                break;
            default:
                // Any taskType not matched above lands here; of the typed constructors, only type
                // 7 supplies a SettingsListFragment target.
                SettingsListFragment settingsFragment = (SettingsListFragment) target;
                RegistrationsDao registrationsDao = (RegistrationsDao)
                    ApplicationController.instance.getServiceRegistry()
                            .getDao("Media");
                // Both counts are stored on the fragment and read by updateUi to build the
                // delete-media summary.
                settingsFragment.uploadingCount = registrationsDao.countUnreported();
                settingsFragment.pendingUploadCount = registrationsDao.countReported();

                // With no external files directory, mediaIndex keeps its previous value.
                File extDir = settingsFragment.getActivity().getExternalFilesDir(null);
                if (extDir != null) {
                    int videoCount = 0;
                    // File.list returns null when the folder is missing or cannot be listed, which
                    // counts as zero; subfolders count like files.
                    String[] videoFiles = new File(extDir,"videos").list();
                    if (videoFiles != null) {
                        videoCount = videoFiles.length;
                    }

                    int imageCount = 0;
                    String[] imageFiles = new File(extDir,"images").list();
                    if (imageFiles != null) {
                        imageCount = imageFiles.length;
                    }

                    // Example: 3 entries under videos and 4 under images give mediaIndex 7.
                    settingsFragment.mediaIndex = videoCount + imageCount;
                }
                break;
        }
        return null;
    }

    /**
     * Runs on the main thread once for each publishProgress call.
     */
    @Override
    public final void onProgressUpdate(Object[] values) {
        switch (taskType) {
            case 4:
                TrackInfo[] trackInfos = (TrackInfo[]) values;
                super.onProgressUpdate(trackInfos);
                TrackListActivity trackListActivity = (TrackListActivity) target;
                // Only the first element is used, matching the single-element arrays published in
                // doInBackground.
                trackListActivity.tracks.add(trackInfos[0]);
                trackListActivity.adapter.notifyDataSetChanged();
                break;
            default:
                super.onProgressUpdate(values);
        }
    }

    /**
     * Runs on the main thread after doInBackground returns. AsyncTask does not call it for a
     * cancelled task, so onCancelled covers that case.
     */
    @Override
    public final void onPostExecute(Object result) {
        switch (taskType) {
            case 0:
                updateUi();
                break;
            case 1:
                SVGImageView svgImageView = (SVGImageView) target;
                // The parsed document is handed to the view, which renders it; after a parse error (null)
                // the view keeps what it shows.
                if (result != null) svgImageView.setSVG((SVG) result);
                break;
            case 2:
                updateUi();
                break;
            case 3:
                GarveTorPendingCheckInDialog garveTorPendingCheckInDialog =
                        (GarveTorPendingCheckInDialog) target;
                // The list is replaced rather than merged, so the dialog shows exactly the query's
                // rows, with the view returned to the first row.
                garveTorPendingCheckInDialog.pendingItems.clear();
                garveTorPendingCheckInDialog.pendingItems.addAll((ArrayList) result);
                garveTorPendingCheckInDialog.pendingAdapter.notifyDataSetChanged();
                garveTorPendingCheckInDialog.recyclerView.scrollToPosition(0);

                garveTorPendingCheckInDialog.restartCheckIn();
                break;
            case 5:
                DeleteObjectsDialog deleteObjectsDialog = (DeleteObjectsDialog) target;
                // The import dialog opens only when the dialog asked for it and the delete did not
                // return an exception. The delete dialog is dismissed either way.
                if (deleteObjectsDialog.importAfterDelete && !(result instanceof Exception)) {
                    // Assumes the hosting activity is a MapActivity; any other host makes this
                    // cast throw ClassCastException.
                    MapActivity mapActivity = (MapActivity) deleteObjectsDialog.getActivity();
                    boolean loadArea = deleteObjectsDialog.loadArea;
                    ImportDigthemeFragment importDigthemeFragment = new ImportDigthemeFragment();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("loadArea", loadArea);
                    bundle.putBoolean("hasVideo", false);
                    if (loadArea) {
                        GeoPoint[] indicatedArea = mapActivity.mapView.getIndicatedArea();
                        double[] bbox = new double[8];
                        int index = 0;
                        // Coordinates are packed as x, y pairs: the first point fills slots 0 and
                        // 1, the second fills 2 and 3, so the eight slots fit four points.
                        for (GeoPoint geoPoint : indicatedArea) {
                            int next = index + 1;
                            bbox[index] = geoPoint.coordinate.x;
                            index += 2;
                            bbox[next] = geoPoint.coordinate.y;
                        }
                        bundle.putDoubleArray("bbox", bbox);
                    }
                    importDigthemeFragment.setArguments(bundle);
                    importDigthemeFragment.show(((MapActivity) deleteObjectsDialog.getActivity()).getSupportFragmentManager(), "ImportDigthemeDF");
                }
                deleteObjectsDialog.dismiss();
                break;
            case 6:
                updateUi();
                break;
            case 7:
                updateUi();
                break;
            default:
                super.onPostExecute(result);
        }
    }

    public final void updateUi() {
        switch (taskType) {
            case 0:
                // Tells the service its processor ended; onCancelled makes the same call for a
                // cancelled run.
                JobIntentServiceAccess.processorFinished((JobIntentService) target);
                break;
            case 2:
                ApplicationController.instance.getServiceRegistry().trackLayer.loadTracks();
                ApplicationController.instance.getServiceRegistry().startPointLayer.notifyListeners();
                break;
            case 6:
                MyDataFragment myDataFragment = (MyDataFragment) target;
                for (CategoryItem curItem : (ArrayList<CategoryItem>) myDataFragment.items) {
                    // Example: a form titled Trees with count 12 becomes "Trees (12)".
                    curItem.title = curItem.form.getTitle() + " (" + curItem.count + ")";
                }
                // Redraws the visible rows so that the new titles show.
                myDataFragment.listView.invalidateViews();
                break;
            case 7:
                SettingsListFragment settingsListFragment = (SettingsListFragment) target;
                // Picks one of three summaries: no files, files with both upload counts at zero,
                // or files plus the sum of both upload counts. Example: mediaIndex 5,
                // pendingUploadCount 2 and uploadingCount 1 give a file count of 5 and 3 not
                // uploaded.
                if (settingsListFragment.mediaIndex == 0) {
                    settingsListFragment.items.get(settingsListFragment.deleteMediaIndex).info =
                        settingsListFragment.getResources().getString(R.string.number_of_files)
                            + ": " + 0;
                } else if (settingsListFragment.uploadingCount == 0 && settingsListFragment.pendingUploadCount == 0) {
                    settingsListFragment.items.get(settingsListFragment.deleteMediaIndex).info =
                        settingsListFragment.getResources().getString(R.string.number_of_files)
                            + ": " + settingsListFragment.mediaIndex;
                } else {
                    settingsListFragment.items.get(settingsListFragment.deleteMediaIndex).info =
                        settingsListFragment.getResources().getString(R.string.number_of_files)
                            + ": " + settingsListFragment.mediaIndex + ". "
                            + settingsListFragment.getResources().getString(R.string.files_not_uploaded)
                            + ": " + (settingsListFragment.pendingUploadCount + settingsListFragment.uploadingCount);
                }
                settingsListFragment.adapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public final void onCancelled(Object result) {
        switch (taskType) {
            case 0:
                // A cancelled run still reports the processor as finished, because onPostExecute
                // is not called after cancellation.
                JobIntentServiceAccess.processorFinished((JobIntentService) target);
                break;
            default:
                super.onCancelled(result);
        }
    }

    public BackgroundTask(GarveTorPendingCheckInDialog garveTorPendingCheckInDialog) {
        this(garveTorPendingCheckInDialog, 3);
        this.taskType = 3;
    }

    private void processWork() {
        // Loops until no work is left. Each item is completed only after onHandleWork returns.
        while (true) {
            // Pick the next work to do
            // With an engine, items come from the job parameters. Without one, they are removed
            // from the head of the service's list while its monitor is held (the library does both).
            GenericWorkItem work = JobIntentServiceAccess.dequeueWork((JobIntentService) target);
            // A null item ends the loop, and with it doInBackground.
            if (work == null) {
                return;
            }

            // Each intent is handled synchronously on this worker thread, one item at a time.
            JobIntentServiceAccess.handleWork((JobIntentService) target, work.getIntent());

            // Finish it off
            work.complete();
        }
    }

    // Updates the start point of every stored track with a value taken from the track.
    private void updateTrackStartPoints() {
        ArrayList<String> formNames = new ArrayList<>();
        formNames.add("track_form");
        // Only tracks from the track_form table are considered.
        ArrayList tracks = TrackDao.getInstance().getTracksForTables(formNames, null);
        RegistrationsDao startPointDao = (RegistrationsDao) ApplicationController.instance
                .getServiceRegistry().getDao("track_start_point");
        for (BaseTrack track : (ArrayList<BaseTrack>) tracks) {
            // Each track's start-point record is looked up by the track's row id. Tracks without
            // such a record, or whose record has no shape id, are left unchanged.
            Record record = startPointDao.findRecordWhere("track_row_id = " + track.trackId.longValue());
            if (record != null) {
                Long shapeId = record.getShapeId();
                if (shapeId != null) {
                    Poi poi = PointDao.getInstance().findById(shapeId);
                    // The start point's style takes the track's color, so the marker carries the
                    // same color as its track.
                    PointDao.getInstance().updateStyle("track_start_point", poi.id, track.color);
                }
            }
        }
    }

    public BackgroundTask(DeleteObjectsDialog dialog) {
        this(dialog, 5);
        this.taskType = 5;
    }
}
