package app.mapbuttons;

/**
 * Event-bus message of the map buttons: the "+" button posts it with expanded when its menu
 * opens or closes, and the record button hides while paused is set.
 */
public final class PauseEvent {
    public boolean expanded;
    public boolean paused;
}
