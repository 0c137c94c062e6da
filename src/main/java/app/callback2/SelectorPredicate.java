/*
 * A Predicate whose comparison is fixed by kind at construction and checks each tested item
 * against the stored operand.
 */
package app.callback2;

import app.map.MapLayer;
import app.sync.SyncRecord;

import java.util.function.Predicate;

public final class SelectorPredicate implements Predicate {

    public final int kind;

    public final Object operand;

    /**
     * The operand comes first and the kind second.
     */
    public SelectorPredicate(Object value, int i ) {
        super();

        this.kind = i;
        this.operand = value;
    }

    /**
     * Kind 0 matches map layers by key; any other kind matches records by sort order.
     */
    @Override
    public final boolean test(Object item) {

        switch(kind) {
            case 0 :
                return ((MapLayer)item).key.equals(((MapLayer)this.operand).key);

            default :
                // The operand must be an Integer; it is unboxed for ==, so a null operand throws
                // NullPointerException.
                return ((SyncRecord)item).getSortOrder() == ((Integer)this.operand);
        }

    }
}
