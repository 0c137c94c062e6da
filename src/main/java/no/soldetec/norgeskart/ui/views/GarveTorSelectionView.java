/*
 * A map card that shows the selected trail point. selectPoi accepts or rejects the point, loads
 * its record from the matching form table, sets the menu's edit and navigate buttons, and shows or
 * hides the card. setRecord turns the record into a Trail, fills destinationView, and starts a
 * thumbnail download. When the trail's shape id changes, it also switches track visibility to the
 * shapes linked to the trip, or starts an import task if none are stored. onExportFinished
 * refreshes records when that task ends. The constructor leaves activity, destinationView,
 * selectionModel and filterControls unassigned, and callers must set them before these paths run.
 */
package no.soldetec.norgeskart.ui.views;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;

import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;

import app.config.AdaptiveImportTask;

import registration.RegistrationsModel;

import app.gpx.ExportCallback;

import screen.ScreenKeeper;

import compat.reflect.DisplayRotationCompat;

import app.layers.MapRequestBuilder;
import app.layers.MapRequestManager;

import app.map.buttons.MapEventListener;

import selectionmenu.GarveTorSelectionMenu;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.Form;
import no.soldetec.data.model.metadata.Record;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.activities.MapActivity;

import app.garvetor.GarveTorPhotoTarget;

import tours.Trail;

import app.storage2.TrackDao;
import app.storage2.RegistrationsDao;

import w7.DisplayUtils;

import app.markers.Poi;
import app.markers.PoiController;

public class GarveTorSelectionView extends CardView implements ExportCallback {

    public MapActivity activity;
    public boolean visible = false;
    public final ScreenKeeper visibilityAnimator;
    public Poi selectedPoi = null;
    public boolean snapToSide = false;
    public GarveTorDestinationView destinationView = null;
    public Record record = null;
    public PoiController formSource;
    public long lastTripId;
    public RegistrationsModel selectionModel;
    public GarveTorSelectionMenu filterControls;
    public int rowCount;
    public int cardElevation;

    public final MapEventListener selectionListener = new MapEventListener(this);

    public GarveTorSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);

        DecimalFormat numberFormat = new DecimalFormat();
        DecimalFormat numberFormat2 = new DecimalFormat("#.##");

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

        // -1 means no trail's tracks are loaded, so the first record whose shape id differs from
        // it triggers loading.
        lastTripId = -1;

        visibilityAnimator = new ScreenKeeper(this);

        // A clickable view consumes touch events, so taps on the card do not reach views behind
        // it.
        setClickable(true);

        numberFormat.setMaximumFractionDigits(1);
        numberFormat.setMinimumFractionDigits(1);

        numberFormat2.setGroupingSize(3);

        String nautMiles = context.getResources().getString(R.string.nautical_mile_unit);
    }

    // Applies a newly selected point to the view and shows or hides the card
    public static void selectPoi(GarveTorSelectionView view, Poi poi) {
        // Switching to a different point hides the card first. setVisible only acts when the state
        // changes, so the later show runs the show animation again.
        if (poi != null) {
            Poi current = view.selectedPoi;
            if (current != null && current.id != poi.id) {
                view.setVisible(false);
            }
        }
        // A null point is never selectable. A point the sync state rejects for this view clears
        // the selection, and the card then hides.
        boolean selectable = poi != null
                ? ApplicationController.instance.getServiceRegistry().syncState.isSelectionView(view, poi.description)
                : false;
        if (poi != null && !selectable) {
            view.selectedPoi = null;
        } else {
            view.selectedPoi = poi;
        }
        if (view.selectedPoi != null) {
            RegistrationsModel formSource = view.selectionModel;
            String tableName = poi.description;
            Form selectionForm = formSource.metadata.getSelectionFormFromTableName(tableName);
            // Only points whose selection form uses this one table get a record. For any other
            // form, or none, the error is only logged, the previous record stays in place, and the
            // card is still shown.
            if (selectionForm != null && selectionForm.getTableName()
                    .equals("DigiTheme_cc66a653_fc9b_4c63_9ce8_5ab99ae4f93f")) {
                Record record = ((RegistrationsDao) ApplicationController.instance.getServiceRegistry()
                        .getDao(selectionForm.getTableName())).getRecord(poi.id);
                // Exactly one of the two buttons is shown: edit for editable forms, navigate
                // otherwise.
                view.filterControls.setEditVisible(selectionForm.isEditable());
                view.filterControls.setNavigateVisible(!selectionForm.isEditable());
                view.setRecord(record);
            } else {
                Log.e("GarveTorSelectionView", "Point has no form definition");
            }
        } else {
            view.selectedPoi = null;
            view.setRecord(null);
        }
        if (view.selectedPoi != null) {
            view.setVisible(true);
        } else {
            view.setVisible(false);
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth;
        // This reads the activity, so the activity field must be set before the first layout pass.
        int orientation = DisplayRotationCompat.getScreenOrientation(activity);

        if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
            // We're in portrait. Use full width.
            final int margin = (int) DisplayUtils.dpToPx(6, getContext());
            // In portrait the width is the parent's width less 6 dp. For example, 6 dp at density
            // 2 is 12 px, so a 1080 px width gives 1068.
            measuredWidth = MeasureSpec.getSize(widthMeasureSpec) - margin;
        } else {
            // Otherwise use a fixed width.
            measuredWidth = (int) DisplayUtils.dpToPx(400, getContext());
        }
        final int widthMeasureSpec2 = MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY);
        // The height is capped at 20 px per row, so a rowCount of 5 allows at most 100 px.
        final int heightMeasureSpec2 = MeasureSpec.makeMeasureSpec(rowCount * 20, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec2, heightMeasureSpec2);
    }

    public void setRecord(Record record) {
        this.record = record;

        // Found selected trail
        if (this.record != null) {
            // The Trail is built from both the record and selectedPoi, so the point must be
            // assigned before this call, as selectPoi does.
            final Trail trail = new Trail(record, selectedPoi);

            // Bearing 0 with northUp false means the description shows only the type and, for a
            // positive length, the distance.
            destinationView.updateTripDescription(trail.type, trail.length, 0, false);
            destinationView.setCode(trail.code);
            destinationView.setTitle(trail.name);
            destinationView.setDistanceTo(trail.distanceToUser);
            destinationView.setSelectedPoi(selectedPoi);
            destinationView.updateInactiveWarning(trail.startDate, trail.endDate, trail.hikingClub);

            // The loading image is shown while the thumbnail downloads, and the old photo stays
            // until the photo target replaces it.
            destinationView.setPhoto(null);
            if (trail.mediaUrl != null) {
                try {
                    // The small-thumbnail parameter is appended to the media URL. Any exception
                    // while building the request is only logged, so the loading image stays
                    // visible.
                    MapRequestManager requestManager = (MapRequestManager) Glide.with(ApplicationController.instance.getApplicationContext());
                    MapRequestBuilder request =
                            (MapRequestBuilder) requestManager.getMapRequestBuilder()
                                    .load(trail.mediaUrl + "&thumbnail_size=small");

                    request.into(new GarveTorPhotoTarget(destinationView, 1));
                } catch (Exception e) {
                    Log.e(getClass().getName(), "Error when loading image from url " + trail.mediaUrl, e);
                }
            }

            // Track visibility is reworked only when the shape id changes, so selecting the same
            // trail again does not reload its tracks.
            if (lastTripId != trail.shapeId) {
                lastTripId = trail.shapeId;

                final String tripId = trail.id;
                // Quotes are doubled so the id stays a single SQL string literal
                final String escapedTripId = tripId == null ? null : tripId.replace("'", "''");
                final RegistrationsDao tripDao = RegistrationsDao.forTable("DigiTheme_100ad3a3_8a02_442b_99eb_468b85bf1e14");
                final Form form = ApplicationController.instance.getServiceRegistry().formRegistry
                        .getFormFromTableName("DigiTheme_100ad3a3_8a02_442b_99eb_468b85bf1e14");
                tripDao.load("fk_turmal = '" + escapedTripId + "'", form);

                TrackDao dao = (TrackDao) ApplicationController.instance.getServiceRegistry().getDao("tracks");
                // All tracks of the trip table and of the second table are hidden first, and then
                // only the shapes linked to this trip are switched back on.
                dao.setVisibilityByDataTable(form.getTableName(), null, false);
                dao.setVisibilityByDataTable("DigiTheme_9abb0ac7_52e4_4335_bdd2_c689a087ce4e", null, false);

                String whereClause = "fk_turmal='" + escapedTripId + "'";

                Cursor c = tripDao.queryCursor(whereClause, null);
                try {
                    if (c.getCount() > 0) {
                        c.moveToFirst();
                        int shapeIdIdx = c.getColumnIndex("shapeid");
                        // The loop visits each row once, moving the cursor after reading its shape
                        // id. The provider is then refreshed so the shown tracks update.
                        for (int i = 0; i < c.getCount(); i++) {
                            int shapeId = c.getInt(shapeIdIdx);
                            dao.setVisibility(form.getTableName(), shapeId, true);
                            c.moveToNext();
                        }

                        ApplicationController.instance.getServiceRegistry().recordProvider.refresh();
                    } else {
                        // Create track from external source.
                        try {
                            String layerId = "fk_turmal"; // The column name to store the tripid.
                            Log.d("GarveTorSelectionView", "Load line for garvetor tripId " + tripId);
                            // A null or non-numeric trip id makes parseLong throw
                            // NumberFormatException. That is only logged, and no import runs.
                            long turmalId = Long.parseLong(tripId);
                            // This view is the callback, so onExportFinished refreshes the records
                            // once the import ends.
                            new AdaptiveImportTask(layerId, turmalId, form, this).execute();
                        } catch (NumberFormatException e) {
                            if (tripId != null) {
                                Log.e("GarveTorSelectionView", "Could not parse Long for turmalId " + tripId);
                            } else {
                                Log.e("GarveTorSelectionView", "Could not parse Long for turmalId is null");
                            }
                        }
                    }
                } finally {
                    // The cursor is closed in finally, so it is released on both the show and
                    // import branches even if they throw.
                    c.close();
                }
            }
        } else {
            // Clearing the record resets the marker, so selecting the same trail again reloads its
            // tracks.
            lastTripId = -1;
        }
    }

    public void setVisible(boolean visible) {
        // Repeated calls with the same value do nothing, which keeps the animation from
        // restarting.
        if (this.visible != visible) {
            this.visible = visible;
            if (this.visible) {
                // The card is measured before the show animation so that it has a size. onMeasure
                // still forces its own width even with these unspecified specs.
                measure(0, 0);
                visibilityAnimator.show();
            } else {
                visibilityAnimator.hide();
                // Hiding also closes the filter menu, so it is never left open on a hidden card.
                filterControls.closeMenu();
            }
        }
    }

    @Override
    public final void onExportFinished(AsyncTask task_, boolean abandoned, String msg) {
        // The refresh runs whether or not the task was abandoned, and the message is ignored.
        ApplicationController.instance.getServiceRegistry().recordProvider.refresh();
    }
}
