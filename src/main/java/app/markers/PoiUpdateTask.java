/*
 * Writes a selection or navigation change to storage on the worker thread. It then re-reads both
 * through reloadSelection, which posts the results to the main-thread listeners.
 */
package app.markers;

// Mode 0 changes the navigation target; any other mode changes the selection.
public final class PoiUpdateTask implements Runnable {
    public final long id;
    public final int mode;
    public final PoiController controller;
    public Poi poi;

    public PoiUpdateTask(PoiController controller, Poi poi, int initialKind) {
        this.mode = initialKind;
        this.controller = controller;
        this.poi = poi;
        // -1 marks that poi was given directly, so run skips the lookup by id.
        this.id = -1L;
    }

    public PoiUpdateTask(PoiController controller, long id, int initialKind) {
        this.mode = initialKind;
        this.controller = controller;
        this.poi = null;
        this.id = id;
    }

    @Override
    public final void run() {
        int kind = mode;
        PoiController controller = this.controller;
        long poiId = this.id;
        switch (kind) {
            default:
                // Only a non-negative id triggers a lookup; a missing row leaves poi null.
                if (poiId >= 0) {
                    this.poi = controller.dao.findById(poiId);
                }
                Poi selected = this.poi;
                if (selected != null) {
                    selected.selected = true;
                    // The flag is set on the object and in storage before reloadSelection queries
                    // rows with selected = 1.
                    controller.dao.setSelected(selected, true);
                } else {
                    controller.dao.setSelected(null, true);
                }

                controller.reloadSelection(true);
                controller.mainHandler.post(new RefreshTask(controller));
                break;
            case 0:
                if (poiId >= 0) {
                    this.poi = controller.dao.findById(poiId);
                }
                // The previous target's flag is cleared in storage before the new one is set, so
                // the navigateto = 1 query in reloadSelection finds the new row.
                if (controller.navigatePoi != null) {
                    controller.navigatePoi.navigateTo = false;
                    controller.dao.updateNavigateTo(controller.navigatePoi);
                }
                if (this.poi != null) {
                    this.poi.navigateTo = true;
                    controller.dao.updateNavigateTo(this.poi);
                }
                controller.reloadSelection(true);
        }
    }
}
