/*
 * Handles the three buttons of LivePointCategoryDialog. The action comes from an integer mode
 * fixed when the listener is built. Opening the picker passes the dialog's palette and current
 * color to a ColorPickerDialog, and the dialog itself receives the result. Saving copies the
 * checked size icon, the chosen color and the checkbox into the DrawingRule found by the dialog's
 * ruleCode, writes every column of that rule to the drawingrule table, then dismisses. Saving
 * depends on state the dialog sets up first: ruleCode in onCreate, and iconViews, useKmlColorBox
 * and selectedColor in onCreateView.
 */
package app.dialog;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.View;

import java.util.Iterator;

import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.DrawingRule;
import no.soldetec.data.model.metadata.MetadataModel;
import no.soldetec.ui.views.IconSelectView;
import app.storage2.DrawingRuleDao;

public final class ColorPickerClickListener implements View.OnClickListener {
    // 0 = open color picker, 1 = cancel, 2 = save drawing rule
    public int mode;
    public final LivePointCategoryDialog dialog;

    /**
     * The one-argument form defaults to mode 1, so the listener only dismisses the dialog; the
     * cancel button uses it.
     */
    public ColorPickerClickListener(LivePointCategoryDialog livePointCategoryDialog) {
        this(livePointCategoryDialog, 1);
    }

    @Override
    public final void onClick(View view) {
        int mode = this.mode;
        LivePointCategoryDialog livePointCategoryDialog = this.dialog;
        switch (mode) {
            case 0:
                int[] colors = livePointCategoryDialog.palette;
                int selectedColor = livePointCategoryDialog.selectedColor;
                ColorPickerDialog colorPickerDialog = new ColorPickerDialog();
                Bundle bundle = new Bundle();
                bundle.putIntArray("colors", colors);
                bundle.putInt("selectedColor", selectedColor);
                colorPickerDialog.setArguments(bundle);
                // The dialog implements ColorPickedListener, so the picked color comes back
                // through its onColorSelected and updates selectedColor.
                colorPickerDialog.listener = livePointCategoryDialog;
                colorPickerDialog.show(livePointCategoryDialog.getActivity().getSupportFragmentManager(), "ColorPickerDlgFrg");
                return;
            case 1:
                livePointCategoryDialog.dismiss();
                return;
            default:
                Iterator it = livePointCategoryDialog.iconViews.iterator();
                // Stays 0 when no icon is checked. The size switch below then matches no case, and
                // the rule keeps its old height and width.
                int selectedSize = 0;
                while (it.hasNext()) {
                    IconSelectView iconSelectView = (IconSelectView) it.next();
                    if (iconSelectView.isChecked()) {
                        // Tags are the Integer indexes 1 to 5 set by addIconView, and the first
                        // checked view wins.
                        selectedSize = ((Integer) iconSelectView.getTag()).intValue();
                        break;
                    }
                }
                DrawingRule drawingRule = MetadataModel.getInstance().getDrawingRule(this.dialog.ruleCode);
                StringBuilder sb = new StringBuilder("#");
                // Expects an opaque color, so toHexString gives eight digits and dropping two
                // removes the alpha. For example, 0xFF960A18 becomes "ff960a18", then "#960a18".
                sb.append(Integer.toHexString(this.dialog.selectedColor).substring(2));
                drawingRule.setColor(sb.toString());
                // Each index maps to a square of side 4 + 4 × index: 1 gives 8, 3 gives 16, 5
                // gives 24. These match the circle sizes the dialog shows.
                switch (selectedSize) {
                    case 1:
                        drawingRule.setHeight(8);
                        drawingRule.setWidth(8);
                        break;
                    case 2:
                        drawingRule.setHeight(12);
                        drawingRule.setWidth(12);
                        break;
                    case 3:
                        drawingRule.setHeight(16);
                        drawingRule.setWidth(16);
                        break;
                    case 4:
                        drawingRule.setHeight(20);
                        drawingRule.setWidth(20);
                        break;
                    case 5:
                        drawingRule.setHeight(24);
                        drawingRule.setWidth(24);
                        break;
                }
                drawingRule.setUseColorFromGeometry(this.dialog.useKmlColorBox.isChecked());
                ApplicationController applicationController = ApplicationController.instance;
                DrawingRuleDao drawingRuleDao = (DrawingRuleDao) applicationController.getServiceRegistry().getDao("drawingrule");
                // Without an open database the rule object is still changed, but nothing is
                // written.
                if (drawingRuleDao.database != null) {
                    ContentValues values = new ContentValues();
                    values.put("color", drawingRule.getColor());
                    values.put("usecolorgeometry", Integer.valueOf(drawingRule.useColorFromGeomtry() ? 1 : 0));
                    values.put("drawable", drawingRule.getDrawable());
                    values.put("fgcolor", drawingRule.getFGColor());
                    values.put("fgdrawable", drawingRule.getFgDrawable());
                    values.put("height", Integer.valueOf(drawingRule.getHeight()));
                    values.put("width", Integer.valueOf(drawingRule.getWidth()));
                    values.put("strokewidth", drawingRule.getStrokewidth());
                    values.put("dasheffect", drawingRule.getDasheffect());
                    // The row is matched on the rule's code. All listed columns are rewritten from
                    // the rule's current values, including those this dialog does not edit.
                    drawingRuleDao.database.update("drawingrule", values, "code=" + drawingRule.getCode(), null);
                }
                this.dialog.dismiss();
                return;
        }
    }

    /**
     * Mode 0 opens the color picker, 1 dismisses, and any other value saves.
     */
    public ColorPickerClickListener(LivePointCategoryDialog livePointCategoryDialog, int mode) {
        this.mode = mode;
        this.dialog = livePointCategoryDialog;
    }

    /**
     * The second argument is ignored; this overload always creates a save listener.
     */
    public ColorPickerClickListener(LivePointCategoryDialog livePointCategoryDialog, Object unused) {
        this(livePointCategoryDialog, 2);
    }
}
