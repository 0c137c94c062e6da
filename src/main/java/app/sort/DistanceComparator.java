package app.sort;

import java.util.Comparator;

import app.category.RecordDraft;
import app.category.RegListLoader;

import tours.TourItem;
import tours.Trail;

/**
 * Sorts list items nearest first by the distance their list screen wrote into spareValue (from
 * the GPS fix or the map centre). Kind 4 sorts BriviMex trips (TourItem), kind 6 registrations
 * (RecordDraft, measured by the RegListLoader), any other kind GarveTor destinations (Trail).
 */
public final class DistanceComparator implements Comparator<Object> {
    /** The list screen that sorts. */
    public final Object owner;
    public final int kind;

    public DistanceComparator(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public int compare(Object first, Object second) {
        switch (kind) {
            case 4:
                return Double.compare(((TourItem) first).spareValue, ((TourItem) second).spareValue);
            case 6:
                // Registrations of a list, by their distance from the list's sort position.
                return Float.compare(((RegListLoader) owner).distanceTo((RecordDraft) first), ((RegListLoader) owner).distanceTo((RecordDraft) second));
            default:
                return Double.compare(((Trail) first).spareValue, ((Trail) second).spareValue);
        }
    }
}
