/*
 * Binds rows of two kinds, fixed by mode at construction. Mode 0 fills waypointrow with a Poi's
 * name, notes and enabled state; other modes fill settings_row with a SettingsItem's title and
 * description. Because mode never changes, a recycled convertView always comes from the same
 * branch's layout.
 */
package app.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import list.SettingsItem;

import app.markers.Poi;
import no.soldetec.norgeskart.R;

/**
 * Adapter for waypoint rows (mode 0) or settings rows (other modes)
 */
public final class SettingsWaypointAdapter extends ArrayAdapter {
    public final ArrayList items;
    public final int mode;

    /**
     * The resource id goes only to ArrayAdapter, because getView inflates its own layouts. items
     * is the same list given to super, so positions match the adapter's count.
     */
    public SettingsWaypointAdapter(Context context, int textViewResourceId, ArrayList items, int mode) {
        super(context, textViewResourceId, items);
        this.mode = mode;
        this.items = items;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        switch(mode) {
            case 0: {
                View v = convertView;
                if (v == null) {
                    LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.waypointrow, null);
                }
                Poi item = (Poi) items.get(position);
                // A null Poi leaves the view as it came in, so a recycled row keeps its earlier
                // text.
                if (item != null) {
                    TextView tt = v.findViewById(R.id.waypointRowName);
                    TextView bt = v.findViewById(R.id.waypointRowDescription);
                    if (tt != null) {
                        tt.setText(item.name);
                    }
                    if (bt != null) {
                        bt.setText(item.notes);
                    }
                    // A waypoint with visible false shows both texts in their disabled state.
                    tt.setEnabled(item.visible);
                    bt.setEnabled(item.visible);
                }
                return v;
            }
            default: {
                View row = convertView;
                if (row == null) {
                    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    row = inflater.inflate(R.layout.settings_row, null);
                }
                // Non-zero modes need SettingsItem elements; other types fail this cast.
                SettingsItem item2 = (SettingsItem) items.get(position);
                TextView tt = row.findViewById(R.id.settings_title);
                if (tt != null) {
                    tt.setText(item2.title);
                }
                TextView bt = row.findViewById(R.id.settings_description);
                if (bt != null) {
                    bt.setText(item2.description);
                }
                return row;
            }
        }
    }
}
