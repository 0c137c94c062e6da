/*
 * Asks the host's cluster worker for a refresh at the current zoom. It first enqueues a
 * ClusterMessage with code 3, then a ClusterRequest listing the quad keys now on screen.
 */
package app.map.overlay;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import app.cluster.ClusterMessage;
import app.cluster.ClusterRequest;

public final class OverlayRefresher {
    public final ClusterOverlay mapHost;

    public OverlayRefresher(ClusterOverlay mapHost) {
        this.mapHost = mapHost;
    }

    public final void sendRefreshEvents() {
        mapHost.clusterWorker.enqueue(new ClusterMessage(mapHost.mapView.getZoom(), 3, null));
        LinkedHashMap<Point, String> quadKeys = mapHost.mapView.getScreenQuadKeys();
        ArrayList tiles = new ArrayList();
        tiles.addAll(quadKeys.values());
        mapHost.clusterWorker.enqueue(new ClusterRequest(mapHost.mapView.getZoom(), tiles, null));
    }
}
