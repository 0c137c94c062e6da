package app.convert;

import app.chronology.BuddhistEraChronology;
import app.chronology.ChronologyProvider;
import app.chronology.CutoverChronology;
import app.chronology.GregorianOnlyChronology;
import app.chronology.JulianOnlyChronology;
import datetime.Chronology;
import datetime.DateFormats;
import datetime.FixedInstant;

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
        DateFormats zone;
        // A time zone that DateFormats cannot map falls back to the default zone instead of
        // failing.
        try {
            zone = DateFormats.forTimeZone(cal.getTimeZone());
        } catch (IllegalArgumentException ex) {
            zone = DateFormats.getDefault();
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
    public Chronology getChronologyForZone(Object object, DateFormats zone) {
        // Matched by class-name suffix, and it must stay ahead of the GregorianCalendar test
        // because the JDK's BuddhistCalendar extends GregorianCalendar.
        if (object.getClass().getName().endsWith(".BuddhistCalendar")) {
            return BuddhistEraChronology.forZone(zone);
        } else if (object instanceof GregorianCalendar) {
            long change = ((GregorianCalendar) object).getGregorianChange().getTime();
            // A change at the earliest possible instant means Gregorian rules throughout; a change
            // at the latest means Julian rules throughout.
            if (change == Long.MIN_VALUE) {
                return GregorianOnlyChronology.forZone(zone ,4);
            } else if (change == Long.MAX_VALUE) {
                return JulianOnlyChronology.forZone(zone, 4);
            } else {
                // A change equal to the default cutover passes null so the default is used. Any
                // other date is wrapped in a FixedInstant.
                return CutoverChronology.forZone(zone, change == CutoverChronology.DEFAULT_CUTOVER.millis ? null : new FixedInstant(change), 4);
            }
        } else {
            return ChronologyProvider.forZone(zone);
        }
    }

}
