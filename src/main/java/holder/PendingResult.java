package holder;

/**
 * Holds the one object a posted result goes to once it runs; value is null when that object has
 * gone in the meantime.
 */
public final class PendingResult {
    public Object value;
}
