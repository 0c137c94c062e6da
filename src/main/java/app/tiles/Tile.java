/*
 * Holds one map tile's key, grid and geographic origin, pixel bounds, bitmap and status codes,
 * shared between TileLayer, TileLoader and TileUtil. Bitmaps arrive through loadFromStream, which
 * sets state 5 on a successful decode. TileLayer draws only tiles in state 5 and treats state 6 as
 * an error.
 */
package app.tiles;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;

import java.io.FileInputStream;

import app.geometry.Coordinate;
import app.map.MapLayer;

public final class Tile {

  public MapLayer spec;
  public Bitmap bitmap;
  public Point position;
  public Point gridOrigin;
  public Coordinate geoOrigin;
  /**
   * Pixel edge length: 256 by default, and 512 for the larger tiles of layers whose tileMultiplier
   * exceeds 1.
   */
  public int size;
  public Rect bounds;
  public Rect innerBounds;
  public int state;
  public int loadState;
  public int attempts;
  public boolean dirty;
  /**
   * For a 512 tile, these record which of its four quadrants (last key digit 0 to 3) the
   * requesting cell occupies.
   */
  public boolean hasChild0;
  public boolean hasChild1;
  public boolean hasChild2;
  public boolean hasChild3;
  public String key;
  public int zoom;
  public byte[] data;
  public int fileSize;

  public Tile(MapLayer spec) {
    this();
    this.spec = spec;
  }

  public Tile() {
    position = new Point(0 ,0);
    size = 256;
    bounds = new Rect();
    innerBounds = new Rect();
    state = 1;
    loadState = 1;
    attempts = 0;
    fileSize = 0;
    dirty = true;
    hasChild0 = false;
    hasChild1 = false;
    hasChild2 = false;
    hasChild3 = false;
  }

  // Leaves every field at its default value
  public Tile(int unused) {
  }

  /**
   * Example: position (0,0) with size 256 gives bounds (0,0,256,256) and innerBounds
   * (1,1,255,255). Bounds follow the current size, so set size first.
   */
  public synchronized void setPosition(Point position) {
    this.position = position;
    this.bounds.set(position.x, position.y, position.x + size, position.y + size);
    this.innerBounds.set(position.x + 1, position.y + 1, position.x + size - 1, position.y + size - 1);
  }

  public boolean isComplete() {
    // A 512 tile counts as complete once any child flag is set; other tiles report their dirty
    // flag.
    return (size == 512) ? (hasChild0 || hasChild1 || hasChild2 || hasChild3) : dirty;
  }

  @Override
  public boolean equals(Object o) {
    // Identity is the key alone; the layer spec is not compared.
    return (o instanceof Tile) && ((Tile) o).key.equals(key);
  }

  public void loadFromStream(MapLayer layer, FileInputStream fis) {
    try {
      // decodeStream returns null for undecodable data, and then the tile's bitmap and state stay
      // as they were.
      Bitmap bitmap = BitmapFactory.decodeStream(fis, null, TileLoader.decodeOptions);
      if (bitmap != null) {
        this.bitmap = bitmap;
        state = 5;
        loadState = 1;
      } else {
        Log.e("TileUtil", "Could not decode bitmap for quad " + key);
      }
    } catch (OutOfMemoryError e) {
      // Out of memory also leaves the tile unchanged; the collector is asked to run before
      // logging.
      System.gc();
      Log.e("Tile", "Out of memory exception when reading tile from file");
    } finally {
      // The stream is closed here on every path, so callers must not reuse it.
      try {
        fis.close();
      } catch (Exception e) {
      }
    }
  }
}
