package app.map.overlay;

import android.graphics.Point;

import app.map.MapLayer;
import app.tiles.Tile;

/**
 * A feature-info hit: a layer whose tile has a visible pixel near the tapped point, with the
 * point relative to the tile. TileOverlay.findHits adds one per tile.
 */
public final class FeatureHit {
    public MapLayer layer;
    public Tile tile;
    public Point point;
}
