package util;

/**
 * Helpers for the app's int-valued enums: a value is 1..n, 0 stands for "none".
 */
public final class CategoryUtil {

    private CategoryUtil() {
    }

    /** The values of an n-valued enum: 1..n. */
    public static int[] values(int count) {
        int[] values = new int[count];
        for (int i = 0; i < count; i++) {
            values[i] = i + 1;
        }
        return values;
    }

    /** Same as {@link #values(int)}, for coordinate formats. */
    public static int[] getFormats(int count) {
        return values(count);
    }

    /** Same as {@link #values(int)}. */
    public static int[] createValueArray(int count) {
        return values(count);
    }

    /** The 0-based position of an enum value; fails for "none" (0). */
    public static int ordinal(int value) {
        if (value == 0) {
            throw new NullPointerException();
        }
        return value - 1;
    }

    /** The value as it is stored in the database: its position. */
    public static int toDbValue(int value) {
        return ordinal(value);
    }

    /** Same as {@link #ordinal(int)}. */
    public static int toIndex(int value) {
        return ordinal(value);
    }

    /** Same as {@link #ordinal(int)}. */
    public static int getType(int value) {
        return ordinal(value);
    }

    /** Same as {@link #ordinal(int)}. */
    public static int getCategory(int value) {
        return ordinal(value);
    }

    /** Same as {@link #ordinal(int)}. */
    public static int checkActionType(int value) {
        return ordinal(value);
    }

    /** Same as {@link #ordinal(int)}. */
    public static int resolveFilter(int value) {
        return ordinal(value);
    }
}
