package androidx.lifecycle;

import app.markers.Poi;
import app.markers.PoiController;

/**
 * The app's delayed point tasks (not a Lifecycle class); kind 2 is PoiController.saveLater: it
 * runs on the worker thread and stores the point, a new one (id 0) as a new row. When plot is
 * set (a new or moved point) the points are then re-read on the main thread (PoiController.refresh:
 * the marker overlays start again from what is stored), so the map shows the stored point.
 */
public final class DelayedPoiTask implements Runnable {
    public final int kind;
    public final Object owner;
    public final Object g;
    public final boolean h;

    public DelayedPoiTask(Object owner, Object value, boolean flag, int kind) {
        this.owner = owner;
        this.g = value;
        this.h = flag;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 2: {
                PoiController controller = (PoiController) owner;
                Poi poi = (Poi) g;
                if (poi.id > 0) {
                    controller.dao.update(poi);
                } else {
                    controller.dao.insert(poi);
                }
                if (h) {
                    controller.refresh();
                }
                break;
            }
            default:
                throw new IllegalStateException("Task " + kind + " is not implemented");
        }
    }
}
