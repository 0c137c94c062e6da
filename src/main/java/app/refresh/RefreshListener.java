package app.refresh;

/** Marks the objects kept in the service registry's refreshListeners. */
public interface RefreshListener {
}
