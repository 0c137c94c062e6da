/*
 * Abstract base whose methods take and return long and int values, locales, Joda-Time partials,
 * duration fields and field types. Only two methods have bodies, and both forward to abstract
 * methods, so subclasses supply the real behaviour.
 */
package gc;

import java.util.Locale;

import org.joda.time.DateTimeFieldType;
import org.joda.time.DurationField;
import org.joda.time.ReadablePartial;

public abstract class c_2 {
    /**
     * Forwards to y with the two arguments in the opposite order, so overriding y also changes
     * this method.
     */
    public long A(long instant, int value) {
        return y(value, instant);
    }

    /**
     * Ignores the offset and returns n(millis), so the result does not depend on the offset unless
     * a subclass overrides this method.
     */
    public int o(long millis, int offset) {
        return n(millis);
    }

    public abstract long a(int value, long microseconds);

    public abstract long b(long minuend, long subtrahend);

    public abstract int c(long value);

    public abstract String d(int field, Locale locale);

    public abstract String e(long millis, Locale locale);

    public abstract String f(ReadablePartial partial, Locale locale);

    public abstract String g(int value, Locale locale);

    public abstract String h(long instant, Locale locale);

    public abstract String i(ReadablePartial partial, Locale locale);

    public abstract DurationField j();

    public abstract DurationField k();

    public abstract int l(Locale locale);

    public abstract int m();

    public abstract int n(long millis);

    public abstract int p();

    public abstract DurationField q();

    public abstract DateTimeFieldType r();

    public abstract boolean s(long millis);

    public abstract boolean t();

    public abstract boolean u();

    public abstract long v(long instant);

    public abstract long w(long instant);

    public abstract long x(long instant);

    public abstract long y(int value, long dateField);

    public abstract long z(long milliseconds, String field, Locale locale);
}
