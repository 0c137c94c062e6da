package app.convert;

/**
 * removeAt returns a new set and leaves this one unchanged.
 */
public final class ConverterSet {
    public final TypedConverter[] converters;
    public ConverterEntry[] cache;

    /**
     * Creates a set of converters
     * @param converters  value converters to use
     */
    public ConverterSet(TypedConverter[] converters) {
        super();
        this.converters = converters;
        // Every set starts with an empty 16-slot cache, including sets built by removeAt.
        this.cache = new ConverterEntry[16];
    }

    /**
     * Returns a new set without the converter at the given index.
     *
     * @throws IndexOutOfBoundsException if the index is not below the number of converters
     */
    public final ConverterSet removeAt(int index) {
        TypedConverter[] copy = this.converters;
        int length = copy.length;
        if (index >= length) {
            throw new IndexOutOfBoundsException();
        }
        // Removing index 1 from [A, B, C] gives [A, C], with the order kept.
        TypedConverter[] array = new TypedConverter[length - 1];
        int j = 0;
        for (int k = 0; k < length; ++k) {
            if (k == index) continue;
            array[j++] = copy[k];
        }
        return new ConverterSet(array);
    }
}
