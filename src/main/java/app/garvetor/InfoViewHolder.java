package app.garvetor;

import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

/**
 * View holder for the info header row with the visibility checkbox.
 */
public final class InfoViewHolder extends RecyclerView.ViewHolder {

    /**
     * Null until the adapter assigns it after construction.
     */
    public CheckBox visibilityCheckBox;

    public InfoViewHolder(View v) {
        super(v);
    }
}
