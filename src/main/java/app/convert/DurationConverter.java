package app.convert;

import org.joda.time.ReadableDuration;

/**
 * Only names ReadableDuration; it is not a ReadableConverter and keeps the base defaults.
 */
public final class  DurationConverter extends AbstractConverter {

    /**
     * Shared instance of this converter.
     */
    public static final DurationConverter INSTANCE = new DurationConverter();

    /**
     * Gets the supported type.
     *
     * @return ReadableDuration.class
     */
    public Class getSupportedType() {
        return ReadableDuration.class;
    }

}
