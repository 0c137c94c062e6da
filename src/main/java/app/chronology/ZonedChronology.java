package app.chronology;

import org.joda.time.DateTimeZone;
import org.joda.time.DurationField;

import org.joda.time.field.BaseDurationField;

/**
 * Zoned wrapper for another DurationField to make it time zone sensitive. Only adding is zoned
 * here, so the class is abstract: a subclass supplies the value, millis and difference methods.
 */
public abstract class ZonedChronology extends BaseDurationField {

    public final DurationField base;
    /** The time zone. */
    public final DateTimeZone zone;
    /** Whether the wrapped field's unit is shorter than 12 hours. */
    public final boolean hasSmallOffset;

    /**
     * @param field  the field to wrap
     * @param zone  the zone to wrap with
     * @throws IllegalArgumentException if the field is unsupported
     */
    public ZonedChronology(DurationField field, DateTimeZone zone) {
        super(field.getType());
        if (!field.isSupported()) {
            throw new IllegalArgumentException();
        }
        this.base = field;
        // 43200000 ms is 12 hours. For shorter units the original offset is subtracted back.
        // Longer units re-read the offset at the result, so an offset change within the span, such
        // as across a daylight-saving switch, is applied.
        this.hasSmallOffset = (field.getUnitMillis() < 43200000L);
        this.zone = zone;
    }

    @Override
    public long add(long instant, int value) {
        // The arithmetic is done in local time, then converted back to UTC.
        int offset = getOffset(instant);
        long localInstant = base.add(instant + offset, value);
        long newInstant = localInstant - (hasSmallOffset ? offset : getOffsetFromLocal(localInstant));
        return newInstant;
    }

    @Override
    public long add(long instant, long duration) {
        int offset = getOffset(instant);
        long localInstant = base.add(instant + offset, duration);
        long newInstant = localInstant - (hasSmallOffset ? offset : getOffsetFromLocal(localInstant));
        return newInstant;
    }

    @Override
    public long getUnitMillis() {
        return base.getUnitMillis();
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object instanceof ZonedChronology) {
            ZonedChronology other = (ZonedChronology)object;
            return base.equals(other.base) && zone.equals(other.zone);
        }
        return false;
    }

    /**
     * Short units ignore the zone, so only the wrapped field decides.
     */
    @Override
    public boolean isPrecise() {
        return hasSmallOffset ? base.isPrecise() : (base.isPrecise() && zone.isFixed());
    }




    @Override
    public int hashCode() {
        // Equality and hash use only base and zone; hasSmallOffset follows from base.
        return base.hashCode() ^ zone.hashCode();
    }

    public int getOffset(long instant) {
        int offset = zone.getOffset(instant);
        long instantLocal = instant + offset;
        // add() adds this offset. Addition overflows only when both operands share a sign and
        // the result's sign differs.
        if (((instant ^ instantLocal) & ~(instant ^ offset)) < 0) {
            // Wrapped, offset is invalid
            throw new ArithmeticException("Adding time zone offset caused overflow");
        }
        return offset;
    }

    public int getOffsetFromLocal(long instantLocal) {
        int offset = zone.getOffsetFromLocal(instantLocal);
        long instant = instantLocal - offset;
        // add() subtracts this offset. Subtraction overflows only when the operands differ in
        // sign and the result's sign differs from instantLocal.
        if (((instantLocal ^ instant) & (instantLocal ^ offset)) < 0) {
            // Wrapped, offset is invalid
            throw new ArithmeticException("Subtracting time zone offset caused overflow");
        }
        return offset;
    }

}
