/*
 * Switches the custom-map dialog between its WMS/WMTS screen and its shared XYZ/TMS screen when a
 * toggle button becomes checked. Within the XYZ/TMS screen it shows either the XYZ field or the
 * TMS field.
 */
package app.dialog;

import android.view.View;
import android.widget.TextView;

import no.soldetec.norgeskart.R;

public final class TileTypeListener implements com.google.android.material.button.MaterialButtonToggleGroup.OnButtonCheckedListener
{
    public final AddCustomMapDialog owner;
    public final TextView xyzField;
    public final TextView tmsField;

    public TileTypeListener(AddCustomMapDialog owner, TextView xyzField, TextView tmsField) {
        this.owner = owner;
        this.xyzField = xyzField;
        this.tmsField = tmsField;
    }

    @Override
    public void onButtonChecked(com.google.android.material.button.MaterialButtonToggleGroup group, int buttonId, boolean isChecked) {
        AddCustomMapDialog dialog = owner;
        // Only check events take effect: unchecking, or an unknown button id, changes nothing. On
        // WMS/WMTS the two fields keep their last visibility inside the hidden screen.
        if (buttonId == R.id.wmsWmtsButton && isChecked) {
            dialog.wmsWmtsScreen.setVisibility(View.VISIBLE);
            dialog.xyzTmsScreen.setVisibility(View.GONE);
        } else if (buttonId == R.id.xyzButton && isChecked) {
            dialog.wmsWmtsScreen.setVisibility(View.GONE);
            dialog.xyzTmsScreen.setVisibility(View.VISIBLE);
            xyzField.setVisibility(View.VISIBLE);
            tmsField.setVisibility(View.GONE);
        } else if (buttonId == R.id.tmsButton && isChecked) {
            dialog.wmsWmtsScreen.setVisibility(View.GONE);
            dialog.xyzTmsScreen.setVisibility(View.VISIBLE);
            xyzField.setVisibility(View.GONE);
            tmsField.setVisibility(View.VISIBLE);
        }
    }
}
