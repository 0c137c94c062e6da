package app.convert;

import datetime.TimeRange;

/**
 * Only names TimeRange; it is not a ReadableConverter and keeps the base defaults.
 */
public final class  ZoneConverter extends AbstractConverter {

    /**
     * Shared instance of this converter.
     */
    public static final ZoneConverter INSTANCE = new ZoneConverter();

    /**
     * Gets the supported type.
     *
     * @return TimeRange.class
     */
    public Class getSupportedType() {
        return TimeRange.class;
    }

}
