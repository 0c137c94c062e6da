package app.list;

import app.map.MapLayer;

/**
 * Info item for a map layer's size; its text starts as "0 MB".
 */
public final class SizeInfoItem extends InfoItem {
    /* Text description of the size */
    public String sizeText = "0 MB";

    /* The cache given to the constructor */
    public final MapLayer cache;

    public SizeInfoItem(MapLayer cache) {
        this.cache = cache;
    }

}
