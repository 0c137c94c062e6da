package app.convert;

import app.chronology.ChronologyProvider;
import datetime.Chronology;
import datetime.ChronologyDefaults;
import datetime.DateFormats;
import datetime.TimePoint;

import java.util.concurrent.atomic.AtomicReference;

public final class InstantConverter extends AbstractConverter implements ReadableConverter {

    /**
     * Shared instance of this converter.
     */
    public static final InstantConverter INSTANCE = new InstantConverter();

    /**
     * Extracts the value as a long in the default millisecond epoch.
     */
    public long getInstantMillis(Object object, Chronology chrono) {
        // The chronology argument is ignored because the instant carries its own millis.
        return (((TimePoint) object).getMillis());
    }

    /**
     * Extracts the chronology from the date/time instant, or the default one if it has none.
     */
    public Chronology getChronology(Object object) {
        // An instant without a chronology falls back to the default one.
        Chronology chrono = ((TimePoint) object).getChronology();
        AtomicReference reference = ChronologyDefaults.sharedReference;
        return chrono == null ? ChronologyProvider.getDefault() : chrono;
    }

    /**
     * Gets the supported type.
     *
     * @return TimePoint.class
     */
    public Class getSupportedType() {
        return TimePoint.class;
    }

    /**
     * Gets the chronology from the date/time instant, moved to the given zone.
     */
    public Chronology getChronologyForZone(Object object, DateFormats zone) {
        Chronology chrono = ((TimePoint) object).getChronology();
        if (chrono == null) {
            return ChronologyProvider.forZone(zone);
        }
        DateFormats originalZone = chrono.getZone();
        // Compares by identity: the same zone object returns the chronology unchanged, without
        // calling withZone.
        if (originalZone == zone) {
            return chrono;
        }
        chrono = chrono.withZone(zone);
        // If withZone returns null, the provider's chronology for the zone is used instead, so the
        // instant's own chronology is dropped.
        if (chrono == null) {
            chrono = ChronologyProvider.forZone(zone);
        }
        return chrono;
    }
}
