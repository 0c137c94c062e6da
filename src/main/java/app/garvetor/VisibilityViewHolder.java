package app.garvetor;

import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

/**
 * View holder for a row with a visibility checkbox.
 */
public final class VisibilityViewHolder extends RecyclerView.ViewHolder {

    /**
     * Null until assigned after construction.
     */
    public CheckBox checkBox;

    public VisibilityViewHolder(View v) {
        super(v);
    }
}
