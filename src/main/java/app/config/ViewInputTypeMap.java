/*
 * Builds the same kind of ordinal-to-case table as EditorInputTypeMap but with twelve cases: text
 * through date_edit get 1 to 12 in listing order. phone is listed here, while acl,
 * multiselect_list_text, multiselect_list and editable_list are not, so those read 0. The same
 * number can stand for different types in the two tables; 3 is numeric in one and phone in the
 * other.
 */
package app.config;

import no.soldetec.data.model.metadata.Field;

/**
 * Maps Field.InputType ordinals to switch case indices.
 */

public abstract class ViewInputTypeMap {

    /**
     * One slot for each enum constant, with 0 for any constant not assigned below.
     */
    public static final int[] $SwitchMap$no$soldetec$data$model$metadata$Field$InputType = new int[Field.InputType.values().length];

    static {
        // A NoSuchFieldError from a constant absent at run time is caught, so the remaining slots
        // still get filled.
        try {
            $SwitchMap$no$soldetec$data$model$metadata$Field$InputType[Field.InputType.text.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$no$soldetec$data$model$metadata$Field$InputType[Field.InputType.numeric.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$no$soldetec$data$model$metadata$Field$InputType[Field.InputType.phone.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$no$soldetec$data$model$metadata$Field$InputType[Field.InputType.url.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$no$soldetec$data$model$metadata$Field$InputType[Field.InputType.list_numeric.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$no$soldetec$data$model$metadata$Field$InputType[Field.InputType.list_text.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$no$soldetec$data$model$metadata$Field$InputType[Field.InputType.list.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$no$soldetec$data$model$metadata$Field$InputType[Field.InputType.check.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$no$soldetec$data$model$metadata$Field$InputType[Field.InputType.check_required.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            // image is 10 here but 11 in EditorInputTypeMap, so each table needs its own switch.
            $SwitchMap$no$soldetec$data$model$metadata$Field$InputType[Field.InputType.image.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$no$soldetec$data$model$metadata$Field$InputType[Field.InputType.date.ordinal()] = 11;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$no$soldetec$data$model$metadata$Field$InputType[Field.InputType.date_edit.ordinal()] = 12;
        } catch (NoSuchFieldError e) {}
    }
}
