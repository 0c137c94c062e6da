package app.layers;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.location.Location;

import featureinfo.FeatureInfoHandler;
import app.map.GeoPoint;
import app.map.MapLayer;
import app.map.MidpointCalculator;
import app.map.TileScheme;
import app.callback2.ApplicationModel;
import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.R;
import util.ListUtils;

// Builds the map layer definitions for lake depth, matrikkel, mountain biking, piste,
// radon, sea depth, skiing and snow services and stores them in the layer map.
public final class LayerCatalog extends ApplicationModel {

    public Location lastLocation;
    public boolean hasLocation;
    public android.support.v4.media.l_2 mediaSession;

    /**
     * Each add method reads the same index from the parallel key and title arrays, so both must be
     * at least position + 1 long or the lookup throws ArrayIndexOutOfBoundsException. It returns
     * position + 1 so calls can be chained through the arrays. ApplicationController.instance must
     * be set before any of these run, since its preferences are read here.
     */
    public final int addLakeDepthLayer(Resources resources, String[] layerKeyList, String[] titleList, int position) {

        String title = titleList[position];
        String key = layerKeyList[position];
        // layerId is the EPSG code and must match the CRS or SRS named in the request URL, here
        // 3857.
        int layerId = 3857;
        // The two points span latitude 57.0881 to 71.8912 and longitude -2.55991 to 33.0199,
        // south-west corner first. Every layer in this class except conservation reuses this box.
        MidpointCalculator calculator = new MidpointCalculator(new GeoPoint(57.0881, -2.55991), new GeoPoint(71.8912,
            33.0199));
        int gridSpacing = 0;
        // This GetFeatureInfo request goes into the legend field and is handled through the
        // FeatureInfoHandler set below. It keeps the four %s BBOX slots of the map request. WMS
        // requires QUERY_LAYERS to name only layers that also appear in LAYERS.
        String legendUrl = "https://nve.geodataonline.no/arcgis/services/Innsjodatabase2/MapServer/WmsServer?" +
            "VERSION=1.3.0&SERVICE=WMS&REQUEST=GetFeatureInfo&CRS=EPSG:3857&BBOX=%s,%s,%s,%s&INFO_FORMAT=text/html" +
            "&WIDTH=256&HEIGHT=256&STYLES=&FEATURE_COUNT=10&RADIUS=10&LAYERS=Dybdekart,Innsjodatabase,&QUERY_LAYERS=" +
            "Dybdekart,Innsjodatabase";

        // Requests 512x512 images. Every layer here that calls enableDoubleTiles asks for 512
        // pixels and the others ask for 256, so change the size and that call together.
        MapLayer newLayer = new MapLayer(key, title, TileScheme.WMS, layerId,
            "https://nve.geodataonline.no/arcgis/services/Innsjodatabase2/MapServer/WmsServer?VERSION=1.3.0&SERVICE=WMS&REQUEST=GetMap&CRS=EPSG:3857&BBOX=%s,%s,%s,%s&FORMAT=image/png&TRANSPARENT=TRUE&WIDTH=512&HEIGHT=512&STYLES=&LAYERS=Dybdekart,KommunefordeltInnsjo,Innsjodatabase,Innsjo_ved_dybdemaling,DybdeKurve,DybdePunkt",
            calculator, dataDir, gridSpacing, resources.getString(R.string.nve_attribution));
        newLayer.hasCredentials = true;
        newLayer.minZoom = 3;
        newLayer.maxZoom = 4;
        newLayer.cacheMaxZoom = 18;
        newLayer.enableDoubleTiles();
        newLayer.copyright = resources.getString(R.string.lakedepthLegendTitle);
        newLayer.token = "legends/legend_lakedepths.png";
        newLayer.transparent = true;
        newLayer.isNew = false;
        newLayer.legend = legendUrl;
        newLayer.sourceInfo = new FeatureInfoHandler();
        newLayer.username = resources.getString(R.string.lakedepthInfo);

        SharedPreferences prefs = ApplicationController.instance.preferences;
        // Opacity is read from preferences using the "alpha_" prefix and this layer's key, with
        // 255 used when nothing is stored. The layer key must stay stable or a user's saved
        // opacity is no longer found.
        newLayer.opacity = ListUtils.getIntPreference(new StringBuilder("alpha_"), newLayer.key, prefs, 255);
        layers.put(newLayer.key, newLayer);
        position++;
        return position;
    }

    public final int addMatrikkelLayer(Resources resources, String[] layerKeyList, String[] titleList, int position) {

        String title = titleList[position];
        String key = layerKeyList[position];
        // 900913 names the same spherical mercator projection as 3857, and the URL keeps the
        // matching CRS=EPSG:900913.
        int layerId = 900913;
        MidpointCalculator calculator = new MidpointCalculator(new GeoPoint(57.0881, -2.55991), new GeoPoint(71.8912,
            33.0199));
        int gridSpacing = 1;
        final String url = "https://openwms.statkart.no/skwms1/wms.matrikkel?VERSION=1.3.0&SERVICE=WMS&REQUEST=GetMap&CRS=EPSG:900913&BBOX=%s,%s,%s,%s&LAYERS=eiendomsgrense,eiendoms_id&STYLES=default&WIDTH=512&HEIGHT=512&FORMAT=image/png; mode=8bit&TRANSPARENT=TRUE";

        MapLayer newLayer = new MapLayer(key, title, TileScheme.WMS, layerId, url, calculator, dataDir,
            gridSpacing, resources.getString(R.string.statkart_attribution));

        newLayer.hasCredentials = true;
        newLayer.minZoom = 3;
        newLayer.isNew = false;
        newLayer.enableDoubleTiles();
        newLayer.copyright = titleList[position];
        newLayer.token = "legends/legend_matrikkelenkel.png";
        newLayer.maxZoom = 14;
        newLayer.cacheMaxZoom = 20;
        newLayer.usesDefaultStyle = false;
        SharedPreferences prefs = ApplicationController.instance.preferences;
        newLayer.opacity = ListUtils.getIntPreference(new StringBuilder("alpha_"), newLayer.key, prefs, 255);
        newLayer.transparent = false;
        newLayer.username = resources.getString(R.string.propertiesInfo);
        layers.put(newLayer.key, newLayer);
        position++;
        return position;
    }

    public final int addMatrikkelKartLayer(Resources resources, String[] layerKeyList, String[] titleList, int position) {

        String title = titleList[position];
        String key = layerKeyList[position];
        int layerId = 900913;
        MidpointCalculator calculator = new MidpointCalculator(new GeoPoint(57.0881, -2.55991), new GeoPoint(71.8912,
            33.0199));
        int gridSpacing = 1;
        final String url = "https://openwms.statkart.no/skwms1/wms.matrikkelkart?VERSION=1.3.0&SERVICE=WMS&REQUEST=GetMap&CRS=EPSG:900913&BBOX=%s,%s,%s,%s&LAYERS=matrikkelkart&STYLES=&WIDTH=512&HEIGHT=512&FORMAT=image/png&BGCOLOR=0xFFFFFF&TRANSPARENT=TRUE";

        MapLayer newLayer = new MapLayer(key, title, TileScheme.WMS, layerId, url, calculator, dataDir,
            gridSpacing, resources.getString(R.string.statkart_attribution));

        newLayer.hasCredentials = true;
        newLayer.minZoom = 3;
        newLayer.isNew = false;
        newLayer.enableDoubleTiles();
        newLayer.copyright = titleList[position];
        newLayer.token = "legends/legend_matrikkelkart.png";
        newLayer.maxZoom = 14;
        newLayer.cacheMaxZoom = 20;
        newLayer.usesDefaultStyle = false;
        SharedPreferences prefs = ApplicationController.instance.preferences;
        newLayer.opacity = ListUtils.getIntPreference(new StringBuilder("alpha_"), newLayer.key, prefs, 255);
        newLayer.transparent = true;
        newLayer.username = resources.getString(R.string.propertiesAdvancedInfo);
        layers.put(newLayer.key, newLayer);
        position++;
        return position;
    }

    public final int addMtbLayer(Resources resources, String[] layerKeyList, String[] titleList, int position) {

        String title = titleList[position];
        String key = layerKeyList[position];
        int layerId = 900913;
        MidpointCalculator calculator = new MidpointCalculator(new GeoPoint(57.0881, -2.55991), new GeoPoint(71.8912,
            33.0199));
        int gridSpacing = 0;
        final String url = "https://maps.example/mapserv.ashx?LAYERS=layer_16&QUERYABLE=false&TRANSITIONEFFECT=resize&TRANSPARENT=TRUE&INFOFORMAT=text/html&FORMAT=image/png&VERSION=1.3.0&EXCEPTIONS=XML&GUI=1&SERVICE=WMS&REQUEST=GetMap&STYLES=&CRS=EPSG:900913&BBOX=%s,%s,%s,%s&WIDTH=256&HEIGHT=256&SID=";

        MapLayer newLayer = new MapLayer(key, title, TileScheme.WMS, layerId, url, calculator, dataDir,
            gridSpacing, resources.getString(R.string.openstreetmap_attribution));

        newLayer.username = resources.getString(R.string.mtbInfo);
        newLayer.hasCredentials = true;
        newLayer.minZoom = 3;
        newLayer.maxZoom = 8;
        newLayer.cacheMaxZoom = 20;
        newLayer.copyright = resources.getString(R.string.mtb);
        newLayer.token = "legends/legend_mtb.png";
        newLayer.isNew = false;
        newLayer.transparent = true;
        newLayer.lastUpdate = 1689238153739L;
        SharedPreferences prefs = ApplicationController.instance.preferences;
        newLayer.opacity = ListUtils.getIntPreference(new StringBuilder("alpha_"), newLayer.key, prefs, 255);
        layers.put(newLayer.key, newLayer);
        position++;
        return position;
    }

    public final int addConservationLayer(Resources resources, String[] layerKeyList, String[] titleList, int position) {

        String title = titleList[position];
        String key = layerKeyList[position];
        int layerId = 4326;
        MidpointCalculator calculator = null;
        int gridSpacing = 1;
        // WMS 1.3.0 with EPSG:4326 expects the BBOX in latitude, longitude order, so the four
        // values filled in here must come latitude first. The projected codes used by the other
        // layers in this class take easting first.
        final String url = "https://kart.miljodirektoratet.no/arcgis/services/vern/mapserver/WMSServer?VERSION=1.3.0&SERVICE=WMS&REQUEST=GetMap&CRS=EPSG:4326&BBOX=%s,%s,%s,%s&FORMAT=image/png&TRANSPARENT=TRUE&WIDTH=256&HEIGHT=256&STYLES=&LAYERS=foreslatt_naturvern_omrade,naturvern_klasser_omrade";

        MapLayer newLayer = new MapLayer(key, 		title, TileScheme.WMS,
            layerId, url, 		calculator,
            dataDir, 		gridSpacing,
            resources.getString(R.string.ndir_attribution));

        // This GetFeatureInfo request also uses EPSG:4326 under WMS 1.3.0, so its BBOX follows the
        // same latitude-first order as the map request above.
        newLayer.legend = "https://kart.miljodirektoratet.no/arcgis/services/vern/mapserver/WMSServer?VERSION=1.3.0&SERVICE=WMS&REQUEST=GetFeatureInfo&CRS=EPSG:4326&BBOX=%s,%s,%s,%s&INFO_FORMAT=text/html&WIDTH=256&HEIGHT=256&STYLES=&FEATURE_COUNT=10&RADIUS=10&LAYERS=foreslatt_naturvern_omrade,naturvern_klasser_omrade&QUERY_LAYERS=foreslatt_naturvern_omrade,naturvern_klasser_omrade";
        newLayer.hasCredentials = true;
        newLayer.sourceInfo = new FeatureInfoHandler();
        newLayer.minZoom = 2;
        newLayer.isNew = false;
        newLayer.copyright = resources.getString(R.string.conservation);
        newLayer.token = "legends/legend_conservation.png";
        newLayer.username = resources.getString(R.string.conservationInfo);
        newLayer.transparent = true;
        SharedPreferences prefs = ApplicationController.instance.preferences;
        newLayer.opacity = ListUtils.getIntPreference(new StringBuilder("alpha_"), newLayer.key, prefs, 255);
        layers.put(newLayer.key, newLayer);
        position++;
        return position;
    }

    /**
     * layerId comes from the caller. It is spliced into CRS and also passed to MapLayer, so the
     * request and the layer always agree on projection.
     */
    public final int addPistesLayer(Resources resources, String[] layerKeyList, String[] titleList, int layerId, int position) {

        String title = titleList[position];
        String key = layerKeyList[position];
        MidpointCalculator calculator = new MidpointCalculator(new GeoPoint(57.0881, -2.55991), new GeoPoint(71.8912,
            33.0199));
        int gridSpacing = 0;

        // The projection code is spliced into the CRS parameter of the request
        final String url = ListUtils.concat("https://maps.example/mapserv.ashx?LAYERS=layer_10,layer_11,layer_12&QUERYABLE=false&TRANSITIONEFFECT=resize&TRANSPARENT=TRUE&INFOFORMAT=text/html&FORMAT=image/png&VERSION=1.3.0&EXCEPTIONS=XML&GUI=1&SERVICE=WMS&REQUEST=GetMap&STYLES=&CRS=EPSG:", layerId, "&BBOX=%s,%s,%s,%s&WIDTH=256&HEIGHT=256&SID=");

        MapLayer newLayer = new MapLayer(key, title, TileScheme.WMS, layerId, url, calculator, dataDir,
            gridSpacing, resources.getString(R.string.openstreetmap_attribution));

        newLayer.username = resources.getString(R.string.pistesInfo);
        newLayer.hasCredentials = true;
        newLayer.minZoom = 3;
        newLayer.maxZoom = 8;
        newLayer.cacheMaxZoom = 20;
        newLayer.copyright = resources.getString(R.string.pistes);
        newLayer.token = "legends/legend_opensnowmap_pistes.png";
        newLayer.isNew = false;
        newLayer.transparent = true;
        newLayer.lastUpdate = 1689238153739L;
        SharedPreferences prefs = ApplicationController.instance.preferences;
        newLayer.opacity = ListUtils.getIntPreference(new StringBuilder("alpha_"), newLayer.key, prefs, 255);
        layers.put(newLayer.key, newLayer);
        position++;
        return position;
    }

    public final int addRadonLayer(Resources resources, String[] layerKeyList, String[] titleList, int position) {

        String title = titleList[position];
        String key = layerKeyList[position];
        int layerId = 900913;
        MidpointCalculator calculator = new MidpointCalculator(new GeoPoint(57.0881, -2.55991), new GeoPoint(71.8912,
            33.0199));
        int gridSpacing = 1;
        // WMS 1.1.1 names the projection parameter SRS, while 1.3.0 uses CRS, so switching VERSION
        // means renaming it too.
        final String url = "https://geo.ngu.no/mapserver/RadonWMS2?VERSION=1.1.1&SERVICE=WMS&REQUEST=GetMap&SRS=EPSG:900913&BBOX=%s,%s,%s,%s&LAYERS=Radon_aktsomhet_oversikt,Radon_aktsomhet&STYLES=&WIDTH=512&HEIGHT=512&FORMAT=image/png&BGCOLOR=0xFFFFFF&TRANSPARENT=TRUE";

        MapLayer newLayer = new MapLayer(key, title, TileScheme.WMS, layerId, url, calculator, dataDir,
            gridSpacing, resources.getString(R.string.ngu_attribution));

        newLayer.hasCredentials = true;
        newLayer.minZoom = 0;
        newLayer.isNew = false;
        newLayer.transparent = true;
        newLayer.token = "legends/legend_radon.png";
        newLayer.enableDoubleTiles();
        SharedPreferences prefs = ApplicationController.instance.preferences;
        // The default of 125 is lower than the 255 most layers here use, so this overlay starts
        // part see-through until the user stores a value.
        newLayer.opacity = ListUtils.getIntPreference(new StringBuilder("alpha_"), newLayer.key, prefs, 125);
        newLayer.username = resources.getString(R.string.radonInfo);
        layers.put(newLayer.key, newLayer);
        position++;
        return position;
    }

    public final int addSeaDepthLayer(Resources resources, String[] layerKeyList, String[] titleList, int position) {

        String title = titleList[position];
        String key = layerKeyList[position];
        int layerId = 900913;
        MidpointCalculator calculator = new MidpointCalculator(new GeoPoint(57.0881, -2.55991), new GeoPoint(71.8912,
            33.0199));
        int gridSpacing = 1;
        final String url = "https://openwms.statkart.no/skwms1/wms.dybdedata2?VERSION=1.1.1&SERVICE=WMS&REQUEST=GetMap&SRS=EPSG:900913&BBOX=%s,%s,%s,%s&LAYERS=Dybdelag,Dybdekontur,Torrfall_Grense,Torrfall,MudretOmrade_Grense,MudretOmrade,grunne,flytedokk_grense,flytedokk,Torrdokk_Grense,Torrdokk,mudret_dybdetall,skjaer_punkt,Dybdepunkt,Kystkontur,Konstruertkystkontur,Dybdedata2&STYLES=&WIDTH=512&HEIGHT=512&FORMAT=image/png&BGCOLOR=0xFFFFFF&TRANSPARENT=TRUE";

        MapLayer newLayer = new MapLayer(key, title, TileScheme.WMS, layerId, url, calculator, dataDir,
            gridSpacing, resources.getString(R.string.statkart_attribution));

        newLayer.hasCredentials = true;
        newLayer.minZoom = 3;
        newLayer.isNew = false;
        newLayer.transparent = true;
        newLayer.token = "legends/legend_seadepth.png";
        newLayer.maxZoom = 12;
        newLayer.cacheMaxZoom = 20;
        newLayer.enableDoubleTiles();
        // password holds the sea warning string for this layer, not a credential.
        newLayer.password = resources.getString(R.string.warning_sea);
        newLayer.username = resources.getString(R.string.seaDepthInfo);
        SharedPreferences prefs = ApplicationController.instance.preferences;
        newLayer.opacity = ListUtils.getIntPreference(new StringBuilder("alpha_"), newLayer.key, prefs, 255);
        layers.put(newLayer.key, newLayer);
        position++;
        return position;
    }

    public final int addSkiingConditionsLayer(Resources resources, String[] layerKeyList, String[] titleList, int position) {
        String title = titleList[position];
        String key = layerKeyList[position];
        int layerId = 32633;
        MidpointCalculator calculator = new MidpointCalculator(new GeoPoint(57.0881, -2.55991), new GeoPoint(71.8912,
            33.0199));
        int gridSpacing = 1;
        final String url = "http://arcus.nve.no/wms_server/wms_server.aspx?VERSION=1.1.1&SERVICE=WMS&REQUEST=GetMap&SRS=EPSG:32633&BBOX=%s,%s,%s,%s&FORMAT=image/png&TRANSPARENT=TRUE&WIDTH=256&HEIGHT=256&STYLES=&LAYERS=ski";

        MapLayer newLayer = new MapLayer(key, 		title, TileScheme.WMS,
            layerId, url, 		calculator,
            dataDir, 		gridSpacing,
            resources.getString(R.string.nve_attribution));

        newLayer.hasCredentials = true;
        newLayer.minZoom = 2;
        newLayer.maxZoom = 4;
        newLayer.cacheMaxZoom = 18;
        newLayer.transparent = true;
        newLayer.isNew = false;
        // hidden is set only on the skiing and snow depth layers in this class.
        newLayer.hidden = true;
        SharedPreferences prefs = ApplicationController.instance.preferences;
        // This uses the same lower default of 125 as radon and snow depth, not 255.
        newLayer.opacity = ListUtils.getIntPreference(new StringBuilder("alpha_"), newLayer.key, prefs, 125);
        newLayer.copyright = resources.getString(R.string.skiingConditionsTitle);
        newLayer.token = "legends/legend_skiingconditions.png";
        newLayer.username = resources.getString(R.string.skiingConditionsInfo);
        layers.put(newLayer.key, newLayer);
        position++;
        return position;
    }

    /**
     * Unlike the other builders this returns nothing and never advances position. A caller
     * stepping through the arrays has to move past the snow depth entry itself.
     */
    public final void addSnowDepthLayer(Resources resources, String[] layerKeyList, String[] titleList, int position) {
        String title = titleList[position];
        String key = layerKeyList[position];
        int layerId = 32633;
        MidpointCalculator calculator = new MidpointCalculator(new GeoPoint(57.0881, -2.55991), new GeoPoint(71.8912,
            33.0199));
        int gridSpacing = 1;

        final String url = "http://arcus.nve.no/wms_server/wms_server.aspx?VERSION=1.1.1&SERVICE=WMS&REQUEST=GetMap&SRS=EPSG:32633&BBOX=%s,%s,%s,%s&FORMAT=image/png&TRANSPARENT=TRUE&WIDTH=512&HEIGHT=512&STYLES=&LAYERS=sd";

        MapLayer newLayer = new MapLayer(key, 		title, TileScheme.WMS,
            layerId, url, 		calculator,
            dataDir, 		gridSpacing,
            resources.getString(R.string.nve_attribution));

        newLayer.hasCredentials = true;
        newLayer.minZoom = 2;
        newLayer.maxZoom = 4;
        newLayer.cacheMaxZoom = 18;
        newLayer.opacity = 125;
        newLayer.username = resources.getString(R.string.snowdepthInfo);
        newLayer.transparent = true;
        newLayer.isNew = false;
        newLayer.enableDoubleTiles();
        newLayer.hidden = true;
        SharedPreferences prefs = ApplicationController.instance.preferences;
        newLayer.opacity = ListUtils.getIntPreference(new StringBuilder("alpha_"), newLayer.key, prefs, 125);
        newLayer.copyright = resources.getString(R.string.snowdepthTitle);
        newLayer.token = "legends/legend_snowdepth.png";
        layers.put(newLayer.key, newLayer);
    }

    public final int addSnowmobileFinnmarkLayer(Resources resources, String[] layerKeyList, String[] titleList, int position) {

        String title = titleList[position];
        String key = layerKeyList[position];
        int layerId = 3857;
        MidpointCalculator calculator = new MidpointCalculator(new GeoPoint(57.0881, -2.55991), new GeoPoint(71.8912,
            33.0199));
        int gridSpacing = 0;

        final String url = "https://maps.example/mapserv.ashx?LAYERS=layer_15&QUERYABLE=false&TRANSITIONEFFECT=resize&TRANSPARENT=TRUE&INFOFORMAT=text/html&FORMAT=image/png&VERSION=1.3.0&EXCEPTIONS=XML&GUI=1&SERVICE=WMS&REQUEST=GetMap&STYLES=&CRS=EPSG:3857&BBOX=%s,%s,%s,%s&WIDTH=256&HEIGHT=256&SID=";

        MapLayer newLayer = new MapLayer(key, title, TileScheme.WMS, layerId, url, calculator, dataDir,
            gridSpacing, resources.getString(R.string.fylkesmannen_finnmark_attribution));

        newLayer.username = resources.getString(R.string.snowmobileFinnmarkInfo);
        newLayer.hasCredentials = true;
        newLayer.minZoom = 3;
        newLayer.maxZoom = 6;
        newLayer.cacheMaxZoom = 20;
        newLayer.copyright = resources.getString(R.string.snowmobileFinnmarkTitle);
        newLayer.token = "legends/legend_snowmobile_finnmark.png";
        newLayer.isNew = false;
        newLayer.transparent = true;
        newLayer.lastUpdate = 1689238153739L;
        // password carries the snowmobile warning string here, as it does the sea warning for sea
        // depth.
        newLayer.password = resources.getString(R.string.snowmobile_warning);
        SharedPreferences prefs = ApplicationController.instance.preferences;
        newLayer.opacity = ListUtils.getIntPreference(new StringBuilder("alpha_"), newLayer.key, prefs, 255);
        layers.put(newLayer.key, newLayer);
        position++;
        return position;
    }

    public final int addSnowmobileMiljodirLayer(Resources resources, String[] layerKeyList, String[] titleList, int position) {

        String title = titleList[position];
        String key = layerKeyList[position];
        int layerId = 3857;
        MidpointCalculator calculator = new MidpointCalculator(new GeoPoint(57.0881, -2.55991), new GeoPoint(71.8912,
            33.0199));
        int gridSpacing = 0;
        final String url = "https://kart.miljodirektoratet.no/arcgis/services/snoscooterloyper/mapserver/WMSServer?VERSION=1.3.0&SERVICE=WMS&REQUEST=GetMap&CRS=EPSG:3857&BBOX=%s,%s,%s,%s&FORMAT=image/png&TRANSPARENT=TRUE&WIDTH=256&HEIGHT=256&STYLES=&LAYERS=snoscooterloyper";

        MapLayer newLayer = new MapLayer(key, 		title, TileScheme.WMS,
            layerId, url, 		calculator,
            dataDir, 		gridSpacing,
            resources.getString(R.string.mdir_attribution));

        newLayer.username = resources.getString(R.string.snowmobileMiljodirInfo);
        newLayer.hasCredentials = true;
        newLayer.minZoom = 3;
        newLayer.maxZoom = 6;
        newLayer.cacheMaxZoom = 20;
        newLayer.legend = "https://kart.miljodirektoratet.no/arcgis/services/snoscooterloyper/mapserver/WMSServer?VERSION=1.3.0&SERVICE=WMS&REQUEST=GetFeatureInfo&CRS=EPSG:3857&BBOX=%s,%s,%s,%s&INFO_FORMAT=text/html&WIDTH=256&HEIGHT=256&STYLES=&FEATURE_COUNT=10&RADIUS=10&LAYERS=snoscooterloyper&QUERY_LAYERS=snoscooterloyper";
        newLayer.sourceInfo = new FeatureInfoHandler();
        newLayer.attribution = "lovdata.no";
        newLayer.copyright = resources.getString(R.string.snowmobileMiljodirTitle);
        newLayer.token = "legends/legend_snowmobilemiljodir.jpg";
        newLayer.isNew = false;
        newLayer.transparent = true;
        newLayer.lastUpdate = 1689238153739L;
        SharedPreferences prefs = ApplicationController.instance.preferences;
        newLayer.opacity = ListUtils.getIntPreference(new StringBuilder("alpha_"), newLayer.key, prefs, 255);
        layers.put(newLayer.key, newLayer);
        position++;
        return position;
    }

    public final int addSnowmobileOsmLayer(Resources resources, String[] layerKeyList, String[] titleList, int position) {

        String title = titleList[position];
        String key = layerKeyList[position];
        int layerId = 3857;
        MidpointCalculator calculator = new MidpointCalculator(new GeoPoint(57.0881, -2.55991), new GeoPoint(71.8912,
            33.0199));
        int gridSpacing = 0;
        final String url = "https://maps.example/mapserv.ashx?LAYERS=layer_14&QUERYABLE=false&TRANSITIONEFFECT=resize&TRANSPARENT=TRUE&INFOFORMAT=text/html&FORMAT=image/png&VERSION=1.3.0&EXCEPTIONS=XML&GUI=1&SERVICE=WMS&REQUEST=GetMap&STYLES=&CRS=EPSG:3857&BBOX=%s,%s,%s,%s&WIDTH=256&HEIGHT=256&SID=";

        MapLayer newLayer = new MapLayer(key, title, TileScheme.WMS, layerId, url, calculator, dataDir,
            gridSpacing, resources.getString(R.string.openstreetmap_attribution));

        newLayer.username = resources.getString(R.string.snowmobileOSMInfo);
        newLayer.hasCredentials = true;
        newLayer.minZoom = 3;
        newLayer.maxZoom = 6;
        newLayer.cacheMaxZoom = 20;
        newLayer.copyright = resources.getString(R.string.snowmobileOSMTitle);
        newLayer.token = "legends/legend_snowmobile.png";
        newLayer.isNew = false;
        newLayer.transparent = true;
        newLayer.lastUpdate = 1689238153739L;
        SharedPreferences prefs = ApplicationController.instance.preferences;
        newLayer.opacity = ListUtils.getIntPreference(new StringBuilder("alpha_"), newLayer.key, prefs, 255);
        layers.put(newLayer.key, newLayer);
        position++;
        return position;
    }

}
