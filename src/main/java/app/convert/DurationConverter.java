package app.convert;

import datetime.TimeSpan;

/**
 * Only names TimeSpan; it is not a ReadableConverter and keeps the base defaults.
 */
public final class  DurationConverter extends AbstractConverter {

    /**
     * Shared instance of this converter.
     */
    public static final DurationConverter INSTANCE = new DurationConverter();

    /**
     * Gets the supported type.
     *
     * @return TimeSpan.class
     */
    public Class getSupportedType() {
        return TimeSpan.class;
    }

}
