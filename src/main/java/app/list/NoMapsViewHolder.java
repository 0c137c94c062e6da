/*
 * Holds the placeholder row shown when the map list has no entries. bind picks which buttons and
 * subscription hints to show from the adapter's singleChoice mode and the user's subscriptions,
 * then wires the buttons. The add-map and add-layer buttons use MapButtonClickListener, which
 * leads to requestAddMap for Pro Plus users.
 */
package app.list;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.button.MaterialButton;

import app.map.LayerManager;
import util.StringUtils;
import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.R;

public final class NoMapsViewHolder extends MapListItemHolder {
    public TextView newProTextView;
    public TextView proTextView;
    public TextView proBasemapTextView;
    public MaterialButton addLayerButton;
    public MaterialButton addMapButton;
    public MaterialButton removeSelectionButton;
    public MapLayerListener listener;

    public NoMapsViewHolder(View v) {
        super(v);
    }

    /**
     * Without a stored login token this only shows a long toast; with one it calls the listener's
     * onRefresh.
     */
    public static void requestAddMap(NoMapsViewHolder owner) {
        String token = (String) ApplicationController.instance.getSettingsStore().loginToken;
        if (token == null) {
            StringUtils.showToast(ApplicationController.instance, R.string.logged_in_to_create_own_map, Toast.LENGTH_LONG);
            return;
        }

        owner.listener.onRefresh();
    }

    @Override
    public final void bind(MapListAdapter adapter, InfoItem info) {
        View addMap = addMapButton;
        View addLayer = addLayerButton;
        MaterialButton removeItem = removeSelectionButton;
        // Single-choice: Pro users see newProTextView, and users with none of Pro, Pro3 or Pro
        // Plus see proTextView. Multi-choice: add-map shows, remove-selection hides, and the
        // basemap hint shows unless the user has Pro Plus. Hints are only ever made visible here.
        if (adapter.singleChoice) {
            addLayer.setVisibility(View.VISIBLE);
            if (ApplicationController.hasProSubscription()) {
                newProTextView.setVisibility(View.VISIBLE);
            }
             else if (!ApplicationController.hasPro3Subscription() && !ApplicationController.hasProPlusSubscription()) {
                proTextView.setVisibility(View.VISIBLE);
            }
        } else {
            addMap.setVisibility(View.VISIBLE);
            removeItem.setVisibility(View.GONE);
            if (!ApplicationController.hasProPlusSubscription()) {
                proBasemapTextView.setVisibility(View.VISIBLE);
            }

        }

        // Both buttons get listeners whether or not they are visible.
        addMap.setOnClickListener(new MapButtonClickListener(this, 0));
        addLayer.setOnClickListener(new MapButtonClickListener(this, 1));
        addLayer = removeItem;
        androidx.appcompat.widget.c_2 listener = new androidx.appcompat.widget.c_2(17, this, adapter);
        addLayer.setOnClickListener(listener);
        // The count is read from LayerManager's active layers at bind time, for example "(3)" with
        // three active layers; it is only refreshed when the row is bound again.
        removeItem.setText(ApplicationController.instance.getResources().getText(R.string.turn_of_all) + " (" + LayerManager.getCurrent().activeLayers.size() + ")");
    }
}
