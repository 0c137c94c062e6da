package app.map.gesture;

/**
 * Picks the activate option of MapSelectionMenuListener. It is only named in a typed null that picks an overload; it is never made.
 */
public final class ActivateTag {
    private ActivateTag() {
    }
}
