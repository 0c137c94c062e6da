package app.list;

/**
 * Told when the layer at a position of the own-map layer list was checked or unchecked.
 */
public interface LayerListListener {
    void updateLayerChecked(int position);
}
