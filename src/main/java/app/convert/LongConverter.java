package app.convert;

import org.joda.time.Chronology;

/**
 * Treats a Long as milliseconds from the epoch.
 */
public final class LongConverter extends AbstractConverter  implements ReadableConverter {

    /**
     * Shared instance of this converter.
     */
    public static final LongConverter INSTANCE = new LongConverter();

    /**
     * Extracts the value as a long in the default millisecond epoch.
     */
    public long getInstantMillis(Object object, Chronology chrono) {
        // Unboxing a null object throws NullPointerException. The chronology argument is ignored.
        return (Long) object;
    }

    /**
     * Gets the supported type.
     *
     * @return Long.class
     */
    public Class getSupportedType() {
        return Long.class;
    }

}
