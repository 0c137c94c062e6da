package hc;

import datetime.h_2;
import app.chronology.t_2;

import java.io.Serializable;

public abstract class DateTimeValue extends AbstractDateTimeBase implements Serializable {
    public volatile long millis;
    public volatile gc.a_2 chronology;

    @Override
    public final gc.a_2 a() {
        return this.chronology;
    }

    @Override
    public final long g() {
        return this.millis;
    }

    public DateTimeValue(long instant, h_2 ct) {
        this(instant, t_2.Q(ct));
    }

    public DateTimeValue() {
        // Defaults to the current system time.
        this(System.currentTimeMillis(), t_2.P());
    }

    public DateTimeValue(long instant, gc.a_2 ct) {
        super();
        // Both fields must be set before adjustForInfinity, which reads millis and replaces
        // chronology.
        this.chronology = gc.e_2.a(ct);
        this.millis = instant;
        this.adjustForInfinity();
    }

    public final void adjustForInfinity() {
        // The two extreme longs mark infinity; only then is the chronology replaced with I().
        if (this.millis == Long.MIN_VALUE || this.millis == Long.MAX_VALUE) {
            this.chronology = this.chronology.I();
        }

    }

    /**
     * Leaves millis at 0 and chronology null.
     */
    public DateTimeValue(int unused) {
    }
}
