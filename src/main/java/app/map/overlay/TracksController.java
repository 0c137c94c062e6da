package app.map.overlay;

import java.util.ArrayList;

import app.track.BaseTrack;
import no.soldetec.ui.activities.MapActivity;

/**
 * The tracks loaded from a GPX or KML file for the map screen. FileLoadTask swaps the list under
 * this object's lock and then refreshes the screen's menu.
 */
public final class TracksController {
    public final MapActivity activity;
    public ArrayList<BaseTrack> tracks;

    public TracksController(MapActivity activity) {
        this.activity = activity;
    }
}
