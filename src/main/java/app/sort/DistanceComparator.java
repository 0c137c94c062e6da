package app.sort;

import java.util.Comparator;

import app.category.RecordDraft;
import app.category.RegListLoader;
import app.map.MapLayer;

import tours.TourItem;
import tours.Trail;

/**
 * Sorts list items nearest first by the distance their list screen wrote into spareValue (from
 * the GPS fix or the map centre). Kind 4 sorts BriviMex trips (TourItem), kind 6 registrations
 * (RecordDraft, measured by the RegListLoader), kinds 7 and 8 map layers by projection, any other
 * kind GarveTor destinations (Trail).
 */
public final class DistanceComparator implements Comparator<Object> {
    /** The list screen that sorts. */
    public final Object owner;
    public final int kind;

    public DistanceComparator(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    private static int projectionGroup(MapLayer layer) {
        int srid = layer.srid;
        return srid == 900913 || srid == 4326 || srid == 3857 ? 0 : srid;
    }

    @Override
    public int compare(Object first, Object second) {
        switch (kind) {
            case 4:
                return Double.compare(((TourItem) first).spareValue, ((TourItem) second).spareValue);
            case 6:
                // Registrations of a list, by their distance from the list's sort position.
                return Float.compare(((RegListLoader) owner).distanceTo((RecordDraft) first), ((RegListLoader) owner).distanceTo((RecordDraft) second));
            case 7:
            case 8:
                // Map layers (base maps, overlays), grouped by projection: Mercator first, then each
                // UTM srid; the sort is stable, so each group keeps the registry's order.
                return Integer.compare(projectionGroup((MapLayer) first), projectionGroup((MapLayer) second));
            default:
                return Double.compare(((Trail) first).spareValue, ((Trail) second).spareValue);
        }
    }
}
