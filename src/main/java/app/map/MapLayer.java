/*
 * Describes one map tile source. Its identity (key, srid, scheme and cache directory) is fixed at
 * construction, while its display, zoom, credential and caching settings stay mutable. The
 * constructor works out the cache path, lowers the cache zoom for uncommon projections, and sets
 * the gkt and readOnly flags from the URL. After construction, enableWms and
 * enableHighResolutionTiles rewrite URL placeholders or enlarge the tiles. Layers sort by srid and
 * then by name.
 */
package app.map;

import android.os.Build;

import featureinfo.FeatureInfoHandler;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;

import util.StringUtils;

final public class MapLayer implements Serializable, Comparable {
  public final String cacheDirectory;
  public final Integer srid;
  public final String key;

  public String name;
  public String url;
  public String format;
  public boolean visible = true;
  public boolean isNew = true;
  public final boolean readOnly;
  public String description = null;
  public boolean ready = false;
  public boolean gkt = false;
  public boolean loaded = false;
  public boolean wmsEnabled = false;
  public int opacity = 255;
  public String copyright = "";
  public String legend = null;
  public int minZoom = 3;
  public int cacheMaxZoom = 20;
  public int maxZoom = 4;
  public String attribution;
  public boolean hasCredentials = false;
  // No built-in layer sets this; the map list lets such a layer be used only with ProPlus or an
  // active profile.
  public boolean requiresLogin = false;
  public String username = null;
  public String password = null;
  public String token = null;
  public FeatureInfoHandler sourceInfo = null;
  public final TileScheme scheme;
  public int layerIndex = 0;
  public MidpointCalculator parentSource = null;
  public boolean hidden = false;
  public boolean transparent = false;
  public boolean cacheEnabled = false;
  public long cacheTime = 0;
  public int tileSize = 256;
  public int tileMultiplier = 1;
  public int id = 0;
  public Long timestamp = null;
  public boolean usesDefaultStyle = true;
  public ArrayList<MapLayer> tiles = new ArrayList<>();
  public long lastUpdate = 0;
  public int zoomOffset = -1;

  public MapLayer(String newKey, String newName, TileScheme newScheme, Integer newSrid, String newUrl, MidpointCalculator parentMidpoint, File cacheDir, int newLayerindex, String newFormat) {
    this.key = newKey;
    this.name = newName;
    this.scheme = newScheme;
    this.srid = newSrid;
    this.url = newUrl;
    // For example, key "topo", srid 25833 and cacheDir /data/c give
    // "/data/c/kartserier/topo/25833/".
    if (newSrid != null) this.cacheDirectory = cacheDir + "/kartserier/" + newKey + "/" + newSrid + "/";
    else this.cacheDirectory = cacheDir + "/kartserier/" + newKey + "/";

    // projections other than these three get two fewer cached zoom levels
    if (newSrid != null && newSrid != 900913 && newSrid != 4326 && newSrid != 3857) cacheMaxZoom -= 2;

    // This is a case-sensitive substring match, and newUrl must not be null because contains is
    // called on it.
    if (newUrl.contains("GKT")) gkt = true;

    layerIndex = newLayerindex;
    parentSource = parentMidpoint;
    format = newFormat;
    // readOnly is final, so this check at construction is the only place it is decided.
    readOnly = (newScheme == TileScheme.WMS && newUrl.contains("statkart.no"));
  }

  public final String getName() {
    return name;
  }

  /**
   * Unboxing throws NullPointerException when srid is null.
   */
  public final int getSrid() {
    return srid;
  }

  @Override
  public final int compareTo(Object other) {
    // On API 24 and above, two chained key extractors decide the order; below that, the code
    // compares srid first and then name.
    if (Build.VERSION.SDK_INT >= 24)
      return Comparator.comparing(new sorting.KeyExtractor(1)).thenComparing(new sorting.KeyExtractor(2)).compare(this, (MapLayer) other);
    else {
      // intValue compares the numbers rather than Integer object identity, and a difference in
      // srid decides before the names are compared.
      if (((MapLayer) other).srid.intValue() != srid.intValue())
        return srid < ((MapLayer) other).srid ? -1 : 1;
      return name.compareTo(((MapLayer) other).name);
    }
  }

  public final TileScheme getScheme() {
    return scheme;
  }

  public final int getCacheMaxZoom() {
    return cacheMaxZoom;
  }

  public final int getMaxZoom() {
    return maxZoom;
  }

  public final String getUrl() {
    return url;
  }

  public final boolean isGkt() {
    return gkt;
  }

  public final boolean isLoaded() {
    return loaded;
  }

  public final boolean isWmsEnabled() {
    return wmsEnabled;
  }

  /**
   * 900913 and 3857 are the Web Mercator EPSG codes, and a null srid throws on unboxing.
   */
  public final boolean isNotWebMercator() {
    return srid != 900913 && srid != 3857;
  }

  public final void setOpacity(int value) {
    opacity = value;
  }

  public final void markLoaded() {
    loaded = true;
  }

  public final void setToken(String value) {
    token = value;
  }

  public final void clearNewFlag() {
    isNew = false;
  }

  /**
   * For WMS layers, "%@" placeholders in url and legend become "%s" so that String.format can fill
   * them. For other schemes, the two named URL patterns set cacheMaxZoom to 19.
   */
  public final void enableWms() {
    wmsEnabled = true;
    isNew = false;
    if (scheme == TileScheme.WMS) {
      url = url.replace("%@", "%s");
      if (legend != null) legend = legend.replace("%@", "%s");
    } else if (url.contains("gk.open_nib_web_mercator_wmts") || url.contains("GeocacheBilder"))
      cacheMaxZoom = 19;
  }

  /**
   * This needs maxZoom to be at least 2. The default of 4 passes and switches to 512-pixel tiles
   * with multiplier 2, while 1 throws. TileLayerException is an Error, so catch (Exception) blocks
   * do not stop it.
   */
  public final void enableHighResolutionTiles() {
    if (maxZoom - 2 >= 0) {
      tileMultiplier = 2;
      tileSize = 512;
    } else throw new TileLayerException(StringUtils.concat("Multiplicator 2 not supported due to min zoom level ", maxZoom));
  }
}
