/*
 * Holds an instant as epoch millis plus a chronology. It can be built from raw millis or, through
 * Joda-Time's converter registry, from any object a registered InstantConverter accepts.
 */
package gc;

import org.joda.time.Chronology;
import org.joda.time.DateTimeZone;
import org.joda.time.chrono.ISOChronology;
import org.joda.time.convert.ConverterManager;
import org.joda.time.convert.InstantConverter;

public final class DateTime extends hc.DateTimeValue {
    public DateTime(long instant) {
        // ISOChronology.getInstance() is ISO in the default time zone.
        super(instant, ISOChronology.getInstance());
    }

    @Override
    public final DateTime toDateTime() {
        return this;
    }

    /**
     * Returns this when the millis are unchanged. Otherwise it makes a new instance that keeps
     * this chronology; for example, d(millis + 1000) is one second later.
     */
    public final DateTime d(long newMillis) {
        return newMillis == millis ? this : new DateTime(newMillis, chronology);
    }

    public DateTime(Object instant, DateTimeZone zone) {
        super(0);
        // The converter is chosen by the runtime type of instant. The chronology must be settled
        // first, because the millis are read in it.
        InstantConverter converter = ConverterManager.getInstance().getInstantConverter(instant);
        Chronology chronology = converter.getChronology(instant, zone);
        // Falls back to the ISO chronology when the converter yields no chronology for the given
        // zone.
        if (chronology == null) {
            chronology = ISOChronology.getInstance();
        }
        this.chronology = chronology;
        millis = converter.getInstantMillis(instant, chronology);
        adjustForInfinity();
    }

    public DateTime() {
        super(0);
    }

    public DateTime(int zone) {}

    public DateTime(long instant, Chronology chronology) {
        super(instant, chronology);
    }

    public DateTime(long instant, DateTimeZone zone) {
        super(instant, zone);
    }
}
