package overlay;

/**
 * The registry's overlay controller slot (ApplicationModel.overlayController). Nothing in the app
 * sets or reads it, so it has no members.
 */
public final class OverlayController {
}
