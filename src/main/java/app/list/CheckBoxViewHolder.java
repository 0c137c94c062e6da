/*
 * Holds the views of one checkbox-style row in the own-map layer list, built from the layout it
 * shares with the radio variant. The constructor hides the radio button and tints the info button.
 * The row's checkbox and info clicks later reach OwnMapRowClickListener, which finds the adapter
 * through this holder.
 */
package app.list;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

import no.soldetec.norgeskart.R;
import app.theme2.MapColors;

public final class CheckBoxViewHolder extends RecyclerView.ViewHolder {
    public final CheckBox checkBox;

    public final ImageButton infoButton;
    public final View insetView;
    public final OwnMapAdapter adapter;

    public CheckBoxViewHolder(OwnMapAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        View radioButton = itemView.findViewById(R.id.radioButton);
        radioButton.setVisibility(View.GONE);

        CheckBox checkBox = itemView.findViewById(R.id.checkbox);
        this.checkBox = checkBox;
        this.insetView = itemView.findViewById(R.id.insetView);
        ImageButton infoButton = itemView.findViewById(R.id.infoButton);
        infoButton.setColorFilter(MapColors.primaryBlue);

        this.infoButton = infoButton;
    }
}
