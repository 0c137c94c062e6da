package app.list;

/**
 * The screen that lists the live-point services; the rows' actions reload it after a service was
 * changed.
 */
public interface LivePointServicesScreen {
    void reloadServices();
}
