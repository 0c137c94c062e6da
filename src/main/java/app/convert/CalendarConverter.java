package app.convert;

import org.joda.time.chrono.BuddhistChronology;
import org.joda.time.chrono.ISOChronology;
import org.joda.time.chrono.GJChronology;
import org.joda.time.chrono.GregorianChronology;
import org.joda.time.chrono.JulianChronology;
import org.joda.time.Chronology;
import org.joda.time.DateTimeZone;
import org.joda.time.Instant;

import java.util.Calendar;
import java.util.GregorianCalendar;

public final class CalendarConverter  extends AbstractConverter  implements ReadableConverter  {
    public static final CalendarConverter INSTANCE = new CalendarConverter();

    /**
     * Extracts the value as a long in the default millisecond epoch.
     */
    public long getInstantMillis(Object object, Chronology chrono) {
        // The chronology argument is not used; the result is the calendar's epoch millis.
        return ((Calendar) object).getTime().getTime();
    }

    /**
     * Extracts the time zone from the {@link Calendar}.
     */
    public Chronology getChronology(Object object) {
        Calendar cal = (Calendar) object;
        DateTimeZone zone;
        // A time zone that DateTimeZone cannot map falls back to the default zone instead of
        // failing.
        try {
            zone = DateTimeZone.forTimeZone(cal.getTimeZone());
        } catch (IllegalArgumentException ex) {
            zone = DateTimeZone.getDefault();
        }
        return getChronologyForZone(cal, zone);
    }

    /**
     * Gets the supported type.
     *
     * @return Calendar.class
     */
    public Class getSupportedType() {
        return Calendar.class;
    }

    /**
     * Gets the chronology in the specified zone, chosen by the calendar's
     * class and its Gregorian change date.
     */
    public Chronology getChronologyForZone(Object object, DateTimeZone zone) {
        // Matched by class-name suffix, and it must stay ahead of the GregorianCalendar test
        // because the JDK's BuddhistCalendar extends GregorianCalendar.
        if (object.getClass().getName().endsWith(".BuddhistCalendar")) {
            return BuddhistChronology.getInstance(zone);
        } else if (object instanceof GregorianCalendar) {
            long change = ((GregorianCalendar) object).getGregorianChange().getTime();
            // A change at the earliest possible instant means Gregorian rules throughout; a change
            // at the latest means Julian rules throughout.
            if (change == Long.MIN_VALUE) {
                return GregorianChronology.getInstance(zone ,4);
            } else if (change == Long.MAX_VALUE) {
                return JulianChronology.getInstance(zone, 4);
            } else {
                // A change equal to the default cutover passes null so the default is used. Any
                // other date is wrapped in a Instant.
                return GJChronology.getInstance(zone, change == GJChronology.getInstance().getGregorianCutover().getMillis() ? null : new Instant(change), 4);
            }
        } else {
            return ISOChronology.getInstance(zone);
        }
    }

}
