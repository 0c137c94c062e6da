/*
 * Mutable holder for one tile matrix set's identifier, CRS, level formats and level range.
 */
package app.config;

public final class TileMatrixSet {
    public String identifier;
    public String crs;
    public String epsgFormat;
    public String utmFormat;
    public int minLevel;
    public int maxLevel;

    public TileMatrixSet() {
    }
}
