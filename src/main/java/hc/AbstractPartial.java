/*
 * Gives a three-field partial date (year, month, day) its field types, equality and hash, read
 * through abstract value accessors. Field types and the chronology come from casting this to
 * LocalDate, so the methods using them work only on LocalDate instances. equals and hashCode both
 * walk indices 0 to 2, then fold in the chronology.
 */
package hc;

import util.StringUtils;
import app.dravetra.AppUtil;
import org.joda.time.DateTimeField;
import org.joda.time.DateTimeFieldType;
import org.joda.time.LocalDate;

public abstract class AbstractPartial implements Comparable {
    public abstract int getValue(int index);

    public abstract boolean isSupported(DateTimeFieldType type);

    public abstract int indexOf(DateTimeFieldType type);

    /**
     * Index 0 is year, 1 is month of year and 2 is day of month. Any other index throws, including
     * negatives.
     */
    public final DateTimeFieldType getFieldType(int index) {
        DateTimeField field;
        switch(index) {
        case 0:
            field = ((LocalDate)(Object)this).getChronology().year();
            break;
        case 1:
            field = ((LocalDate)(Object)this).getChronology().monthOfYear();
            break;
        case 2:
            field = ((LocalDate)(Object)this).getChronology().dayOfMonth();
            break;
        default:
            throw new IndexOutOfBoundsException(StringUtils.concat("Invalid index: ", index));
        }

        return field.getType();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof AbstractPartial)) {
            return false;
        } else {
            AbstractPartial other = (AbstractPartial)obj;

            // Compares the three values and the field types in index order and stops at the first
            // difference.
            for(int i = 0; i < 3; ++i) {
                if (this.getValue(i) != other.getValue(i) || this.getFieldType(i) != other.getFieldType(i)) {
                    return false;
                }
            }

            // Also requires equal chronologies; the cast means non-LocalDate arguments throw.
            return AppUtil.equalsNullSafe(((LocalDate)(Object)this).getChronology(), ((LocalDate)(Object)other).getChronology());
        }
    }

    @Override
    public int hashCode() {
        // Multiplication by 23 may overflow and wrap silently; the result is still deterministic
        // for equal values.
        int total = 157;

        for(int i = 0; i < 3; ++i) {
            // Each step is 23*(23*total+value)+(1<<ordinal), the field type's hash. The first step gives 83053+23*value+(1<<ordinal).
            total = 23 * (23 * total + this.getValue(i)) + this.getFieldType(i).hashCode();
        }

        return total + ((LocalDate)(Object)this).getChronology().hashCode();
    }
}
