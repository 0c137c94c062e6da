package enums;

/**
 * Values of enums kept as ints (1 for the first constant, 2 for the next, ...).
 */
public final class IntEnums {
    private IntEnums() {
    }

    /** The values of an enum with the given number of constants, in declaration order. */
    public static int[] values(int count) {
        int[] values = new int[count];
        for (int i = 0; i < count; i++) {
            values[i] = i + 1;
        }
        return values;
    }
}
