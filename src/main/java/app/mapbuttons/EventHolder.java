/*
 * Holds one LocationModeButton reference, fixed at construction.
 */
package app.mapbuttons;

public final class EventHolder {
    public final LocationModeButton event;

    public EventHolder(LocationModeButton event) {
        this.event = event;
    }
}
