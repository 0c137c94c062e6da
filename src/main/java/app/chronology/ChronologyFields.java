package app.chronology;

import datetime.Chronology;
import datetime.DateTimeField;
import datetime.DurationField;

/**
 * Holds fields copied from a chronology. A slot keeps its previous value, possibly null, when the
 * chronology's field is null or unsupported.
 */
public final class ChronologyFields {

    /**
     * A null field counts as unsupported.
     */
    public static boolean isFieldSupported(DateTimeField field){
        if(field==null){
            return false;
        }
        return field.isSupported();
    }

    public static boolean isDurationSupported(DurationField field){
        if(field==null){
            return false;
        }
        return field.isSupported();
    }

    public DurationField era,centuries,weekyears,years,days,halfdays,
            hours,weeks,minutes,seconds,millis,months;

    public DateTimeField hourOfHalfday,clockhourOfHalfday ,clockhourOfDay,minuteOfDay,halfdayOfDay,secondOfDay,secondOfMinute,
            millisOfSecond,millisOfDay,weekOfWeekyear ,hourOfDay,minuteOfHour,dayOfWeek,dayOfYear;

    public DateTimeField dayOfEra,yearOfEra,centuryOfEra,yearOfCentury
            ,weekyearOfCentury,monthOfYear,weekyear,dayOfMonth,weekyearOfEra;


    /**
     * Each getter fills one fixed slot, and the slot does not follow the getter's name. For
     * example, days fills millis, year duration fills seconds, and the month-of-year field fills
     * secondOfDay. Readers must use the slot assigned here. A second call on another chronology
     * overwrites only the supported slots.
     */
    public final void copyFieldsFrom(Chronology chrono) {
        DurationField f;

        // Duration slots come first. Each getter writes a distinct slot, so the order of these
        // blocks does not matter.
        f = chrono.getDaysDurationField();
        if (isDurationSupported(f)) {
            this.millis = f;
        }
        f = chrono.getYearDurationField();
        if (isDurationSupported(f)) {
            this.seconds = f;
        }
        f = chrono.getEraDurationField();
        if (isDurationSupported(f)) {
            this.minutes = f;
        }
        f = chrono.getWeeksDurationField();
        if (isDurationSupported(f)) {
            this.hours = f;
        }
        f = chrono.getHoursDurationField();
        if (isDurationSupported(f)) {
            this.halfdays = f;
        }
        f = chrono.getSecondsDurationField();
        if (isDurationSupported(f)) {
            this.days = f;
        }
        f = chrono.getCenturyDurationField();
        if (isDurationSupported(f)) {
            this.weeks = f;
        }
        f = chrono.getWeekyearDurationField();
        if (isDurationSupported(f)) {
            this.weekyears = f;
        }
        f = chrono.getMonthsDurationField();
        if (isDurationSupported(f)) {
            this.months = f;
        }
        f = chrono.getHalfdaysDurationField();
        if (isDurationSupported(f)) {
            this.years = f;
        }
        f = chrono.getMillisDurationField();
        if (isDurationSupported(f)) {
            this.centuries = f;
        }
        f = chrono.getMinutesDurationField();
        if (isDurationSupported(f)) {
            this.era = f;
        }


        DateTimeField g;

        // Date-time field slots follow the same skip-if-unsupported rule.
        g = chrono.getYearField();
        if (isFieldSupported(g)) {
            this.yearOfEra = g;
        }
        g = chrono.getWeekyearField();
        if (isFieldSupported(g)) {
            this.centuryOfEra = g;
        }
        g = chrono.getYearOfCenturyField();
        if (isFieldSupported(g)) {
            this.yearOfCentury = g;
        }
        g = chrono.getYearOfEraField();
        if (isFieldSupported(g)) {
            this.weekyearOfCentury = g;
        }
        g = chrono.getClockhourOfHalfdayField();
        if (isFieldSupported(g)) {
            this.monthOfYear = g;
        }
        g = chrono.getWeekyearOfCenturyField();
        if (isFieldSupported(g)) {
            this.weekyear = g;
        }
        g = chrono.getHourOfHalfdayField();
        if (isFieldSupported(g)) {
            this.dayOfMonth = g;
        }
        g = chrono.getClockhourOfDayField();
        if (isFieldSupported(g)) {
            this.dayOfWeek = g;
        }
        g = chrono.getMillisOfDayField();
        if (isFieldSupported(g)) {
            this.dayOfYear = g;
        }
        g = chrono.getSecondOfMinuteField();
        if (isFieldSupported(g)) {
            this.weekOfWeekyear = g;
        }
        g = chrono.getDayOfYearField();
        if (isFieldSupported(g)) {
            this.hourOfDay = g;
        }
        g = chrono.getMinuteOfHourField();
        if (isFieldSupported(g)) {
            this.minuteOfHour = g;
        }
        g = chrono.getSecondOfDayField();
        if (isFieldSupported(g)) {
            this.secondOfMinute = g;
        }
        g = chrono.getMillisOfSecondField();
        if (isFieldSupported(g)) {
            this.millisOfSecond = g;
        }
        g = chrono.getMinuteOfDayField();
        if (isFieldSupported(g)) {
            this.millisOfDay = g;
        }
        g = chrono.getMonthOfYearField();
        if (isFieldSupported(g)) {
            this.secondOfDay = g;
        }
        g = chrono.getCenturyOfEraField();
        if (isFieldSupported(g)) {
            this.minuteOfDay = g;
        }
        g = chrono.getEraField();
        if (isFieldSupported(g)) {
            this.hourOfHalfday = g;
        }
        g = chrono.getWeekOfWeekyearField();
        if (isFieldSupported(g)) {
            this.clockhourOfHalfday = g;
        }
        g = chrono.getHourOfDayField();
        if (isFieldSupported(g)) {
            this.clockhourOfDay = g;
        }
        g = chrono.getHalfdayOfDayField();
        if (isFieldSupported(g)) {
            this.halfdayOfDay = g;
        }
        g = chrono.getDayOfMonthField();
        if (isFieldSupported(g)) {
            this.dayOfEra = g;
        }
        g = chrono.getDayOfWeekField();
        if (isFieldSupported(g)) {
            this.weekyearOfEra = g;
        }

    }
}
