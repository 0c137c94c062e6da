/*
 * Singleton comparator that orders Comparable values ascending by their own compareTo; reversed()
 * returns the descending singleton instead of a wrapper.
 */
package app.sort;

import java.util.Comparator;

import kotlin.jvm.internal.Intrinsics;

public final class NaturalOrderComparator implements Comparator {

    public final int compare(Object object1, Object object2) {
        Comparable comparable = (Comparable) object1;
        Comparable other = (Comparable) object2;
        // Null arguments fail at this Kotlin null check before compareTo is reached.
        Intrinsics.checkNotNull(comparable, "a");
        Intrinsics.checkNotNull(other, "b");
        return comparable.compareTo(other);
    }

    @Override
    public final Comparator reversed() {
        return ReverseNaturalOrderComparator.INSTANCE;
    }
    
    public static final NaturalOrderComparator INSTANCE = new NaturalOrderComparator();
}
