package hc;

import app.dravetra.AppUtil;
import datetime.o_2;

import lc.v_2;

public abstract class AbstractComparableInstant implements o_2 {
    public gc.b_2 toDateTime() {
        // Casts this to DateTimeValue, so other subclasses throw here.
        return new gc.b_2(((DateTimeValue)this).millis, ((DateTimeValue)this).a().m());
    }

    @Override
    public final int compareTo(Object o) {
        o_2 other = (o_2)o;
        long thisMillis = this.g();
        // Orders by millis only; equal millis compare as 0 even when a() differs, unlike equals.
        return this == other ? 0 : (thisMillis == (other).g() ? 0 : (thisMillis < ((o_2)other).g() ? -1 : 1));
    }

    @Override
    public final boolean equals(Object obj) {
        return this == obj || obj instanceof o_2 && this.g() == ((o_2)obj).g() && AppUtil.equalsNullSafe(this.a(), ((o_2)obj).a());
    }

    @Override
    public final int hashCode() {
        long thisMillis = this.g();
        // Folds the 64-bit millis into 32 bits like Long.hashCode, then adds the hash of a().
        return (int)(thisMillis ^ thisMillis >>> 32) + this.a().hashCode();
    }

    @Override
    public String toString() {
        return v_2.E.c(this);
    }
}
