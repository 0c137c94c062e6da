/*
 * Handles a tap on a map layer card. It checks the access rules for the layer, and when they pass
 * it tells the adapter's listener to select the layer and marks the card's position as selected. A
 * null layer is the none entry: it skips every check, selects null and refreshes the selection.
 * MapLayerViewHolder sets all three fields before attaching the listener.
 */
package app.list;

import android.view.View;
import android.widget.Toast;

import app.map.MapLayer;
import util.StringUtils;
import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.R;

public final class LayerClickListener implements View.OnClickListener {
    public MapLayer layer;
    public MapListAdapter presenter;
    public int position;

    @Override
    public final void onClick(View view) {
        MapListAdapter adapter = this.presenter;
        MapLayer layer = this.layer;
        if (layer != null) {
            // A login-only layer needs limited access or an active profile, or else the sign-in
            // prompt is shown and nothing is selected. A transparent layer needs paid access or a
            // profile, or else the login-required prompt is shown.
            if (layer.requiresLogin) {
                if (!MapListAdapter.hasLimitedAccess && !ApplicationController.hasActiveProfile()) {
                    adapter.listener.showSignInPrompt();
                    return;
                }
            } else if (layer.transparent && !MapListAdapter.hasPaidAccess && !ApplicationController.hasActiveProfile()) {
                adapter.listener.showLoginRequired();
                return;
            }
            // A gkt layer also needs a stored auth token. This is checked after the access rules,
            // so a missing token only shows a toast.
            if (layer.gkt && ((String) ApplicationController.instance.getSettingsStore().authToken) == null) {
                StringUtils.showToast(ApplicationController.instance, R.string.login_reuired, Toast.LENGTH_LONG);
                return;
            }
            ApplicationController.instance.getServiceRegistry().layerSelection.getClass();
            adapter.listener.selectLayer(layer);
            int position2 = this.position;
            adapter.selectPosition(position2);
            return;
        }
        ApplicationController.instance.getServiceRegistry().layerSelection.getClass();
        adapter.listener.selectLayer(layer);
        adapter.refreshSelection();
    }
}
