package callbacks;

/**
 * A dialog that waits for a background request (a password reset) and gets its result.
 */
public interface LifecycleListener {
}
