package r;

/**
 * The app's switch index helper for int constants numbered from 1 (not a library class):
 * CompassController.MODE_NORTH_UP (1), MODE_ROTATE_WITH_HEADING (2) and MODE_ROTATE_WITH_COURSE
 * (3) switch as 0, 1 and 2.
 */
public final class OneBasedIndex {
    private OneBasedIndex() {
    }

    /** The zero-based index of a constant numbered from 1; 0 (no value) is an error. */
    public static int of(int value) {
        if (value == 0) {
            throw new IllegalArgumentException("No value");
        }
        return value - 1;
    }
}
