/*
 * Turns an ISO date-time string into epoch milliseconds, reading its fields in the chronology
 * passed in; the chronology lookups are the base class defaults.
 */
package app.convert;

import org.joda.time.Chronology;
import org.joda.time.format.ISODateTimeFormat;

public final class StringConverter extends AbstractConverter
        implements ReadableConverter {

    /**
     * Shared instance of this converter.
     */
    public static final StringConverter INSTANCE = new StringConverter();

    public long getInstantMillis(Object object, Chronology chrono) {
        String str = (String) object;
        // Text that the ISO parser does not accept makes parseMillis throw
        // IllegalArgumentException rather than return a value.
        return ISODateTimeFormat.dateTimeParser().withChronology(chrono).parseMillis(str);
    }

    /**
     * Gets the supported type.
     *
     * @return String.class
     */
    public Class getSupportedType() {
        return String.class;
    }

}
