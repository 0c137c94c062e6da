/*
 * Reads a POI by id and hands it to each cluster overlay listener when the registry's tableNames
 * list contains the POI's description. It can then queue a selection update for the POI.
 */
package app.markers;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import no.soldetec.ApplicationController;

import app.cluster.ClusterMessage;
import app.map.buttons.MapEventListener;
import app.map.overlay.ClusterOverlay;
import projection.Projection;

public final class PoiLoadTask implements Runnable {
    public final long id;
    public final PoiController controller;
    public final boolean updateAfterLoad;

    public PoiLoadTask(PoiController controller, long id, boolean updateAfterLoad) {
        this.controller = controller;
        this.id = id;
        this.updateAfterLoad = updateAfterLoad;
    }

    @Override
    public final void run() {
        PoiController controller = this.controller;
        // A missing row skips only the overlay step; updateAfterLoad is checked either way.
        Poi poi = controller.dao.findById(id);
        if (poi != null) {
            for (PoiListener item : (CopyOnWriteArrayList<PoiListener>) controller.listeners) {
                MapEventListener listener = (MapEventListener) item;
                switch (listener.kind) {
                    case 7:
                        ApplicationController app = ApplicationController.instance;
                        // description is used as the table name here, as PoiDeleteTask also does,
                        // so only POIs of registered tables are sent to the overlay.
                        boolean contains = app.getServiceRegistry().tableNames.contains(poi.description);
                        if (contains) {
                            ClusterOverlay overlay = (ClusterOverlay) listener.target;
                            Projection projection = overlay.mapView.getProjection();
                            poi.addToProjection(overlay.mapView.getZoom(), projection);
                            ArrayList<Poi> pois = new ArrayList<>();
                            pois.add(poi);
                            // Code 1 is queued with a one-element list after drawData has been
                            // filled at the overlay's zoom.
                            overlay.clusterWorker.enqueue(new ClusterMessage(overlay.mapView.getZoom(), 1, pois));
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        // updatePoi posts a selection update onto the worker queue, so it runs after this task,
        // not inline.
        if (updateAfterLoad) {
            controller.updatePoi(poi);
        }
    }
}
