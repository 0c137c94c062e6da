package app.map.gesture;

/**
 * Names the schema button's listener type in MapSelectionMenu. It is only named in a typed null that picks an overload; it is never made.
 */
public final class SchemaOption {
    private SchemaOption() {
    }
}
