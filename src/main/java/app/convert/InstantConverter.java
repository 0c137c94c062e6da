package app.convert;

import org.joda.time.chrono.ISOChronology;
import org.joda.time.Chronology;
import org.joda.time.DateTimeZone;
import org.joda.time.ReadableInstant;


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
        return (((ReadableInstant) object).getMillis());
    }

    /**
     * Extracts the chronology from the date/time instant, or the default one if it has none.
     */
    public Chronology getChronology(Object object) {
        // An instant without a chronology falls back to the default one.
        Chronology chrono = ((ReadableInstant) object).getChronology();
        return chrono == null ? ISOChronology.getInstance() : chrono;
    }

    /**
     * Gets the supported type.
     *
     * @return ReadableInstant.class
     */
    public Class getSupportedType() {
        return ReadableInstant.class;
    }

    /**
     * Gets the chronology from the date/time instant, moved to the given zone.
     */
    public Chronology getChronologyForZone(Object object, DateTimeZone zone) {
        Chronology chrono = ((ReadableInstant) object).getChronology();
        if (chrono == null) {
            return ISOChronology.getInstance(zone);
        }
        DateTimeZone originalZone = chrono.getZone();
        // Compares by identity: the same zone object returns the chronology unchanged, without
        // calling withZone.
        if (originalZone == zone) {
            return chrono;
        }
        chrono = chrono.withZone(zone);
        // If withZone returns null, the provider's chronology for the zone is used instead, so the
        // instant's own chronology is dropped.
        if (chrono == null) {
            chrono = ISOChronology.getInstance(zone);
        }
        return chrono;
    }
}
