package sorting;

import java.util.function.Function;

import app.map.MapLayer;

/**
 * The sort keys MapLayer.compareTo orders layers by: 1 gives the srid, 2 the name.
 */
public final class KeyExtractor implements Function<MapLayer, Comparable> {
    public final int key;

    public KeyExtractor(int key) {
        this.key = key;
    }

    @Override
    public final Comparable apply(MapLayer layer) {
        return key == 1 ? (Comparable) layer.srid : layer.name;
    }
}
