package app.convert;

import org.joda.time.chrono.ISOChronology;
import org.joda.time.Chronology;
import org.joda.time.DateTimeZone;


/**
 * Fallbacks here ignore the object and return the current time and the default chronology.
 * Subclasses override what their type can supply.
 */
public abstract class AbstractConverter implements TypedConverter {

    /**
     * Returns the current time as milliseconds from the 1970 epoch.
     *
     * @param object  the object to convert
     * @param chrono   the chronology
     * @return the current time in milliseconds
     */
    public long getInstantMillis(Object object, Chronology chrono) {
        // Ignores both arguments. A subclass that does not override this returns the clock time,
        // so each call can differ.
        return System.currentTimeMillis();
    }

    /**
     * Gets the default chronology.
     *
     * @param object  the object to convert
     * @return the default chronology
     */
    public Chronology getChronology(Object object) {
        return ISOChronology.getInstance();
    }

    /**
     * Gets the chronology to use based on a specific zone
     *
     * @param object   the object to convert
     * @param zone the zone to work in
     * @return the chronology for the zone
     */
    public Chronology getChronologyForZone(Object object, DateTimeZone zone) {
        return ISOChronology.getInstance(zone);
    }

    /**
     * Returns a simple debugging form of the converter.
     */
    @Override
    public final String toString() {
        // A null supported type, as in NullConverter, prints Converter[null].
        String name = getSupportedType() == null ? "null" : getSupportedType().getName();
        return "Converter[" + name + "]";
    }
}
