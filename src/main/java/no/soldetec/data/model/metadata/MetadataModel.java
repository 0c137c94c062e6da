/*
 * Holds the form metadata, drawing rules and codelists, and answers lookups against them; most
 * methods pass straight through to the Metadata, DrawingRules or Codelists held here. After forms
 * are added, evaluateParentChildRelations walks down from each registration form that has no
 * foreign-key field. Along the way it links each child form and its selection counterpart to the
 * parent and numbers task groups by depth. getInstance returns the model held by the application's
 * service registry.
 */
package no.soldetec.data.model.metadata;

import android.content.Context;
import android.graphics.DashPathEffect;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.HashSet;

import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.codelist.Codelist;
import no.soldetec.data.model.metadata.codelist.Codelists;
import no.soldetec.data.model.metadata.helpfiles.Helpfilelist;
import no.soldetec.data.model.metadata.helpfiles.Helpfiles;
import no.soldetec.data.source.adaptive.getdigithemebyuuid.ChildTheme;

public class MetadataModel {

    private static final String TAG = "MetadataModel";
    /**
     * Static, so all instances share one set of drawing rules; each constructor call replaces it
     * with a new DrawingRules, dropping rules added through an earlier instance.
     */
    private static DrawingRules drawingRules;
    private static Helpfiles helpfiles;
    private Codelists codelists = new Codelists();
    private Metadata metadata;

    public MetadataModel(Context context) {
        drawingRules = new DrawingRules();
        metadata = new Metadata();
    }

    /**
     * Recursively marks the children of parentForm. Each child theme's table name is looked up
     * among all forms and among selection forms; if a form is found, both record the parent table
     * and foreign-key column and get the parent's task group plus one. For example: root 0, child
     * 1, grandchild 2. Themes whose table has no form are skipped.
     */
    private void evaluateChild(Form parentForm) {

        for (ChildTheme childTheme : parentForm.getChildThemes()) {
            Form child = getFormFromTableName(childTheme.getFormTableName());
            Form selectionChild = getSelectionFormFromTableName(childTheme.getFormTableName());
            if (child != null) {
                child.registerParent(childTheme.getFk_column(), parentForm.getTableName());
                selectionChild.registerParent(childTheme.getFk_column(), parentForm.getTableName());
                child.setTaskGroup(parentForm.getTaskGroup() + 1);
                selectionChild.setTaskGroup(parentForm.getTaskGroup() + 1);
                if (child.isParent()) {
                    evaluateChild(child);
                }
            }
        }

    }

    public static Helpfilelist getHelpfilelist(String language){
        return helpfiles.getHelpfilelist(language);
    }

    public static MetadataModel getInstance() {
        return ApplicationController.instance.getServiceRegistry().metadataModel;
    }

    public void addCodelist(Codelist codelist) {
        codelists.addCodelist(codelist);
    }

    public void addCodelists(ArrayList<Codelist> items) {
        codelists.setCodelists(items);
    }

    public void addDrawingRule(DrawingRule drawingRule) {
        drawingRules.addDrawingRule(drawingRule);
    }

    public void addForm(Form form) {
        metadata.addForm(form);
    }

    public void commitDrawingRules() {
        drawingRules.commit();
    }

    /**
     * Only forms with no foreign-key field count as roots; they get task group 0 and start the
     * recursion, so a child's group is set only when a root reaches it.
     */
    public void evaluateParentChildRelations() {
        for (Form parent : getMetadata().getRegistrationForms()) {
            if (parent.getFkField() == null) {
                parent.setTaskGroup(0);
                if (parent.isParent()) {
                    evaluateChild(parent);
                }
            }
        }
    }

    public Codelist getCodelist(String name) {
        return codelists.getCodelist(name);
    }

    public Integer getColorForCode(int code) {
        return drawingRules.getColor(code);
    }

    public Integer getDrawableForCode(int code) {
        return drawingRules.getDrawable(code);
    }

    public DrawingRule getDrawingRule(int code) {
        return drawingRules.getDrawingRule(code);
    }

    public Integer getFgColorForCode(int code) {
        return drawingRules.getFgColor(code);
    }

    public Integer getFgDrawableForCode(int code) {
        return drawingRules.getFgDrawable(code);
    }

    /**
     * Matches on the form's name, unlike getFormFromTableName, which matches on its table name;
     * both return the first match or null.
     */
    public Form getForm(String tableName) {
        ArrayList<Form> forms = metadata.getForms();
        for (Form form : forms)
            if (form.getName().equals(tableName))
                return form;
        return null;
    }

    public Form getFormFromTableName(String tableName) {
        ArrayList<Form> forms = metadata.getForms();
        for (Form form : forms)
            if (form.getTableName().equals(tableName))
                return form;
        return null;
    }

    public ArrayList<Form> getForms() {
        return metadata.getForms();
    }

    public Paint getPaintForCode(int code) {
        return drawingRules.getPaint(code);
    }

    public ArrayList<Form> getRegistrationForms() {
        return metadata.getRegistrationForms();
    }

    /**
     * Collects each distinct codelist name used by a registration form's fields; the HashSet drops
     * duplicates and gives no fixed order, and the array is empty when no field names a codelist.
     */
    public String[] getRequiredCodelists() {
        ArrayList<Form> registrationForms = metadata.getRegistrationForms();
        HashSet<String> set = new HashSet<>();
        for (Form form : registrationForms)
            for (Field f : form.getFields()) {
                String codelistName = f.getCodelistName();
                if (codelistName != null)
                    set.add(codelistName);
            }
        return set.toArray(new String[set.size()]);
    }

    /**
     * Searches only the selection forms, so a table name can resolve to a different Form than
     * getFormFromTableName returns.
     */
    public Form getSelectionFormFromTableName(String tableName) {
        ArrayList<Form> forms = metadata.getSelectionForms();
        for (Form form : forms)
            if (form.getTableName().equals(tableName))
                return form;
        return null;
    }

    public float getStrokeWidthForCode(int code) {
        return drawingRules.getStrokeWidth(code);
    }

    public Integer getSymbolForCode(int code) {
        return drawingRules.getSymbol(code);
    }

    public Integer getTextColorForCode(int code) {
        return drawingRules.getTextColor(code);
    }

    public String getTextForCode(int code) {
        return drawingRules.getText(code);
    }

    public Form getTrackForm() {
        return metadata.getTrackForm();
    }

    public void refreshCodelists() {
        for (Form form : metadata.getRegistrationForms())
            for (Field field : form.getFields())
                if (field.getCodelistName() != null)
                    field.refreshCodelist();
    }

    public void removeFormsForMode(String id) {
        metadata.removeFormsForMode(id);
    }

    public void replaceCodelist(Codelist item) {
        codelists.replaceCodelist(item);
    }

    public void replaceForm(Form item) {
        metadata.replaceForm(item);
    }

    /**
     * Divides each line rule's dash intervals, dash phase and stroke width by scaleFactor and sets
     * them on the Paint for that rule's code. Values are read from the rule, not the Paint, so
     * repeated calls do not compound: intervals {10, 5} become {5, 2.5} at factor 2 and {2.5,
     * 1.25} at factor 4.
     */
    public void scalingChanged(double scaleFactor) {
        for (DrawingRule rule : drawingRules.getDrawingRules()) {
            if (rule.isLine()) {
                Paint paint = drawingRules.getPaint(rule.getCode());
                if (rule.getDashEffect() != null) {
                    float[] intervals = new float[rule.intervals.length];
                    for (int i = 0; i < intervals.length; i++)
                        intervals[i] = (float) (rule.intervals[i] / scaleFactor);
                    float phase = (float) (rule.phase / scaleFactor);
                    paint.setPathEffect(new DashPathEffect(intervals, phase));
                }
                if (rule.getStrokewidth() != null) {
                    paint.setStrokeWidth((float) (rule.getStrokewidth().floatValue() / scaleFactor));
                }
            }
        }
    }

    /**
     * Commits right after replacing the list, whereas rules added through addDrawingRule are
     * committed only when commitDrawingRules is called.
     */
    public void setDrawingRules(ArrayList<DrawingRule> drawingRules) {
        this.drawingRules.setDrawingRules(drawingRules);
        this.drawingRules.commit();
    }

    public Metadata getMetadata() {
        return metadata;
    }
}
