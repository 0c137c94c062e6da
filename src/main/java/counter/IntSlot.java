package counter;

import app.support.h_2;

/**
 * Passes the default value straight to the h_2 constructor, unchanged.
 */
public final class IntSlot extends h_2 {
    public IntSlot(int defaultValue) {
        super(defaultValue);
    }
}
