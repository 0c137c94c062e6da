package app.garvetor;

import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.k1_2;

/**
 * View holder for a row with a visibility checkbox.
 */
public final class VisibilityViewHolder extends k1_2 {

    /**
     * Null until assigned after construction.
     */
    public CheckBox checkBox;

    public VisibilityViewHolder(View v) {
        super(v);
    }
}
