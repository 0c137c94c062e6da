/*
 * Callbacks fired when a layer is added or removed, or when the selection changes.
 */
package app.map;

public interface LayerListener {
  public void onLayerAdded(MapLayer layer);
  public void onLayerRemoved(MapLayer layer);
  public void onLayersChanged();
}
