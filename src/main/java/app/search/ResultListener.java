package app.search;

/**
 * Told when a request of the map activity (a permission request) has been answered.
 */
public interface ResultListener {
    void onResult();
}
