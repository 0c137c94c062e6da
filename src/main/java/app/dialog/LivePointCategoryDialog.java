/*
 * Edits one DrawingRule, chosen by the "code" argument: its color, its point size and its
 * use-color-from-geometry flag. onCreateView builds five circle icons sized 8 to 24. When a code
 * was given, it loads the rule's flag and color and checks the icon whose size equals the rule's
 * height. The color button opens a picker, whose result arrives in onColorSelected. The OK
 * listener reads selectedColor, iconViews and useKmlColorBox back to save the rule. The
 * orientation is locked while resumed and restored on pause.
 */
package app.dialog;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridLayout;

import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.Iterator;

import compat.reflect.DisplayRotationCompat;
import no.soldetec.data.model.metadata.DrawingRule;
import no.soldetec.data.model.metadata.MetadataModel;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.views.IconSelectView;
import ui.widget.IconSelectListener;

public class LivePointCategoryDialog extends BaseDialogFragment implements ColorPickedListener, IconSelectListener {
    /**
     * Also used as the list index of the size-8 icon and as the mode that opens the color picker.
     */
    public static final int DEFAULT_MODE = 0;
    public CheckBox useKmlColorBox;
    public GridLayout iconGrid;
    public MaterialButton colorButton;
    public int[] palette;
    /**
     * Stays -1 when no "code" argument is given; onCreateView then loads nothing from a rule.
     */
    public int ruleCode = -1;
    public int savedOrientation;
    /**
     * Stays white until a rule's color or a picker result replaces it.
     */
    public int selectedColor = Color.WHITE;
    public final ArrayList<IconSelectView> iconViews = new ArrayList<>();

    public LivePointCategoryDialog() {
        new ArrayList();
    }

    @Override
    public final void onPause() {
        super.onPause();
        getActivity().setRequestedOrientation(savedOrientation);
    }

    @Override
    public final void onResume() {
        // The current orientation must be read before it is overwritten, so onPause can restore it.
        super.onResume();
        savedOrientation = getActivity().getRequestedOrientation();
        getActivity().setRequestedOrientation(DisplayRotationCompat.getScreenOrientation(getActivity()));
    }

    @Override
    public final void onColorSelected(int color, int mode, String tag) {
        selectedColor = color;
        ColorStateList stateList = ColorStateList.valueOf(color);
        colorButton.setBackgroundTintList(stateList);
        colorButton.postInvalidate();
    }

    /**
     * icon becomes the tag, 1 to 5, that the save listener maps to a size. size is used as both
     * the width and the height of the circle.
     */
    public final void addIconView(int icon, Integer size) {
        IconSelectView iconSelectView = new IconSelectView(this.getContext(), false);
        iconSelectView.loadIcon(R.drawable.circle, size, size);
        iconSelectView.setTag(icon);
        iconSelectView.setChecked(false);
        iconSelectView.setClickable(true);
        iconSelectView.setIconSelectedlistener(this);
        this.iconGrid.addView(iconSelectView);
        this.iconViews.add(iconSelectView);
    }

    @Override
    public final void onIconSelected(IconSelectView iconSelectView) {
        Iterator<IconSelectView> it = iconViews.iterator();
        while (it.hasNext()) {
            IconSelectView viewIt = it.next();
            // Only views with a different tag are unchecked; the tapped view's state is not set
            // here. The tags 1 to 5 are cached Integers, so != compares them by value.
            if (viewIt.getTag() != iconSelectView.getTag()) {
                viewIt.setChecked(false);
            }
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setStyle(STYLE_NO_TITLE, 0);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Bundle.getInt gives the default -1 when "code" is absent.
            ruleCode = arguments.getInt("code", -1);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.dialog_live_point_category, viewGroup);
        useKmlColorBox = (CheckBox)inflate.findViewById(R.id.colorFromKmlCHB);
        ((Button) inflate.findViewById(R.id.okButton)).setOnClickListener(new ColorPickerClickListener(this, 2));
        ((Button) inflate.findViewById(R.id.cancelButton)).setOnClickListener(new ColorPickerClickListener(this));
        colorButton = inflate.findViewById(R.id.colorButton);
        colorButton.setOnClickListener(new ColorPickerClickListener(this, DEFAULT_MODE));
        // Passed to the color picker as its choices. It matches AreaIconDialog's palette except
        // for the seventh entry.
        palette = new int[]{Color.parseColor("#960a18"), Color.parseColor("#1B5E20"), Color.parseColor("#004378"),
                Color.parseColor("#5E35B1"), Color.parseColor("#000000"), Color.parseColor("#FF0000"),
                Color.parseColor("#229954"), Color.parseColor("#0000FF"), Color.parseColor("#750075"),
                Color.parseColor("#757575"), Color.parseColor("#f35b04"), Color.parseColor("#2ec4b6"),
                Color.parseColor("#1E88E5"), Color.parseColor("#c900ff"), Color.parseColor("#99582a")
        };
        iconGrid = (GridLayout) inflate.findViewById(R.id.iconsGridLayout);
        // Five columns hold the five size icons in one row.
        iconGrid.setColumnCount(5);
        iconGrid.setRowCount(2);
        addIconView(1, 8);
        addIconView(2, 12);
        addIconView(3, 16);
        addIconView(4, 20);
        addIconView(5, 24);
        if (ruleCode != -1) {
            String color;
            ColorStateList colorStateList;
            DrawingRule drawingRule = MetadataModel.getInstance().getDrawingRule(ruleCode);
            useKmlColorBox.setChecked(drawingRule.useColorFromGeomtry());
            if ((color = drawingRule.getColor()) != null) {
                // This parses the "#rrggbb" form the save listener writes; an unparseable string
                // throws IllegalArgumentException.
                selectedColor = Color.parseColor(color);
            } else {
                // Without a stored color the fourth palette entry, #5E35B1, is used.
                selectedColor = palette[3];
            }
            colorStateList = ColorStateList.valueOf(selectedColor);
            colorButton.setBackgroundTintList(colorStateList);
            int height = drawingRule.getHeight();
            // Only the height picks the checked icon. A height other than 8, 12, 16, 20 or 24
            // leaves all icons unchecked, and saving with none checked keeps the rule's size.
            switch (height) {
                case 8:
                    iconViews.get(DEFAULT_MODE).setChecked(true);
                    break;
                case 12:
                    iconViews.get(1).setChecked(true);
                    break;
                case 16:
                    iconViews.get(2).setChecked(true);
                    break;
                case 20:
                    iconViews.get(3).setChecked(true);
                    break;
                case 24:
                    iconViews.get(4).setChecked(true);
                    break;
            }
        }
        // SOFT_INPUT_ADJUST_RESIZE lets the dialog window resize when the soft keyboard appears.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return inflate;
    }

}
