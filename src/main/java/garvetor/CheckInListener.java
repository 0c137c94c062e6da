package garvetor;

/**
 * Told by the check-in tasks when the last queued pending check-in has been processed.
 */
public interface CheckInListener {
    void onPendingCheckInsProcessed();
}
