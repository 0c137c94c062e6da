/*
 * Lists map layers as checkboxes or as radio buttons, with the selectable flag choosing one style
 * for the whole list. onCreateViewHolder inflates one shared row layout and wraps it in
 * CheckBoxViewHolder or RadioViewHolder. onBindViewHolder fills that holder from the Layer at the
 * position, using isRoot as the checked state. Checkbox and info clicks go to
 * OwnMapRowClickListener, which writes back to the layer and notifies listener.
 */
package app.list;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.config.Layer;
import util.StringUtils;
import no.soldetec.norgeskart.R;

public final class OwnMapAdapter extends RecyclerView.Adapter {
    /**
     * Raw list holding Layer objects; it stays null until assigned, so it must be set before the
     * RecyclerView calls getItemCount.
     */
    public ArrayList items;
    public LayerListListener listener;
    public boolean selectable;

    public OwnMapAdapter() {
        super();
    }

    @Override
    public int getItemViewType(int position) {
        // Position is ignored, so every row has the same type: false gives type 0 (checkbox rows)
        // and true gives type 1 (radio rows).
        return selectable ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View view = StringUtils.inflate(parent, R.layout.row_own_map_radio, parent, false);
            return new CheckBoxViewHolder(this, view);
        } else {
            View view = StringUtils.inflate(parent, R.layout.row_own_map_radio, parent, false);
            return new RadioViewHolder(this, view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CheckBoxViewHolder) {
            CheckBoxViewHolder viewHolder = (CheckBoxViewHolder) holder;
            Layer layer = (Layer) items.get(position);
            String text = layer.title;
            CheckBox checkBox = viewHolder.checkBox;
            checkBox.setText(text);
            checkBox.setChecked(layer.isRoot);
            // Index 2 or more shows the inset view and index 0 or 1 hides it; both paths are set
            // because recycled holders keep the last row's visibility.
            if (layer.index > 1) {
                viewHolder.insetView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.insetView.setVisibility(View.GONE);
            }
            checkBox.setOnClickListener(new OwnMapRowClickListener(viewHolder, layer, 0));
            ImageButton infoButton = viewHolder.infoButton;
            String desc = layer.abstractText;
            // A null or empty abstract hides the info button; its click listener is still attached
            // either way.
            if (desc == null || desc.isEmpty()) {
                infoButton.setVisibility(View.GONE);
            } else {
                infoButton.setVisibility(View.VISIBLE);
            }
            infoButton.setOnClickListener(new OwnMapRowClickListener(viewHolder, layer, 1));
        } else {
            RadioViewHolder viewHolder = (RadioViewHolder) holder;
            Layer layer = (Layer) items.get(position);
            String text = layer.title;
            RadioButton radioButton = viewHolder.radioButton;
            radioButton.setText(text);
            radioButton.setChecked(layer.isRoot);
            if (layer.index > 1) {
                viewHolder.insetView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.insetView.setVisibility(View.GONE);
            }
            radioButton.setOnClickListener(new androidx.appcompat.widget.c_2(13, viewHolder, layer));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
