package compat;

import java.util.Collection;
import java.util.Iterator;
import java.util.function.Predicate;

/**
 * Collection.removeIf for callers that pass a raw collection.
 */
public final class CollectionCompat {

    private CollectionCompat() {
    }

    /** Removes the elements that {@code filter} accepts; answers whether any were removed. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static boolean removeIf(Collection collection, Predicate filter) {
        boolean removed = false;
        Iterator it = collection.iterator();
        while (it.hasNext()) {
            if (filter.test(it.next())) {
                it.remove();
                removed = true;
            }
        }
        return removed;
    }
}
