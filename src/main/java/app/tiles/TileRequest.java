/*
 * A prioritized request to load one tile of one layer, carrying the callbacks to notify. Requests
 * are equal when both layer key and tile key match, and they hash the same concatenation, so equal
 * requests share a hash. compareTo puts a lower layerIndex first and, within a layer, the newer
 * request first.
 */
package app.tiles;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicLong;

import app.map.MapLayer;

public final class TileRequest implements Comparable {

  /**
   * Shared by all requests; getAndIncrement gives each a distinct, increasing sequence number
   * across threads.
   */
  public final static AtomicLong idCounter = new AtomicLong(0);
  public final ArrayList<TileCallback> callbacks = new ArrayList<>();
  public final MapLayer quad;
  public final int hash;
  public final int index;
  public final long sequence;
  public boolean cancelled = false;
  public boolean useDiskCache = true;
  public boolean useNetwork = true;
  public Tile tile;
  public boolean started = true;

  public TileRequest(Tile tile, int index, MapLayer quad, TileCallback callback, boolean useDiskCache, boolean useNetwork) {
    this.tile = tile;
    this.index = index;
    this.quad = quad;
    callbacks.add(callback);
    started = true;
    this.useDiskCache = useDiskCache;
    this.useNetwork = useNetwork;
    sequence = idCounter.getAndIncrement();
    hash = (quad.key + tile.key).hashCode();
  }

  @Override
  public int compareTo(Object o) {
    final TileRequest other = (TileRequest) o;
    if (equals(other)) {
      return 0; // same layer and tile
    } else {
      int levelA = quad.layerIndex;
      int levelB = other.quad.layerIndex;
      // Distinct requests never compare as 0. Example: with both at layerIndex 2 and sequences 9
      // and 5, the request with 9 returns -1, so it sorts ahead.
      return (levelA < levelB || (levelA <= levelB && sequence > other.sequence)) ? -1 : 1;
    }
  }

  @Override
  public boolean equals(final Object o) {
    if (o instanceof TileRequest) {
      final TileRequest other = (TileRequest) o;
      return other.quad.key.equals(this.quad.key) && other.tile.key.equals(this.tile.key);
    }
    return false;
  }

  @Override
  public int hashCode() {
    return hash;
  }
}
