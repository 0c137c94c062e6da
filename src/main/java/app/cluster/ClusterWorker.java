/*
 * Applies clustering work to a map layer, using a generation counter so that stale work is
 * dropped. applyUpdate handles a ClusterMessage and applyRequest handles a ClusterRequest, and
 * both stop once the counter no longer matches the work's generation. Both drive the layer through
 * b_2 calls with the stored listener cast to Projection. When a map view is set, each method then
 * calls postInvalidate, which schedules a redraw and can be called from a non-UI thread. enqueue
 * feeds a bounded ArrayBlockingQueue, so a full queue drops the message instead of blocking the
 * caller.
 */
package app.cluster;

import android.util.Log;

import com.google.android.material.bottomappbar.b_2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;

import app.markers.Poi;
import app.markers.PoiController;

import no.soldetec.ApplicationController;
import no.soldetec.ui.views.map.MapView;

import projection.Projection;

public final class ClusterWorker {
    public Object layer;
    public Object listener;
    public Serializable queue;
    public Object owner;
    public Object workerThread;
    public Object dataSource;
    public Object mapView;

    /**
     * Current generation; any message or request stamped with another value is skipped or
     * abandoned.
     */
    public int generation;

    public static void applyUpdate(ClusterWorker self, ClusterMessage message) {
        // A message from an older generation is discarded whole, without a redraw.
        if (message.generation == self.generation) {
            int g = message.generation;
            ArrayList items = message.items;

            if (message.action == 1) {
                b_2.w(((b_2) self.layer).u(items, g));
                ((b_2) self.layer).t(g, (Projection) self.listener);
            } else if (message.action == 2) {
                ((b_2) self.layer).v(g, items);
            } else if (message.action == 3) {
                ((ConcurrentHashMap) ((b_2) self.layer).f).clear();
            } else if (message.action == 4) {
                ((b_2) self.layer).v(g, items);
                b_2.w(((b_2) self.layer).u(items, g));
                ((b_2) self.layer).t(g, (Projection) self.listener);
            }

            // Reached for every matching message, including unknown action codes.
            MapView map = (MapView) self.mapView;
            if (map != null) {
                map.postInvalidate();
            }
        }

    }

    /**
     * Runs in three phases: query and cluster the requested names, hide and remove the removed
     * names, then apply all new clusters together and redraw.
     */
    public static void applyRequest(ClusterWorker self, ClusterRequest request) {
        Vector<ClusterNode> collected = new Vector();

        int g = request.generation;
        // Points are filtered by the registry's currently visible categories.
        if (request.names != null && request.names.size() > 0) {
            ArrayList visibleCategories = ApplicationController.instance.getServiceRegistry().visiblePoi;

            for (String s : (ArrayList<String>) request.names) {
                // A newer request has superseded this one
                if (g != self.generation) {
                    return;
                }

                ArrayList pois = ((PoiController) self.dataSource).queryPois(s, visibleCategories);
                // A name with no points adds nothing to the clusters.
                if (pois.size() == 0) {
                    continue;
                }

                for (Poi poi : (ArrayList<Poi>) pois) {
                    poi.addToProjection(g, (Projection) self.listener);
                }

                Vector newClusters = ((b_2) self.layer).u(pois, g);
                collected.addAll(newClusters);
            }
        }

        // Checked again so that a request superseded after its last name does not go on to remove
        // anything.
        if (g != self.generation) return;

        if (request.removedNames != null) {
            for (String name : (ArrayList<String>) request.removedNames) {
                b_2 layer = (b_2) self.layer;
                // The layer's map is keyed by name; hiding a node marks its whole root chain as
                // not visible.
                ClusterNode node = (ClusterNode) ((ConcurrentHashMap) layer.f).get(name);
                if (node != null) {
                    node.setVisible(false);
                }

                // A null category filter is passed here, where the query phase passed the visible
                // categories.
                ArrayList removesPois = ((PoiController) self.dataSource).queryPois(name, null);
                layer.v(g, removesPois);
            }
        }


        // Redraws only when new clusters were found, so a request that only removes names never
        // calls postInvalidate here.
        if (g == self.generation && collected.size() > 0) {
            b_2.w(collected);
            ((b_2) self.layer).t(g, (Projection) self.listener);
            MapView map = (MapView) self.mapView;
            if (map != null) {
                map.postInvalidate();
            }
        }
    }

    /**
     * ArrayBlockingQueue.add throws IllegalStateException when the queue is at capacity; the
     * message is then logged and lost.
     */
    public final void enqueue(Object msg) {
        try {
            ((ArrayBlockingQueue) this.queue).add(msg);
        } catch (IllegalStateException exc) {
            Log.e("ClusterWorker", "POI working queue was full");
        }
    }
}
