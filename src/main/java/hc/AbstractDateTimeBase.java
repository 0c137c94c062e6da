package hc;

import lc.v_2;

public abstract class AbstractDateTimeBase extends AbstractComparableInstant {
    /**
     * Being final here fixes the string form for all subclasses.
     */
    @Override
    public final String toString() {
        return v_2.E.c(this);
    }
}
