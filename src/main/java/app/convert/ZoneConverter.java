package app.convert;

import org.joda.time.ReadableInterval;

/**
 * Only names ReadableInterval; it is not a ReadableConverter and keeps the base defaults.
 */
public final class  ZoneConverter extends AbstractConverter {

    /**
     * Shared instance of this converter.
     */
    public static final ZoneConverter INSTANCE = new ZoneConverter();

    /**
     * Gets the supported type.
     *
     * @return ReadableInterval.class
     */
    public Class getSupportedType() {
        return ReadableInterval.class;
    }

}
