package overlay;

/**
 * The registry's overlay renderer slot (ApplicationModel.overlayRenderer). Nothing in the app sets
 * or reads it, so it has no members.
 */
public final class OverlayRenderer {
}
