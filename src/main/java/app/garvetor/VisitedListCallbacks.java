package app.garvetor;

/**
 * The screen that lists visited destinations (GarveTorVisitedFragment); a row casts it back to
 * that screen for its actions.
 */
public interface VisitedListCallbacks {
}
