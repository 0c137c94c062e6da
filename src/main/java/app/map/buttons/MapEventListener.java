/*
 * Routes PoiListener callbacks to several unrelated map widgets. Each instance holds one target
 * and an integer kind, chosen by a typed constructor or by the raw (Object, int) one. Every
 * callback switches on kind, casts target and calls into it. onNavigateChanged points compass-like
 * views at the navigation POI, onPoiChanged refreshes the activity or re-clusters markers, and
 * onSelectionChanged updates buttons, selection views or the vector overlay's shape loading. The
 * kind must match the target's class; otherwise the first callback that casts the target throws
 * ClassCastException.
 */
package app.map.buttons;

import android.location.Location;
import android.util.Log;

import java.util.ArrayList;

import app.cluster.ClusterMessage;
import app.map.overlay.ClusterOverlay;
import app.map.overlay.SelectionShapeLoader;
import app.map.overlay.VectorOverlay;
import app.markers.Poi;
import app.markers.PoiListener;
import no.soldetec.norgeskart.ui.views.BriviMexSelectionView;
import no.soldetec.norgeskart.ui.views.GarveTorSelectionView;
import no.soldetec.ui.activities.MapActivity;
import no.soldetec.ui.views.map.CompassView;
import no.soldetec.ui.views.map.CultureSelectionView;
import no.soldetec.ui.views.map.LocationInfoViewOpaque;
import no.soldetec.ui.views.map.MapSelectionView;
import no.soldetec.ui.views.map.MyLocationFullScreenView;
import no.soldetec.ui.views.map.NewCompassView;

public final class MapEventListener implements PoiListener {
    /**
     * Selects the branch in every callback. Kinds 8 and 9 have no typed constructor and can only
     * be set through the (Object, int) constructor, where target must then be a CompassView or a
     * CultureSelectionView respectively.
     */
    public int kind;
    public final Object target;

    public MapEventListener(RegistrationButton registrationButton) {
        this(registrationButton, 0);
    }

    public MapEventListener(LayerButton layerButton) {
        this(layerButton, 1);
    }

    public MapEventListener(ToolButton toolButton) {
        this(toolButton, 2);
    }

    /**
     * Accepts any pairing without checking it; the typed constructors are the way to get a
     * matching kind for each target class.
     */
    public MapEventListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    public MapEventListener(BriviMexSelectionView view) {
        this(view, 3);
    }

    public MapEventListener(GarveTorSelectionView view) {
        this(view, 4);
    }

    public MapEventListener(MapActivity mapActivity) {
        this(mapActivity, 5);
    }

    public MapEventListener(LocationInfoViewOpaque view) {
        this(view, 10);
    }

    public MapEventListener(MapSelectionView view) {
        this(view, 11);
    }

    public MapEventListener(MyLocationFullScreenView view) {
        this(view, 12);
    }

    public MapEventListener(NewCompassView view) {
        this(view, 13);
    }

    public MapEventListener(VectorOverlay vectorOverlay) {
        this(vectorOverlay, 6);
    }

    public MapEventListener(ClusterOverlay clusterOverlay) {
        this(clusterOverlay, 7);
    }

    @Override
    public final void onNavigateChanged(Poi poi) {
        Location location;
        int kind = this.kind;
        Object target = this.target;
        // The kinds listed here ignore navigation changes. Kinds 8, 10 and 12 have their own
        // cases, and kind 13 or any other unlisted value falls to default, which treats the target
        // as a NewCompassView.
        switch (kind) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 9:
            case 11:
                return;
            case 8:
                CompassView compassView = (CompassView) target;
                // With no known position or a cleared POI, nothing is changed, so the previously
                // drawn bearing stays on screen.
                if (!(compassView.currentLocation == null || poi == null)) {
                    // The POI coordinate is read with y as latitude and x as longitude; the
                    // provider string only labels the Location.
                    location = new Location("Wpt");
                    location.setLatitude(poi.locationInfo.coordinate.y);
                    location.setLongitude(poi.locationInfo.coordinate.x);
                    // bearingTo gives degrees east of true north from the current position to the
                    // waypoint, so a POI due east yields about 90. postInvalidate schedules the
                    // redraw on the UI thread, so this path works from any thread.
                    compassView.bearingAngle = compassView.currentLocation.bearingTo(location);
                    compassView.isAnimating = true;
                    compassView.postInvalidate();
                    return;
                }
                return;
            case 10:
                try {
                    LocationInfoViewOpaque locationInfoViewOpaque = (LocationInfoViewOpaque) target;
                    // The POI is stored on the view before both updates run with the map layer's
                    // last location. Any exception, such as one from a null mapLayer, is logged
                    // instead of propagating out of the event dispatch.
                    locationInfoViewOpaque.navigationPoi = poi;
                    LocationInfoViewOpaque.updateNavigationBearing(locationInfoViewOpaque, locationInfoViewOpaque.mapLayer.lastLocation);
                    LocationInfoViewOpaque locationInfoViewOpaque2 = (LocationInfoViewOpaque) target;
                    LocationInfoViewOpaque.updateNavigationDistance(locationInfoViewOpaque2, locationInfoViewOpaque2.mapLayer.lastLocation);
                    return;
                } catch (Exception e) {
                    Log.e("LocationInfoView", "Exception when updating distance to POI", e);
                    return;
                }
            case 12:
                MyLocationFullScreenView myLocationFullScreenView = (MyLocationFullScreenView) target;
                // Unlike kind 8, this view forgets its waypoint when the POI is cleared (next
                // branch), which removes the drawn target. A new POI that arrives before any fix
                // is ignored.
                if (!(myLocationFullScreenView.lastFix == null || poi == null)) {
                    location = new Location("Wpt");
                    // The waypoint Location is kept on the view, so later redraws can reuse it
                    // until a null POI clears it.
                    myLocationFullScreenView.location = location;
                    location.setLatitude(poi.locationInfo.coordinate.y);
                    myLocationFullScreenView.location.setLongitude(poi.locationInfo.coordinate.x);
                    myLocationFullScreenView.targetBearing = myLocationFullScreenView.lastFix.bearingTo(myLocationFullScreenView.location);
                    myLocationFullScreenView.postInvalidate();
                    return;
                } else if (myLocationFullScreenView.location != null && poi == null) {
                    myLocationFullScreenView.location = null;
                    myLocationFullScreenView.postInvalidate();
                    return;
                } else {
                    return;
                }
            default:
                // Handles kind 13 and any value not listed above. As with kind 8, a null POI
                // leaves the last bearing in place; showBearing is only ever set to true.
                NewCompassView newCompassView = (NewCompassView) target;
                if (!(newCompassView.location == null || poi == null)) {
                    location = new Location("Wpt");
                    location.setLatitude(poi.locationInfo.coordinate.y);
                    location.setLongitude(poi.locationInfo.coordinate.x);
                    newCompassView.bearingAngle = newCompassView.location.bearingTo(location);
                    newCompassView.showBearing = true;
                    newCompassView.postInvalidate();
                    return;
                }
                return;
        }
    }

    @Override
    public final void onPoiChanged(Poi poi) {
        int kind = this.kind;
        Object target = this.target;
        // Only kinds 5 and 7 react to changes in POI data; every other kind returns at once.
        switch (kind) {
            case 5:
                MapActivity mapActivity = (MapActivity) target;
                mapActivity.invalidateOptionsMenu();
                mapActivity.mapView.postInvalidate();
                return;
            case 7:
                // A null POI sends the cluster worker a message with code 3 and no items. A single
                // changed POI is sent as a one-element list with code 2. Both messages carry the
                // current map zoom.
                if (poi == null) {
                    ClusterOverlay clusterOverlay = (ClusterOverlay) target;
                    clusterOverlay.clusterWorker.enqueue(new ClusterMessage(clusterOverlay.mapView.getZoom(), 3, null));
                    return;
                }
                ArrayList list = new ArrayList<>(1);
                list.add(poi);
                ClusterOverlay clusterOverlay2 = (ClusterOverlay) target;
                clusterOverlay2.clusterWorker.enqueue(new ClusterMessage(clusterOverlay2.mapView.getZoom(), 2, list));
                return;
            default:
                return;
        }
    }

    @Override
    public final void onSelectionChanged(Poi poi) {
        int kind = this.kind;
        Object target = this.target;
        // Kinds 7, 8, 10, 12 and 13 ignore selection, and so does any value not listed.
        switch (kind) {
            case 0:
                ((RegistrationButton) target).updateVisibility();
                return;
            case 1:
                LayerButton layerButton = (LayerButton) target;
                layerButton.getClass();
                layerButton.updateVisibility();
                return;
            case 2:
                ToolButton toolButton = (ToolButton) target;
                // The selected POI, or null after a deselection, is stored before visibility is
                // recomputed, so updateVisibility sees the new value.
                toolButton.locationEvent = poi;
                toolButton.updateVisibility();
                return;
            case 3:
                BriviMexSelectionView.selectPoi((BriviMexSelectionView) target, poi);
                return;
            case 4:
                GarveTorSelectionView.selectPoi((GarveTorSelectionView) target, poi);
                return;
            case 5:
                ((MapActivity) target).invalidateOptionsMenu();
                return;
            case 6:
                VectorOverlay vectorOverlay = (VectorOverlay) target;
                // This is the same as poi != null || layer == null. Drawn shapes are dropped when
                // a POI is selected, or when it is deselected and no track selection (layer, set
                // by SelectionListener) still owns them. Deselecting a POI while a track is
                // selected therefore keeps the track's shapes.
                if ((poi == null && vectorOverlay.layer == null) || poi != null) {
                    vectorOverlay.tiles.clear();
                    vectorOverlay.features.clear();
                }
                vectorOverlay.tile = poi;
                if (poi != null) {
                    // A loader still running for an earlier selection is interrupted and then
                    // replaced, so worker only refers to the newest thread.
                    if (vectorOverlay.worker != null) {
                        vectorOverlay.worker.interrupt();
                    }
                    // Shape loading for the POI runs on its own thread, so the event dispatch is
                    // not blocked.
                    Thread thread = new Thread(new SelectionShapeLoader(vectorOverlay, poi));
                    vectorOverlay.worker = thread;
                    thread.start();
                    return;
                }
                // On deselection, the current loader is interrupted and forgotten, whichever
                // selection (POI or track) started it.
                Thread thread2 = vectorOverlay.worker;
                if (thread2 != null) {
                    thread2.interrupt();
                    vectorOverlay.worker = null;
                    return;
                }
                return;
            case 7:
                return;
            case 8:
            case 10:
            case 12:
            case 13:
                return;
            case 9:
                // Kind 9 has no typed constructor; its target must be a CultureSelectionView.
                CultureSelectionView.applyFormSelection((CultureSelectionView) target, poi);
                return;
            case 11:
                int flag = MapSelectionView.ZERO_FLAG;
                ((MapSelectionView) target).selectPoi(poi);
                return;
            default:
                return;
        }
    }
}
