/*
 * Handles a click in the colour picker dialog. In the reporting path it scans the dialog's colour
 * views for the first checked one and builds a space-separated red, green and blue label. It then
 * finds the colour's 1-based position in the dialog's colour array and passes colour, position and
 * label to the dialog's listener before closing. The one-argument constructor selects mode 0.
 */
package app.dialog;

import android.graphics.Color;
import android.view.View;
import android.widget.Toast;

import no.soldetec.ui.views.ColorSelectView;

/**
 * Click handler for the colour picker. Mode 0 only calls dismiss(). Any other mode reports
 * the checked colour to the dialog's listener before doing the same.
 */
public final class ColorOptionClickListener implements View.OnClickListener
{
    public int mode;
    public final ColorPickerDialog dialog;

    public ColorOptionClickListener(ColorPickerDialog dialog) {
        this(dialog, 0);
    }

    public ColorOptionClickListener(ColorPickerDialog dialog, int mode) {
        this.mode = mode;
        this.dialog = dialog;
    }

    /**
     * The second argument is ignored and only selects mode 1, so passing null still gives the
     * reporting behaviour.
     */
    public ColorOptionClickListener(ColorPickerDialog dialog, Object unused) {
        this(dialog, 1);
    }

    @Override
    public void onClick(final View v) {
        switch (mode) {
            case 0:
            {
                dialog.dismiss();
                break;
            }
            default:
            {
                // Zero stands for "nothing checked". A checked view whose colour value is 0 (fully
                // transparent black) is treated the same way and leads to the toast.
                int pickedColor = 0;
                for(Object item : dialog.colorViews) {
                    ColorSelectView x = (ColorSelectView) item;
                    if(x.isChecked()) {
                        pickedColor = x.getColor();
                        break;
                    }
                }
                if(pickedColor != 0) {
                    int r = Color.red(pickedColor);
                    int g = Color.green(pickedColor);
                    int b = Color.blue(pickedColor);
                    // For example, colour #004378 gives the label "0 67 120".
                    String label = r + " " + g + " " + b;

                    // Stays -1 when the colour is not in the dialog's colour array. Otherwise it
                    // is 1-based, so a match on the first entry gives 1.
                    int ci = -1;
                    for(int i=0; i<dialog.colors.length; i++) {
                        if (dialog.colors[i] == pickedColor) {
                            ci = i + 1;
                            break;
                        }
                    }
                    dialog.listener.onColorSelected(pickedColor, ci, label);
                    dialog.dismiss();
                } else {
                    // Shows a long toast and leaves the dialog open, so the user can still pick a
                    // colour.
                    Toast.makeText(dialog.getContext(), "Du må velge en farge på kategorien", Toast.LENGTH_LONG).show();
                }
                break;
            }
        }
    }

}
