/*
 * Holds a lookup array indexed by Field.InputType ordinal, holding numbers from 1 to 15, so that a
 * switch over input types can branch on small ints. The static block fills it once, when the class
 * is first initialised.
 */
package app.registration;

import no.soldetec.data.model.metadata.Field;

/**
 * Maps each {@link Field.InputType} to the case index used when switching over input types.
 */
public abstract class InputTypeMap {
    /**
     * The array is sized to the enum's constant count and read with ordinal(). Any constant not
     * assigned below keeps the default 0. For example, the slot at check.ordinal() holds 1 and the
     * slot at url.ordinal() holds 15.
     */
    public static final int[] $SwitchMap$no$soldetec$data$model$metadata$Field$InputType = new int[Field.InputType.values().length];

    static {
        // Each assignment has its own try. If a constant is missing from the Field.InputType
        // loaded at runtime, the NoSuchFieldError skips only that entry and the other entries are
        // still filled.
        try {
            $SwitchMap$no$soldetec$data$model$metadata$Field$InputType[Field.InputType.check.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$no$soldetec$data$model$metadata$Field$InputType[Field.InputType.check_required.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$no$soldetec$data$model$metadata$Field$InputType[Field.InputType.date.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$no$soldetec$data$model$metadata$Field$InputType[Field.InputType.date_edit.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$no$soldetec$data$model$metadata$Field$InputType[Field.InputType.image.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$no$soldetec$data$model$metadata$Field$InputType[Field.InputType.list.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$no$soldetec$data$model$metadata$Field$InputType[Field.InputType.list_text.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$no$soldetec$data$model$metadata$Field$InputType[Field.InputType.multiselect_list_text.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$no$soldetec$data$model$metadata$Field$InputType[Field.InputType.multiselect_list.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$no$soldetec$data$model$metadata$Field$InputType[Field.InputType.editable_list.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$no$soldetec$data$model$metadata$Field$InputType[Field.InputType.list_numeric.ordinal()] = 11;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$no$soldetec$data$model$metadata$Field$InputType[Field.InputType.numeric.ordinal()] = 12;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$no$soldetec$data$model$metadata$Field$InputType[Field.InputType.phone.ordinal()] = 13;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$no$soldetec$data$model$metadata$Field$InputType[Field.InputType.text.ordinal()] = 14;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$no$soldetec$data$model$metadata$Field$InputType[Field.InputType.url.ordinal()] = 15;
        } catch (NoSuchFieldError e) {}
    }
}
