package hc;

import util.StringUtils;
import app.dravetra.AppUtil;
import datetime.c_2;
import datetime.d_2;
import datetime.l_2;

public abstract class AbstractPartial implements Comparable {
    public abstract int getValue(int index);

    public abstract boolean isSupported(d_2 type);

    public abstract int indexOf(d_2 type);

    /**
     * Only indices 0 to 2 are valid; any other index throws.
     */
    public final d_2 getFieldType(int index) {
        c_2 field;
        switch(index) {
        case 0:
            field = ((l_2)this).f.K();
            break;
        case 1:
            field = ((l_2)this).f.y();
            break;
        case 2:
            field = ((l_2)this).f.e();
            break;
        default:
            throw new IndexOutOfBoundsException(StringUtils.concat("Invalid index: ", index));
        }

        return field.r();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof AbstractPartial)) {
            return false;
        } else {
            AbstractPartial other = (AbstractPartial)obj;

            // Exactly three fields are compared, with field types compared by reference.
            for(int i = 0; i < 3; ++i) {
                if (this.getValue(i) != other.getValue(i) || this.getFieldType(i) != other.getFieldType(i)) {
                    return false;
                }
            }

            // Also requires equal f; the cast means non-l_2 arguments throw.
            return AppUtil.equalsNullSafe(((l_2)this).f, ((l_2)other).f);
        }
    }

    @Override
    public int hashCode() {
        int total = 157;

        for(int i = 0; i < 3; ++i) {
            // Each step is 23*(23*total+value)+(1<<f). The first step gives 83053+23*value+(1<<f).
            total = 23 * (23 * total + this.getValue(i)) + (1 << this.getFieldType(i).f);
        }

        return total + ((l_2)this).f.hashCode();
    }
}
