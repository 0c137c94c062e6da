/*
 * Holds duration and date-time fields taken from a Joda-Time Chronology in public mutable slots
 * that callers read directly. copyFieldsFrom calls the chronology's getters one by one and passes
 * each result through the static null-and-isSupported checks before storing it. A field that fails
 * the check leaves its slot holding its earlier value, which is null on a fresh instance. Several
 * assignments store a getter's result in a slot of a different name (chrono.days() lands in
 * millis), so follow each assignment rather than the slot names.
 */
package app.chronology;

import org.joda.time.Chronology;
import org.joda.time.DateTimeField;
import org.joda.time.DurationField;

public final class ChronologyFields {

    /**
     * Returns false for null instead of throwing, so a chronology getter that yields null is
     * treated like an unsupported field; otherwise the field's own isSupported decides.
     */
    public static boolean isFieldSupported(DateTimeField field){
        if(field==null){
            return false;
        }
        return field.isSupported();
    }

    /**
     * Applies the same null-as-unsupported rule as isFieldSupported, here to duration fields.
     */
    public static boolean isDurationSupported(DurationField field){
        if(field==null){
            return false;
        }
        return field.isSupported();
    }

    /**
     * copyFieldsFrom writes each of these twelve duration slots from exactly one getter; a slot
     * stays null until a supported value is copied in.
     */
    public DurationField era,centuries,weekyears,years,days,halfdays,
            hours,weeks,minutes,seconds,millis,months;

    /**
     * Across this declaration and the next there are 23 date-time slots, and copyFieldsFrom has
     * exactly one assignment for each.
     */
    public DateTimeField hourOfHalfday,clockhourOfHalfday ,clockhourOfDay,minuteOfDay,halfdayOfDay,secondOfDay,secondOfMinute,
            millisOfSecond,millisOfDay,weekOfWeekyear ,hourOfDay,minuteOfHour,dayOfWeek,dayOfYear;

    public DateTimeField dayOfEra,yearOfEra,centuryOfEra,yearOfCentury
            ,weekyearOfCentury,monthOfYear,weekyear,dayOfMonth,weekyearOfEra;


    /**
     * A null chrono throws NullPointerException at the first getter call. Calling this again with
     * another chronology overwrites only the slots whose source field is supported there, so
     * values from an earlier call can survive.
     */
    public final void copyFieldsFrom(Chronology chrono) {
        DurationField f;

        // Source and target differ here: the chronology's days() field is stored in millis. The
        // blocks below follow the same getter-to-slot pattern, so check each pair before renaming
        // anything.
        f = chrono.days();
        if (isDurationSupported(f)) {
            this.millis = f;
        }
        f = chrono.years();
        if (isDurationSupported(f)) {
            this.seconds = f;
        }
        f = chrono.eras();
        if (isDurationSupported(f)) {
            this.minutes = f;
        }
        f = chrono.weeks();
        if (isDurationSupported(f)) {
            this.hours = f;
        }
        f = chrono.hours();
        if (isDurationSupported(f)) {
            this.halfdays = f;
        }
        f = chrono.seconds();
        if (isDurationSupported(f)) {
            this.days = f;
        }
        f = chrono.centuries();
        if (isDurationSupported(f)) {
            this.weeks = f;
        }
        f = chrono.weekyears();
        if (isDurationSupported(f)) {
            this.weekyears = f;
        }
        f = chrono.months();
        if (isDurationSupported(f)) {
            this.months = f;
        }
        f = chrono.halfdays();
        if (isDurationSupported(f)) {
            this.years = f;
        }
        f = chrono.millis();
        if (isDurationSupported(f)) {
            this.centuries = f;
        }
        f = chrono.minutes();
        if (isDurationSupported(f)) {
            this.era = f;
        }


        // Date-time fields use the same check-then-store step; for example year() goes to
        // yearOfEra, and yearOfEra() goes to weekyearOfCentury.
        DateTimeField g;

        g = chrono.year();
        if (isFieldSupported(g)) {
            this.yearOfEra = g;
        }
        g = chrono.weekyear();
        if (isFieldSupported(g)) {
            this.centuryOfEra = g;
        }
        g = chrono.yearOfCentury();
        if (isFieldSupported(g)) {
            this.yearOfCentury = g;
        }
        g = chrono.yearOfEra();
        if (isFieldSupported(g)) {
            this.weekyearOfCentury = g;
        }
        g = chrono.clockhourOfHalfday();
        if (isFieldSupported(g)) {
            this.monthOfYear = g;
        }
        g = chrono.weekyearOfCentury();
        if (isFieldSupported(g)) {
            this.weekyear = g;
        }
        g = chrono.hourOfHalfday();
        if (isFieldSupported(g)) {
            this.dayOfMonth = g;
        }
        g = chrono.clockhourOfDay();
        if (isFieldSupported(g)) {
            this.dayOfWeek = g;
        }
        g = chrono.millisOfDay();
        if (isFieldSupported(g)) {
            this.dayOfYear = g;
        }
        g = chrono.secondOfMinute();
        if (isFieldSupported(g)) {
            this.weekOfWeekyear = g;
        }
        g = chrono.dayOfYear();
        if (isFieldSupported(g)) {
            this.hourOfDay = g;
        }
        g = chrono.minuteOfHour();
        if (isFieldSupported(g)) {
            this.minuteOfHour = g;
        }
        g = chrono.secondOfDay();
        if (isFieldSupported(g)) {
            this.secondOfMinute = g;
        }
        g = chrono.millisOfSecond();
        if (isFieldSupported(g)) {
            this.millisOfSecond = g;
        }
        g = chrono.minuteOfDay();
        if (isFieldSupported(g)) {
            this.millisOfDay = g;
        }
        g = chrono.monthOfYear();
        if (isFieldSupported(g)) {
            this.secondOfDay = g;
        }
        g = chrono.centuryOfEra();
        if (isFieldSupported(g)) {
            this.minuteOfDay = g;
        }
        g = chrono.era();
        if (isFieldSupported(g)) {
            this.hourOfHalfday = g;
        }
        g = chrono.weekOfWeekyear();
        if (isFieldSupported(g)) {
            this.clockhourOfHalfday = g;
        }
        g = chrono.hourOfDay();
        if (isFieldSupported(g)) {
            this.clockhourOfDay = g;
        }
        g = chrono.halfdayOfDay();
        if (isFieldSupported(g)) {
            this.halfdayOfDay = g;
        }
        g = chrono.dayOfMonth();
        if (isFieldSupported(g)) {
            this.dayOfEra = g;
        }
        g = chrono.dayOfWeek();
        if (isFieldSupported(g)) {
            this.weekyearOfEra = g;
        }

    }
}
