/*
 * Holds a mutable instant as volatile millis and a chronology, which feed the ReadableInstant
 * methods inherited from the base classes. The constructors resolve the chronology first, then
 * store the millis, then call adjustForInfinity, which reads both. The no-argument constructor
 * uses the current time in the ISO chronology of the default zone.
 */
package hc;

import org.joda.time.Chronology;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.joda.time.chrono.ISOChronology;

import java.io.Serializable;

public abstract class DateTimeValue extends AbstractDateTimeBase implements Serializable {
    /**
     * Volatile so that reads on other threads see the latest assignment of each field, although
     * the pair is not updated atomically.
     */
    public volatile long millis;
    public volatile Chronology chronology;

    @Override
    public final Chronology getChronology() {
        return this.chronology;
    }

    @Override
    public final long getMillis() {
        return this.millis;
    }

    public DateTimeValue(long instant, DateTimeZone ct) {
        // Builds the ISO chronology for the given zone and delegates to the chronology
        // constructor.
        this(instant, ISOChronology.getInstance(ct));
    }

    public DateTimeValue() {
        this(System.currentTimeMillis(), ISOChronology.getInstance());
    }

    public DateTimeValue(long instant, Chronology ct) {
        super();
        // Joda's DateTimeUtils substitutes the ISO chronology in the default zone when the
        // argument is null.
        this.chronology = DateTimeUtils.getChronology(ct);
        this.millis = instant;
        this.adjustForInfinity();
    }

    public final void adjustForInfinity() {
        // The two extreme longs mark infinity; only then is the chronology replaced with its UTC
        // form.
        if (this.millis == Long.MIN_VALUE || this.millis == Long.MAX_VALUE) {
            // withUTC keeps the calendar system but fixes the zone to UTC.
            this.chronology = this.chronology.withUTC();
        }

    }

    /**
     * Leaves millis at 0 and the chronology null until a subclass assigns them, and skips the
     * infinity adjustment.
     */
    public DateTimeValue(int unused) {
    }
}
