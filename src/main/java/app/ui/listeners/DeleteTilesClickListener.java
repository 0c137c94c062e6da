/*
 * Click handler that asks the user to confirm deleting map tiles for one map layer. It picks the
 * warning text by whether the layer has credentials. The confirm button gets a CallbackDispatcher
 * built with this listener and the activity context, so the layer, text view and callback held
 * here travel with it.
 */
package app.ui.listeners;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.io.Serializable;

import app.list.MapLayerListener;
import app.map.MapLayer;
import app.selection.AlertDialogBuilder;
import app.callback2.CallbackDispatcher;
import app.dravetra.AppUtil;

import no.soldetec.norgeskart.R;

public final class DeleteTilesClickListener implements View.OnClickListener {
    /**
     * The fields use wide types; onClick casts mapLayer back to MapLayer, so it must hold one.
     */
    public final Serializable mapLayer;
    public final Object callback;
    public final Object textView;

    public DeleteTilesClickListener(MapLayer mapLayer, TextView textView, MapLayerListener callback) {
        this.mapLayer = mapLayer;
        this.textView = textView;
        this.callback = callback;
    }

    @Override
    public final void onClick(View view) {
        Context context = AppUtil.findFragmentActivity(view);

        String message;
        // Layers with credentials get the map-layer wording, and all others get the plain
        // map-tiles wording.
        if (((MapLayer) this.mapLayer).hasCredentials) {
            message = context.getResources().getString(R.string.do_you_want_to_delete_map_layer_tiles);
        } else {
            message = context.getResources().getString(R.string.do_you_want_to_delete_map_tiles);
        }

        AlertDialogBuilder builder = new AlertDialogBuilder(view.getContext());
        builder.setTitle(R.string.warning);
        builder.setMessage(message);
        builder.setPositiveText(R.string.delete);
        builder.setNegativeText(R.string.cancel);
        // A callback is set only for the positive button; cancel has none here.
        builder.positiveCallback = new CallbackDispatcher(16, this, context);
        builder.show();
    }
}
