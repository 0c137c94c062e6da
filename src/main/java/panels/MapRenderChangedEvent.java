package panels;

/**
 * Posted on the event bus when what the map draws for a data category has changed (for example a
 * culture-history point was shown or hidden), so the map and its panels redraw.
 */
public final class MapRenderChangedEvent {
}
