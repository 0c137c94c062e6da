/*
 * Shows one check box per zoom level, with its label and checked state read by position from two
 * parallel lists.
 */
package app.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import java.util.ArrayList;
import java.util.List;

import no.soldetec.norgeskart.R;

public final class ZoomLevelAdapter extends ArrayAdapter {
    public ZoomLevelSource zoomSource;
    /**
     * zoomLabels and zoomChecked are assigned after construction. Both must be set before the
     * first getView, must cover every position, and zoomChecked must hold non-null Booleans
     * because each value is unboxed.
     */
    public ArrayList zoomLabels;
    public ArrayList zoomChecked;

    public ZoomLevelAdapter(Context context, int textViewResourceId, List objects) {
        super(context, textViewResourceId, objects);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;

        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.select_zoom_levels_row, parent, false);
        }

        CheckBox checkBox = row.findViewById(R.id.zoomLevelCHB);
        checkBox.setText((CharSequence) zoomLabels.get(position));

        // Clicks go to PositionClickListener with this adapter, the position and 2. The box's
        // state is then set from zoomChecked, so a recycled row never keeps the previous row's
        // tick.
        checkBox.setOnClickListener(new com.astuetz.PositionClickListener(this, position, 2));
        Boolean isChecked = (Boolean) zoomChecked.get(position);
        if (isChecked) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }

        return row;
    }
}
