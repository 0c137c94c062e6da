/*
 * A card view for a selected map point, filled from that point's record. The static selectPoi
 * first asks the sync state whether this view handles the point. It then finds the point's
 * selection form and, for one specific table only, loads the record and passes it to setRecord.
 * setRecord fills the BriviMexTripView and, when the trip changes, shows only that trip's tracks,
 * or starts an AdaptiveImportTask with this view as callback when none are stored;
 * onExportFinished then refreshes the overlays. setVisible drives a ScreenKeeper and the bottom
 * panel, and onMeasure sizes the card by orientation. The public fields tripView, bottomPanel,
 * tripSelector and activity must be set from outside before use.
 */
package no.soldetec.norgeskart.ui.views;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;

import androidx.cardview.widget.CardView;

import app.config.AdaptiveImportTask;

import registration.RegistrationsModel;

import app.gpx.ExportCallback;

import compat.reflect.DisplayRotationCompat;

import app.map.buttons.MapEventListener;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.Form;
import no.soldetec.data.model.metadata.Record;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.activities.MapActivity;

import app.garvetor.BriviMexPhotoTarget;

import app.storage2.RegistrationsDao;
import app.storage2.TrackDao;

import tours.TourItem;

import app.markers.Poi;
import app.markers.PoiController;

import selectionmenu.BriviMexSelectionMenu;

import screen.ScreenKeeper;

import app.layers.MapRequestBuilder;
import app.layers.MapRequestManager;

import w7.DisplayUtils;

public class BriviMexSelectionView extends CardView implements ExportCallback {

    public PoiController dataSource;
    public MapActivity activity;
    public RegistrationsModel tripSelector;
    public BriviMexSelectionMenu bottomPanel;
    public int cardElevation;
    /**
     * Row count that onMeasure multiplies by 20 to cap the card's height; for example, 5 rows give
     * at most 100 px.
     */
    public int rowCount;
    /**
     * Last state requested through setVisible, so that repeated requests for the same state change
     * nothing.
     */
    public boolean visible = false;
    public Poi selectedPoi = null;

    public boolean snapToSide = false;

    public BriviMexTripView tripView = null;
    public Record record = null;

    public final MapEventListener callback = new MapEventListener(this);

    /**
     * The shapeId of the trip whose tracks were last loaded; -1 means none, which forces the next
     * record to reload its tracks.
     */
    public long lastTripId = -1;

    public final ScreenKeeper visibilityAnimator = new ScreenKeeper(this);

    public BriviMexSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);

        DecimalFormat distanceFormat = new DecimalFormat();
        DecimalFormat groupedFormat = new DecimalFormat("#.##");
        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

        this.setClickable(true);

        distanceFormat.setMaximumFractionDigits(1);
        distanceFormat.setMinimumFractionDigits(1);
        groupedFormat.setGroupingSize(3);

        context.getResources().getString(R.string.nautical_mile_unit);
    }

    public static void selectPoi(BriviMexSelectionView view, Poi poi) {
        // A different point replaces the shown one, so hide the current card first
        if (poi != null) {
            Poi current = view.selectedPoi;
            if (current != null && current.id != poi.id) {
                view.setVisible(false);
            }
        }

        // A null poi counts as not handled; otherwise the sync state decides from the poi's
        // description.
        boolean handled = poi != null
                ? ApplicationController.instance.getServiceRegistry().syncState.isSelectionView(view, poi.description)
                : false;

        // A poi the sync state rejects ends up cleared, a null poi stays null, and only a handled
        // poi becomes the selection.
        if (poi != null && !handled) {
            view.selectedPoi = null;
        } else {
            view.selectedPoi = poi;
        }

        if (view.selectedPoi != null) {
            // The poi's description is used as the table name for looking up the selection form.
            Form selectionForm = view.tripSelector.metadata.getSelectionFormFromTableName(poi.description);
            // Only this one table gets a record. For any other form just an error is logged,
            // selectedPoi stays set, and the card is still shown below with its previous contents.
            if (selectionForm != null && selectionForm.getTableName()
                    .equals("DigiTheme_3a7e34a3_0083_4caf_97e7_66cb71d15c79")) {
                Record selectedRecord = ((RegistrationsDao) ApplicationController.instance.getServiceRegistry()
                        .getService(selectionForm.getTableName())).getRecord(view.selectedPoi.id);
                // The edit and navigate actions exclude each other: an editable form shows edit
                // only, any other shows navigate only.
                view.bottomPanel.setEditVisible(selectionForm.isEditable());
                view.bottomPanel.setNavigateVisible(!selectionForm.isEditable());
                view.setRecord(selectedRecord);
            } else {
                Log.e("BriviMexSelectionView", "Point has no form definition");
            }
        } else {
            // Clearing the record through setRecord(null) also resets lastTripId to -1.
            view.selectedPoi = null;
            view.setRecord(null);
        }

        // The card's visibility follows whether a point ended up selected.
        if (view.selectedPoi != null) {
            view.setVisible(true);
        } else {
            view.setVisible(false);
        }
    }

    public void setVisible(boolean visible) {
        // Acts only on a real change, so each acquire of the ScreenKeeper is matched by at most
        // one release.
        if (this.visible != visible) {
            this.visible = visible;

            if (visible) {
                this.measure(0, 0);
                visibilityAnimator.acquire();
            } else {
                visibilityAnimator.release();
                // Hiding the card also closes the bottom panel's menu.
                bottomPanel.closeMenu();
            }
        }
    }

    @Override
    public void onExportFinished(AsyncTask task, boolean accepted, String filePath) {
        // Runs whether or not the task was accepted; either way the map overlays are redrawn so
        // that any newly imported tracks appear.
        ApplicationController.instance.getServiceRegistry().overlayManager.refresh();
    }



    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The layout depends on the activity's screen orientation, not on the width or height
        // specs passed in.
        final int mode = DisplayRotationCompat.getScreenOrientation(activity);
        int width;

        // In portrait the card takes the offered width minus a 6 dp margin; for example, 1080 px
        // offered and an 18 px margin give 1062 px.
        if (mode == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || mode == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
            int margin = (int) DisplayUtils.dpToPx(6, getContext());
            width = MeasureSpec.getSize(widthMeasureSpec) - margin;
        } else {
            // In landscape the width is a fixed 400 dp, whatever the parent offers.
            width = (int) DisplayUtils.dpToPx(400, getContext());
        }

        int height = rowCount * 20;

        // The width is forced with EXACTLY, while the height is capped with AT_MOST, so shorter
        // content keeps its own height.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
    }

    public void setRecord(Record rec) {
        record = rec;

        if (record != null) {
            // TourItem reads selectedPoi as well as the record, so selectedPoi has to be set
            // first, as selectPoi does.
            TourItem item = new TourItem(record, selectedPoi);

            tripView.updateDescription(item.type, item.distance);

            tripView.setCode(item.zone);
            tripView.setTitle(item.title);
            tripView.setDistanceTo(item.distanceToUser);
            // Clearing the photo shows the loading image until the thumbnail target delivers a
            // bitmap; if the load fails, it stays that way.
            tripView.setPhoto(null);

            String mediaURL = item.mediaUrl;

            if (mediaURL != null) {
                // The thumbnail size is appended with '&', so mediaURL is expected to already
                // carry a query string; failures are only logged.
                try {
                    ((MapRequestBuilder) ((MapRequestManager) com.bumptech.glide.Glide.with(ApplicationController.instance.getApplicationContext()))
                            .getMapRequestBuilder()
                            .load(mediaURL + "&thumbnail_size=small"))
                            .into(new BriviMexPhotoTarget(tripView, 1));
                } catch (Exception exception) {
                    Log.e(this.getClass().getName(), "Error when loading image from url " + mediaURL, exception);
                }
            }

            // Tracks are reloaded only when the trip's shapeId differs from the last one, so
            // reselecting the same trip skips the database work.
            if (lastTripId != item.shapeId) {
                lastTripId = item.shapeId;

                // The foreign-key filters below use the record's id, not its shapeId.
                final long tripId = item.id;

                RegistrationsDao registrationsDao = RegistrationsDao.getDao("DigiTheme_9abb0ac7_52e4_4335_bdd2_c689a087ce4e");

                Form eventForm = ApplicationController.instance.getServiceRegistry().metadataModel
                        .getFormFromTableName("DigiTheme_9abb0ac7_52e4_4335_bdd2_c689a087ce4e");

                registrationsDao.populateFormLast("fk_trips = '" + tripId + "'", eventForm);

                TrackDao trackDao = (TrackDao) ApplicationController.instance.getServiceRegistry().getService("tracks");
                // Hides every track of the event table and of a second table first, so only this
                // trip's tracks end up visible.
                trackDao.setVisibilityByDataTable(eventForm.getTableName(), null, false);
                trackDao.setVisibilityByDataTable("DigiTheme_100ad3a3_8a02_442b_99eb_468b85bf1e14", null, false);
                Cursor rutestedTracks = registrationsDao.queryTrackRecords("fk_trips='" + tripId + "'", null);
                try {
                    if (rutestedTracks.getCount() > 0) {
                        // Visits each of the cursor's getCount() rows once and makes the track
                        // with that row's shapeid visible.
                        rutestedTracks.moveToFirst();
                        final int shapeColumnIndex = rutestedTracks.getColumnIndex("shapeid");
                        for (int i = 0; i < rutestedTracks.getCount(); i++) {
                            int shapeId = rutestedTracks.getInt(shapeColumnIndex);
                            trackDao.setVisibilityByCode(eventForm.getTableName(), shapeId, true);
                            rutestedTracks.moveToNext();
                        }
                        ApplicationController.instance.getServiceRegistry().overlayManager.refresh();
                    } else {

                        // No tracks are stored locally for this trip, so they are imported by
                        // fk_trips; this view receives onExportFinished afterwards.
                        AdaptiveImportTask adaptiveImportTask = new AdaptiveImportTask("fk_trips", tripId, eventForm, this);
                        adaptiveImportTask.execute();
                    }
                } finally {
                    // The cursor is closed in finally, even if a visibility call or the import
                    // start throws.
                    rutestedTracks.close();
                }
            }
        } else {
            // A null record resets the tracking id, so the same trip selected again later reloads
            // its tracks.
            lastTripId = -1;
        }
    }
}
