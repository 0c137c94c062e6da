/*
 * Handles the map screen's toolbar buttons, one listener per button, with the int action chosen at
 * construction picking the branch in onClick. Actions 0 to 4 delete the current selection, toggle
 * the side drawer, open the location info dialog, stop a tile download, or ask before stopping
 * one. Action 5 zooms in, and any other value zooms out. The zoom actions then call onMapChanged
 * and refreshToolbar so the rest of the screen follows the new zoom. The confirmation dialogs
 * receive this listener in their callbacks.
 */
package app.mapactions;

import app.selection.AlertDialogBuilder;

import android.view.View;
import android.view.ViewGroup;

import androidx.drawerlayout.widget.DrawerLayout;

import app.track.BaseTrack;

import app.map.gesture.MapZoomController;
import app.map.gesture.ValueChangeListener;

import com.google.android.material.bottomappbar.b_2;
import com.google.android.material.internal.OwnerDialogCallback;

import app.search.ViewValueCallback;

import java.util.Vector;

import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.R;
import no.soldetec.tasks.tiles.TileDownloadService;
import no.soldetec.ui.activities.MapActivity;
import no.soldetec.ui.views.map.MapView;

import app.drawer.DrawerController;

import app.map3.LocationInfoFragment;

import app.callback2.TrackerModel;

import app.map.GeoPoint;
import app.map.LayerManager;

import app.sync.SyncRecord;
import app.sync.SyncState;

public final class MapToolbarClickListener implements View.OnClickListener {
    // Selects which toolbar action this listener performs
    public int action;
    /**
     * The screen whose map view, drawer, fragment host and download state the actions read or
     * change.
     */
    public final MapActivity activity;

    public MapToolbarClickListener(int action, MapActivity activity) {
        this.action = action;
        this.activity = activity;
    }

    /**
     * Uses action 5, the zoom-in branch.
     */
    public MapToolbarClickListener(MapActivity activity){
        this(5, activity);
    }

    /**
     * The int argument is not used; it only tells this constructor apart. Action 6 falls to the
     * default zoom-out branch.
     */
    public MapToolbarClickListener(MapActivity activity, int ignored) {
        this(6, activity);
    }

    @Override
    public final void onClick(View v) {
        MapActivity activity = this.activity;
        switch (action) {
            case 0:
                {
                    // Delete the selected object; a pending route track is dropped without asking
                    BaseTrack selectedTrack = ApplicationController.instance.getServiceRegistry().trackManager.selectedTrack;
                    // This is an identity comparison: only the exact pending track object counts,
                    // and it is cleared without any dialog.
                    if (selectedTrack != null && selectedTrack == ApplicationController.instance.getServiceRegistry().trackerModel.pendingTrack) {
                        TrackerModel trackerModel = ApplicationController.instance.getServiceRegistry().trackerModel;
                        trackerModel.pendingTrack = null;
                        trackerModel.idleNotifier.notifyChange(null);
                        ApplicationController.instance.getServiceRegistry().trackManager.setSelectedTrack(null);
                    } else {
                        SyncRecord selected = ApplicationController.instance.getServiceRegistry().registrations.getSelectedGeometry();
                        // The server-deletion wording is chosen only when there is no active
                        // profile and the selected record exists and is not LOCAL_ONLY. Every
                        // other case, including a null selection, gets the plain question.
                        int message = ApplicationController.instance.getServiceRegistry().activeProfile == null && selected != null
                                && selected.getState() != SyncState.LOCAL_ONLY
                                ? R.string.do_you_want_to_delete_selected_object_on_server
                                : R.string.do_you_want_to_delete_selected_object;
                        AlertDialogBuilder builder = new AlertDialogBuilder(activity);
                        builder.setMessage(message);
                        // The dialog cannot be dismissed with back or an outside touch, so the
                        // user must answer yes or no.
                        builder.cancelable = false;
                        builder.cancelOnTouchOutside = false;
                        builder.setPositiveButton(R.string.yes);
                        builder.setNegativeButton(R.string.no);
                        builder.onPositive = new b_2(this, 16);
                        builder.show();
                    }
                    return;
                }
            case 1:
                {
                    // Toggle the side drawer
                    DrawerController drawerController = activity.drawerController;
                    DrawerLayout drawerLayout = drawerController.drawerLayout;
                    ViewGroup drawerPanel = drawerController.drawerView;
                    if (!drawerLayout.isDrawerOpen(drawerPanel)) {
                        drawerLayout.openDrawer(drawerPanel);
                    } else {
                        drawerLayout.closeDrawer(drawerPanel, true);
                    }
                    return;
                }
            case 2:
                {
                    // Records that the location info button has been used, before the dialog
                    // opens.
                    ApplicationController.instance.preferences.edit().putBoolean("locationInfoPressed", true).apply();
                    GeoPoint mapCenter = activity.mapView.getMapCenterLatLon();
                    boolean followLocation = activity.mapView.slaveToPosition;
                    // When the map follows the device position, the two flags are passed as false
                    // then true; otherwise they are passed as true then false.
                    LocationInfoFragment.newInstance(mapCenter, !followLocation, followLocation)
                            .show(activity.fragmentHost.getFragmentManager(), "LocationInfoDetailsFrg");
                    return;
                }
            case 3:
                {
                    TileDownloadService service = activity.tileDownloadService;
                    // The download service may be null; the progress view is hidden either way.
                    if (service != null) {
                        service.stopDownload();
                    }
                    activity.downloadProgressView.setVisibility(View.GONE);
                    return;
                }
            case 4:
                {
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity);
                    builder.setMessage(R.string.do_you_want_to_stop_download);
                    builder.setPositiveButton(R.string.stop);
                    builder.setNegativeButton(R.string.cancel);
                    builder.onPositive = new OwnerDialogCallback(this, 11);
                    builder.show();
                    return;
                }
            case 5:
                activity.mapView.zoomIn(activity.animated);
                activity.onMapChanged();
                activity.refreshToolbar();
                return;
            default:
                {
                    // Zoom out; at the top level an over-zoomed map is first reset to scale 1
                    MapView mapView = activity.mapView;
                    boolean animated = activity.animated;
                    int zoomLevel = mapView.zoom;
                    MapZoomController zoomController = mapView.zoomController;
                    // At level 19 with over-zoom active, zooming out first removes the extra scale
                    // instead of changing level. Without animation, the transform is reset to
                    // factor 1.0 and the scale listeners are told level 19 directly.
                    if (zoomLevel == 19 && mapView.overZoomed) {
                        if (animated) {
                            zoomController.zoomOut();
                        } else {
                            mapView.currentTransform = zoomController.applyZoomFactor(1.0F);
                            mapView.invalidate();
                            mapView.overZoomed = false;
                            // Each listener is cast to ViewValueCallback, so any other listener
                            // type throws ClassCastException.
                            for (ValueChangeListener listener : mapView.scaleListeners) {
                                ((ViewValueCallback) listener).onValueChanged(19);
                            }
                        }
                    } else if (zoomLevel > mapView.minZoomLevel && zoomLevel > LayerManager.getCurrent().selectedLayer.minZoom) {
                        // destinationZoom is set one below the current level whether or not
                        // animation is on; for example, level 12 targets 11. The level is only
                        // lowered while it is above both the view's minimum and the selected
                        // layer's minZoom.
                        int targetZoomLevel = mapView.destinationZoom = mapView.zoom - 1;
                        if (animated) {
                            zoomController.zoomOut();
                        } else {
                            mapView.setZoomLevel(targetZoomLevel);
                        }
                    }
                    // Runs even when neither zoom condition held and the level did not change.
                    activity.onMapChanged();
                    activity.refreshToolbar();
                    return;
                }
        }
    }
}
