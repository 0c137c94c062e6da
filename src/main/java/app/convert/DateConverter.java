/*
 * Converts a java.util.Date to epoch milliseconds through getTime, ignoring the chronology
 * argument; the chronology lookups are the base class defaults.
 */
package app.convert;

import org.joda.time.Chronology;

import java.util.Date;

public final class DateConverter  extends AbstractConverter implements ReadableConverter {

    public static final DateConverter INSTANCE = new DateConverter();

    public long getInstantMillis(Object object, Chronology chrono) {
        return ((Date) object).getTime();
    }

    public Class getSupportedType() {
        return Date.class;
    }

}
