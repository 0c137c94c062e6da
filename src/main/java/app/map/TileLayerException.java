/*
 * Unchecked Error carrying a message, thrown when a layer cannot use high-resolution tiles.
 */
package app.map;

public final class TileLayerException extends Error {
  public TileLayerException(String message) {
    super(message);
  }
}
