/*
 * Supplies the ReadableInstant behaviour shared by instants built on a millisecond value and a
 * chronology. Comparison and the before, after and equal tests use only millis, while equals and
 * hashCode also include the chronology. Subclasses provide getMillis and getChronology, and every
 * other method here is derived from those two.
 */
package hc;

import app.dravetra.AppUtil;

import org.joda.time.DateTimeFieldType;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.joda.time.Instant;
import org.joda.time.ReadableInstant;
import org.joda.time.format.ISODateTimeFormat;

public abstract class AbstractComparableInstant implements ReadableInstant {
    public gc.DateTime toDateTime() {
        // Casts to DateTimeValue, so it only works when this object is one, and it keeps the
        // chronology's zone.
        return new gc.DateTime(((DateTimeValue)this).millis, ((DateTimeValue)this).getChronology().getZone());
    }

    @Override
    public final int compareTo(ReadableInstant o) {
        ReadableInstant other = o;
        long thisMillis = this.getMillis();
        // Orders by millis only; equal millis compare as 0 even when the chronologies differ,
        // unlike equals.
        return this == other ? 0 : (thisMillis == (other).getMillis() ? 0 : (thisMillis < other.getMillis() ? -1 : 1));
    }

    @Override
    public final boolean equals(Object obj) {
        return this == obj || obj instanceof ReadableInstant && this.getMillis() == ((ReadableInstant)obj).getMillis() && AppUtil.equalsNullSafe(this.getChronology(), ((ReadableInstant)obj).getChronology());
    }

    @Override
    public final int hashCode() {
        // For example, millis 1 gives (1 ^ 0) = 1, plus the chronology's hash.
        long thisMillis = this.getMillis();
        // Folds the 64-bit millis into 32 bits like Long.hashCode, then adds the hash of the
        // chronology.
        return (int)(thisMillis ^ thisMillis >>> 32) + this.getChronology().hashCode();
    }

    @Override
    public String toString() {
        // Full ISO 8601 date-time with the offset of this instant's chronology.
        return ISODateTimeFormat.dateTime().print(this);
    }

    // The rest of ReadableInstant, all read through the millis and the chronology.
    @Override
    public DateTimeZone getZone() {
        return getChronology().getZone();
    }

    @Override
    public int get(DateTimeFieldType type) {
        // A null type throws here, while isSupported below answers false for null instead.
        if (type == null) {
            throw new IllegalArgumentException("The DateTimeFieldType must not be null");
        }
        return type.getField(getChronology()).get(getMillis());
    }

    @Override
    public boolean isSupported(DateTimeFieldType type) {
        return type != null && type.getField(getChronology()).isSupported();
    }

    @Override
    public Instant toInstant() {
        // A Joda Instant keeps only the millis, so the chronology is not carried over.
        return new Instant(getMillis());
    }

    @Override
    public boolean isEqual(ReadableInstant instant) {
        return getMillis() == DateTimeUtils.getInstantMillis(instant);
    }

    @Override
    public boolean isAfter(ReadableInstant instant) {
        return getMillis() > DateTimeUtils.getInstantMillis(instant);
    }

    @Override
    public boolean isBefore(ReadableInstant instant) {
        return getMillis() < DateTimeUtils.getInstantMillis(instant);
    }
}
