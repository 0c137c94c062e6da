package app.map.gesture;

/**
 * Names the navigate button's listener type in MapSelectionMenu. It is only named in a typed null that picks an overload; it is never made.
 */
public final class NavigationOption {
    private NavigationOption() {
    }
}
