/*
 * Pairs a class with a converter; both are public final fields set once by the constructor.
 */
package app.convert;

public final class ConverterEntry {
    public final Class type;
    public final TypedConverter converter;

    public ConverterEntry(Class type, TypedConverter converter) {
        super();
        this.type = type;
        this.converter = converter;
    }
}
