/*
 * Holds the metadata definition of one form attribute together with its current value while it is
 * being edited. Setters store raw configuration strings, and commit() parses them into lookup
 * structures: hint and dependency tables, required-dependency attributes, numeric ranges, a
 * regexp, date flags, and the list arrays. List choices live in two parallel arrays, listElements
 * for titles and listIndexToCode for codes, and listNullIndex marks the no-selection entry. The
 * code/title/index conversion methods, setValue and the hint lookups all read these arrays, so
 * configuration setters must run before commit(), and commit() before any lookup.
 */
package no.soldetec.data.model.metadata;

import android.graphics.Color;
import android.text.InputFilter;
import android.util.Log;

import app.storage2.CodelistDao;
import app.theme2.MapColors;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Vector;
import java.util.regex.Pattern;

import dates.DateParser;

import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.codelist.Codelist;
import no.soldetec.data.model.metadata.codelist.CodelistEntry;
import no.soldetec.norgeskart.R;

/**
 * Cloneable is implemented, with clone() making a shallow copy.
 */
public class Field implements Cloneable
{
    private static final String TAG = "Field";

    /**
     * Text values that setValue maps to true and false for check and check_required fields, before
     * it falls back to Boolean.parseBoolean.
     */
    private static String Ja = "Ja";
    private static String Nei = "Nei";

    /**
     * commit() builds list arrays for list, list_text, editable_list, list_numeric,
     * multiselect_list and multiselect_list_text; it reads options as a range for numeric,
     * list_numeric and phone, as a regexp for text, and as a date flag for date and date_edit.
     */
    public enum InputType {
        text,
        numeric,
        check,
        check_required,
        list,
        list_text,
        date,
        date_edit,
        image,
        url,
        list_numeric,
        editable_list,
        phone,
        multiselect_list,
        multiselect_list_text,
        acl
    }

    public enum Occurence {
        dialog_title_only,
        dialog_short,
        dialog_full,
        registration_only,
        dialog_short_only,
        dialog_full_only
    }

    public enum FieldType {
        data,
        gui,
        separator,
        foreign_key_external,
        foreign_key_local
    }

    /**
     * setError derives a default message from the type unless one is passed in; NONE and any
     * unhandled type clear the message.
     */
    public enum ErrorType {
        NONE,
        BLANK,
        NO_SELECTION,
        OUT_OF_RANGE,
        OUT_OF_WARNING_RANGE,
        GREATER_THAN,
        LESS_OR_EQUAL,
        INVALID_URL
    }

    public enum LineStyle {
        SOLID,
        DASHED,
        DOTTED
    }

    /**
     * Called after setValue and after setValueListIndex, with the field whose value changed.
     */
    public interface ValueChangedListener {
        void valueChanged(Field field);
    }

    private String name;
    private String group = null;
    private String title = null;
    private String description = "";
    private Occurence occurence = Occurence.dialog_full;
    private boolean required = false;
    private boolean nochoice = true;
    private boolean export = true;
    private boolean unique = false;
    private String greaterThan = null;
    private String lessOrEqual = null;
    /**
     * Raw "field:attr1|attr2" text; commit() cuts it at the first ':', keeps only the field part
     * here and moves the attribute list into requiredAttributes.
     */
    private String requiredDependency = null;
    private String[] requiredAttributes = null;
    private boolean editable = true;
    private boolean dialogTitle = false;
    private boolean geometryText = false;
    /**
     * Raw option text whose meaning depends on inputType: a "min..max|warnMin..warnMax" range for
     * numeric kinds, a regexp for text, or "registered"/"updated" for dates.
     */
    private String options = "";
    private String codelistName = null; // reference to a item in the codelist map
    private Codelist codelist = null;
    private boolean isDrawingCode = false;
    /**
     * Pipe-separated list definition used when no codelistName is set; each entry is a title
     * optionally followed by "{code}".
     */
    private String elements = "";
    /**
     * When set on a list_text or list_numeric field, the last list entry becomes a free-text
     * "other" entry, the same as for editable_list.
     */
    private String otherField = null;
    private String twinField = null;

    private String asChild = null;
    /**
     * Raw "field:v1,v2|field2" text that commit() turns into the dependencies map below.
     */
    private String dependency = null;
    private HashMap<String, ArrayList<String>> dependencies = null;
    private boolean isDependencyController = false;
    /**
     * Raw pipe-separated hint entries of the form "title:token,token"; commit() splits them into
     * hintAttributes, which getColorHint and getLineHint scan.
     */
    private String hints = "";
    private String[] hintAttributes = null;
    private String helpFile = null;
    private boolean helpAsButton = false;
    private boolean noAutocomplete = false;

    private FieldType fieldType;

    private InputType inputType;
    /**
     * Parallel arrays indexed by list position: a title and its code, where a null code marks the
     * no-selection or "other" entries; listNullIndex is the position of the no-selection entry, or
     * -1 when none exists.
     */
    private String[] listElements = null;
    private Integer[] listIndexToCode = null;
    private int listNullIndex = -1;

    private DecimalFormat df;
    private String listSelectorField;
    private String regexp;
    /**
     * The defaults span the whole double range, so a numeric field without a range option never
     * fails a range check.
     */
    private Double minValue = -Double.MAX_VALUE;
    private Double maxValue = Double.MAX_VALUE;
    /**
     * Null means no recommended range; the getters then fall back to the valid range.
     */
    private Double minWarningValue = null;
    private Double maxWarningValue = null;

    private int decimalDigits = 0;
    private String defaultValue = null;
    private String valueText = null;
    private Boolean valueBoolean = null;
    /**
     * Initialised from listNullIndex, which is still -1 at construction, so a new field starts
     * with no list selection.
     */
    private int valueListIndex = listNullIndex;
    /**
     * Selected positions for multiselect list types; an empty array means nothing is selected.
     */
    private int[] valueListIndexes = new int[0];
    private boolean hasFocus = false;
    private InputFilter[] inputFilterArray = null;
    private ErrorType error = ErrorType.NONE;
    private String errorMessage = null;
    private boolean isVisible = true;
    private String filePath;

    private ArrayList<ValueChangedListener> valueChangedListeners = null;

    private boolean isRegisteredDate = false;
    private boolean isUpdatedDate = false;

    /**
     * Display texts built by commit() from the range option; setError uses the last two as default
     * messages.
     */
    private String rangeString = null;
    private String outOfRangeString = null;
    private String rangeWarningString = null;

    /**
     * Added to a codelist entry's position to get its list position; refreshCodelist sets it to 1
     * when a no-selection entry is prepended, and it stays 0 otherwise.
     */
    private int codelistOffset = 0;
    private boolean isCategory = false;

    /**
     * Starts empty so that hasImageBeenModified is false for any real path until one is recorded.
     */
    private String pathOfLastModifiedImage = "";

    /**
     * Splits "min..max" on the literal two dots; "0.5..10" gives [0.5, 10.0], and "5" or "5.."
     * gives [5.0, Double.MAX_VALUE] because split drops trailing empty parts. When requested, the
     * decimal count is taken from the lower bound only: "0.5" has its dot at 1 in a length of 3,
     * so 3 - 1 - 1 = 1 digit. A non-numeric bound throws NumberFormatException, which commit()
     * catches.
     */
    private Double[] parseRange(String option, boolean setDecimalDigits)
    {
        String[] range = option.split("\\.\\."); // RegEx for \.\.
        Double[] ret = new Double[2];
        ret[0] = Double.valueOf(range[0]);

        if (range.length == 2) {
            ret[1] = Double.valueOf(range[1]);
        } else {
            ret[1] = Double.MAX_VALUE;
        }

        if (setDecimalDigits) {
            int decPos = range[0].indexOf('.');
            if (decPos > -1) {
                setDecimalDigits(range[0].length() - decPos - 1);
            } else {
                setDecimalDigits(0);
            }
        }

        return ret;
    }

    /**
     * The list is created on the first registration; the same listener can be added twice and
     * would then be notified twice.
     */
    public void addValueChangedListener(ValueChangedListener valueChangedListener) {
        if (valueChangedListeners == null) valueChangedListeners = new ArrayList<ValueChangedListener>();
        valueChangedListeners.add(valueChangedListener);
    }

    /**
     * Resets only the entered value, error and visibility; definition data and list arrays stay.
     * The list index returns to the no-selection entry, which is -1 when none exists.
     */
    public void clear() {
        valueText = null;
        valueBoolean = null;
        valueListIndex = getListNullIndex();
        setValueListIndexes(new int[0]);
        filePath = null;
        isVisible = true;
        error = ErrorType.NONE;
        errorMessage = null;
    }

    /**
     * Object.clone copies field references, so the copy shares the list arrays, dependency map and
     * listener list with the original.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Builds the list arrays on first use, then scans them linearly for the first position whose
     * code equals the given one; a null code matches a null entry. Returns -1 when nothing matches
     * or when the scan throws, in which case the table size is logged.
     */
    public int codeToListIndex(Integer code) {
        if (listIndexToCode == null) refreshCodelist();

        try {
            for (int i = 0; i < listIndexToCode.length; i++) {
                Integer currCode = listIndexToCode[i];

                if (currCode == null && code == null) return i;
                else if (currCode != null && currCode.intValue() == code.intValue()) return i;
            }
        } catch (Exception ex) {
            Log.e(TAG, "Exception when mapping value " + code + " to list value. Mapping table contains num elements: " + listIndexToCode.length, ex);
        }

        return -1;
    }

    /**
     * Takes comma-separated codes such as "3,7" and returns the positions of entries with those
     * codes, in list order rather than input order, trimmed to the number of matches. The parts
     * are parsed without trimming, so "3, 7" throws; listIndexToCode must already be built by
     * commit() or refreshCodelist().
     */
    public int[] codesToListIndexes(String code) {
        if (code == null || code.trim().length() == 0) return new int[0];

        String[] ss = code.split(",");
        int[] indexes = new int[ss.length];

        int m = 0;
        for (int i = 0; i < listIndexToCode.length; i++) {
            Integer currCode = listIndexToCode[i];
            for (String aSs : ss) {
                if (aSs != null && currCode != null && Integer.parseInt(aSs) == currCode) {
                    indexes[m++] = i;
                }
            }
        }

        return Arrays.copyOf(indexes, m);
    }

    /**
     * Turns the raw configuration strings into derived structures. It must run after all setters,
     * because each step reads fields such as inputType, nochoice, otherField and codelistName.
     */
    public void commit()
    {
        try {
            // "Road:green,dashed|Path:red" becomes two hint entries, each matched against the
            // selected list title later.
            if (hints != null && hints.length() > 0) {
                hintAttributes = hints.split("\\|"); // RegEx for |
            }
            
            // "type:1|2" leaves requiredDependency = "type" and requiredAttributes = ["1","2"];
            // text without ':' is kept whole and requiredAttributes stays null.
            if (requiredDependency != null && requiredDependency.length() > 0 && requiredDependency.contains(":")) {
                int i = requiredDependency.indexOf(':');
                String vals = requiredDependency.substring(i + 1);
                requiredDependency = requiredDependency.substring(0, i);
                requiredAttributes = vals.split("\\|"); // RegEx for |
            }

            // "a:1,2|b" maps a to [1, 2] and b to null, where null means no value restriction is
            // given for that field; a repeated field name keeps the last entry.
            if (dependency != null && dependency.length() > 0) {
                String[] deps = dependency.split("\\|"); // RegEx for |
                int i;
                dependencies = new HashMap<String, ArrayList<String>>();

                for (String dep : deps) {
                    if (dep.contains(":")) {
                        i = dep.indexOf(':');
                        String vals = dep.substring(i + 1);
                        dep = dep.substring(0, i);
                        String[] valsArray = vals.split(",");
                        ArrayList<String> values = new ArrayList<String>(valsArray.length);
                        Collections.addAll(values, valsArray);

                        dependencies.put(dep, values);
                    } else {
                        dependencies.put(dep, null);
                    }
                }
            }

            Vector<InputFilter> filterVector = new Vector<InputFilter>();

            // A codelist takes precedence over inline elements; with neither, the list arrays are
            // left as they were.
            if (inputType == InputType.list || inputType == InputType.list_text || inputType == InputType.editable_list || inputType == InputType.list_numeric || inputType == InputType.multiselect_list_text || inputType == InputType.multiselect_list) {
                if (codelistName != null) {
                    // Codelist
                    refreshCodelist();
                } else if (elements.length() > 0) {

                    String[] elements = this.elements.split("\\|"); // RegEx for |
                    int minDiff = 0;

                    // isNochoice() is false for the multiselect types, so they never get a
                    // no-selection entry here.
                    if (isNochoice()) {
                        // Fields with an "other" entry get one extra slot beyond the no-selection
                        // entry. It stays null through the loop and is filled with the
                        // other-selection text below. For example, with "A{1}|B{2}|C" the result
                        // is [no selection, A, B, C, other selection], where C and the last slot
                        // have null codes.
                        if (inputType == InputType.editable_list || otherField != null && (inputType == InputType.list_numeric || inputType == InputType.list_text)) { // reserve the last entry for the other value
                            listElements = new String[elements.length + 2];
                        } else { // add the no selection element as the first one
                            listElements = new String[elements.length + 1];
                        }
                        listIndexToCode = new Integer[listElements.length];
                        listNullIndex = 0;
                        listIndexToCode[0] = null; // THIS ENTRY ALWAYS HAS AN EMPTY VALUE
                        listElements[0] = ApplicationController.instance.getApplicationContext().getResources().getString(R.string.no_selection);
                        // Shifts every parsed element one position right, behind the no-selection
                        // entry.
                        minDiff = 1; // since one more element is added in the layers
                    } else {
                        listElements = new String[elements.length];
                        listIndexToCode = new Integer[listElements.length];
                        listNullIndex = -1;
                    }

                    // "Name{5}" gives title "Name" and code 5; "Name{}" gives a null code and
                    // makes that position the null index; an entry without '{' gets its element
                    // position i as its code and a trimmed title. A '{' needs a later '}', or
                    // substring throws and the outer catch ends commit().
                    for (int i = 0; i < elements.length; i++) {
                        int j = elements[i].indexOf('{');
                        int k = elements[i].indexOf('}');
                        if ((inputType == InputType.editable_list || otherField != null && (inputType == InputType.list_text || inputType == InputType.list_numeric)) && i == elements.length - 1) { // the last value is the other value, add null to the code index list
                            listIndexToCode[i + minDiff] = null;
                            listElements[i + minDiff] = elements[i].trim();
                        } else {
                            if (j > -1) {
                                listElements[i + minDiff] = elements[i].substring(0, j);
                                String cd = elements[i].substring(j + 1, k);
                                if (cd.length() > 0) {
                                    try {
                                        listIndexToCode[i + minDiff] = Integer.parseInt(cd); // CONVERT TEXT TO INT
                                    } catch (NumberFormatException ex) {
                                        Log.e(TAG, "Field name " + getName() + " value text " + cd, ex);
                                    }
                                } else {
                                    listIndexToCode[i + minDiff] = null;
                                    listNullIndex = i + minDiff;
                                }
                            } else {
                                listIndexToCode[i + minDiff] = i;
                                listElements[i + minDiff] = elements[i].trim();
                            }
                        }
                    }

                    // The last slot can only be empty when the extra "other" slot was reserved
                    // above.
                    if (listElements[listElements.length - 1] == null) { // an empty last entry gets the other selection text
                        listIndexToCode[listElements.length - 1] = null;
                        listElements[listElements.length - 1] = ApplicationController.instance.getApplicationContext().getResources().getString(R.string.other_selection);
                    }
                }
            }

            if (inputType == InputType.numeric || inputType == InputType.list_numeric || inputType == InputType.phone) {
                if (options.length() > 0) { // example valid_range:option-minvalue..maxvalue|recommended_range:option-minvalue..maxvalue
                    String[] s = options.split("\\|"); // RegEx for |

                    // Only the first part sets the valid range and the decimal digits;
                    // "0..100|10..90" sets valid 0 to 100, warning 10 to 90, and 0 digits.
                    if (s != null && s.length > 0) { // VALID RANGE
                        Double[] range = parseRange(s[0], true);
                        setMinValue(range[0]);
                        setMaxValue(range[1]);
                        rangeString = ApplicationController.instance.getResources().getString(R.string.valid_range) + " " + s[0];
                        outOfRangeString = ApplicationController.instance.getResources().getString(R.string.outside_valid_range) + " " + s[0];
                    }

                    if (s.length == 2) { // RECOMMENDED RANGE
                        Double[] range = parseRange(s[1], false);
                        setMinWarningValue(range[0]);
                        setMaxWarningValue(range[1]);
                        rangeWarningString = ApplicationController.instance.getResources().getString(R.string.outside_recommended_range) + " " + s[1];
                    }
                }
            } else if (inputType == InputType.text) {
                if (options.length() > 0) {
                    setRegexp(options);
                }
            } else if (inputType == InputType.date || inputType == InputType.date_edit) {
                if (options.length() > 0) {
                    // Only these two exact option words set a flag; any other date option is
                    // ignored.
                    if (options.equals("registered")) {
                        isRegisteredDate = true;
                    } else if (options.equals("updated")) {
                        isUpdatedDate = true;
                    }
                }
            }

            InputFilter[] filterArray = new InputFilter[filterVector.size()];
            inputFilterArray = filterVector.toArray(filterArray);
            filterVector.clear();
        } catch (Exception ex) {
            Log.e(TAG, "Exception during commit for field " + getName(), ex);
        }
    }

    @Override
    public boolean equals(Object obj) {
        //check for reference equality.
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }

        // Fields compare equal by name alone, so two definitions with the same name are equal even
        // if their settings differ.
        Field toCompare = (Field) obj;

        return name.equals(toCompare.name);
    }

    /**
     * Picks a map colour for the selected list title, which is also matched by substring: the
     * first hint entry that contains the title is used. Its "title:" prefix is removed and its
     * tokens are checked in order; "Road:dashed,green" returns MapColors.darkGreen. If an entry
     * matches but has no colour token, later entries are tried, and white is returned when nothing
     * matches.
     */
    public int getColorHint() {
        if (hintAttributes != null && hintAttributes.length > 0 && (inputType == InputType.list || inputType == InputType.list_text)) {
            String selectedValue = null;
            if (valueText != null && valueListIndex == listElements.length - 1) {
                // When free text is set on the last list entry, that entry's title is used as
                // the selected value.
                selectedValue = listElements[listElements.length - 1];
            } else {
                // listIndexToTitle returns null for the no-selection position, which skips the
                // hint search.
                selectedValue = listIndexToTitle(valueListIndex);
            }

            if (selectedValue != null) {
                for (String hintAttribute : hintAttributes) {
                    String s = hintAttribute;

                    if (s.contains(selectedValue)) {
                        // Pattern.quote keeps regex characters in a title from being read as a
                        // pattern when stripping the "title:" prefix.
                        s = s.replaceFirst(Pattern.quote(selectedValue.concat(":")), "");
                        String[] ss = s.split(",");
                        for (String s1 : ss) {
                            if (s1.startsWith("#")) { // hex value
                                return Color.parseColor(s1);
                            } else if (s1.equals("green")) {
                                return MapColors.darkGreen;
                            } else if (s1.equals("red")) {
                                return Color.RED;
                            } else if (s1.equals("blue")) {
                                return Color.BLUE;
                            } else if (s1.equals("yellow")) {
                                return Color.YELLOW;
                            } else if (s1.equals("black")) {
                                return Color.BLACK;
                            } else if (s1.equals("cyan")) {
                                return Color.CYAN;
                            }
                        }
                    }
                }
            }
        }

        return Color.WHITE;
    }

    /**
     * Same matching as getColorHint, but it returns the first line-style token instead; null means
     * no style was found.
     */
    public LineStyle getLineHint() {
        if (hintAttributes != null && hintAttributes.length > 0 && (inputType == InputType.list || inputType == InputType.list_text)) {
            String selectedValue = null;
            // As in getColorHint, a typed "other" value is matched by the title of the other entry
            // rather than by the free text.
            if (valueText != null && valueListIndex == listElements.length - 1) {
                selectedValue = listElements[listElements.length - 1];
            } else {
                selectedValue = listIndexToTitle(valueListIndex);
            }

            if (selectedValue != null) {
                for (String hintAttribute : hintAttributes) {
                    String s = hintAttribute;

                    if (s.contains(selectedValue)) {
                        s = s.replaceFirst(Pattern.quote(selectedValue.concat(":")), "");
                        String[] ss = s.split(",");
                        for (String s1 : ss) {
                            if (s1.equals("solid")) {
                                return LineStyle.SOLID;
                            } else if (s1.equals("dashed")) {
                                return LineStyle.DASHED;
                            } else if (s1.equals("dotted")) {
                                return LineStyle.DOTTED;
                            }
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Reads the stored title directly, so it needs a valid index; -1 with no selection throws.
     */
    public String getSelectedListValue() {
        return listElements[valueListIndex];
    }

    public boolean hasHints() {
        return hintAttributes != null;
    }

    /**
     * A null path returns false because the stored path starts as an empty string.
     */
    public boolean hasImageBeenModified(String path) {
        if (pathOfLastModifiedImage.equals(path)) return true;
        else return false;
    }

    public boolean helpAsButton() {
        return helpAsButton;
    }

    public boolean isCategory() {
        return isCategory;
    }

    public boolean isDate() {
        return inputType == InputType.date || inputType == InputType.date_edit;
    }

    public boolean isDependencyController() {
        return isDependencyController;
    }

    public boolean isDialogTitle() {
        return dialogTitle;
    }

    public boolean isDrawingCode() {
        return isDrawingCode;
    }

    public boolean isEditable() {
        return editable;
    }

    public boolean isExport() {
        return export;
    }

    public boolean isGeometryText() {
        return geometryText;
    }

    public boolean isHasFocus() {
        return hasFocus;
    }

    /**
     * A multiselect field ignores the nochoice setting; picking the no-selection entry is how its
     * values get cleared.
     */
    public boolean isNochoice() { // added multiselect list types since it does not make sense to have an empty selection, select no_selection to remove all selected values
        if (inputType == InputType.multiselect_list_text || inputType == InputType.multiselect_list) return false;
        else return nochoice;
    }

    public boolean isRegisteredDate() {
        return isRegisteredDate;
    }

    public boolean isRequired() {
        return required;
    }

    public boolean isUnique() {
        return unique;
    }

    public boolean isUpdatedDate() {
        return isUpdatedDate;
    }

    public boolean isVisible() {
        return isVisible;
    }

    public boolean noAutocomplete() {
        return noAutocomplete;
    }

    /**
     * Builds the arrays on first use and treats -1 as the no-selection entry. When the list also
     * has no null index, it logs and returns null instead of indexing the array with -1.
     */
    public Integer listIndexToCode(int i) {
        if (listIndexToCode == null) refreshCodelist();

        if (i == -1) i = listNullIndex;

        if (i == -1) {
            Log.e(TAG, "Index -1 for field " + getName() + " num list elements are " + listIndexToCode.length);
            return null;
        }

        return listIndexToCode[i];
    }

    /**
     * The other entry's title is the free text the user typed, and the no-selection entry has no
     * title; every other position returns its list title.
     */
    public String listIndexToTitle(int i) {
        if ((inputType == InputType.editable_list || otherField != null && (inputType == InputType.list_text || inputType == InputType.list_numeric)) && i == listElements.length - 1) { // handle list text or list text multiselect field if other value in list
            return valueText;
        } else {
            if (i == listNullIndex) return null;
            else return listElements[i];
        }
    }

    /**
     * Joins the codes of the given positions with commas, for example positions [1, 2] with codes
     * 5 and 9 give "5,9"; an empty selection gives null, not an empty string.
     */
    public String listIndexesToCodes(int[] indexes) {
        if (indexes.length == 0) return null;

        String codes = "";
        int m = 0;
        for (int k : indexes) {
            if (m > 0) codes += ",";
            codes += listIndexToCode[k];
            m++;
        }

        return codes;
    }

    /**
     * Same joining as listIndexesToCodes, but with titles.
     */
    public String listIndexesToTitles(int[] indexes) {
        if (indexes.length == 0) return null;

        String text = "";
        int m = 0;
        for (int k : indexes) {
            if (m > 0) text += ",";
            text += listElements[k];
            m++;
        }

        return text;
    }

    /**
     * A field driven by another list selector and without its own codelist gets a one-entry
     * placeholder list holding only the no-selection entry, and that entry is selected.
     */
    public void refreshCodelist() {
        if (listSelectorField != null && codelistName == null) {
            listElements = new String[1];
            listIndexToCode = new Integer[1];
            valueListIndex = 0;
            listNullIndex = 0;
            listIndexToCode[0] = null;
            listElements[0] = ApplicationController.instance.getApplicationContext().getResources().getString(R.string.no_selection);
            return;
        }

        codelist = ApplicationController.instance.getServiceRegistry().codelists.getCodelist(codelistName);
        // Falls back to the storage layer when the registry has no list, or when a ';'-compound
        // name is registered without entries, which is the placeholder added below.
        if (codelist == null || (codelist.getEntries() == null && codelistName.split(";").length > 1))
        {
            codelist = CodelistDao.getInstance().loadCodelist(codelistName);

            if (codelist != null) {
                ApplicationController.instance.getServiceRegistry().codelists.addCodelist(codelist);
            } else if (codelistName.split(";").length > 1) { // INSERT EMPTY CODELIST TO REFRESH LATER
                Codelist cd = new Codelist();
                cd.setName(codelistName);
                ApplicationController.instance.getServiceRegistry().codelists.addCodelist(cd);
                return;
            }
        }

        int i = 0;

        // A missing codelist still yields arrays holding just the no-selection entry, or empty
        // arrays when nochoice is off.
        if (codelist == null) {
            Log.e(TAG, "Codelist " + this.codelistName + " could not be found");
        } else if (codelist.getEntries() != null) {
            i = codelist.getEntries().size();
        }

        // The sizing follows commit(): one leading no-selection slot, plus a trailing other slot
        // for editable_list.
        if (isNochoice()) {
            if (inputType == InputType.editable_list) { // reserve the last entry for the other value
                listElements = new String[i + 2];
            } else {
                listElements = new String[i + 1];
            }
            listIndexToCode = new Integer[listElements.length];
            listNullIndex = 0;
            listIndexToCode[0] = null; // THIS ENTRY ALWAYS HAS AN EMPTY VALUE
            listElements[0] = ApplicationController.instance.getApplicationContext().getResources().getString(R.string.no_selection);
        } else {
            listElements = new String[i];
            listIndexToCode = new Integer[listElements.length];
            listNullIndex = -1;
        }

        if (codelist != null && i > 0) {
            ArrayList<CodelistEntry> entries = codelist.getEntries();

            if (isNochoice()) codelistOffset = 1;

            // Copies the codelist entries in order; with an offset of 1 and three entries, the
            // codes land at positions 1 to 3 and position 0 keeps the null code.
            for (int j = 0; j < entries.size(); j++) {
                listIndexToCode[j + codelistOffset] = entries.get(j).getCode();
                listElements[j + codelistOffset] = entries.get(j).getTitle();
            }

            if (inputType == InputType.editable_list) { // add the other value entry and set it as last item in the selector
                listIndexToCode[listIndexToCode.length - 1] = null;
                listElements[listIndexToCode.length - 1] = ApplicationController.instance.getApplicationContext().getResources().getString(R.string.other_selection);
            }
        }
    }

    /**
     * Requires an earlier addValueChangedListener, since the list is only created there.
     */
    public void removeValueChangedListener(ValueChangedListener valueChangedListener) {
        valueChangedListeners.remove(valueChangedListener);
    }

    public void setAsChild(String asChild) {
        this.asChild = asChild;
    }

    /**
     * Sets codelist identifier.
     */
    public void setCodelistName(String name) {
        // Refreshes at once, so inputType, nochoice and listSelectorField should already be set;
        // commit() refreshes again later.
        this.codelistName = name;
        refreshCodelist(); // populate listElements
    }

    /**
     * Sets number of decimals for formatting.
     */
    public void setDecimalDigits(int decimalDigits) {
        // Only a positive count replaces the formatter; with 2 digits, 1234.5 formats as
        // "1234.50", with no grouping and a '.' separator whatever the device locale. A count of 0
        // keeps whatever formatter existed before, which is null on a new field.
        this.decimalDigits = decimalDigits;
        if (decimalDigits > 0) {
            df = new DecimalFormat();
            df.setGroupingUsed(false);
            df.setMinimumFractionDigits(decimalDigits);
            df.setMaximumFractionDigits(decimalDigits);
            DecimalFormatSymbols dfs = df.getDecimalFormatSymbols();
            dfs.setDecimalSeparator('.'); //ensure that the decimal separator used on export is .
            df.setDecimalFormatSymbols(dfs);
        }
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public void setDependency(String dependency) {
        this.dependency = dependency;
    }

    public void setDependencyController(boolean isDependencyController) {
        this.isDependencyController = isDependencyController;
    }
    
    public void setDescription(String description) {
        this.description = MetadataUtility.handleTextAttribute(description);
    }

    public void setDialogTitle(boolean dialogTitle) {
        this.dialogTitle = dialogTitle;
    }

    public void setDrawingCode(boolean isDrawingCode) {
        this.isDrawingCode = isDrawingCode;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setElements(String elements) {
        this.elements = elements;
    }

    public void setError(ErrorType error, String errorMessage)
    {
        // An explicit message wins; otherwise the text is derived from the error type and the
        // field title.
        this.error = error;

        if (errorMessage != null) {
            this.errorMessage = errorMessage;
        } else if (error == ErrorType.OUT_OF_RANGE) {
            this.errorMessage = outOfRangeString;
        } else if (error == ErrorType.OUT_OF_WARNING_RANGE) {
            this.errorMessage = rangeWarningString;
        } else if (error == ErrorType.NO_SELECTION) {
            this.errorMessage = ApplicationController.instance.getResources().getString(R.string.registration_list_selection_in_1_required, getTitle());
        } else if (error == ErrorType.INVALID_URL) {
            this.errorMessage = ApplicationController.instance.getResources().getString(R.string.registration_invalid_url_in_1, getTitle());
        } else if (error == ErrorType.BLANK) {
            this.errorMessage = ApplicationController.instance.getResources().getString(R.string.registration_value_in_1_required, getTitle());
        } else if (error == ErrorType.GREATER_THAN || error == ErrorType.LESS_OR_EQUAL) {
            // KEEP THE CURRENT ERROR MESSAGE
        } else {
            this.errorMessage = null;
        }
    }

    public void setExport(boolean export) {
        this.export = export;
    }

    public void setFieldType(FieldType fieldType) {
        this.fieldType = fieldType;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setGeometryText(boolean geometryText) {
        this.geometryText = geometryText;
    }

    public void setGreaterThan(String greaterThan) {
        this.greaterThan = greaterThan;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public void setHasFocus(boolean hasFocus) {
        this.hasFocus = hasFocus;
    }

    public void setHelpAsButton(boolean helpAsButton) {
        this.helpAsButton = helpAsButton;
    }

    public void setHelpFile(String helpFile) {
        this.helpFile = helpFile;
    }

    public void setHints(String hints) {
        this.hints = hints;
    }

    public void setInputType(InputType inputType) {
        this.inputType = inputType;
    }

    public void setIsCategory(boolean isCategory) {
        this.isCategory = isCategory;
    }

    public void setLessOrEqual(String lessOrEqual) {
        this.lessOrEqual = lessOrEqual;
    }

    public void setListElements(String[] listElements) {
        this.listElements = listElements;
    }

    public void setListSelectorField(String listSelectorField) {
        this.listSelectorField = listSelectorField;
    }

    public void setMaxValue(Double maxValue) {
        this.maxValue = maxValue;
    }

    public void setMaxWarningValue(Double maxValue) {
        this.maxWarningValue = maxValue;
    }

    public void setMinValue(Double minValue) {
        this.minValue = minValue;
    }

    public void setMinWarningValue(Double minValue) {
        this.minWarningValue = minValue;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNochoice(boolean nochoice) {
        this.nochoice = nochoice;
    }

    public void setOccurence(Occurence occurence) {
        this.occurence = occurence;
    }

    public void setOptions(String options) {
        this.options = options;
    }

    public void setOtherField(String otherField) {
        this.otherField = otherField;
    }

    public void setPathOfLastModifiedImage(String path) {
        this.pathOfLastModifiedImage = path;
    }

    public void setRegexp(String regexp)
    {
        this.regexp = regexp;
    }

    public void setRequired(boolean required)
    {
        this.required = required;
    }

    public void setRequiredDependency(String requiredDependency)
    {
        this.requiredDependency = requiredDependency;
    }

    public void setTitle(String title)
    {
        this.title = MetadataUtility.handleTextAttribute(title);
    }

    public void setTwinField(String twinField) {
        this.twinField = twinField;
    }

    public void setUnique(boolean unique)
    {
        this.unique = unique;
    }

    public void setValueBoolean(Boolean bool)
    {
        this.valueBoolean = bool;
    }

    public void setValueListIndex(int index)
    {
        // Selecting the no-selection entry also drops any typed "other" text, so no stale free
        // text remains.
        this.valueListIndex = index;

        if (index == listNullIndex) valueText = null;

        // Listeners see the new index right away; setValue notifies them again after its own
        // handling.
        if (valueChangedListeners != null) {
            for (ValueChangedListener valueChangedListener : valueChangedListeners) {
                valueChangedListener.valueChanged(this);
            }
        }
    }

    public void setValueListIndexes(int[] indexes) {
        valueListIndexes = indexes;
        // Clearing the multiselect selection also drops the text; unlike setValueListIndex, no
        // listeners are notified.
        if (indexes.length == 0) valueText = null;
    }

    public void setValueText(String text)
    {
        // Empty text is stored as null, so later checks only need to test for null.
        if (text != null && text.length() == 0) valueText = null;
        else valueText = text;
    }

    /**
     * <p>Sets the field value based on a string and does special handling for certain types, such as list and codelist index types.</p>
     * <p>The value changed listeners of the field are notified afterwards.</p>
     * @param text The text representation of the value
     */
    public boolean setValue(String text, DateParser dateParser, File file) {
        // For list kinds the text is either a code from a codelist or a title from inline
        // elements; the other kinds store text, a boolean or a file path. Returns false only when
        // a list code or a plain list title cannot be placed.
        switch (inputType) {
            // INITIALIZE SPECIAL TYPES
            case list_numeric:
                // The missing break is intended: after the comma-to-dot step, list_numeric
                // continues into the list_text handling.
                text = text.replace(",", "."); // try to convert comma to dot before handling the list value
            case list_text:
            case editable_list:
                Codelist codelist = MetadataModel.getInstance().getCodelist(getCodelistName());
                if (codelist!= null) {
                    int code = Integer.parseInt(text);
                    // Converts the codelist position to a list position; with an offset of 1, a
                    // code found at codelist position 2 becomes list index 3. A negative position
                    // from getIndexOfCode ends up below the offset and counts as not found.
                    int indexOfCode = codelist.getIndexOfCode(code) + codelistOffset; // SHOULD BE INCREMENTED AFTER REGISTRATION = codelistOffset, WHILE FEATURES WILL HAVE CODE => INDEX = INDEX + 0
                    if (indexOfCode >= codelistOffset) {
                        setValueListIndex(indexOfCode);
                        setValueText(codelist.getTitleFromCode(code));
                    } else {
                        Log.e(TAG, "Could not find list index for code " + code + " from code list " + codelist.getName());
                        return false;
                    }
                } else {
                    // Without a codelist the text is matched as a title; for fields with an other
                    // entry, unknown text lands on the last entry and is kept as the free-text
                    // value.
                    int selectedIndex = titleToListIndex(text); // CHECK ELEMENT OR SET THE TEXT
                    // Unlike the list case below, an unmatched title here is only logged, and -1
                    // is still stored as the index.
                    if (selectedIndex == -1) Log.e(TAG, "(1) Could not find list index for text " + text);
                    setValueListIndex(selectedIndex);
                    if (selectedIndex == getListElements().length - 1) setValueText(text);
                }
                break;
            // INITIALIZE STANDARD TYPES
            case numeric:
                text = text.replace(",", "."); // try to convert comma to dot before handling the numeric value
                setValueText(text);
                break;
            case text:
            case phone:
            case url:
                setValueText(text);
                break;
            case date:
                // Dates are stored as the parsed time value written out as text.
                setValueText("" + dateParser.parse(text).time);
                break;
            case list:
                codelist = MetadataModel.getInstance().getCodelist(getCodelistName());
                if (codelist != null) {
                    int code = Integer.parseInt(text);
                    int indexOfCode = codelist.getIndexOfCode(code) + codelistOffset; // SHOULD BE INCREMENTED AFTER REGISTRATION = codelistOffset, WHILE FEATURES WILL HAVE CODE => INDEX = INDEX + 0
                    if (indexOfCode >= codelistOffset) {
                        setValueListIndex(indexOfCode);
                    } else {
                        Log.e(TAG, "Could not find list index for code " + code + " from code list " + codelist.getName());
                        return false;
                    }
                } else {
                    int selectedIndex = titleToListIndex(text); // ONLY CHECK ELEMENT TEXT, DO NOT ACCESS METHOD TO HANDLE MULTISELECT LIST STUFF
                    // The index is stored before the check, so a failed lookup leaves -1 as the
                    // current selection.
                    setValueListIndex(selectedIndex);
                    if (selectedIndex == -1) {
                        Log.e(TAG, "(2) Could not find list index for text " + text);
                        return false;
                    }
                }
                break;
            case check:
            case check_required:
                if (text.equals(Ja)) setValueBoolean(true);
                else if (text.equals(Nei)) setValueBoolean(false);
                else setValueBoolean(Boolean.parseBoolean(text)); // try if it is true/false
                break;
            case image:
                // Image values are file names resolved against the given directory.
                setFilePath((new File(file, text)).getAbsolutePath());
                break;
            default:
                break;
        }

        // Listeners are notified for every input type, including list kinds that were already
        // notified inside setValueListIndex.
        if (valueChangedListeners != null) {
            for (ValueChangedListener valueChangedListener : valueChangedListeners) {
                valueChangedListener.valueChanged(this);
            }
        }

        return true;
    }

    public int titleToListIndex(String text)
    {
        // Blank text selects position 0, which is the no-selection entry when nochoice added one.
        if (text == null || text.trim().length() == 0) return 0;

        for (int i = 0; i < listElements.length; i++) {
            if (listElements[i] != null && listElements[i].equals(text)) {
                return i;
            }
        }

        // HANDLE FIELDS THAT HAVE AN OTHER VALUE ENTRY
        if (inputType == InputType.editable_list || otherField != null && (inputType == InputType.list_text || inputType == InputType.list_numeric)) {
            // Only fields with an other entry reach this; any unmatched title selects that last
            // entry.
            return listElements.length - 1; // THE LAST VALUE ALWAYS HOLDS THE OTHER VALUE SELECTION
        }

        return -1;
    }

    /**
     * Splits on commas without trimming and matches exact titles, returning positions in list
     * order; "A,B" only matches entries titled exactly "A" and "B".
     */
    public int[] titlesToListIndexes(String text) {
        if (text == null || text.trim().length() == 0) return new int[0];

        String[] ss = text.split(",");
        int[] indexes = new int[ss.length];

        int m = 0;
        for (int i = 0; i < listElements.length; i++) {
            String currText = listElements[i];
            for (String aSs : ss) {
                if (currText != null && currText.equals(aSs)) {
                    indexes[m++] = i;
                }
            }
        }

        return Arrays.copyOf(indexes, m);
    }

    public String getAsChild() {
        return asChild;
    }

    public Codelist getCodelist() {
        return codelist;
    }

    public String getCodelistName() {
        return codelistName;
    }

    public int getDecimalDigits() {
        return decimalDigits;
    }

    public DecimalFormat getDecimalFormat() {
        return df;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public HashMap<String, ArrayList<String>> getDependencies() {
        return dependencies;
    }

    public String getDependency() {
        return dependency;
    }

    public String getDescription() {
        return description;
    }

    public String getElements() {
        return elements;
    }

    public ErrorType getError()
    {
        return error;
    }

    public String getErrorMessage()
    {
        return errorMessage;
    }

    public FieldType getFieldType()
    {
        return fieldType;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getGreaterThan() {
        return greaterThan;
    }

    public String getGroup() {
        return group;
    }

    public String getHelpFile() {
        return helpFile;
    }

    public String getHints() {
        return hints;
    }

    public InputFilter[] getInputFilters() {
        return inputFilterArray;
    }

    public InputType getInputType()
    {
        return inputType;
    }

    public String getLessOrEqual() {
        return lessOrEqual;
    }

    public String[] getListElements() {
        return listElements;
    }

    public int getListNullIndex()
    {
        return listNullIndex;
    }

    public String getListSelectorField() {
        return listSelectorField;
    }

    public Double getMaxValue() {
        return maxValue;
    }

    public Double getMaxWarningValue() {
        // With no recommended range, the warning bounds equal the valid range, so the warning
        // check adds nothing.
        return (maxWarningValue == null) ? maxValue : maxWarningValue;
    }

    public Double getMinValue() {
        return minValue;
    }

    public Double getMinWarningValue() {
        return (minWarningValue == null) ? minValue : minWarningValue;
    }

    public String getName() {
        return name;
    }

    public Occurence getOccurence() {
        return occurence;
    }

    public String getOptions() {
        return options;
    }

    public String getOtherField() {
        return otherField;
    }

    public String getOutOfRangeString() {
        return outOfRangeString;
    }

    public String getRangeString() {
        return rangeString;
    }

    public String getRangeWarningString() {
        return rangeWarningString;
    }

    public String getRegexp()
    {
        return regexp;
    }

    public String[] getRequiredAttributes() {
        return requiredAttributes;
    }

    public String getRequiredDependency() {
        return requiredDependency;
    }

    public String getTitle()
    {
        return title;
    }

    public String getTwinField() {
        return twinField;
    }

    public Boolean getValueBoolean()
    {
        return valueBoolean;
    }

    public int getValueListIndex()
    {
        return valueListIndex;
    }

    public int[] getValueListIndexes() {
        return valueListIndexes;
    }

    public String getValueText()
    {
        return valueText;
    }

    /**
     * clear() sets this back to true, so visibility is part of the per-value state.
     */
    public void setVisible(boolean visible) {
        isVisible = visible;
    }
}
