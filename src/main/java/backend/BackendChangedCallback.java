package backend;

/** Told which data service backend (its name) the app now uses. */
public interface BackendChangedCallback {
    void adaptiveBackendChanged(String backend);
}
