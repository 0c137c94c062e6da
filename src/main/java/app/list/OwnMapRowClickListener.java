/*
 * Handles clicks in a checkbox layer row. Action 0 is the checkbox, and any other value opens a
 * dialog with the layer's title and abstract. For the checkbox it copies the box's new checked
 * state into the layer's isRoot. It then tells the adapter's listener which position changed.
 */
package app.list;

import android.content.Context;
import android.util.Log;
import android.view.View;

import app.config.Layer;
import app.selection.AlertDialogBuilder;
import no.soldetec.norgeskart.R;

public final class OwnMapRowClickListener implements View.OnClickListener {
    public final CheckBoxViewHolder holder;
    public final Layer item;

    public final int actionType;

    public OwnMapRowClickListener(CheckBoxViewHolder holder, Layer item, int actionType) {
        super();
        this.actionType = actionType;
        this.holder = holder;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        CheckBoxViewHolder holder = this.holder;
        Layer item = this.item;
        switch (this.actionType) {
            case 0:
                boolean isChecked = holder.checkBox.isChecked();
                // isRoot is written even when no listener is set, so the layer keeps the user's
                // choice in either case.
                item.isRoot = isChecked;
                OwnMapAdapter adapter = holder.adapter;
                LayerListListener listener = adapter.listener;
                if (listener != null) {
                    String tag = OwnMapAdapter.class.getSimpleName();
                    Log.d(tag, "Checkbox checked is " + item.isRoot);
                    // indexOf returns -1 when the layer is no longer in the adapter's list, and
                    // that value is passed on unchanged.
                    int index = adapter.items.indexOf(item);
                    listener.updateLayerChecked(index);
                }
                break;
            default:
                Context ctx = holder.itemView.getContext();
                AlertDialogBuilder builder = new AlertDialogBuilder(ctx);
                builder.title = item.title;
                builder.setMessage(item.abstractText);
                builder.setPositiveButton(R.string.ok);
                builder.show();
        }
    }
}
