/*
 * Singleton comparator for descending natural order: compare(1, 2) returns 2.compareTo(1), which
 * is positive. reversed() returns the ascending singleton.
 */
package app.sort;

import java.util.Comparator;

import kotlin.jvm.internal.Intrinsics;

public final class ReverseNaturalOrderComparator implements Comparator {

    public final int compare(Object object1, Object object2) {
        Comparable comparable = (Comparable) object1;
        Comparable other = (Comparable) object2;
        // Null arguments fail at this null check before compareTo runs.
        Intrinsics.checkNotNull(comparable, "a");
        Intrinsics.checkNotNull(other, "b");
        return other.compareTo(comparable);
    }

    @Override
    public final Comparator reversed() {
        return NaturalOrderComparator.INSTANCE;
    }

    public final static ReverseNaturalOrderComparator INSTANCE = new ReverseNaturalOrderComparator();
}
