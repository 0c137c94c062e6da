package app.convert;

import datetime.TimePeriod;

/**
 * Only names TimePeriod; it is not a ReadableConverter and keeps the base defaults.
 */
public final class  PeriodConverter extends AbstractConverter {

    /**
     * Shared instance of this converter.
     */
    public static final PeriodConverter INSTANCE = new PeriodConverter();

    /**
     * Gets the supported type.
     *
     * @return TimePeriod.class
     */
    public Class getSupportedType() {
        return TimePeriod.class;
    }

}
