/*
 * Re-reads a POI by id and posts it to the main thread as a kind 2 event. If the POI is currently
 * selected, the selection is first refreshed from storage without notifying listeners.
 */
package app.markers;

public final class PoiSelectTask implements Runnable {
    public final long id;
    public final PoiController controller;

    public PoiSelectTask(PoiController controller, long id) {
        this.controller = controller;
        this.id = id;
    }

    @Override
    public void run() {
        PoiController controller = this.controller;
        boolean selectedIsSame = controller.selectedPoi != null && controller.selectedPoi.id == id;

        if (selectedIsSame) {
            controller.reloadSelection(false);
        }

        Poi poi = controller.dao.findById(id);
        controller.mainHandler.post(new PoiEventTask(controller, poi, 2));
    }
}
