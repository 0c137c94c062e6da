package app.convert;

import org.joda.time.ReadablePartial;

/**
 * Only names ReadablePartial as its type; it is not a ReadableConverter and keeps the base defaults.
 */
public final class  PartialConverter extends AbstractConverter {

    /**
     * Shared instance of this converter.
     */
    public static final PartialConverter INSTANCE = new PartialConverter();

    /**
     * Gets the supported type.
     *
     * @return ReadablePartial.class
     */
    public Class getSupportedType() {
        return ReadablePartial.class;
    }

}
