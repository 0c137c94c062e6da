/*
 * Holds the views of one radio-style row in the own-map layer list. It uses the same layout as
 * CheckBoxViewHolder and hides that layout's checkbox, leaving only the radio button.
 */
package app.list;

import android.view.View;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import no.soldetec.norgeskart.R;

public final class RadioViewHolder extends RecyclerView.ViewHolder {
    public final OwnMapAdapter adapter;
    public final RadioButton radioButton;
    public final View insetView;
    public RadioViewHolder(OwnMapAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        View checkbox = itemView.findViewById(R.id.checkbox);
        checkbox.setVisibility(View.GONE);
        radioButton = itemView.findViewById(R.id.radioButton);
        insetView = itemView.findViewById(R.id.insetView);
    }
}
