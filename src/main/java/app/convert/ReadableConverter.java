package app.convert;

import org.joda.time.Chronology;
import org.joda.time.DateTimeZone;

/**
 * Callers should pass objects of the supported type, because overriding implementations cast the
 * object without checking.
 */
public interface ReadableConverter extends TypedConverter {

    /**
     * Extracts the millis from the object, assuming the chronology.
     *
     * @param object  the object to convert
     * @param chrono  the chronology to use
     * @return the millisecond instant
     */
    long getInstantMillis(Object object, Chronology chrono);

    /**
     * Gets the chronology to use for the object.
     *
     * @param object  the object to convert
     * @return the chronology
     */
    Chronology getChronology(Object object);

    /**
     * Gets the chronology to use for the object based on a specific zone.
     *
     * @param object   the object to convert
     * @param zone the zone to work in
     * @return the chronology
     */
    Chronology getChronologyForZone(Object object, DateTimeZone zone);
}
