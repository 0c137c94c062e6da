/*
 * Untitled dialog fragment that lays out colour swatches in a five-column grid, built from the int
 * array in its arguments, and starts with the swatch equal to the selectedColor argument checked.
 * Each swatch reports taps back to the dialog through colorSelected, which unchecks every swatch
 * of a different colour. onResume records the activity's requested orientation and locks it to the
 * current screen orientation. onPause puts the recorded value back, so the two calls must stay
 * paired.
 */
package app.dialog;

import android.content.Context;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;

import java.util.ArrayList;

import compat.reflect.DisplayRotationCompat;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.views.ColorSelectView;
import ui.widget.ColorSelectListener;

public class ColorPickerDialog extends BaseDialogFragment implements ColorSelectListener {
    public GridLayout colorsGrid;
    public ColorPickedListener listener;
    /**
     * Every swatch created in onCreateView, kept so colorSelected can walk them; a raw list
     * holding ColorSelectView items.
     */
    public final ArrayList colorViews;
    public int[] colors;
    public int savedOrientation;
    /**
     * Colour that starts checked; it stays 0 when the arguments lack the selectedColor key, since
     * getInt then returns 0.
     */
    public int selectedColor;

    public ColorPickerDialog() {
        colorViews = new ArrayList();
        selectedColor = 0;
    }

    // Lock the orientation while the dialog is shown
    @Override
    public final void onResume() {
        super.onResume();
        // Saved before the lock so that onPause can restore whatever the activity requested before
        // the dialog appeared.
        savedOrientation = getActivity().getRequestedOrientation();
        getActivity().setRequestedOrientation(DisplayRotationCompat.getScreenOrientation(getActivity()));
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setStyle(STYLE_NO_TITLE, 0);

        BaseBundle arguments = getArguments();
        if (arguments != null) {
            colors = arguments.getIntArray("colors");
            selectedColor = arguments.getInt("selectedColor");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        ColorSelectView colorSelectView;
        boolean isSelected;

        View view = layoutInflater.inflate(R.layout.dialog_color_picker, viewGroup);

        Button button = (Button) view.findViewById(R.id.okButton);
        button.setOnClickListener(new ColorOptionClickListener(this, null));

        button = (Button) view.findViewById(R.id.cancelButton);
        button.setOnClickListener(new ColorOptionClickListener(this));

        colorsGrid = (GridLayout) view.findViewById(R.id.colorsGridLayout);
        colorsGrid.setColumnCount(5);
        // Needs the colors array from onCreate; with no arguments, colors is null and this line
        // throws. The row count is length/5 rounded, e.g. 15 colours give 3.0, so 3 rows.
        colorsGrid.setRowCount(Math.round(colors.length / 5.0F));

        for (int i = 0; i < colors.length; i++) {
            int color = colors[i];
            isSelected = color == selectedColor;
            Context context = getContext();
            colorSelectView = new ColorSelectView(context);
            colorSelectView.checked = false;
            colorSelectView.colorSelectedListener = null;
            colorSelectView.initView(context);
            colorSelectView.setColor(color);
            colorSelectView.setTag(color);
            colorSelectView.setChecked(isSelected);
            colorSelectView.setClickable(true);
            // Registers the dialog as the swatch's ColorSelectListener, the interface whose
            // colorSelected method below handles the checks.
            colorSelectView.setColorSelectedlistener(this);

            colorsGrid.addView(colorSelectView);
            colorViews.add(colorSelectView);
        }
        return view;
    }

    /**
     * A swatch was tapped: the other swatches are unchecked, so at most one colour stays checked.
     */
    @Override
    public final void colorSelected(int color) {
        for (Object item : colorViews) {
            ColorSelectView view = (ColorSelectView) item;
            // Compares colour values, not views, so the tapped swatch and any duplicates of its
            // colour are left untouched.
            if (view.getColor() != color) {
                view.setChecked(false);
            }
        }
    }

    // Restore the orientation saved when the dialog was shown
    @Override
    public final void onPause() {
        super.onPause();
        getActivity().setRequestedOrientation(savedOrientation);
    }
}
