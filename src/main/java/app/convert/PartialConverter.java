package app.convert;

import datetime.base.PartialTime;

/**
 * Only names PartialTime as its type; it is not a ReadableConverter and keeps the base defaults.
 */
public final class  PartialConverter extends AbstractConverter {

    /**
     * Shared instance of this converter.
     */
    public static final PartialConverter INSTANCE = new PartialConverter();

    /**
     * Gets the supported type.
     *
     * @return PartialTime.class
     */
    public Class getSupportedType() {
        return PartialTime.class;
    }

}
