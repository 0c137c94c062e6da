package app.garvetor;

import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.k1_2;

/**
 * View holder for the info header row with the visibility checkbox.
 */
public final class InfoViewHolder extends k1_2 {

    /**
     * Null until the adapter assigns it after construction.
     */
    public CheckBox visibilityCheckBox;

    public InfoViewHolder(View v) {
        super(v);
    }
}
