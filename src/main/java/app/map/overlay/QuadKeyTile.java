package app.map.overlay;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import app.geometry.Coordinate;

/**
 * Layer tile identified by a quadkey. Holds the draw items
 * of the offline child tiles that are drawn on top of it.
 *
 */
public final class QuadKeyTile {
  /** MapOverlay that owns this QuadKeyTile. */
  public final MapOverlay overlay;
  /** Quadkey of the tile. */
  public final String quadKey;
  /** Origin of the tile. */
  public final Point origin;
  /** Position of the tile. */
  public Coordinate bounds;
  /** Tiles that the layer tile has data for and that will be
   * drawn on top of it.
   */
  public Hashtable<Integer, ArrayList<TileDrawItem>> childTiles;

  /**
   * Construct a Quadkey Tile.
   * 
   * @param overlay
   *          MapOverlay
   * @param quadKey
   *          Quadkey of this tile
   */
  public QuadKeyTile(MapOverlay overlay, String quadKey) {
    this.overlay = overlay;
    origin = new Point();
    this.quadKey = quadKey;
    // Fields are set before the task is submitted, because the task reads overlay and quadKey.
    // childTiles stays null until the task finishes.
    overlay.executor.execute(new TileChildrenTask(this, this,
        quadKey));
  }

  /** Clear tile contents. */
  public final void clearChildren() {
    // Empties each level list, then drops the map. childTiles is null afterwards, and draw skips
    // tiles in that state.
    if (childTiles != null) {
      Enumeration<ArrayList<TileDrawItem>> elements = childTiles
          .elements();
      while (elements.hasMoreElements()) {
        ArrayList<TileDrawItem> list = elements.nextElement();
        list.clear();
      }
      childTiles.clear();
      childTiles = null;
    }
  }
}
