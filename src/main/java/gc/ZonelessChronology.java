/*
 * A chronology without a time zone whose zone changes do nothing; BaseChronology supplies its
 * fields, and every zone request returns this same instance.
 */
package gc;

import org.joda.time.Chronology;
import org.joda.time.DateTimeZone;
import org.joda.time.chrono.BaseChronology;

/**
 * withUTC() and withZone() return this. getZone() returns null.
 */
public final class ZonelessChronology extends BaseChronology {
    @Override
    public final Chronology withUTC() {
        return this;
    }

    @Override
    public final Chronology withZone(DateTimeZone zone) {
        return this;
    }

    @Override
    public final DateTimeZone getZone() {
        // Callers that read the zone must handle null.
        return null;
    }

    @Override
    public final String toString() {
        return ZonelessChronology.class.getName();
    }
}
