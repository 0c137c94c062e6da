package gc;

import org.joda.time.Chronology;
import org.joda.time.DateTimeZone;
import org.joda.time.chrono.ISOChronology;
import org.joda.time.convert.ConverterManager;
import org.joda.time.convert.InstantConverter;

public final class b_2 extends hc.DateTimeValue {
    public b_2(long instant) {
        super(instant, ISOChronology.getInstance());
    }

    @Override
    public final b_2 toDateTime() {
        return this;
    }

    /**
     * Returns this when the millis are unchanged, so the same value keeps the same instance.
     */
    public final b_2 d(long newMillis) {
        return newMillis == millis ? this : new b_2(newMillis, chronology);
    }

    public b_2(Object instant, DateTimeZone zone) {
        super(0);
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

    public b_2() {
        super(0);
    }

    public b_2(int zone) {}

    public b_2(long instant, Chronology chronology) {
        super(instant, chronology);
    }

    public b_2(long instant, DateTimeZone zone) {
        super(instant, zone);
    }
}
