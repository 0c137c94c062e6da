/*
 * Holds a final reference to a MapActivity, set once by the constructor.
 */
package app.search;

import no.soldetec.ui.activities.MapActivity;

public final class MapActivityRef {
    public final MapActivity activity;

    public MapActivityRef(MapActivity activity) {
        this.activity = activity;
    }
}
