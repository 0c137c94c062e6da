/*
 * Builds a lookup table from each Field.InputType constant's ordinal to a fixed case number from 1
 * to 15, so code can branch on input type by switching on that number. The table has one slot for
 * each enum constant, and any constant not listed here keeps 0. Each assignment sits in its own
 * try so that a constant missing from Field.InputType at run time, which throws NoSuchFieldError,
 * leaves only its own slot at 0 while the rest are still filled.
 */
package app.config;

import no.soldetec.data.model.metadata.Field;

/**
 * Maps Field.InputType ordinals to switch case indices.
 */

public abstract class EditorInputTypeMap {

    /**
     * Sized by values().length, so indexing by any constant's ordinal stays in range; phone, for
     * example, is not listed here and reads 0.
     */
    public static final int[] $SwitchMap$no$soldetec$data$model$metadata$Field$InputType = new int[Field.InputType.values().length];

    static {
        try {
            // The numbers follow this listing order, not the ordinals: text is 1, acl is 2 and so
            // on, up to date_edit at 15.
            $SwitchMap$no$soldetec$data$model$metadata$Field$InputType[Field.InputType.text.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            // acl, multiselect_list_text, multiselect_list and editable_list get case numbers only
            // in this table.
            $SwitchMap$no$soldetec$data$model$metadata$Field$InputType[Field.InputType.acl.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$no$soldetec$data$model$metadata$Field$InputType[Field.InputType.numeric.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$no$soldetec$data$model$metadata$Field$InputType[Field.InputType.url.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$no$soldetec$data$model$metadata$Field$InputType[Field.InputType.multiselect_list_text.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$no$soldetec$data$model$metadata$Field$InputType[Field.InputType.multiselect_list.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$no$soldetec$data$model$metadata$Field$InputType[Field.InputType.list_numeric.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$no$soldetec$data$model$metadata$Field$InputType[Field.InputType.editable_list.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$no$soldetec$data$model$metadata$Field$InputType[Field.InputType.list_text.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$no$soldetec$data$model$metadata$Field$InputType[Field.InputType.list.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$no$soldetec$data$model$metadata$Field$InputType[Field.InputType.image.ordinal()] = 11;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$no$soldetec$data$model$metadata$Field$InputType[Field.InputType.check.ordinal()] = 12;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$no$soldetec$data$model$metadata$Field$InputType[Field.InputType.check_required.ordinal()] = 13;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$no$soldetec$data$model$metadata$Field$InputType[Field.InputType.date.ordinal()] = 14;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$no$soldetec$data$model$metadata$Field$InputType[Field.InputType.date_edit.ordinal()] = 15;
        } catch (NoSuchFieldError e) {}
    }
}
