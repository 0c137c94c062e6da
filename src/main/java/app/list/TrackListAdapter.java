/*
 * Supplies rows for a list of recorded tracks, each showing the track file's name and the track's
 * name. A row passed in as convertView is reused, and the track row layout is inflated only when
 * none is given. Item lookup is not provided: getItem and getItemId return fixed values.
 */
package app.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import app.track.TrackInfo;
import no.soldetec.norgeskart.R;

public final class TrackListAdapter extends BaseAdapter {
    public ArrayList items;
    public Context context;

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final Object getItem(int position) {
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            LayoutInflater vi = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The row is inflated with no parent, so the layout is not attached to any view group
            // here.
            row = vi.inflate(R.layout.trackrow, null);
        }
        if (this.items != null) {
            TrackInfo track = (TrackInfo) this.items.get(position);
            if (track != null) {
                TextView tv1 = (TextView) row.findViewById(R.id.trackRowName);
                TextView tvDescription = (TextView) row.findViewById(R.id.trackRowDescription);
                // A text view missing from the row layout is skipped rather than failing the bind.
                if (tv1 != null) {
                    tv1.setText(track.file.getName());
                }
                if (tvDescription != null) {
                    tvDescription.setText(track.name);
                }
            }
        }
        return row;
    }
}
