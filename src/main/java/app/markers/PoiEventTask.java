/*
 * Delivers one POI change to the listeners on the main thread. Kind 0 reports a new navigation
 * target and kind 1 a new selection. Any other kind, such as 2 from PoiSelectTask, refreshes each
 * listener type that shows this POI. MapEventListener.kind picks the branch for each listener, and
 * listener.target is cast to the type that branch expects. Info and selection views update only
 * when they already show a POI with the same id; map activities redraw, and cluster overlays
 * re-cluster the POI.
 */
package app.markers;

import android.location.Location;
import android.util.Log;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import no.soldetec.norgeskart.ui.views.BriviMexSelectionView;
import no.soldetec.norgeskart.ui.views.GarveTorSelectionView;
import no.soldetec.ui.activities.MapActivity;
import no.soldetec.ui.views.map.CultureSelectionView;
import no.soldetec.ui.views.map.LocationInfoViewOpaque;
import no.soldetec.ui.views.map.MapSelectionView;
import no.soldetec.ui.views.map.MyLocationFullScreenView;

import app.cluster.ClusterMessage;
import app.map.buttons.MapEventListener;
import app.map.overlay.ClusterOverlay;
import projection.Projection;

public final class PoiEventTask implements Runnable {
    public final PoiController controller;
    public final int kind;
    public final Poi poi;

    public PoiEventTask(PoiController controller, Poi ipoi, int kind) {
        this.kind = kind;
        this.controller = controller;
        poi = ipoi;
    }

    @Override
    public final void run() {
        Poi poi = this.poi;
        int kind = this.kind;
        PoiController controller = this.controller;

        // For kinds 0 and 1 poi may be null, which tells listeners that the target or selection
        // was cleared.
        switch (kind) {
            case 0:
                for (PoiListener item : (CopyOnWriteArrayList<PoiListener>) controller.listeners) {
                    ((MapEventListener) item).onNavigateChanged(poi);
                }
                break;
            case 1:
                for (PoiListener item : (CopyOnWriteArrayList<PoiListener>) controller.listeners) {
                    ((MapEventListener) item).onSelectionChanged(poi);
                }
                return;
            default:
                for (PoiListener item : (CopyOnWriteArrayList<PoiListener>) controller.listeners) {
                    MapEventListener listener = (MapEventListener) item;
                    switch (listener.kind) {
                        case 10:
                            // Any exception from this update is logged and the loop moves on to
                            // the next listener, so one failing view does not stop the rest.
                            try {
                                // Only when the view already navigates to a POI with this id is
                                // its copy replaced and the bearing and distance recomputed from
                                // the layer's last location.
                                if (((LocationInfoViewOpaque) listener.target).navigationPoi != null &&
                                        poi.id == ((LocationInfoViewOpaque) listener.target).navigationPoi.id) {
                                    ((LocationInfoViewOpaque) listener.target).navigationPoi = poi;
                                    LocationInfoViewOpaque.updateNavigationBearing(
                                            (LocationInfoViewOpaque) listener.target,
                                            ((LocationInfoViewOpaque) listener.target).mapLayer.lastLocation
                                    );
                                    LocationInfoViewOpaque.updateNavigationDistance(
                                            (LocationInfoViewOpaque) listener.target,
                                            ((LocationInfoViewOpaque) listener.target).mapLayer.lastLocation
                                    );
                                    continue;
                                } else {
                                    continue;
                                }
                            }
                            catch (Exception iException) {
                                Log.e("LocationInfoView", "Exception when updating distance to POI", iException);
                                continue;
                            }
                        case 3:
                            // The view re-shows the POI only if its current selection has the same
                            // id, so an edit to another POI leaves it untouched.
                            BriviMexSelectionView god = (BriviMexSelectionView) listener.target;
                            if (god.selectedPoi != null &&
                                poi != null &&
                                god.selectedPoi.id == poi.id) {
                                BriviMexSelectionView.selectPoi(god, poi);
                                continue;
                            } else {
                                continue;
                            }
                        case 4:
                            GarveTorSelectionView tell = (GarveTorSelectionView) listener.target;
                            if (tell.selectedPoi != null &&
                                poi != null &&
                                tell.selectedPoi.id == poi.id) {
                                GarveTorSelectionView.selectPoi(tell, poi);
                                continue;
                            } else {
                                continue;
                            }
                        case 9:
                            CultureSelectionView culture = (CultureSelectionView) listener.target;
                            // Here the view's current form id is matched against the POI id.
                            if (culture.currentForm != null &&
                                poi != null &&
                                culture.currentForm.id == poi.id) {
                                CultureSelectionView.applyFormSelection(culture, poi);
                                continue;
                            } else {
                                continue;
                            }
                        case 5:
                            ((MapActivity) listener.target).mapView.postInvalidate();
                            continue;
                        case 7:
                            ClusterOverlay overlay = (ClusterOverlay) listener.target;
                            Projection projection = overlay.mapView.getProjection();
                            // Fills the POI's drawData at the overlay's current zoom, then queues
                            // a one-element ClusterMessage with code 4; PoiLoadTask uses code 1
                            // instead.
                            poi.addToProjection(overlay.mapView.getZoom(), projection);
                            ArrayList<Poi> pois = new ArrayList<>(1);
                            pois.add(poi);
                            overlay.clusterWorker.enqueue(new ClusterMessage(overlay.mapView.getZoom(), 4, pois));
                            continue;
                        case 11:
                            MapSelectionView mapSelectionView = (MapSelectionView) listener.target;
                            if (mapSelectionView.selectedPoi != null &&
                                poi != null &&
                                mapSelectionView.selectedPoi.id == poi.id) {
                                mapSelectionView.selectPoi(poi);
                                continue;
                            } else {
                                continue;
                            }
                        case 12:
                            MyLocationFullScreenView myLocationView = (MyLocationFullScreenView) listener.target;
                            // Runs only if the view already has a location and the POI is the
                            // navigation target. The target location is rebuilt from the POI, with
                            // latitude from coordinate.y and longitude from coordinate.x, and the
                            // bearing is measured from lastFix.
                            if (myLocationView.location != null &&
                                poi != null &&
                                poi.navigateTo) {
                                myLocationView.location = new Location("Wpt");
                                myLocationView.location.setLatitude(poi.locationInfo.coordinate.y);
                                myLocationView.location.setLongitude(poi.locationInfo.coordinate.x);
                                myLocationView.targetBearing = myLocationView.lastFix.bearingTo(myLocationView.location);
                                myLocationView.postInvalidate();
                                continue;
                            } else {
                                continue;
                            }
                        // Listener kinds with no branch here ignore the event.
                        default:
                            continue;
                    }
                }
                return;
        }
    }
}
