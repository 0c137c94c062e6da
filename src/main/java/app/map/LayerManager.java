package app.map;

import java.util.ArrayList;
import java.util.LinkedHashSet;

import no.soldetec.ApplicationController;

/**
 * Starter for å selektere og oppdatere lag i kartet.
 * Varsler lyttere når et lag legges til, fjernes eller velges.
 */
public final class LayerManager {
  public String selectionKey;
  public MapLayer selectedLayer;
  /**
   * Keeps insertion order and holds each layer once.
   */
  public LinkedHashSet<MapLayer> activeLayers;
  // The same set of active layers, under the names the layer screens read.
  public LinkedHashSet selectedLayers, overlays;
  public ArrayList listeners;
  public boolean dirty;
  // Set once the start has built the layer manager; the map takes gestures only then.
  public boolean ready;
  public ArrayList layerList;
  // Shown in place of an own map that cannot be drawn.
  public String invalidOwnMapText;

  public final void addLayer(MapLayer layer) {
    // Null is ignored. Listeners still hear onLayerAdded when the set already held the layer.
    if (layer != null) {
      activeLayers.add(layer);
      for (LayerListener listener : (ArrayList<LayerListener>) listeners) listener.onLayerAdded(layer);
    }
  }

  /**
   * The "selectedMapLayer" preference holds comma-separated layer keys. When it is absent, the
   * default layers load instead. "None" entries are skipped, and addLayer drops a null lookup
   * result.
   */
  public final void restoreSelection() {
    String selectionKey = ApplicationController.instance.preferences.getString("selectedMapLayer", null);
    String key = selectionKey;
    if (key == null) {
      ArrayList<MapLayer> builtInMapLayers = ApplicationController.instance.getServiceRegistry().defaultLayers;
      for (MapLayer mapLayer : builtInMapLayers) this.addLayer(mapLayer);
    } else {
      String[] layerKeys = key.split(",");
      for (String mapLayerKey : layerKeys) {
        if (!(mapLayerKey.equals("None"))) {
          MapLayer mapLayer = ApplicationController.instance.getServiceRegistry().findLayer(mapLayerKey);
          this.addLayer(mapLayer);
        }
      }
    }
  }

  public final void removeLayer(MapLayer layer) {
    // Listeners are notified only when the layer was actually present.
    if (activeLayers.remove(layer)) {
      for (LayerListener listener : (ArrayList<LayerListener>) listeners) listener.onLayerRemoved(layer);
    }
  }

  public final void clearLayers() {
    // Notifications go out before clear(). In the reverse order the loop would see an empty set
    // and notify nobody.
    for (LayerListener layerListener : (ArrayList<LayerListener>) listeners) {
      for (MapLayer mapLayer : activeLayers) layerListener.onLayerRemoved(mapLayer);
    }
    activeLayers.clear();
  }

  public final void selectLayer(MapLayer mapLayer) {
    // Any layer, or null, may be selected, and it need not be active.
    selectedLayer = mapLayer;
    for (LayerListener listener : (ArrayList<LayerListener>) listeners) listener.onLayersChanged();
  }

  public final void addSelectedLayer(MapLayer layer) {
    addLayer(layer);
  }

  public final void removeSelectedLayer(MapLayer layer) {
    removeLayer(layer);
  }

  public final void clearSelectedLayers() {
    clearLayers();
  }

  public final void setActiveLayer(MapLayer mapLayer) {
    selectLayer(mapLayer);
  }

  public static LayerManager getInstance() {
    return getCurrent();
  }

  public static LayerManager getCurrent() {
    // Shared instance held by the service registry.
    return ApplicationController.instance.getServiceRegistry().layerRepository;
  }
}
