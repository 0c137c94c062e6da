/*
 * Declares the callbacks a map layer list makes to its host, including access prompts and layer
 * selection.
 */
package app.list;

import app.map.MapLayer;

public interface MapLayerListener {
    void onCancel();

    void onRefresh();

    void showLayerInfo(MapLayer layer);

    void showLoginRequired();

    void showSignInPrompt();

    void selectLayer(MapLayer layer);
}
