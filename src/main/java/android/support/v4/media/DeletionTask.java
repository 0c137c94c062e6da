package android.support.v4.media;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import app.markers.Poi;
import app.markers.PoiController;
import app.markers.PoiListener;

/**
 * The app's tasks that follow a change of stored points (not a support-library class). Posted to
 * the main thread after points were deleted, they tell PoiController's listeners that
 * the points changed, so the map takes their markers off (the next load draws what is stored).
 * The form-and-record variant (kind 12) deletes a selected object that is known to the server.
 */
public final class DeletionTask implements Runnable {
    public final int kind;
    public final Object owner;
    public final Object g;
    public final Object h;

    /** One point deleted. */
    public DeletionTask(PoiController controller, Poi poi) {
        this(controller, poi, null, 0);
    }

    /** Several points deleted. */
    public DeletionTask(PoiController controller, ArrayList points) {
        this(controller, points, null, 1);
    }

    public DeletionTask(Object owner, Object value, Object value2, int kind) {
        this.owner = owner;
        this.g = value;
        this.h = value2;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                PoiController controller = (PoiController) owner;
                for (PoiListener listener : (CopyOnWriteArrayList<PoiListener>) controller.listeners) {
                    listener.onPoiChanged((Poi) g);
                }
                break;
            }
            case 1: {
                PoiController controller = (PoiController) owner;
                for (Poi poi : (ArrayList<Poi>) g) {
                    for (PoiListener listener : (CopyOnWriteArrayList<PoiListener>) controller.listeners) {
                        listener.onPoiChanged(poi);
                    }
                }
                break;
            }
            case 12:
                // The selected object is known to the server: it is deleted there, then locally
                // (DeleteFormTask), as RegistrationsModel.deleteForm does.
                new app.tasks.DeleteFormTask((registration.RegistrationsModel) owner, (app.sync.SyncRecord) g,
                        (no.soldetec.data.model.metadata.Form) h, null, 1).run();
                break;
            default:
                throw new IllegalStateException("Task " + kind + " is not implemented");
        }
    }
}
