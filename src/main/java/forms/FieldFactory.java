/*
 * Builds preset Field definitions and appends each one to a form through addField. Every helper
 * creates one new Field, sets its field type, name, input type and export flag to fixed or given
 * values, and adds it. Data fields get no title, while gui fields get a title or options for
 * display. Any setting a helper does not touch keeps the Field's own default.
 */
package forms;

import no.soldetec.data.model.metadata.Field;
import no.soldetec.data.model.metadata.Form;

public abstract class FieldFactory {

    /**
     * Adds a check_required data field with the dialog title turned off and export chosen by the
     * caller.
     */
    public static void addRequiredDataField(Form form, String name, boolean export) {
        Field field = new Field();
        field.setFieldType(Field.FieldType.data);
        field.setName(name);
        field.setInputType(Field.InputType.check_required);
        field.setExport(export);
        field.setDialogTitle(false);
        form.addField(field);
    }

    public static void addDateField(Form form, String name) {
        Field field = new Field();
        field.setFieldType(Field.FieldType.data);
        field.setName(name);
        field.setInputType(Field.InputType.date);
        field.setExport(false);
        form.addField(field);
    }

    /**
     * Adds an exported, read-only date_edit gui field shown in the full dialog; columnName is
     * carried in the options value.
     */
    public static void addDateEditField(Form form, String name, String title, String columnName) {
        Field field = new Field();
        field.setFieldType(Field.FieldType.gui);
        field.setName(name);
        field.setTitle(title);
        field.setInputType(Field.InputType.date_edit);
        field.setExport(true);
        field.setEditable(false);
        field.setOptions(columnName);
        field.setOccurence(Field.Occurence.dialog_full);
        form.addField(field);
    }

    /**
     * Each call adds another field named id; nothing here checks whether the form already has one.
     */
    public static void addIdField(Form form) {
        Field field = new Field();
        field.setFieldType(Field.FieldType.data);
        field.setName("id");
        field.setInputType(Field.InputType.text);
        field.setExport(false);
        form.addField(field);
    }

    /**
     * Adds an unexported image data field, with no title or description, unlike addImageField.
     */
    public static void addImageDataField(Form form, String name) {
        Field field = new Field();
        field.setFieldType(Field.FieldType.data);
        field.setName(name);
        field.setInputType(Field.InputType.image);
        field.setExport(false);
        form.addField(field);
    }

    /**
     * Title and description are fixed user-facing text shared by every image field made here;
     * export and occurrence come from the caller.
     */
    public static void addImageField(Form form, String name, boolean export, Field.Occurence occurence) {
        Field field = new Field();
        field.setTitle("Ta bilde");
        field.setDescription("Trykk p\u00e5 bildet for \u00e5 se stor versjon");
        field.setFieldType(Field.FieldType.gui);
        field.setName(name);
        field.setInputType(Field.InputType.image);
        field.setExport(export);
        field.setOccurence(occurence);
        form.addField(field);
    }

    /**
     * Adds an exported list field bound to the named code list, with drawing code on and no-choice
     * off.
     */
    public static void addCodelistField(Form form, String name, String title, String codelistName) {
        Field field = new Field();
        field.setFieldType(Field.FieldType.gui);
        field.setName(name);
        field.setTitle(title);
        field.setInputType(Field.InputType.list);
        field.setExport(true);
        field.setDialogTitle(false);
        field.setNochoice(false);
        field.setDrawingCode(true);
        field.setCodelistName(codelistName);
        form.addField(field);
    }

    /**
     * Accepts only an OptionForm, unlike the other helpers; the elements string is stored
     * unparsed.
     */
    public static void addListTextField(OptionForm form, String name, String elements) {
        Field field = new Field();
        field.setFieldType(Field.FieldType.gui);
        field.setName(name);
        field.setInputType(Field.InputType.list_text);
        field.setExport(false);
        field.setDialogTitle(false);
        field.setNochoice(false);
        field.setDrawingCode(false);
        field.setElements(elements);
        form.addField(field);
    }

    /**
     * The options string is stored as given, with no parsing here.
     */
    public static void addNumericField(Form form, String name, String options, boolean export) {
        Field field = new Field();
        field.setFieldType(Field.FieldType.data);
        field.setName(name);
        field.setOptions(options);
        field.setInputType(Field.InputType.numeric);
        field.setExport(export);
        field.setDialogTitle(false);
        form.addField(field);
    }

    public static void addTextField(Form form, String name, boolean export) {
        Field field = new Field();
        field.setFieldType(Field.FieldType.data);
        field.setName(name);
        field.setInputType(Field.InputType.text);
        field.setExport(export);
        field.setDialogTitle(false);
        form.addField(field);
    }

    /**
     * Same as addTextFieldWithOccurence with the occurrence fixed to dialog_full.
     */
    public static void addTextDialogField(Form form, String name, String title, boolean export, boolean dialogTitle) {
        addTextFieldWithOccurence(form, name, title, export, dialogTitle, Field.Occurence.dialog_full);
    }

    public static void addTextFieldWithOccurence(Form form, String name, String title, boolean export, boolean dialogTitle, Field.Occurence occurence) {
        Field field = new Field();
        field.setFieldType(Field.FieldType.gui);
        field.setName(name);
        field.setTitle(title);
        field.setInputType(Field.InputType.text);
        field.setExport(export);
        field.setDialogTitle(dialogTitle);
        field.setOccurence(occurence);
        form.addField(field);
    }

    /**
     * Adds an unexported text data field named uuid; like addIdField, it does not check for a
     * duplicate.
     */
    public static void addUuidField(Form form) {
        Field field = new Field();
        field.setFieldType(Field.FieldType.data);
        field.setName("uuid");
        field.setInputType(Field.InputType.text);
        field.setExport(false);
        form.addField(field);
    }
}
