package app.list;

import android.view.View;

import androidx.recyclerview.widget.k1_2;

public abstract class MapListItemHolder extends k1_2 {
    public MapListItemHolder(View v) {
        super(v);
    }

    /**
     * Binds one row. info is null for the empty-list placeholder row.
     */
    public abstract void bind(MapListAdapter adapter, InfoItem info);
}
