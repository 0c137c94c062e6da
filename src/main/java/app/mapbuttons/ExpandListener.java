package app.mapbuttons;

/**
 * This interface allows to signal when this widget expands or collapses.
 */
public interface ExpandListener {
    /**
     * expanded is the new state: true when opened, false when closed.
     */
    void onExpandedChanged(boolean expanded);
}
