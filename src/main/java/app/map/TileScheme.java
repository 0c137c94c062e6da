/*
 * Tile addressing schemes for a MapLayer; WMS gets special URL placeholder handling.
 */
package app.map;

public enum TileScheme {
  QUADKEY,
  GOOGLE,
  TMS,
  WMS,
  WMTS
}
