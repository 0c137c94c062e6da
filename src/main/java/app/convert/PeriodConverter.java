package app.convert;

import org.joda.time.ReadablePeriod;

/**
 * Only names ReadablePeriod; it is not a ReadableConverter and keeps the base defaults.
 */
public final class  PeriodConverter extends AbstractConverter {

    /**
     * Shared instance of this converter.
     */
    public static final PeriodConverter INSTANCE = new PeriodConverter();

    /**
     * Gets the supported type.
     *
     * @return ReadablePeriod.class
     */
    public Class getSupportedType() {
        return ReadablePeriod.class;
    }

}
