/*
 * Downloads map tile images over HTTP for a tile request and writes the bytes and status codes
 * back onto the request's tile. loadTile picks a layer (the request's own or, when the tile's
 * state is 7, the first matching sub source), formats the URL for the tiling scheme or spatial
 * reference code, lets addBaatToken append a token or session id, runs the call and reads the body
 * into a shared buffer and output stream. When a first-pass image has a transparent edge, the tile
 * is flagged with state 7. A later call then draws the held bytes over a sub source's image. The
 * response, buffer, output stream and read counter are instance fields reused on every call, which
 * is why loadTile is synchronized and its finally block closes the response and resets the output.
 */
package app.tiles;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;

import projection.Projection;
import app.dravetra.AppUtil;
import projection.CoordinateConverter;
import app.map.GeoPoint;
import app.map.MapLayer;
import app.map.TileScheme;
import app.callback2.ApplicationModel;
import app.storage2.MapDao;
import util.ListUtils;
import util.StringUtils;
import geo.utm.UtmCoordinate;
import geo.utm.UtmTileProjection;

import no.soldetec.ApplicationController;
import no.soldetec.data.source.adaptive.LoginUtility;
import no.soldetec.norgeskart.R;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Response;
import okhttp3.internal.http.RealResponseBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public final class InternetTileLoader implements Serializable {
    /**
     * Running sum of the byte lengths stored into tile data by every loader instance. It is static
     * and shared, while loadTile only locks its own instance, so it is kept atomic.
     */
    public static final AtomicLong totalBytes = new AtomicLong();
    public final Random random = new Random();
    /**
     * Coordinate formats for WMS bounding boxes. The constructor forces '.' as the separator and
     * '-' as the negative prefix so the URL text does not depend on the device locale. For
     * example, 10.1234567 prints as "10.123457" here and as "10.12" with shortFormat.
     */
    public final DecimalFormat preciseFormat = new DecimalFormat("#.######");
    public final DecimalFormat shortFormat = new DecimalFormat("#.##");
    public String name = "Unnamed";
    /**
     * Number of buffer reads for the current download, reset before the body is read; it only
     * appears in error log messages.
     */
    public int readCycles = 0;
    /**
     * Scratch buffer and body accumulator, created once in the constructor and reused by every
     * loadTile call. The output is emptied in loadTile's finally block so one tile's bytes never
     * leak into the next.
     */
    public byte[] buffer = null;
    public ByteArrayOutputStream output = null;
    /**
     * Date pattern for the "time" query parameter added to hidden layers, so their URL changes
     * once per day.
     */
    public final org.joda.time.format.DateTimeFormatter timeFormat = org.joda.time.format.DateTimeFormat.forPattern("yyyy-MM-dd");
    /**
     * Kept in a field rather than a local so that every exit path of loadTile, including its
     * finally block, can close it. It is set back to null after each close so a later close is
     * skipped.
     */
    public Response response = null;
    public OkHttpClient httpClient = null;
    public final String userAgent;

    /**
     * Builds the user agent, fixes the number formats and allocates the reusable buffers and HTTP
     * client; the constructor reads the application controller, so that must already exist.
     */
    public InternetTileLoader(final String name) {
        new CoordinateConverter();
        this.name = name;
        final StringBuilder userAgentBuilder = new StringBuilder().append(ApplicationController.instance.getString(R.string.app_name)).append("/");
        String versionName = "";
        // A failed package lookup leaves the version empty, giving a prefix such as "AppName/
        // (Linux; Android …;".
        try {
            versionName = ApplicationController.instance.getPackageManager().getPackageInfo(ApplicationController.instance.getPackageName(), 0).versionName;
        } catch (final Exception e) {
        }
        // The prefix, the device model and a closing parenthesis are handed to
        // StringUtils.buildUserAgent, which assembles the final header value used for every tile
        // request.
        this.userAgent = StringUtils.buildUserAgent(userAgentBuilder.append(versionName).append(" (Linux; Android ").append(Build.VERSION.RELEASE).append(";"), Build.MODEL, ")");
        final DecimalFormatSymbols decimalFormatSymbol = new DecimalFormatSymbols();
        decimalFormatSymbol.setDecimalSeparator('.');
        preciseFormat.setDecimalFormatSymbols(decimalFormatSymbol);
        shortFormat.setDecimalFormatSymbols(decimalFormatSymbol);
        preciseFormat.setNegativePrefix("-");
        shortFormat.setNegativePrefix("-");
        buffer = new byte[4096];
        // Starts with 81920 bytes of capacity; the stream grows if a tile body is larger.
        output = new ByteArrayOutputStream(20480 * 4);
        // SDK levels up to 25 pass true as the third argument to LoginUtility.createClient and
        // newer ones pass false; both use the same sync state and 15.
        if (Build.VERSION.SDK_INT <= 25) {
            final Boolean client12Enabled = true;
            httpClient = LoginUtility.createClient(ApplicationController.instance.getServiceRegistry().syncState, 15, client12Enabled);
        } else {
            final Boolean client13Enabled = false;
            httpClient = LoginUtility.createClient(ApplicationController.instance.getServiceRegistry().syncState, 15, client13Enabled);
        }
    }

    /**
     * Returns the URL with credentials appended. Layers whose quad.gkt is set get a cached token,
     * which is fetched and stored first when none is held yet. Other layers get the session id,
     * but only if their template contains "SID". A required session id that is missing marks the
     * tile with state 6 and loadState 11 and returns the URL unchanged.
     */
    public static String addBaatToken(final TileRequest tr, final String urlString) {
        String newUrlString = urlString;
        if (tr.quad.gkt) {
            final app.settings.SettingsStore settingsStorage = ApplicationController.instance.getSettingsStore();
            // The token is fetched only while the cached field is null, so one successful fetch
            // serves all later tiles.
            if (settingsStorage.baatToken == null) {
                String baatToken = null;
                final String baseUrl = ApplicationController.instance.getServiceRegistry().backend;
                final String sessionId = (String) ApplicationController.instance.getSettingsStore().h;
                if (sessionId != null) {
                    // With no backend base URL configured a fixed default host is used; otherwise
                    // the base URL, the service path and the session id are joined.
                    final String baatServicesUrl = baseUrl == null ? "https://mapservice.example/WebServices/generic/Baat.ashx?gm_session_id=".concat(sessionId) : ListUtils.join(baseUrl, "/WebServices/generic/Baat.ashx?gm_session_id=", sessionId);

                    final OkHttpClient client = LoginUtility.getClient(ApplicationController.instance.getServiceRegistry().syncState);

                    try {
                        // Empty POST body; the service reads the session id from the query string.
                        final RequestBody bodyBaat = okhttp3.RequestBody.create(new byte[0], null, 0, 0);

                        final Request.Builder requestsBuilderBaat = new Request.Builder();
                        requestsBuilderBaat.url(baatServicesUrl);
                        requestsBuilderBaat.header("Content-Type", "application/json; UTF-8");
                        requestsBuilderBaat.header("gm_lang_code", "en");
                        requestsBuilderBaat.method("POST", bodyBaat);

                        final Request requestBaat = requestsBuilderBaat.build();
                        // Runs the call synchronously on the calling thread, so a tile load waits
                        // for the token before its own request.
                        final Response response = new okhttp3.internal.connection.RealCall(client, requestBaat, false).execute();

                        final int resultCode = response.code();
                        if (resultCode == 200) {
                            // On status 200 the body is read as text. The JSON "success" flag
                            // decides whether a token is taken; a missing key throws
                            // JSONException, which is logged and leaves the token null.
                            final String responseStr = response.body().string();

                            try {
                                final JSONObject jsonObject = new JSONObject(responseStr);
                                final Boolean tokenAdded = jsonObject.getBoolean("success");
                                if (tokenAdded) {
                                    baatToken = jsonObject.getString("token");
                                    // Store result in Settings
                                    final app.settings.SettingsStore settings = ApplicationController.instance.getSettingsStore();
                                    settings.baatToken = baatToken;
                                    // Besides the in-memory field, the token is written to shared
                                    // preferences with commit, a synchronous write, so it survives
                                    // a restart.
                                    SharedPreferences.Editor editor = settings.preferences.edit();
                                    if (baatToken != null) {
                                        editor.putString("baatToken", baatToken);
                                    } else {
                                        editor.remove("baatToken");
                                    }

                                    editor.commit();
                                }
                            } catch (final JSONException e1) {
                                android.util.Log.e("AdaptiveBaatLoader", "Could not get BAAT token. Response code", e1);
                            }

                        } else {
                            android.util.Log.e("AdaptiveBaatLoader", "Could not get BAAT token. Response code " + resultCode);
                            // Only the non-200 path closes the response explicitly; on 200 the
                            // whole body has been read by string().
                            response.close();
                        }
                    } catch (final Exception e2) {
                        android.util.Log.e("AdaptiveBaatLoader", "Could not connect to BAAT service", e2);
                    }
                }
                // Reached on every path: stores the new token; a failed fetch or a missing session
                // id leaves the current value in place.
                if (baatToken != null) {
                    settingsStorage.baatToken = baatToken;
                }
            }

            // Read again after the fetch block so a freshly fetched token is used on this same
            // call.
            final String baatToken = (String) settingsStorage.baatToken;
            if (baatToken != null) {
                newUrlString = StringUtils.appendQuery(newUrlString, baatToken);
            }
        } else {
            if (tr.quad.url.contains("SID")) {
                final String sessionId = (String) ApplicationController.instance.getSettingsStore().h;
                if (sessionId != null) {
                    newUrlString = StringUtils.appendQuery(newUrlString, sessionId);
                } else {
                    // A template that needs a session id cannot be served without one; the tile is
                    // marked failed here, but the caller still receives the URL.
                    tr.tile.state = 6;
                    tr.tile.loadState = 11;
                    return newUrlString;
                }
            }
        }

        return newUrlString;
    }

    /**
     * Loads one tile into tr.tile, ending with loadState 1 on success and state 6 on any other
     * outcome. A first-pass layer without credentials and with sub sources may instead end with
     * state 7, for a second call that fills gaps from a sub source. All early returns still pass
     * through the finally block.
     */
    public synchronized void loadTile(final TileRequest tr) {
        final Projection proj = ApplicationController.getInstance().getServiceRegistry().getProjection();
        // Cleared first so a failed load never keeps the size from an earlier one.
        tr.tile.fileSize = 0;

        BufferedInputStream inStream = null;
        try {
            String urlString = "";
            MapLayer quad = tr.quad;
            final boolean isWmsMap = quad.isWmsEnabled();
            // A WMS layer marked loaded after an earlier 4xx reply (see below) skips every later
            // tile with loadState 5.
            if (isWmsMap && quad.isLoaded()) {
                tr.tile.loadState = 5;
                tr.tile.state = 6;
                return;
            } else {
                // State 7 means a second pass, which searches the layer's sub sources instead of
                // using the layer's own URL.
                if (tr.tile.state != 7) {
                    urlString = tr.quad.getUrl();
                } else {

                    for (final MapLayer subSource : tr.quad.tiles) {
                        // A sub source with no parent matches at any zoom. Any other needs the
                        // request index within its zoom range, both ends inclusive, and a passing
                        // hit test against the tile. For example, index 12 with minZoom 10 and max
                        // zoom 14 qualifies only if the hit test succeeds.
                        if ((subSource.parentSource == null) || (tr.index >= subSource.minZoom && tr.index <= subSource.getMaxZoom() && ApplicationModel.getInstance().getSyncState().hitTestFeature(subSource, proj, tr.tile))) {
                            quad = subSource;
                            urlString = subSource.getUrl();
                            break;
                        }
                    }

                    // If all sub sources have to low max zoom level then quad will remain parent but url will be empty
                    if (urlString.isEmpty()) {
                        // No usable sub source: the tile keeps state 5 only if its loadState is
                        // still 1. The response, stream and output are cleaned up here before
                        // returning, and the finally block repeats the cleanup.
                        tr.tile.state = 5;
                        if (tr.tile.data == null && tr.tile.loadState == 1) {
                            Log.e("InternetLoader", "No imagebytes was loaded from service => UNKNOWN status");
                            tr.tile.loadState = 13;
                        }
                        if (tr.tile.loadState != 1)
                            tr.tile.state = 6;
                        if (response != null) {
                            response.close();
                            response = null;
                        }
                        if (inStream != null) {
                            try {
                                inStream.close();
                            } catch (final IOException e) {
                            }
                        }
                        output.reset();
                        return;
                    }
                }

                // The URL template's placeholders depend on the scheme. QUADKEY takes the tile key
                // alone, GOOGLE takes zoom, x and y from the grid origin, and TMS takes zoom plus
                // the point decoded from the key.
                if (quad.getScheme() == TileScheme.QUADKEY) {
                    urlString = String.format(urlString, tr.tile.key);
                } else if (quad.getScheme() == TileScheme.GOOGLE) {
                    urlString = String.format(urlString, tr.index, tr.tile.gridOrigin.x, tr.tile.gridOrigin.y);
                } else if (quad.getScheme() == TileScheme.TMS) {
                    final Point tmsPos = Projection.keyToPoint(tr.tile.key);
                    urlString = String.format(urlString, tr.index, tmsPos.x, tmsPos.y);
                } else if (quad.getScheme() == TileScheme.WMTS) {
                    // The key is decoded in y/x order and the placeholders receive zoom, gridPos.y
                    // and then gridPos.x.
                    final Point gridPos = Projection.keyToPointYX(tr.tile.key);
                    urlString = String.format(urlString, tr.index, gridPos.y, gridPos.x);
                    // For the host string checked here, each WGS84 UTM code in the URL is swapped
                    // for the EUREF89 code of the same zone, e.g. 32633 becomes 25833.
                    if (urlString.contains("statkart.no") && (quad.getSrid() == 32632 || quad.getSrid() == 32633 || quad.getSrid() == 32634 || quad.getSrid() == 32635)) {
                        if (quad.getSrid() == 32632) {
                            urlString = urlString.replace("32632", "25832");
                        } else if (quad.getSrid() == 32633) {
                            urlString = urlString.replace("32633", "25833");
                        } else if (quad.getSrid() == 32634) {
                            urlString = urlString.replace("32634", "25834");
                        } else if (quad.getSrid() == 32635) {
                            urlString = urlString.replace("32635", "25835");
                        }
                    }

                    if (quad.isGkt()) {
                        urlString = addBaatToken(tr, urlString);
                    }
                } else if (quad.getScheme() == TileScheme.WMS) {
                    // WMS templates take four numbers in the order first-corner easting, northing,
                    // second-corner easting, northing. In this branch the token is added before
                    // the code swap below, unlike WMTS above.
                    if (quad.getSrid() == 32632 || quad.getSrid() == 32633 || quad.getSrid() == 32634 || quad.getSrid() == 32635 || quad.getSrid() == 32629) // UTM WGS84
                    {
                        // Casts the app's current projection; if it is not a UtmTileProjection the
                        // ClassCastException reaches the generic catch and the tile gets loadState
                        // 13.
                        final UtmTileProjection wgs84Utm32Local = (UtmTileProjection) proj;
                        final UtmCoordinate[] latlonbounds = wgs84Utm32Local.tileCorners(tr.tile.gridOrigin, tr.tile.zoom, tr.tile.size, quad.id);
                        urlString = String.format(urlString, preciseFormat.format(latlonbounds[0].easting), preciseFormat.format(latlonbounds[0].northing), preciseFormat.format(latlonbounds[1].easting), preciseFormat.format(latlonbounds[1].northing));
                        urlString = addBaatToken(tr, urlString);
                        if (urlString.contains("statkart.no") && (quad.getSrid() == 32632 || quad.getSrid() == 32633 || quad.getSrid() == 32634 || quad.getSrid() == 32635)) {
                            if (quad.getSrid() == 32632) {
                                urlString = urlString.replace("32632", "25832");
                            } else if (quad.getSrid() == 32633) {
                                urlString = urlString.replace("32633", "25833");
                            } else if (quad.getSrid() == 32634) {
                                urlString = urlString.replace("32634", "25834");
                            } else if (quad.getSrid() == 32635) {
                                urlString = urlString.replace("32635", "25835");
                            }
                        }
                    } else if (quad.getSrid() == 25832 || quad.getSrid() == 25833 || quad.getSrid() == 25834 || quad.getSrid() == 25835 || quad.getSrid() == 25829) // UTM EUREF89
                    {
                        final UtmTileProjection euUtm32Local = (UtmTileProjection) proj;
                        final UtmCoordinate[] latlonbounds = euUtm32Local.tileCorners(tr.tile.gridOrigin, tr.tile.zoom, tr.tile.size, quad.id);
                        urlString = String.format(urlString, preciseFormat.format(latlonbounds[0].easting), preciseFormat.format(latlonbounds[0].northing), preciseFormat.format(latlonbounds[1].easting), preciseFormat.format(latlonbounds[1].northing));
                        urlString = addBaatToken(tr, urlString);
                    } else if (quad.getSrid() == 900913 || quad.getSrid() == 3857) {
                        final CoordinateConverter salProjection = (CoordinateConverter) proj;
                        final double[][] extents = salProjection.toLatLonBounds(tr.tile.gridOrigin, tr.index, tr.tile.size, quad.id);
                        // Web Mercator boxes are printed with only two decimals through
                        // shortFormat.
                        urlString = String.format(urlString, shortFormat.format(extents[0][0]), shortFormat.format(extents[0][1]), shortFormat.format(extents[1][0]), shortFormat.format(extents[1][1]));
                        urlString = addBaatToken(tr, urlString);
                    } else if (quad.getSrid() == 4326) {
                        final CoordinateConverter wgs84UtmLocal = (CoordinateConverter) proj;
                        final double[][] latlonbounds = wgs84UtmLocal.toLatLonBounds(tr.tile.gridOrigin, tr.index, tr.tile.size, quad.id);
                        // The bounds are converted into geographic points so latitude and
                        // longitude can be placed in either order.
                        final GeoPoint leftlatlon = CoordinateConverter.toGeoPoint(latlonbounds[0][0], latlonbounds[0][1]);
                        final GeoPoint rightlatlon = CoordinateConverter.toGeoPoint(latlonbounds[1][0], latlonbounds[1][1]);
                        // WMS 1.3.0 orders EPSG:4326 latitude first; URLs containing "1.1.1" get
                        // longitude first.
                        if (!urlString.contains("1.1.1"))
                        {
                            urlString = String.format(urlString, preciseFormat.format(leftlatlon.getLatitude()), preciseFormat.format(leftlatlon.getLongitude()), preciseFormat.format(rightlatlon.getLatitude()), preciseFormat.format(rightlatlon.getLongitude()));
                            urlString = addBaatToken(tr, urlString);
                        } else {
                            urlString = String.format(urlString, preciseFormat.format(leftlatlon.getLongitude()), preciseFormat.format(leftlatlon.getLatitude()), preciseFormat.format(rightlatlon.getLongitude()), preciseFormat.format(rightlatlon.getLatitude()));
                            urlString = addBaatToken(tr, urlString);
                        }
                    } else {
                        // An unrecognised spatial reference code fails the tile with loadState 13
                        // before any request is made.
                        Log.e("InternetLoader", "Unknown Map SRS");
                        tr.tile.loadState = 13;
                        tr.tile.state = 6;
                        if (response != null) {
                            response.close();
                            response = null;
                        }
                        return;
                    }
                } else {
                    // A scheme outside the five handled above is treated the same way as an
                    // unknown code.
                    Log.e("InternetLoader", "Unknown Map URL type");
                    tr.tile.loadState = 13;
                    tr.tile.state = 6;
                    if (response != null) {
                        response.close();
                        response = null;
                    }
                    return;
                }

                URL url = null;
                // Spaces encoded as '+' are rewritten to %20 before the URL is parsed.
                urlString = urlString.replace("+", "%20");
                if (urlString.contains("opencache.statkart")) {
                    // Picks 0, 1 or 2 uniformly: 0 keeps the host, 1 and 2 rewrite it to the
                    // second or third numbered host.
                    final int rand = random.nextInt(3);
                    if (rand == 1)
                        urlString = urlString.replace("opencache", "opencache2");
                    else if (rand == 2)
                        urlString = urlString.replace("opencache", "opencache3");
                }

                // Appended with '&', so the template must already have a query string; a
                // zoomOffset of -1 or lower adds nothing.
                if (quad.zoomOffset > -1) {
                    urlString += "&GUI=" + quad.zoomOffset;
                }

                if (quad.hidden) {
                    final org.joda.time.DateTime now = new org.joda.time.DateTime(System.currentTimeMillis());
                    urlString += "&time=" + this.timeFormat.print(now);
                }

                // A malformed URL throws here and ends in the generic catch with loadState 13.
                url = new URL(urlString);

                // Requests meant for the disk cache are not downloaded without Wi-Fi; the tile
                // gets loadState 9.
                if (tr.useDiskCache && !AppUtil.isWifiConnected()) {
                    tr.tile.loadState = 9;
                    tr.tile.state = 6;
                    if (response != null) {
                        response.close();
                        response = null;
                    }
                    output.reset();
                    return;
                }

                InputStream body = null;
                try {
                    final Request.Builder requestBuilder = new Request.Builder();
                    final String urlText = url.toString();
                    final HttpUrl.Builder urlBuilder = new HttpUrl.Builder();
                    // Any exception from parsing, building or executing the request is caught
                    // below and leaves body null, which leads to the failure path with loadState
                    // 5.
                    urlBuilder.parse$okhttp(null, urlText);
                    requestBuilder.url(urlBuilder.build());
                    requestBuilder.get();
                    // The user agent header is left off for this one host.
                    if (!urlString.contains("opencache.statkart.no"))
                        requestBuilder.header("User-Agent", userAgent);

                    // Assigned to the field before the status check so every later exit can close
                    // it.
                    final int responseCode = (response = httpClient.newCall(requestBuilder.build()).execute()).code();
                    if (responseCode != 200) {
                        // A not-yet-loaded WMS layer answering with a 4xx is marked loaded and
                        // saved through MapDao, then hidden with the server message in its
                        // description. Because body stays null, the failure path below also sets
                        // loadState 5 and state 6, and later tiles of this layer stop at the check
                        // near the top.
                        if (tr.quad.isWmsEnabled() && !tr.quad.isLoaded() && responseCode >= 400 && responseCode <= 499) {
                            tr.tile.loadState = 5;
                            tr.tile.state = 6;
                            tr.quad.markLoaded();
                            MapDao.getInstance().updateMap(tr.quad);
                            tr.quad.visible = false;
                            tr.quad.description = tr.quad.getName() + " " + ApplicationController.getInstance().getApplicationContext().getString(R.string.invalid_own_map_msg) + " Message: " + response.message();
                        } else if (!tr.quad.hasCredentials && tr.tile.state != 7 && !tr.quad.tiles.isEmpty()) {
                            tr.tile.loadState = 1;
                            tr.tile.state = 7;
                            if (response != null) {
                                response.close();
                                response = null;
                            }
                            output.reset();
                            return;
                        }
                    } else {
                        if (response.body() != null) {
                            body = ((RealResponseBody) response.body()).source().inputStream();

                        }
                    }

                } catch (final Exception e1) {
                    Log.e("InternetLoader", "Exception when opening url in internetloader", e1);
                }

                // Only the host and path are logged, and the tile gets loadState 5.
                if (body == null) {
                    // Host and path only, the query may carry a session id or token
                    if (response != null)
                        Log.e("InternetLoader", "Could not connect to " + url.getHost() + url.getPath() + " Response code is " + response.code());
                    else
                        Log.e("InternetLoader", "Could not connect to " + url.getHost() + url.getPath() + " no response");
                    tr.tile.loadState = 5;
                    tr.tile.state = 6;
                    if (response != null) {
                        response.close();
                        response = null;
                    }
                    output.reset();
                    return;
                }

                inStream = new BufferedInputStream(body);
                int length = 0;

                Bitmap original = null;
                Bitmap newBitmap = null;
                Bitmap newLabels = null;

                readCycles = 0;
                // Copies the body in 4096-byte chunks until end of stream; a 10,000-byte body
                // takes at least three reads.
                while ((length = inStream.read(buffer)) != -1) {
                    ++readCycles;
                    output.write(buffer, 0, length);
                }
                output.flush();

                // Draw the existing tile data on top of the newly loaded image
                if (!quad.hasCredentials && tr.tile.state == 7 && tr.tile.data != null) {
                    final byte[] rawimageData = output.toByteArray();
                    original = BitmapFactory.decodeByteArray(rawimageData, 0, rawimageData.length);
                    newBitmap = original.copy(Bitmap.Config.ARGB_8888, true);
                    final byte[] existingData = tr.tile.data;
                    newLabels = BitmapFactory.decodeByteArray(existingData, 0, existingData.length);
                    final Canvas canvas = new Canvas(newBitmap);
                    // If the held bytes do not decode, the new image is stored on its own.
                    if (newLabels != null) {
                        canvas.drawBitmap(newLabels, 0.0F, 0.0F, null);
                    } else {
                        Log.d("InternetLoader", "Combined: Existing bitmap is null");
                    }
                    final ByteArrayOutputStream combinedStream = new ByteArrayOutputStream();
                    try {
                        newBitmap.compress(Bitmap.CompressFormat.WEBP, 100, combinedStream);
                        original.recycle();
                        newBitmap.recycle();
                        if (newLabels != null) {
                            newLabels.recycle();
                        }
                        tr.tile.loadState = 1;
                        tr.tile.state = 5;
                        tr.tile.data = combinedStream.toByteArray();
                        // The total counts the recompressed size, not the downloaded size.
                        totalBytes.addAndGet(tr.tile.data.length);
                        tr.tile.fileSize = tr.tile.data.length;
                    } finally {
                        try {
                            combinedStream.close();
                        } catch (final Exception e) {
                        }
                    }
                    return;
                }

                // First-pass images for layers without credentials are decoded only when the
                // tile's loadState is already 1, so their edges can be inspected.
                if (!tr.quad.hasCredentials && tr.quad.tiles != null) {
                    if (tr.tile.state != 7 && tr.tile.loadState == 1) {
                        final byte[] rawimageData = output.toByteArray();
                        final Bitmap childImage = BitmapFactory.decodeByteArray(rawimageData, 0, rawimageData.length);

                        // Bytes that do not decode as an image fail the tile with loadState 13,
                        // although the raw bytes are still stored below.
                        if (childImage == null) {
                            tr.tile.state = 6;
                            tr.tile.loadState = 13;
                        } else {
                            // The fixed sample points assume an image at least 256 pixels wide and
                            // tall. A smaller image makes getPixel throw, and the generic catch
                            // sets loadState 13.
                            final int left = 0;
                            final int top = 0;
                            final int right = 255;
                            final int middle = 125;
                            final int bottom = 255;

                            // The top-left pixel is tested by its alpha alone, while the other
                            // four are compared as whole ARGB values against 0. So a transparent
                            // pixel with non-zero colour bits counts only at the top-left.
                            final int topLeftAlpha = Color.alpha(childImage.getPixel(left, top));
                            final int topRight = childImage.getPixel(right, top);
                            final int middleRight = childImage.getPixel(right, middle);
                            final int bottomRight = childImage.getPixel(right, bottom);
                            final int bottomLeft = childImage.getPixel(left, bottom);

                            // A transparent corner or edge means the sub sources may fill in the rest
                            if (!tr.quad.tiles.isEmpty() && (topLeftAlpha == 0 || topRight == 0 || middleRight == 0 || bottomRight == 0 || bottomLeft == 0)) {
                                // Flagged with state 7 while its bytes are stored below, so the
                                // next call draws these bytes over a sub source's image.
                                tr.tile.loadState = 1;
                                tr.tile.state = 7;
                            } else {
                                tr.tile.loadState = 1;
                            }
                        }
                    } else {
                        tr.tile.loadState = 1;
                    }
                } else {
                    tr.tile.loadState = 1;
                }
                // Every path that reaches here stores the downloaded bytes unchanged and adds
                // their length to the running total.
                tr.tile.data = output.toByteArray();
                totalBytes.addAndGet(tr.tile.data.length);
                tr.tile.fileSize = tr.tile.data.length;

            }
        } catch (final UnknownHostException ex) {
            // Unknown host and socket errors give loadState 6; any other exception gives 13. The
            // finally block then forces state 6 for both.
            tr.tile.loadState = 6;
            Log.e("InternetLoader", this.name + "- Unknown host Exception during load of map tile from internet, tile " + tr.tile.key + " num read cycles " + readCycles, ex);
        } catch (final SocketException ex2) {
            tr.tile.loadState = 6;
            Log.e("InternetLoader", this.name + "- Socket exception during load of map tile from internet, tile " + tr.tile.key + " num read cycles " + readCycles, ex2);
        } catch (final Exception ex3) {
            tr.tile.loadState = 13;
            Log.e("InternetLoader", this.name + "- Exception during load of map tile from internet, tile " + tr.tile.key + " num read cycles " + readCycles, ex3);
        } finally {
            // A load that claims success without bytes is downgraded to 13, except on a state 7
            // tile waiting for its second pass.
            if (tr.tile.data == null && tr.tile.loadState == 1 && tr.tile.state != 7) {
                android.util.Log.e("InternetLoader", "No imagebytes was loaded from service => UNKNOWN status");
                tr.tile.loadState = 13;
            }
            // Any loadState other than 1 marks the tile with state 6.
            if (tr.tile.loadState != 1)
                tr.tile.state = 6;
            if (response != null) {
                response.close();
                response = null;
            }
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (final IOException e2) {
                }
            }
            // Emptied on every exit so the next call, which reuses the same stream, starts from
            // zero bytes.
            output.reset();
        }
    }
}
