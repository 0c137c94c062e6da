package com.google.android.material.navigation;

import android.content.Intent;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;

import app.brivimex.SortMenuItemClickListener;
import app.map2.ClickAction;
import app.map3.InfoClickListener;
import app.map3.MapInfoFragment;
import app.mapbuttons.MapActionButton;
import app.mapbuttons.RecordFab;
import app.markers.Poi;
import app.markers.PoiController;
import app.search.DeleteWaypointsClickListener;
import app.selection.AlertDialogWrapper;
import app.selection.DialogAction;
import app.selection.SelectionCallback;
import app.track.TrackManager;
import app.ui.mapbuttons.TrackClearButton;
import no.soldetec.ui.activities.PoiListActivity;

/**
 * The app's dialog button callbacks and holders that keep an owner (not a Material class). As a
 * holder (one-argument constructor) it only carries f, for example the map view that the zoom
 * tasks read; as a dialog callback, kind tells which dialog's button was pressed.
 */
public final class j_2 implements SelectionCallback {
    public final int e;
    public final Object f;

    public j_2(Object owner, int kind) {
        this.f = owner;
        this.e = kind;
    }

    public j_2(Object owner) {
        this(owner, -1);
    }

    @Override
    public void onSelectionChanged(AlertDialogWrapper dialog, DialogAction action) {
        switch (e) {
            case 6: {
                // "OK" on the reason for sorting by GPS: the location permission is requested
                // (request code 1000, as for the GarveTor list).
                SortMenuItemClickListener listener = (SortMenuItemClickListener) f;
                ActivityCompat.requestPermissions(listener.fragment.requireActivity(),
                        new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"}, 1000);
                break;
            }
            case 13: {
                // "OK" on "delete hidden waypoints": every hidden point of the list is deleted, and
                // the map screen is told the points changed.
                PoiListActivity activity = ((DeleteWaypointsClickListener) f).activity;
                for (Poi poi : new ArrayList<>(activity.pois)) {
                    if (!poi.visible) {
                        PoiController.getInstance().deletePoi(poi, false);
                        activity.pois.remove(poi);
                    }
                }
                activity.adapter.notifyDataSetChanged();
                activity.poisChanged = true;
                activity.resultIntent.putExtra("hasPoisChanged", true);
                break;
            }
            case 15:
                // "Settings" on the high-accuracy location message opens the location settings.
                ((MapActionButton) f).getContext().startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                break;
            case 16: {
                // "OK" on "delete this track": the recording stops and is thrown away.
                RecordFab fab = (RecordFab) f;
                fab.recorder.stopRecording(fab.mapActivity, false, true);
                break;
            }
            case 17: {
                // "Yes" on "delete after the selected point": the selected point and those after it
                // go.
                TrackManager session = ((TrackClearButton) ((ClickAction) f).target).session;
                session.removeSelectedPoint(true);
                session.notifyListeners();
                break;
            }
            case 23: {
                // "Remove map" on the map information screen: the map, its tiles and its row go,
                // and the screen closes (MapInfoFragment.onObjectSaved does the removal).
                MapInfoFragment fragment = ((InfoClickListener) f).fragment;
                fragment.onObjectSaved(fragment.map.key, null, true);
                break;
            }
            default:
                throw new IllegalStateException("Dialog action " + e + " is not implemented");
        }
    }
}
