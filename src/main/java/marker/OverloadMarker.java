package marker;

/**
 * Picks the marker overload of GarveTorClickListener. It is only named in a typed null that picks an overload; it is never made.
 */
public final class OverloadMarker {
    private OverloadMarker() {
    }
}
