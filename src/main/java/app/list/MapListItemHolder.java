/*
 * Base class for every map list row holder, so MapListAdapter can bind any row through
 * bind(adapter, info) without knowing its concrete type.
 */
package app.list;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class MapListItemHolder extends RecyclerView.ViewHolder {
    public MapListItemHolder(View v) {
        super(v);
    }

    public abstract void bind(MapListAdapter adapter, InfoItem info);
}
