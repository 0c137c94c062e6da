package app.callback2;

/**
 * Receives the id of the newly selected adaptive backend.
 */
public interface BackendChangeListener {

    /**
     * Called when the adaptive backend changes.
     * @param id String
     */
    public void adaptiveBackendChanged( String id );
}
