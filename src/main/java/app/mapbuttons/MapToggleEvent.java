package app.mapbuttons;

/**
 * Event posted when the location button's menu is expanded or collapsed.
 */
public final class MapToggleEvent {
    /**
     * Set from onExpandedChanged; MapActionButton hides itself while it is true.
     */
    public boolean expanded;
}
