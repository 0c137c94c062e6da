/*
 * Subclass of MultiPurposeHelper that passes its integer default to the superclass constructor.
 */
package counter;

import app.support.MultiPurposeHelper;

public final class IntSlot extends MultiPurposeHelper {
    public IntSlot(int defaultValue) {
        super(defaultValue);
    }
}
