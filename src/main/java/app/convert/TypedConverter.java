package app.convert;

/**
 * Reports the one type a converter handles; this may be null, as in NullConverter.
 */
public interface TypedConverter {
    /**
     * Returns the supported type.
     */
    Class getSupportedType();
}
