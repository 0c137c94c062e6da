package app.support;

/**
 * Picks the elevation-profile option of MapSelectionMenuListener. It is only named in a typed null that picks an overload; it is never made.
 */
public final class TrackGraphTag {
    private TrackGraphTag() {
    }
}
