/*
 * Fixes toString to the full ISO 8601 date-time format and makes it final, so no subclass can
 * change the text form.
 */
package hc;

import org.joda.time.format.ISODateTimeFormat;

public abstract class AbstractDateTimeBase extends AbstractComparableInstant {
    @Override
    public final String toString() {
        return ISODateTimeFormat.dateTime().print(this);
    }
}
