/*
 * A lookup table filled once when the class loads, giving point through compound the case numbers
 * 1 to 6 in that order.
 */
package app.callback2;

import no.soldetec.data.model.metadata.Form;

/**
 * Maps Form.Shape constants to switch case indices.
 */
public abstract class ShapeSwitchMap {

    /**
     * The array is sized by the runtime count of Shape constants, and any constant not assigned
     * below keeps 0, which matches no case number.
     */
    public static final int[] $SwitchMap$no$soldetec$data$model$metadata$Form$Shape = new int[Form.Shape.values().length];

    static {
        // Each assignment is wrapped on its own, so a constant missing at runtime leaves only its
        // own entry at 0.
        try {
            $SwitchMap$no$soldetec$data$model$metadata$Form$Shape[Form.Shape.point.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$no$soldetec$data$model$metadata$Form$Shape[Form.Shape.polyline.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$no$soldetec$data$model$metadata$Form$Shape[Form.Shape.polygon.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$no$soldetec$data$model$metadata$Form$Shape[Form.Shape.text.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$no$soldetec$data$model$metadata$Form$Shape[Form.Shape.quadcurve.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$no$soldetec$data$model$metadata$Form$Shape[Form.Shape.compound.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
    }
}
