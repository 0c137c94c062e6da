/*
 * Runs both halves of a feature-info lookup, chosen by mode. Any mode other than 0 runs on the
 * thread started by FeatureInfoLoader. It builds a URL from the layer's template, the tile bounds
 * and the hit pixel, fetches it through the loader and parses the reply with the layer's
 * sourceInfo. It then posts a new runnable in mode 0 to the UI thread. Mode 0 shows the result:
 * the first link in the HTML that contains the layer attribution opens via ACTION_VIEW, otherwise
 * HtmlActivity shows the HTML, and an empty result gives a toast.
 */
package featureinfo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import projection.CoordinateConverter;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import app.map.GeoPoint;
import app.map.MapLayer;
import app.map.TileScheme;

import no.soldetec.ui.activities.HtmlActivity;

import app.map.overlay.FeatureHit;

import app.tiles.Tile;

import geo.utm.UtmCoordinate;
import geo.utm.UtmTileProjection;

public final class FeatureInfoRunnable implements Runnable {

    public final FeatureInfoLoader loader;
    public final Activity activity;
    /**
     * An ArrayList<FeatureInfo> in mode 0, possibly null, or a FeatureHit in other modes, so the
     * cast in run depends on mode.
     */
    public final Object data;
    public final int mode;

    public FeatureInfoRunnable(FeatureInfoLoader loader, Activity activity, Object data, int mode) {
        this.loader = loader;
        this.activity = activity;
        this.data = data;
        this.mode = mode;
    }

    public final void run() {
        switch(mode) {
            case 0: {
                @SuppressWarnings({"unchecked"}) ArrayList<FeatureInfo> fs = (ArrayList<FeatureInfo>) data;
                Activity act = activity;
                Intent intent;

                // Only the first feature is used; a null list, an empty list and a first feature
                // without HTML all end in the same toast.
                if(fs != null && fs.size() > 0) {
                    FeatureInfo fi = fs.get(0);
                    String ttl = fi.html;
                    if(ttl != null) {
                        // With no filter the link search is skipped and the HTML is shown
                        // directly.
                        if (loader.filter != null) {
                            // Collect the http links found in the table cells of the html
                            do {
                                int urlIndex = ttl.indexOf("<td>http");
                                if (urlIndex <= 0) {
                                    ttl = null;
                                } else {
                                    ttl = ttl.substring(urlIndex + 4);
                                    int index = ttl.indexOf("</td");
                                    if (index <= 0) ttl = null;
                                    else {
                                        String url = ttl.substring(0, index);
                                        if (!loader.urls.contains(url)) loader.urls.add(url);
                                        ttl = ttl.substring(index);
                                    }
                                }
                            } while (ttl != null);

                            // Links are checked in the order found; the first that contains the
                            // filter is opened, and the method returns before the HTML view is
                            // built.
                            for (String s : loader.urls) {
                                if (s.contains(loader.filter)) {
                                    intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(s));
                                    act.startActivity(intent);
                                    return;
                                }
                            }
                        }
                        // Passes the full HTML, since ttl has been used up by the search.
                        intent = new Intent(act, HtmlActivity.class);
                        intent.putExtra("html", fi.html);
                    } else {
                        intent = null;
                        Toast.makeText(act, "Found no features", Toast.LENGTH_LONG).show();
                    }
                } else {
                    intent = null;
                    Toast.makeText(act, "Found no features", Toast.LENGTH_LONG).show();
                }
                if(intent != null) act.startActivity(intent);
                break;
            }
            default: {
                // Background half: only layers with sourceInfo are queried; otherwise nothing is
                // posted and the UI gets no reply.
                FeatureHit hit = (FeatureHit) data;
                if(hit.layer.sourceInfo != null) {
                    // Sets context, buffer and mapProvider on the loader before the lock is taken.
                    loader.setActivity(activity);
                    MapLayer layer = hit.layer;
                    Tile t = hit.tile;
                    int x = hit.point.x;
                    int y = hit.point.y;
                    ArrayList<FeatureInfo> features = null;
                    // The lock stops concurrent lookups from mixing filter, urls, connection and
                    // projection on the shared loader.
                    synchronized (loader) {
                        loader.filter = layer.attribution;
                        loader.urls.clear();
                        // A null context skips the request and leaves features null.
                        if (loader.context != null)
                            if (layer.sourceInfo == null)
                                Log.e("FeatureInfoLoader", "No web feature handler has been set");
                            else if (layer.legend == null)
                                Log.e("FeatureInfoLoader", "No web feature info url has been set");
                            else
                                try {
                                    URL url;
                                    // Only WMS layers are handled; other schemes log an error and
                                    // leave features null.
                                    if (layer.scheme == TileScheme.WMS) {
                                        // wms url
                                        String s;
                                        // For 900913 and 3857 the tile bounds are used as they
                                        // are, with two decimals. bb[0] and bb[1] are the two
                                        // corners, each written x then y, which fill the
                                        // template's four placeholders in that order.
                                        if (layer.srid == 900913 || layer.srid == 3857) {
                                            // Google Web Mercator
                                            double[][] bb = ((CoordinateConverter) loader.mapProvider).tileBounds(t.gridOrigin, t.zoom, t.size, 0);
                                            s = String.format(layer.legend, loader.format.format(bb[0][0]), loader.format.format(bb[0][1]), loader.format.format(bb[1][0]), loader.format.format(bb[1][1]));
                                        } else if (layer.srid == 4326) {
                                            // Geographical
                                            double[][] bb = ((CoordinateConverter) loader.mapProvider).tileBounds(t.gridOrigin, t.zoom, t.size, 0);
                                            GeoPoint corner1 = CoordinateConverter.toGeoPoint(bb[0][0], bb[0][1]);
                                            GeoPoint corner2 = CoordinateConverter.toGeoPoint(bb[1][0], bb[1][1]);
                                            s = String.format(layer.legend, loader.preciseFormat.format(corner1.coordinate.y), loader.preciseFormat.format(corner1.coordinate.x),
                                                    loader.preciseFormat.format(corner2.coordinate.y), loader.preciseFormat.format(corner2.coordinate.x));
                                        } else if (layer.srid == 32632 || layer.srid == 32633 || layer.srid == 32634 || layer.srid == 32635
                                                || layer.srid == 25832 || layer.srid == 25833 || layer.srid == 25834 || layer.srid == 25835) {
                                            // UTM zones 32-35 (WGS 84 and ETRS89)
                                            if (loader.projection == null) {
                                                // The zone is the SRID remainder, so 32633 % 32600 =
                                                // 33 and 25833 % 25800 = 33; a projection is built
                                                // only when the loader has none yet.
                                                if (layer.srid == 32632 || layer.srid == 32633 || layer.srid == 32634 || layer.srid == 32635)
                                                    loader.projection = new UtmTileProjection(layer.srid % 32600);
                                                else
                                                    loader.projection = new UtmTileProjection(layer.srid % 25800);
                                            }
                                            // Each corner is written easting then northing, with
                                            // six decimals.
                                            UtmCoordinate[] bb = loader.projection.tileCorners(t.gridOrigin, t.zoom, t.size, 0);
                                            s = String.format(layer.legend,
                                                    loader.preciseFormat.format(bb[0].easting),
                                                    loader.preciseFormat.format(bb[0].northing),
                                                    loader.preciseFormat.format(bb[1].easting),
                                                    loader.preciseFormat.format(bb[1].northing));
                                        } else {
                                            // Any other SRID produces no URL and so no request.
                                            s = null;
                                            Log.e("FeatureInfoLoader", "Unknown Map SRS");
                                        }
                                        if(s != null) {
                                            // X and Y are the hit point, appended as extra query
                                            // parameters after the formatted template; WMS 1.3.0
                                            // names them I and J.
                                            boolean v13 = s.contains("VERSION=1.3.0");
                                            // With x=120 and y=45 this appends "&I=120&J=45" to a
                                            // 1.3.0 template and "&X=120&Y=45" otherwise.
                                            s += (v13 ? "&I=" : "&X=") + x + (v13 ? "&J=" : "&Y=") + y;
                                            try {
                                                url = new URL(s);
                                                // A null stream means openStream failed, and the
                                                // parser is then not called.
                                                InputStream is = loader.openStream(url);
                                                if (is == null)
                                                    Log.e("FeatureInfoLoader", "Could not connect to " + s);
                                                else
                                                    features = layer.sourceInfo.extractFeatureInfo(is);
                                            } catch (MalformedURLException ex) {
                                                Log.e("FeatureInfoLoader", "Illegal URL");
                                            }
                                        }
                                    } else
                                        Log.e("FeatureInfoLoader", "Unknown Map URL type");
                                } finally {
                                    // Runs on every exit from the try, so the response opened in
                                    // openStream is closed and cleared before the next lookup
                                    // takes the lock.
                                    if (loader.connection != null) {
                                        loader.connection.close();
                                        loader.connection = null;
                                    }
                                }
                    }
                    // Posted even when features is null, so a lookup that passed the sourceInfo
                    // check ends in a result or the toast.
                    activity.runOnUiThread(new FeatureInfoRunnable(loader, activity, features, 0));
                }
                break;
            }
        }
    }
}
