package app.map.gesture;

/**
 * Picks the deactivate option of MapSelectionMenuListener. It is only named in a typed null that picks an overload; it is never made.
 */
public final class DeactivateTag {
    private DeactivateTag() {
    }
}
