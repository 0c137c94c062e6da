package gc;

import org.joda.time.DateTimeZone;
import org.joda.time.DurationField;

/**
 * Abstract type whose accessors return c_2 or DurationField instances. I() and J(zone) return an
 * a_2, and m() returns a DateTimeZone.
 */
public abstract class a_2 {
    public abstract c_2 A();

    public abstract c_2 B();

    public abstract DurationField C();

    public abstract c_2 D();

    public abstract DurationField E();

    public abstract c_2 F();

    public abstract c_2 G();

    public abstract DurationField H();

    public abstract a_2 I();

    /**
     * ZonelessChronology ignores the zone here and returns itself.
     */
    public abstract a_2 J(DateTimeZone zone);

    public abstract c_2 K();

    public abstract c_2 L();

    public abstract c_2 M();

    public abstract DurationField N();

    public abstract DurationField a();

    public abstract c_2 b();

    public abstract c_2 c();

    public abstract c_2 d();

    public abstract c_2 e();

    public abstract c_2 f();

    public abstract c_2 g();

    public abstract DurationField h();

    public abstract c_2 i();

    public abstract DurationField j();

    public abstract long k(int year);

    public abstract long l(int tick, int year, int month, int value);

    /**
     * May return null, as ZonelessChronology does.
     */
    public abstract DateTimeZone m();

    public abstract c_2 n();

    public abstract DurationField o();

    public abstract c_2 p();

    public abstract c_2 q();

    public abstract DurationField r();

    public abstract DurationField s();

    public abstract c_2 t();

    @Override
    public abstract String toString();

    public abstract c_2 u();

    public abstract c_2 v();

    public abstract c_2 w();

    public abstract DurationField x();

    public abstract c_2 y();

    public abstract DurationField z();
}
