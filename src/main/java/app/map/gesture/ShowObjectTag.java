package app.map.gesture;

/**
 * Picks the show-object option of MapSelectionMenuListener. It is only named in a typed null that picks an overload; it is never made.
 */
public final class ShowObjectTag {
    private ShowObjectTag() {
    }
}
