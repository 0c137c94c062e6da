package app.convert;

/**
 * Converter whose supported type is null.
 */
public final class NullConverter extends AbstractConverter implements ReadableConverter  {

    /**
     * Shared instance of this converter
     */
    public static final NullConverter INSTANCE = new NullConverter();

    /**
     * All other behaviour comes from the base defaults: the current time and the default
     * chronology.
     */
    public Class getSupportedType() {
        return null;
    }
}
