package androidx.lifecycle;

import app.markers.Poi;
import app.markers.PoiController;
import app.markers.PoiEventTask;

/**
 * The app's delayed point tasks (not a Lifecycle class); kind 2 is PoiController.saveLater: it
 * runs on the worker thread and stores the point, a new one (id 0) as a new row. When plot is
 * set (a new or moved point) the listeners are then told on the main thread (PoiEventTask kind 2:
 * the marker overlay files it anew), so the map shows the stored point.
 */
public final class x0_2 implements Runnable {
    public final int e;
    public final Object f;
    public final Object g;
    public final boolean h;

    public x0_2(Object owner, Object value, boolean flag, int kind) {
        this.f = owner;
        this.g = value;
        this.h = flag;
        this.e = kind;
    }

    @Override
    public void run() {
        switch (e) {
            case 2: {
                PoiController controller = (PoiController) f;
                Poi poi = (Poi) g;
                if (poi.id > 0) {
                    controller.dao.update(poi);
                } else {
                    controller.dao.insert(poi);
                }
                if (h) {
                    controller.mainHandler.post(new PoiEventTask(controller, poi, 2));
                }
                break;
            }
            default:
                throw new IllegalStateException("Task " + e + " is not implemented");
        }
    }
}
