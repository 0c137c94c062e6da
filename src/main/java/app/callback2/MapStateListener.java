package app.callback2;

/** Told by ApplicationModel.notifyListeners that the map content changed and needs a refresh. */
public interface MapStateListener {
    void scheduleRefresh();
}
