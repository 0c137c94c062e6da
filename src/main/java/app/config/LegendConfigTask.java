/*
 * Runs one background download of the app configuration, turns it into map layers and theme field
 * groups, and hands them back through a callback. doInBackground calls loadAppConfig on the
 * AsyncTask worker thread, which posts the config request and reads the reply. It then resolves
 * the map projection in a first pass over the data entries and builds layers in a second pass,
 * since every tile URL needs that projection. Each built layer is written to the MapDao and
 * appended to baseLayers or overlayLayers, while themes flagged as digi themes go to themeIds and
 * themeGroups instead. Progress strings travel through publishProgress to onProgressUpdate, which
 * writes them into the callback's dialog, and onPostExecute reports completion once. Legend images
 * are fetched separately: getLegendPath posts a download to a HandlerThread shared by all
 * instances and returns the cache path at once.
 */
package app.config;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import app.selection.AlertDialogWrapper;
import app.gpx.ExportCallback;
import app.map.MapLayer;
import app.map.TileScheme;
import app.storage2.MapDao;
import app.tasks.TaskRunnable;
import util.StringUtils;
import adaptive.dialogs.ThemeConfigCallback;
import featureinfo.FeatureInfoHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import no.soldetec.ApplicationController;
import no.soldetec.data.source.adaptive.LoginUtility;

import org.json.JSONArray;
import org.json.JSONObject;

import okhttp3.Response;
import okhttp3.internal.http.RealResponseBody;
import okhttp3.ResponseBody;
import okhttp3.OkHttpClient;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import androidx.fragment.app.DialogFragment;

/*   LegendConfigTask is an AsyncTask to be used for loading app configuration from the server.
 *   Obtains the configuration from the Configuration.asmx/ReadAppConfig method on the server,
 *   parses the JSON,  stores the map layers in the local database, and calls back with the
 *   result when the task is complete.
 */
public final class LegendConfigTask extends AsyncTask<Void, String, Void>
{
    /**
     * Non-base layers built by loadAppConfig, in config order; filled on the worker thread, so the
     * list is complete only once doInBackground has returned.
     */
    public final ArrayList<MapLayer> overlayLayers;
    /**
     * Layers whose is_base_layer flag is true, filled the same way and at the same time as
     * overlayLayers.
     */
    public final ArrayList<MapLayer> baseLayers;
    /**
     * UUIDs of themes whose theme_data sets is_digi_theme, in config order; such themes are not
     * turned into map layers.
     */
    public final ArrayList<String> themeIds;
    /**
     * Field group headers per digi theme UUID, parsed from the theme's groupedFields entry;
     * loadAppConfig builds each list in a local variable of the same name, so this field is
     * reached there as this.themeGroups.
     */
    public final Hashtable<String, ArrayList<FieldGroupHeader>> themeGroups;
    /**
     * Declared as ExportCallback but assigned a ThemeConfigCallback by the constructor, which
     * onProgressUpdate casts back to reach its dialog; set to null after the finish call in
     * onPostExecute.
     */
    public ExportCallback callback;

    /**
     * Creates empty result collections and, on the first construction of any instance, starts the
     * static loader thread; every instance then gets its own Handler bound to that one looper, so
     * legend downloads from all tasks queue on a single thread.
     */
    public LegendConfigTask(ThemeConfigCallback callback)
    {
        overlayLayers = new ArrayList<>();
        baseLayers = new ArrayList<>();
        themeIds = new ArrayList<>();
        themeGroups = new Hashtable<>();
        this.callback = callback;

        if (loaderThread == null)
        {
            loaderThread = new HandlerThread("LoadLegendsHandler", 1);
            loaderThread.start();
        }
        handler = new Handler(loaderThread.getLooper());
    }

    @Override
    public final void onPreExecute()
    {
        super.onPreExecute();
    }

    /**
     * Shared by every instance and created lazily by the first constructor call.
     */
    public static HandlerThread loaderThread;
    /**
     * Bound to loaderThread's looper in the constructor; getLegendPath posts its legend downloads
     * here.
     */
    public Handler handler = null;

    /**
     * Generate an unique filename for caching legend images,
     * and submit the service-call in this directory to disk.
     */
    public final String getLegendPath(String guid, String url, String lyr)
    {
        // The path depends only on the layer uuid, e.g. uuid a1 gives the file a1.png under the
        // cache directory's legends folder, so a layer keeps the same legend file across config
        // reloads.
        File directory = new File(ApplicationController.instance.getServiceRegistry().cacheDirectory.getAbsolutePath()+"/legends");
        if (!directory.exists())
            //noinspection ResultOfMethodCallIgnored
            directory.mkdirs();
        File file = new File(directory, StringUtils.concat(guid, ".png"));
        // A download is queued only when the file is absent, so an existing image is reused and
        // not refreshed here; the path is returned at once, before the posted task has written
        // anything, so callers may get a path to a file that does not exist yet.
        if (!file.exists())
            handler.post(new TaskRunnable(this, file, url, lyr, 2));
        return file.getAbsolutePath();
    }

    /**
     * Does all network, parsing and storage work synchronously on the calling thread; every
     * failure ends the method early, by return or through the catch at the end, leaving whatever
     * layers were already added in the lists and the DAO.
     */
    public final void loadAppConfig()
    {
        Integer guiID;
        String baseUrl = ApplicationController.getInstance().getServiceRegistry().getBaseUrl();
        String sessionId = ApplicationController.getInstance().getSettingsStore().getSessionId();
        // Both values come from preferences: a missing AdaptiveGuuid gives null and a missing
        // AdaptiveGuiID gives -1, and guiID later ends up in legend URLs and in zoomOffset of
        // internal layers.
        String guuid = ApplicationController.getInstance().getPreferences().getString("AdaptiveGuuid", null);
        guiID = ApplicationController.getInstance().getPreferences().getInt("AdaptiveGuiID", -1);
        // Maps a projection uuid to its EPSG number, filled from either a dictionaries entry or a
        // projections entry.
        Map<String, Integer> projectionMap = new HashMap<>();

        OkHttpClient client = LoginUtility.getClient(ApplicationController.getInstance().getServiceRegistry().getActiveProfile());
        // Joins the endpoint path to the base URL with exactly one slash, whether or not the base
        // URL already ends with one.
        String url = baseUrl.endsWith("/") ? baseUrl + "WebServices/client/Configuration.asmx/ReadAppConfig" :
                baseUrl + "/WebServices/client/Configuration.asmx/ReadAppConfig";

        Request request;

        Response response;
        try
        {
            // The request body is a JSON object carrying the stored guuid; the session id travels
            // separately in the gm_session_id header.
            JSONObject bodyData = new JSONObject();
            bodyData.put("guuid", guuid);
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), 
bodyData.toString());

            Request.Builder builder = new Request.Builder();
            builder.url(url);
            builder.header("Content-Type", "application/json; UTF-8");
            builder.header("gm_lang_code", "en");
            builder.header("gm_session_id", sessionId);
            builder.post(body);
            request = builder.build();

            publishProgress("Kontakter server...");
            // execute blocks this worker thread until the server answers or the call fails.
            response = client.newCall(request).execute();
            publishProgress("Laster ned konfigurasjon...");
            // Any status other than 200 ends the load without logging, so onPostExecute still
            // fires the callback, with empty lists.
            if (response.code() != 200)
            {
                response.close();
                return;
            }
        }
        catch (Exception e)
        {
            // Failures while building or sending the request are logged and end the load with no
            // layers.
            Log.e("ReadAppConfigTask", "Exception while making call to ReadAppConfig", e);
            return;
        }

        // Read the response JSON into a string
        InputStream stream = null;
        String responseString;
        try
        {
            ResponseBody responseBody = response.body();
            // The body must be a RealResponseBody, or this cast throws and the response is
            // treated as unreadable.
            stream = ((RealResponseBody) responseBody).source().inputStream();
            // The reader's buffer is only 8 characters; each line is re-joined with a newline, so
            // the text fed to the JSON parser keeps its line breaks.
            BufferedReader streamReader = new BufferedReader(new InputStreamReader(stream, "UTF-8"), 8);
            StringBuilder responseBuilder = new StringBuilder();
            String inputString;
            while ((inputString = streamReader.readLine()) != null)
                responseBuilder.append(inputString).append("\n");
            responseString = responseBuilder.toString();
        }
        catch (Exception e)
        {
            // A read failure leaves responseString null; the JSON parse below then fails and is
            // logged by the final catch, so nothing is stored.
            responseString = null;
        }
        finally
        {
            // Only the raw stream is closed here, and errors on close are ignored because the
            // content has already been read or abandoned.
            try
            {
                if (stream != null)
                    stream.close();
            }
            catch (Exception ignored) {}
        }
        try
        {
            // Kept in its own try so that a failure while publishing progress ends the load with a
            // log entry rather than reaching the parser.
            publishProgress("Leser konfigurasjon...");
        }
        catch (Exception e)
        {
            Log.e("ReadAppConfigTask", "Exception while making call to ReadAppConfig", e);
            return;
        }

        try
        {
            // The reply is read as an object whose d member holds a success flag and a data array
            // of key/value entries; success false ends the load quietly with no layers.
            JSONObject json = new JSONObject(responseString);
            json = json.getJSONObject("d");
            if (!json.getBoolean("success"))
                return;
            JSONArray childJson = json.getJSONArray("data");

            String projectionID = null;
            JSONArray layers;
            // First pass over all entries: the projection must be known before any layer URL is
            // built, and the maps and projection entries may come in any order, so layers wait for
            // the second pass below.
            for (int i = 0; i < childJson.length(); i++)
            {
                JSONObject obj = childJson.getJSONObject(i);
                if (obj.getString("key").equals("maps"))
                {
                    // Only the first map in the maps value is read, and only its first link whose
                    // child_type_internal_name is projection supplies projectionID; json is reused
                    // for each nested level, which is possible because childJson was already taken
                    // from it.
                    json = obj.getJSONArray("value").getJSONObject(0);
                    layers = json.getJSONArray("links");
                    for (int k = 0; k < layers.length(); k++)
                    {
                        json = layers.getJSONObject(k);
                        if (json.getString("child_type_internal_name").equals("projection"))
                        {
                            projectionID = json.getString("child_uuid");
                            break;
                        }
                    }
                }
                // Projection numbers come either from dictionaries.projections (field value) or
                // from a top-level projections entry (field epsg); both feed the same map, so a
                // later entry with the same uuid replaces an earlier one.
                if (obj.getString("key").equals("dictionaries"))
                {
                    json = obj.getJSONObject("value");
                    if (json.has("projections"))
                    {
                        layers = json.getJSONArray("projections");
                        for (int k = 0; k < layers.length(); k++)
                        {
                            json = layers.getJSONObject(k);
                            projectionMap.put(json.getString("uuid"), json.getInt("value"));
                        }
                    }
                }
                else if (obj.getString("key").equals("projections"))
                {
                    layers = obj.getJSONArray("value");
                    for (int k = 0; k < layers.length(); k++)
                    {
                        json = layers.getJSONObject(k);
                        projectionMap.put(json.getString("uuid"), json.getInt("epsg"));
                    }
                }
            }
            // Example: a projection link with child_uuid p1 and a projections entry with uuid p1
            // and epsg 3857 give crs 3857. If projectionID was never found or has no entry, get
            // returns null and unboxing it throws, which the final catch logs before any layer is
            // read.
            int crs = projectionMap.get(projectionID);
            // The SRID is stored globally before any layer is built, so it is set even if every
            // layer later fails or is skipped.
            ApplicationController.getInstance().getServiceRegistry().setSrid(crs);

            // Find the layers
            for (int i = 0; i < childJson.length(); i++)
            {
                JSONObject obj = childJson.getJSONObject(i);
                if (obj.getString("key").equals("layers"))
                {
                    layers = obj.getJSONArray("value");
                    MapDao dao = (MapDao) ApplicationController.getInstance().getServiceRegistry().getDao("maps");
                    // All stored maps for this backend are deleted before inserting, so a reload
                    // replaces rather than duplicates them; if parsing fails partway, only the
                    // layers inserted so far remain stored.
                    dao.deleteByBackend(baseUrl);

                    for (int k = 0; k < layers.length(); k++)
                    {
                        // A fresh list per layer; this local hides the themeGroups field, which is
                        // why the field is written as this.themeGroups further down.
                        ArrayList<FieldGroupHeader> themeGroups = new ArrayList<>();
                        JSONObject layer = layers.getJSONObject(k);
                        String themeUuid = null;
                        boolean isDigiTheme = false;
                        // Every layer must carry config.configs; otherwise getJSONObject throws
                        // and the whole rest of the layer list is abandoned through the final
                        // catch.
                        JSONObject profil_settings = layer.getJSONObject("config");
                        JSONArray jarr = profil_settings.getJSONArray("configs");
                        // Only the first theme_data entry is used, because the break after its
                        // handling ends this scan.
                        for (int t = 0; t < jarr.length(); t++)
                        {
                            obj = jarr.getJSONObject(t);
                            if (obj.getString("key").equals("theme_data"))
                            {
                                // theme_data holds JSON as a string, so it is parsed a second
                                // time, and the same nesting of config.configs key/value entries
                                // repeats inside it.
                                String themeData = obj.getString("value");
                                profil_settings = new JSONObject(themeData);
                                isDigiTheme = profil_settings.optBoolean("is_digi_theme", false);
                                themeUuid = profil_settings.optString("theme_uuid", null);
                                // When permissions is present, all three of read, write and admin
                                // must be present too, or getBoolean throws and ends the load.
                                JSONObject permissions = profil_settings.optJSONObject("permissions");
                                boolean read = false;
                                boolean write = false;
                                boolean admin = false;
                                if (permissions != null) {
                                    read = permissions.getBoolean("read");
                                    write = permissions.getBoolean("write");
                                    admin = permissions.getBoolean("admin");
                                }

                                profil_settings = profil_settings.getJSONObject("config");
                                JSONArray themeconfigs = profil_settings.getJSONArray("configs");
                                for (int t2 = 0; t2 < themeconfigs.length(); t2++) {
                                    obj = themeconfigs.getJSONObject(t2);
                                    if (obj.getString("key").equals("groupedFields")) {
                                        String groupedFields = obj.getString("value");
                                        // groupedFields is again a JSON string, holding an array
                                        // with one object per phase; each phase becomes one
                                        // FieldGroupHeader, in array order.
                                        JSONArray phases = new JSONArray(groupedFields);
                                        for (int phase_number = 0; phase_number < phases.length(); phase_number++) {
                                            JSONObject phase = phases.getJSONObject(phase_number);
                                            String groupName = phase.optString("title");
                                            String rowTitle = phase.optString("description");
                                            // optString turns a JSON null into the text null, so
                                            // that case is mapped to an empty row title.
                                            if (rowTitle.equals("null")) rowTitle = "";
                                            String phaseTitle = phase.optString("firstItem");
                                            String kommunenr = phase.optString("lastItem");
                                            themeGroups.add(new FieldGroupHeader(groupName, rowTitle, phaseTitle));
                                        }
                                    }
                                }
                                break;
                            }
                        }

                        // Digi themes are collected only as a theme id plus field groups, and
                        // produce no MapLayer and no DAO row; a layer without theme_data keeps
                        // isDigiTheme false and goes on to be built as a map layer.
                        if (isDigiTheme) {
                            themeIds.add(themeUuid);
                            this.themeGroups.put(themeUuid, themeGroups);
                            continue;
                        }

                        // name, uuid and layer_type_value are required here and is_base_layer
                        // below; the other fields fall back to defaults such as opacity 100,
                        // queryable false or empty strings.
                        String layerName = layer.getString("name");
                        String guid = layer.getString("uuid");
                        String layerType = layer.getString("layer_type_value");
                        String lyr = layer.optString("layers", null);
                        // Layers without an internal layers object are skipped, except OSM
                        if (lyr == null && !layerType.equals("OSM"))
                        {
                            Log.e("ReadAppConfigTask", "Theme " + layerName + " has no internal layers object and is ignored");
                            continue;
                        }
                        String description = layer.optString("description");
                        layer.optString("get_feature_info_url", null);
                        String featureInfoUrl = null;
                        String imageFormat = layer.optString("image_format_value", null);
                        boolean isBaseLayer = layer.getBoolean("is_base_layer");
                        boolean isInternal = layer.optBoolean("is_internal", false);
                        // Opacity is read as a percentage and scaled to the 0 to 255 range when
                        // the MapLayer is configured.
                        int opacity = layer.optInt("opacity", 100);
                        // This reuses the url variable that held the config endpoint, so from here
                        // on url means the current layer's service URL.
                        url = layer.optString("url", null);
                        // Skip these services
                        if (url != null && (url.contains("mapvendor.example") || url.contains("lakseregister")))
                            continue;
                        String version = layer.optString("version_value", null);
                        String transparent = layer.optString("transparent");
                        boolean queryable = layer.optBoolean("queryable", false);
                        String infoFormat = layer.optString("info_format_value", "");
                        String attribution = layer.optString("attribution", "");
                        // Fix lyr spaces
                        if (lyr != null)
                        {
                            // Spaces in the layer list become plus signs, e.g. roads main becomes
                            // roads+main, the usual query-string form of a space.
                            lyr = lyr.replace(" ", "+");
                        }
                        // Fix url parameter specifics
                        if (url != null)
                        {
                            // Ignore gatekeeper services
                            if (url.contains("gatekeeper"))
                                continue;
                            // Simple check for |
                            if (url.contains("|"))
                                url = url.split("\\|")[0];
                            // After the split keeps only the text before the first |, the URL is
                            // normalised so parameters can be appended directly: a URL without ?
                            // gains one, one with existing parameters gains a trailing &, and a
                            // trailing ?& loses its &. Examples: .../wms becomes .../wms?,
                            // .../wms?map=a becomes .../wms?map=a&, and .../wms?& becomes
                            // .../wms?.
                            if (url.endsWith("?&"))
                                url = url.substring(0, url.length() - 1);
                            else if (!url.contains("?"))
                                url += "?";
                            if (!url.endsWith("?") && !url.endsWith("&"))
                                url += "&";
                            // A relative proxy path is made absolute as base URL plus slash plus
                            // path; this runs after the ? and & handling, so the appended
                            // separator stays at the end.
                            if (url.startsWith("proxies/xWmsProxy.ashx"))
                                url = baseUrl + "/" + url;
                        }
                        if (layerType.equals("WMS"))
                        {
                            // Boolean.valueOf is true only for the text true in any letter case;
                            // when that holds or the format mentions png, the format is replaced
                            // by image/png with a TRANSPARENT parameter carrying the raw flag,
                            // e.g. image/jpeg with transparent true becomes
                            // image/png&TRANSPARENT=true.
                            if (Boolean.valueOf(transparent) || imageFormat.contains("png"))
                                imageFormat = "image/png&TRANSPARENT=" + transparent;
                            TileScheme scheme = TileScheme.WMS;
                            String tileUrl;
                            // A version containing 1.1 sends the projection as SRS, the WMS 1.1
                            // parameter; any other version sends it as CRS. The four %s in BBOX
                            // are left unfilled here for later formatting.
                            if (version.contains("1.1"))
                            {
                                tileUrl = url + "VERSION="+version+
                                        "&SERVICE=WMS&REQUEST=GetMap"+
                                        "&SRS=EPSG:"+crs+
                                        "&BBOX=%s,%s,%s,%s"+
                                        "&LAYERS="+lyr+
                                        "&WIDTH=256&HEIGHT=256&STYLES="+
                                        "&FORMAT="+imageFormat;
                                // A GetFeatureInfo URL is built only for queryable layers whose
                                // info format is text/html; it uses the same BBOX placeholders and
                                // queries the same layer list that is drawn.
                                if (queryable && infoFormat.equals("text/html"))
                                    featureInfoUrl = url+
                                            "VERSION="+version+
                                            "&SERVICE=WMS&REQUEST=GetFeatureInfo"+
                                            "&SRS=EPSG:"+crs+
                                            "&BBOX=%s,%s,%s,%s"+
                                            "&INFO_FORMAT=text/html&FEATURE_COUNT=10&RADIUS=10"+
                                            "&WIDTH=256&HEIGHT=256&LAYERS="+lyr+
                                            "&QUERY_LAYERS="+lyr;
                                else
                                    featureInfoUrl = null;
                            }
                            else
                            {
                                tileUrl = url + "VERSION="+version+
                                        "&SERVICE=WMS&REQUEST=GetMap"+
                                        "&CRS=EPSG:"+crs+
                                        "&BBOX=%s,%s,%s,%s"+
                                        "&LAYERS="+lyr+
                                        "&WIDTH=256&HEIGHT=256&STYLES="+
                                        "&FORMAT="+imageFormat;
                                if (queryable && infoFormat.equals("text/html"))
                                    featureInfoUrl = url+
                                            "VERSION="+version+
                                            "&SERVICE=WMS&REQUEST=GetFeatureInfo"+
                                            "&CRS=EPSG:"+crs+
                                            "&BBOX=%s,%s,%s,%s"+
                                            "&INFO_FORMAT=text/html"+
                                            "&WIDTH=256&HEIGHT=256&FEATURE_COUNT=10&RADIUS=10"+
                                            "&LAYERS="+lyr+
                                            "&QUERY_LAYERS="+lyr;
                                else
                                    featureInfoUrl = null;
                            }
                            // Gatekeeper URLs get a GKT parameter and fixed names
                            if (tileUrl.contains("gatekeeper"))
                            {
                                // The topo2graatone test runs before the topo2 test because topo2
                                // is contained in topo2graatone and would otherwise match first.
                                tileUrl += "&GKT=";
                                // Extract layer names for these...
                                if (tileUrl.contains("gk.nib"))
                                    layerName = "Norge i bilder";
                                else if (tileUrl.contains("topo2graatone"))
                                    layerName = "Topografisk gråtone";
                                else if (tileUrl.contains("topo2"))
                                    layerName = "Topografisk";
                            }
                            // Base layers only report progress, while overlays also get an empty
                            // SID parameter appended at the end of the tile URL.
                            if (isBaseLayer)
                                publishProgress("Leser kartlag " + layerName);
                            else
                            {
                                tileUrl += "&SID=";
                                publishProgress("Leser kart " + layerName);
                            }
                            // Add the layer
                            MapLayer mapLayer = new MapLayer(guid, layerName, scheme, crs, tileUrl, null,
                                    ApplicationController.getInstance().getServiceRegistry().getLayerPriority(), 0, attribution);
                            // Both zoom limits are overwritten only for layers that MapLayer
                            // reports as not web mercator; other layers keep the values MapLayer
                            // was built with.
                            if (mapLayer.isNotWebMercator())
                            {
                                mapLayer.maxZoom = 4;
                                mapLayer.cacheMaxZoom = 18;
                            }
                            // Internal layers carry the GUI id
                            if (isInternal)
                                mapLayer.zoomOffset = guiID;
                            // Special case for OSM
                            if (layerType.equals("OSM"))
                                mapLayer.clearNewFlag();
                            // Fix other parameters
                            mapLayer.hasCredentials = !isBaseLayer;
                            // Example: opacity 100 gives 255 and opacity 50 gives 127, since
                            // integer division drops the fraction of 127.5.
                            mapLayer.setOpacity(opacity*255/100);
                            // Fix for infoformat
                            if (featureInfoUrl != null)
                            {
                                // The feature info URL is kept in the legend field and paired with
                                // a FeatureInfoHandler, while the legend image path is stored
                                // separately through setToken.
                                mapLayer.legend = featureInfoUrl;
                                mapLayer.sourceInfo = new FeatureInfoHandler();
                            }
                            // Fix for legend
                            String legend = null;
                            if (lyr != null)
                            {
                                // The legend URL ends with LAYER= and the layer list is handed to
                                // getLegendPath separately; setToken stores the returned cache
                                // path, not the URL, and stays null when there is no lyr.
                                String legendUrl = url + "VERSION=" + version +
                                        "&GUI=" + guiID +
                                        "&SID=" + sessionId +
                                        "&SERVICE=WMS" +
                                        "&SLD_VERSION=1.1.0" +
                                        "&REQUEST=GetLegendGraphic" +
                                        "&FORMAT=image/png&STYLE=default&LAYER=";
                                legend = getLegendPath(guid, legendUrl, lyr);
                            }
                            mapLayer.setToken(legend);
                            // Done
                            dao.insertMap(mapLayer, baseUrl);
                            // Each layer is stored in the DAO before it is listed, so the DAO and
                            // the lists stay in step up to any failure.
                            if (isBaseLayer)
                                baseLayers.add(mapLayer);
                            else
                                overlayLayers.add(mapLayer);
                        }
                        else if (layerType.equals("WMTS"))
                        {
                            TileScheme scheme = TileScheme.WMTS;
                            // WMTS tile URLs leave three %s placeholders for tile matrix, row and
                            // column, and both the matrix set and the matrix prefix are formed as
                            // EPSG: followed by the resolved crs.
                            String tileUrl = url + "VERSION="+version+
                                        "&SERVICE=WMTS&REQUEST=GetTile"+
                                        "&LAYER="+lyr+
                                        "&STYLE=default&FORMAT="+imageFormat +
                                        "&TILEMATRIXSET=EPSG:"+crs+
                                        "&TILEMATRIX=EPSG:"+crs+":%s&TILEROW=%s&TILECOL=%s";

                            // Gatekeeper URLs get a GKT parameter and fixed names
                            if (tileUrl.contains("gatekeeper"))
                            {
                                tileUrl += "&GKT=";
                                // Extract layer names for these...
                                if (tileUrl.contains("gk.nib"))
                                    layerName = "Norge i bilder";
                                else if (tileUrl.contains("topo2graatone"))
                                    layerName = "Topografisk gråtone";
                                else if (tileUrl.contains("topo2"))
                                    layerName = "Topografisk";
                            }
                            if (isBaseLayer)
                                publishProgress("Leser kartlag " + layerName);
                            else
                            {
                                tileUrl += "&SID=";
                                publishProgress("Leser kart " + layerName);
                            }
                            // Add the layer
                            MapLayer mapLayer = new MapLayer(guid, layerName, scheme, crs, tileUrl, null,
                                    ApplicationController.getInstance().getServiceRegistry().getLayerPriority(), 0, attribution);
                            if (mapLayer.isNotWebMercator())
                            {
                                mapLayer.maxZoom = 4;
                                mapLayer.cacheMaxZoom = 18;
                            }
                            // Internal layers carry the GUI id
                            if (isInternal)
                                mapLayer.zoomOffset = guiID;
                            // Special case for OSM
                            if (layerType.equals("OSM"))
                                mapLayer.clearNewFlag();
                            // Fix other parameters
                            mapLayer.hasCredentials = !isBaseLayer;
                            mapLayer.setOpacity(opacity*255/100);
                            // Fix for infoformat
                            if (featureInfoUrl != null)
                            {
                                mapLayer.legend = featureInfoUrl;
                                mapLayer.sourceInfo = new FeatureInfoHandler();
                            }
                            // Fix for legend
                            String legend = null;
                            if (lyr != null)
                            {
                                String legendUrl = url + "VERSION=" + version +
                                        "&GUI=" + guiID +
                                        "&SID=" + sessionId +
                                        "&SERVICE=WMS" +
                                        "&SLD_VERSION=1.1.0" +
                                        "&REQUEST=GetLegendGraphic" +
                                        "&FORMAT=image/png&STYLE=default&LAYER=";
                                legend = getLegendPath(guid, legendUrl, lyr);
                            }
                            mapLayer.setToken(legend);
                            // Done
                            dao.insertMap(mapLayer, baseUrl);
                            if (isBaseLayer)
                                baseLayers.add(mapLayer);
                            else
                                overlayLayers.add(mapLayer);
                        }

                        // Google layers
                        else if (layerType.equals("Google"))
                        {
                            TileScheme scheme = TileScheme.GOOGLE;
                            // This branch always uses the fixed code 900913, for both the request
                            // and the MapLayer, instead of the resolved crs.
                            int mercatorCrs = 900913;
                            // Unlike the WMS branch, the format keeps its own value and only gains
                            // a TRANSPARENT parameter when it already mentions png.
                            if (imageFormat.contains("png"))
                                imageFormat += ("&TRANSPARENT=" + transparent);
                            String tileUrl;
                            if (version.contains("1.1"))
                            {
                                tileUrl = url + "VERSION=" + version +
                                        "&SERVICE=WMS&REQUEST=GetMap" +
                                        "&SRS=EPSG:" + mercatorCrs +
                                        "&BBOX=%s,%s,%s,%s" +
                                        "&LAYERS=" + lyr +
                                        "&WIDTH=256&HEIGHT=256&STYLES=" +
                                        "&FORMAT=" + imageFormat;
                            }
                            else
                            {
                                tileUrl = url + "VERSION=" + version +
                                        "&SERVICE=WMS&REQUEST=GetMap" +
                                        "&CRS=EPSG:" + mercatorCrs +
                                        "&BBOX=%s,%s,%s,%s" +
                                        "&LAYERS=" + lyr +
                                        "&WIDTH=256&HEIGHT=256&STYLES=" +
                                        "&FORMAT=" + imageFormat;
                            }
                            // Gatekeeper URLs get a GKT parameter and fixed names
                            if (tileUrl.contains("gatekeeper"))
                            {
                                tileUrl += "&GKT=";
                                // Extract layer names for these...
                                if (tileUrl.contains("gk.nib"))
                                    layerName = "Norge i bilder";
                                else if (tileUrl.contains("topo2graatone"))
                                    layerName = "Topografisk gråtone";
                                else if (tileUrl.contains("topo2"))
                                    layerName = "Topografisk";
                            }
                            if (isBaseLayer)
                                publishProgress("Leser kartlag " + layerName);
                            else
                            {
                                tileUrl += "&SID=";
                                publishProgress("Leser kart " + layerName);
                            }
                            // Add the layer
                            MapLayer mapLayer = new MapLayer(guid, layerName, scheme, mercatorCrs, tileUrl, null,
                                    ApplicationController.getInstance().getServiceRegistry().getLayerPriority(), 0, attribution);
                            if (mapLayer.isNotWebMercator())
                            {
                                mapLayer.maxZoom = 4;
                                mapLayer.cacheMaxZoom = 18;
                            }
                            // Internal layers carry the GUI id
                            if (isInternal)
                                mapLayer.zoomOffset = guiID;
                            // Special case for OSM
                            if (layerType.equals("OSM"))
                                mapLayer.clearNewFlag();
                            // Fix other parameters
                            mapLayer.hasCredentials = !isBaseLayer;
                            mapLayer.setOpacity(opacity*255/100);
                            // Fix for infoformat
                            if (featureInfoUrl != null)
                            {
                                mapLayer.legend = featureInfoUrl;
                                mapLayer.sourceInfo = new FeatureInfoHandler();
                            }
                            // Fix for legend
                            String legend = null;
                            if (lyr != null)
                            {
                                String legendUrl = url + "VERSION=" + version +
                                        "&GUI=" + guiID +
                                        "&SID=" + sessionId +
                                        "&SERVICE=WMS" +
                                        "&SLD_VERSION=1.1.0" +
                                        "&REQUEST=GetLegendGraphic" +
                                        "&FORMAT=image/png&STYLE=default&LAYER=";
                                legend = getLegendPath(guid, legendUrl, lyr);
                            }
                            mapLayer.setToken(legend);
                            // Done
                            dao.insertMap(mapLayer, baseUrl);
                            if (isBaseLayer)
                            {
                                baseLayers.add(mapLayer);
                            }
                            else
                            {
                                overlayLayers.add(mapLayer);
                            }

                        }

                        // OSM layers
                        else if (layerType.equals("OSM"))
                        {
                            // OSM ignores the configured url, format and version: the tile URL and
                            // attribution are fixed, and the layer is stored with the WMS tile
                            // scheme and code 900913.
                            int mercatorCrs = 900913;
                            attribution = "<a href='http://www.terrestris.de' target='_blank'>&copy;Terrestris</a>, Data <a href=\"http://www.openstreetmap.org/copyright\">OpenStreetMap</a> and contributors";
                            String tileUrl = "http://ows.terrestris.de/osm/service?VERSION=1.1.1&SERVICE=WMS&REQUEST=GetMap&SRS=EPSG:900913&BBOX=%s,%s,%s,%s&LAYERS=OSM-WMS&WIDTH=256&HEIGHT=256&STYLES=&FORMAT=image/png&TRANSPARENT=false";

                            if (isBaseLayer)
                                publishProgress("Leser kartlag " + layerName);
                            else
                            {
                                tileUrl += "&SID=";
                                publishProgress("Leser kart " + layerName);
                            }
                            // Add the layer
                            MapLayer mapLayer = new MapLayer(guid, layerName, TileScheme.WMS, mercatorCrs, tileUrl, null,
                                    ApplicationController.getInstance().getServiceRegistry().getLayerPriority(), 0, attribution);
                            if (mapLayer.isNotWebMercator())
                            {
                                mapLayer.maxZoom = 4;
                                mapLayer.cacheMaxZoom = 18;
                            }
                            // Internal layers carry the GUI id
                            if (isInternal)
                                mapLayer.zoomOffset = guiID;
                            // Special case for OSM
                            if (layerType.equals("OSM"))
                                mapLayer.clearNewFlag();
                            // Fix other parameters
                            mapLayer.hasCredentials = !isBaseLayer;
                            mapLayer.setOpacity(opacity*255/100);
                            // Fix for infoformat
                            if (featureInfoUrl != null)
                            {
                                mapLayer.legend = featureInfoUrl;
                                mapLayer.sourceInfo = new FeatureInfoHandler();
                            }
                            // Fix for legend
                            String legend = null;
                            // lyr can be null here, because OSM is the only layer type let through
                            // without a layers value, and then no legend download is queued.
                            if (lyr != null)
                            {
                                String legendUrl = url + "VERSION=" + version +
                                        "&GUI=" + guiID +
                                        "&SID=" + sessionId +
                                        "&SERVICE=WMS" +
                                        "&SLD_VERSION=1.1.0" +
                                        "&REQUEST=GetLegendGraphic" +
                                        "&FORMAT=image/png&STYLE=default&LAYER=";
                                legend = getLegendPath(guid, legendUrl, lyr);
                            }
                            mapLayer.setToken(legend);
                            // Done
                            dao.insertMap(mapLayer, baseUrl);
                            if (isBaseLayer)
                            {
                                baseLayers.add(mapLayer);
                            }
                            else
                            {
                                overlayLayers.add(mapLayer);
                            }

                        }
                    }
                    // Only the first layers entry is processed; any later one is ignored.
                    break;
                }
            }
        }
        catch (Exception e)
        {
            // Any parsing or storage failure lands here and is only logged; onPostExecute still
            // reports completion with whatever was built before the failure.
            Log.e("ReadAppConfigTask", "Exception while parsing JSON from"+
                    " ReadAppConfig", e);
        }
    }

    @Override
    public final Void doInBackground(Void... params)
    {
        // Runs on the AsyncTask worker thread; results are handed over through the public lists,
        // not through the return value.
        loadAppConfig();
        return null;
    }

    @Override
    public final void onProgressUpdate(String... result)
    {
        // Runs on the main thread for each publishProgress call. Only the first string is used,
        // and any failure while reaching the dialog, such as a fragment that has no dialog yet, is
        // swallowed so a progress message never stops the load.
        super.onProgressUpdate(result);
        if (callback != null)
        {
            ThemeConfigCallback themeCallback = (ThemeConfigCallback) callback;
            String message = result[0];
            DialogFragment fragment = themeCallback.dialog;
            if (message != null)
            {
                try
                {
                    ((AlertDialogWrapper) fragment.getDialog()).setMessage(message);
                }
                catch (Exception ignored) {}
            }
        }
    }

    @Override
    public final void onPostExecute(Void aVoid)
    {
        super.onPostExecute(aVoid);
        // Reports success as true with no error in every case, including the early returns in
        // loadAppConfig, so true alone does not mean layers were loaded; clearing callback
        // afterwards drops the reference and stops any later progress message from reaching it.
        if (callback != null)
        {
            callback.onExportFinished(this, true, null);
            callback = null;
        }
    }

    @Override
    public final void onCancelled(Void aVoid)
    {
        // A cancelled task only delegates to AsyncTask and does not call the callback.
        super.onCancelled(aVoid);
    }
}
