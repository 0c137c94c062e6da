package app.category;

/**
 * Posted on the event bus after registrations, points or tracks were added or removed, so lists
 * and category counts reload.
 */
public final class DataChangedEvent {
}
