/*
 * Callback invoked when a tile request finishes, telling whether the tile was cached.
 */
package app.tiles;

public interface TileCallback {

  void onTileFinished(TileRequest tileRequest, boolean tileCached);
}
