package com.google.android.material.internal;

import android.content.Intent;
import android.os.AsyncTask;
import android.provider.Settings;
import android.view.View;

import java.util.ArrayList;

import app.brivimex.TripLoadTask;
import app.brivimex.TripsFragment;
import app.map2.ClickAction;
import app.map3.CacheSettingsFragment;
import app.map3.InfoClickListener;
import app.map3.MapInfoFragment;
import app.mapactions.MapToolbarClickListener;
import app.mapbuttons.LocationModeButton;
import app.markers.Poi;
import app.markers.PoiController;
import app.search.DeleteWaypointsClickListener;
import app.selection.AlertDialogWrapper;
import app.selection.DialogAction;
import app.selection.SelectionCallback;
import app.tasks.MapDeleteTask;
import app.track.TrackManager;
import app.ui.mapbuttons.TrackClearButton;
import no.soldetec.tasks.tiles.TileDownloadService;
import no.soldetec.ui.activities.MapActivity;
import no.soldetec.ui.activities.PoiListActivity;

/**
 * The app's dialog button callbacks and holders that keep an owner (not a Material class); as a
 * callback, kind tells which dialog's button was pressed. f is the owner;
 * com.google.android.material.bottomappbar.b_2 and SearchResultViewHolder read it back.
 */
public final class e0_2 implements SelectionCallback {
    public final int e;
    public final Object f;

    public e0_2(Object owner, int kind) {
        this.f = owner;
        this.e = kind;
    }

    /**
     * A holder of its owner only: the map click result list reads the dialog back through f
     * (SearchResultViewHolder.presenter); the map view and the selection view keep one.
     */
    public e0_2(Object owner) {
        this(owner, -1);
    }

    /** A holder of a number only (ApplicationModel.navigation). */
    public e0_2(int kind) {
        this(null, kind);
    }

    @Override
    public void onSelectionChanged(AlertDialogWrapper dialog, DialogAction action) {
        switch (e) {
            case 5: {
                // "Refresh" on the BriviMex trip list: the trips are loaded again from the
                // service, replacing a load that is still running.
                TripsFragment fragment = (TripsFragment) f;
                if (fragment.loadTask != null) {
                    fragment.loadTask.cancel(true);
                }
                fragment.loadTask = new TripLoadTask(fragment, true, true, 0);
                fragment.loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                break;
            }
            case 11: {
                // "Stop" on the stop-download question: as the toolbar's stop action.
                MapActivity activity = ((MapToolbarClickListener) f).activity;
                TileDownloadService service = activity.tileDownloadService;
                if (service != null) {
                    service.stopDownload();
                }
                activity.downloadProgressView.setVisibility(View.GONE);
                break;
            }
            case 12: {
                // "OK" on "delete all waypoints": every point of the list is deleted, and the map
                // screen is told the points changed.
                PoiListActivity activity = ((DeleteWaypointsClickListener) f).activity;
                for (Poi poi : new ArrayList<>(activity.pois)) {
                    PoiController.getInstance().deletePoi(poi, false);
                }
                activity.pois.clear();
                activity.adapter.notifyDataSetChanged();
                activity.poisChanged = true;
                activity.resultIntent.putExtra("hasPoisChanged", true);
                break;
            }
            case 15: {
                // "Settings" on the location-is-off message opens the location settings.
                LocationModeButton button = (LocationModeButton) f;
                button.getContext().startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                break;
            }
            case 16: {
                // "No" on "delete after the selected point": the selected point and those before
                // it go.
                TrackManager session = ((TrackClearButton) ((ClickAction) f).target).session;
                session.removeSelectedPoint(false);
                session.notifyListeners();
                break;
            }
            case 22: {
                // "Delete" on "delete all map tiles": the cache is emptied in the background; when
                // done, b_2 (kind 27) measures it again.
                CacheSettingsFragment fragment = (CacheSettingsFragment) ((ClickAction) f).target;
                MapDeleteTask task = new MapDeleteTask(fragment.getActivity(), null);
                task.callback = new com.google.android.material.bottomappbar.b_2(this, 27);
                fragment.mapLoadTask = task;
                task.execute(new Void[0]);
                break;
            }
            case 23: {
                // "Delete" on "delete this map's tiles": the map's cache is emptied in the
                // background; when done, b_2 updates the memory figure.
                MapInfoFragment fragment = ((InfoClickListener) f).fragment;
                MapDeleteTask task = new MapDeleteTask(fragment.getActivity(), fragment.map);
                task.callback = new com.google.android.material.bottomappbar.b_2(this, 0);
                task.execute(new Void[0]);
                break;
            }
            default:
                throw new IllegalStateException("Dialog action " + e + " is not implemented");
        }
    }
}
