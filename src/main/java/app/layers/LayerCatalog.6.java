package app.layers;

import android.content.res.Resources;
import android.graphics.Paint;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

import app.billing.BillingManager;
import app.billing.LocationListener2;
import app.callback2.ApplicationModel;
import app.map.GeoPoint;
import app.map.MapLayer;
import app.map.MidpointCalculator;
import app.map.TileScheme;
import app.markers.PoiController;
import app.purchase.Feature2;
import app.theme2.MapColors;
import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.MetadataModel;
import no.soldetec.norgeskart.R;

public final class LayerCatalog extends ApplicationModel {

    public boolean hasLocation;

    public final void initRegistrationState() {
        MetadataModel metadata = this.metadata;
        PoiController poiStore = this.pointStore;

        // All tracker fields are set explicitly, and tasks starts as an empty list rather than
        // null.
        DigithemeRegistrationListener tracker = new DigithemeRegistrationListener();
        tracker.mode = 0;
        tracker.flagged = false;
        tracker.enabled = false;
        tracker.items = null;
        tracker.text = "";
        tracker.tasks = new ArrayList<>();
        tracker.colors = null;
        tracker.parentId = -1L;
        tracker.filesDir = null;
        tracker.form = null;
        tracker.metadata = metadata;
        tracker.poiController = poiStore;
        tracker.registry = ApplicationController.instance.getServiceRegistry();
        // A missing MetadataModel is only logged. The tracker still keeps the null metadata and
        // setup goes on.
        if (metadata == null) {
            Log.e("RegistrationsModel", "getMetadataModel() in ApplicationController is not overridden!!");
        }
        // getExternalFilesDir returns null when shared storage is unavailable. In that case
        // filesDir stays null and no images directory is set.
        File externalFilesDir = ApplicationController.instance.getApplicationContext().getExternalFilesDir(null);
        if (externalFilesDir != null) {
            File file = new File(externalFilesDir.getAbsolutePath() + "/images");
            tracker.filesDir = file;
        }

        // The tracker is stored only after filesDir is resolved.
        this.locationTracker = tracker;
    }

    public final void initProducts() {
        // Each Feature2 sits at the same index as its SKU in productSkus below. Both arrays go to
        // LocationListener2 together, so keep their order and length in step.
        this.symbols = new Feature2[]{Feature2.Pro, Feature2.Pro2, Feature2.Pro3,
                Feature2.ProPlus, Feature2.LivePoints, Feature2.GarveTor};
        String[] productSkus = new String[]{
                "norgeskart_pro",
                "norgeskart_pro_2",
                "pro_3",
                "pro_plus",
                "live_points",
                "garvetor"
        };
        this.skuNames = productSkus;

        // Both of these arrays are empty, so only productSkus reaches BillingManager with entries.
        String[] subscriptionSkus = new String[0];
        String[] skus = new String[0];
        // Double-checked creation: only the first call builds a BillingManager. Later calls reuse
        // it and ignore the SKU arrays passed here.
        if (BillingManager.instance == null) {
            synchronized (BillingManager.class) {
                if (BillingManager.instance == null) {
                    BillingManager.instance = new BillingManager(skus, productSkus, subscriptionSkus);
                }
            }
        }

        // This always holds the shared BillingManager instance, whichever call created it.
        this.locationFix = BillingManager.instance;
        this.locationListener = new LocationListener2(this.locationFix, productSkus, this.symbols);
    }

    public final void setTelturLoaded(boolean bool) {
        // commit() writes the preference synchronously and blocks until it is stored. The field
        // below mirrors the stored value.
        ApplicationController.instance.preferences.edit().putBoolean("garvetor_has_been_loaded", bool).commit();
        this.hasLocation = bool;
    }

    @Override
    public final MapLayer createDefaultLayer() {
        // Set to layer0 without an active profile and to layer9 with one, so the returned default
        // layer is never null.
        MapLayer layer;
        // Cleared first so that repeated calls rebuild the registry instead of adding to it. Each
        // put below is keyed by layer.key, so a later layer with an equal key replaces an earlier
        // one.
        this.poiLayers.clear();

        Resources resources = ApplicationController.instance.getResources();
        String[] keysArray = resources.getStringArray(R.array.base_maps);
        String[] sStringArray = resources.getStringArray(R.array.base_map_display_names);
        // The profile picks the layer set. Without one: the Mercator layers 0 to 4 and 7 plus the
        // polar layers 11 to 15. With one: the UTM layers 9, 16 and 17. Layers 5, 6 and 10 are
        // added in both cases. With a profile the code reads indexes up to 15, so both resource
        // arrays need at least 16 entries, aligned entry by entry.
        boolean activeProfile = ApplicationController.hasActiveProfile();

        if (!activeProfile) {
            // WMTS URLs are filled at TILEMATRIX, TILEROW and TILECOL, in that order. The
            // projection passed here has to match the TILEMATRIXSET in the URL.
            MapLayer layer0 = new MapLayer(
                    keysArray[0],
                    sStringArray[0],
                    TileScheme.WMTS,
                    900913,
                    "https://cache.kartverket.no/topo/v1/wmts/1.0.0/?VERSION=1.0.0&SERVICE=wmts&request=GetTile&layer=topo&style=default&format=image/png&TILEMATRIXSET=googlemaps&TILEMATRIX=%s&TILEROW=%s&TILECOL=%s",
                    new MidpointCalculator(new GeoPoint(54.0d, -14.0d), new GeoPoint(82.0d, 39d)),
                    this.dataDir,
                    0,
                    resources.getString(R.string.statkart_attribution));
            layer0.username = resources.getString(R.string.topoInfo);
            layer0.lastUpdate = 1689238153739L;
            layer0.minZoom = 3;
            layer0.maxZoom = 4;
            layer0.cacheMaxZoom = 19;
            layer0.copyright = layer0.name;
            layer0.token = "legends/legend_topo4.png";
            layer0.tiles = new ArrayList<>();
            layer0.tiles.add(createEuropaLayer());
            // Layers with a tiles list hold a single child from createEuropaLayer().
            this.poiLayers.put(layer0.key, layer0);
            layer = layer0;
        } else {
            layer = null;
        }

        if (!activeProfile) {
            MapLayer layer1 = new MapLayer(
                    keysArray[1],
                    sStringArray[1],
                    TileScheme.WMTS,
                    900913,
                    "https://cache.kartverket.no/topograatone/v1/wmts/1.0.0/?VERSION=1.0.0&SERVICE=wmts&request=GetTile&layer=topograatone&style=default&format=image/png&TILEMATRIXSET=googlemaps&TILEMATRIX=%s&TILEROW=%s&TILECOL=%s",
                    new MidpointCalculator(new GeoPoint(54.0d, -14.0d), new GeoPoint(82.0d, 39d)),
                    this.dataDir,
                    0,
                    resources.getString(R.string.statkart_attribution));
            layer1.username = resources.getString(R.string.topoGrayInfo);
            layer1.minZoom = 3;
            layer1.maxZoom = 4;
            layer1.cacheMaxZoom = 19;
            layer1.copyright = layer1.name;
            layer1.token = "legends/legend_topo4_graatone.png";
            layer1.tiles = new ArrayList<>();
            layer1.tiles.add(createEuropaLayer());
            this.poiLayers.put(layer1.key, layer1);
        }

        if (!activeProfile) {
            MapLayer layer2 = new MapLayer(
                    keysArray[2],
                    sStringArray[2],
                    TileScheme.WMTS,
                    3857,
                    "https://gatekeeper1.geonorge.no/BaatGatekeeper/gk/gk.nib_web_mercator_wmts_v2?VERSION=1.0.0&SERVICE=wmts&request=GetTile&layer=Nibcache_web_mercator_v2&style=default&format=image/png&TILEMATRIXSET=GoogleMapsCompatible&TILEMATRIX=%s&TILEROW=%s&TILECOL=%s&GKT=",
                    new MidpointCalculator(new GeoPoint(54.0d, -14.0d), new GeoPoint(82.0d, 39d)),
                    this.dataDir,
                    0,
                    resources.getString(R.string.nib_attribution));
            layer2.username = resources.getString(R.string.nibMapInfo);
            layer2.minZoom = 3;
            layer2.maxZoom = 4;
            layer2.cacheMaxZoom = 19;
            layer2.copyright = layer2.name;
            layer2.tiles = new ArrayList<>();
            layer2.tiles.add(createEuropaLayer());
            // layer2 and layer14 are the only layers here marked as overlays.
            layer2.isOverlay = true;
            this.poiLayers.put(layer2.key, layer2);
        }

        if (!activeProfile) {
            // Here TILEMATRIX already carries the "EPSG:900913:" prefix, so the first placeholder
            // receives only the zoom level number.
            MapLayer layer3 = new MapLayer(
                    keysArray[3],
                    sStringArray[3],
                    TileScheme.WMTS,
                    900913,
                    "https://opencache.statkart.no/gatekeeper/gk/gk.open_wmts?VERSION=1.0.0&SERVICE=wmts&request=GetTile&layer=toporaster4&style=default&format=image/png&TILEMATRIXSET=EPSG:900913&TILEMATRIX=EPSG:900913:%s&TILEROW=%s&TILECOL=%s",
                    new MidpointCalculator(new GeoPoint(54.0d, -14.0d), new GeoPoint(82.0d, 39d)),
                    this.dataDir,
                    0,
                    resources.getString(R.string.statkart_attribution));
            layer3.username = resources.getString(R.string.topoRasterInfo);
            layer3.minZoom = 3;
            layer3.maxZoom = 4;
            layer3.cacheMaxZoom = 20;
            layer3.tiles = new ArrayList<>();
            layer3.tiles.add(createEuropaLayer());
            this.poiLayers.put(layer3.key, layer3);
        }

        if (!activeProfile) {
            MapLayer layer4 = new MapLayer(
                    keysArray[4],
                    sStringArray[4],
                    TileScheme.WMTS,
                    900913,
                    "https://opencache.statkart.no/gatekeeper/gk/gk.open_wmts?VERSION=1.0.0&SERVICE=wmts&request=GetTile&layer=sjokartraster&style=default&format=image/png&TILEMATRIXSET=EPSG:900913&TILEMATRIX=EPSG:900913:%s&TILEROW=%s&TILECOL=%s",
                    new MidpointCalculator(new GeoPoint(56.0d, -14.0d), new GeoPoint(82.0d, 39d)),
                    this.dataDir,
                    0,
                    resources.getString(R.string.statkart_attribution));
            layer4.username = resources.getString(R.string.seaInfo);
            // layer4 and layer17 both carry the sea warning text in password.
            layer4.password = resources.getString(R.string.warning_sea);
            layer4.minZoom = 3;
            layer4.maxZoom = 4;
            layer4.cacheMaxZoom = 20;
            layer4.tiles = new ArrayList<>();
            layer4.tiles.add(createEuropaLayer());
            this.poiLayers.put(layer4.key, layer4);
        }

        // WMS URLs take four %s placeholders, all inside BBOX, instead of the three tile
        // placeholders of the WMTS URLs.
        MapLayer layer5 = new MapLayer(
                keysArray[5],
                sStringArray[5],
                TileScheme.WMS,
                3857,
                "https://openwms.statkart.no/skwms1/wms.n5raster2?VERSION=1.3.0&SERVICE=WMS&REQUEST=GetMap&CRS=EPSG:3857&BBOX=%s,%s,%s,%s&LAYERS=n5raster_foerstegang_metadata,n5raster_foerstegang&STYLES=&WIDTH=512&HEIGHT=512&FORMAT=image/png&BGCOLOR=0xFFFFFF&TRANSPARENT=FALSE",
                new MidpointCalculator(new GeoPoint(57.0881, 0.1d), new GeoPoint(71.8912, 33.0199)),
                this.dataDir,
                0,
                resources.getString(R.string.statkart_attribution));
        layer5.maxZoom = 4;
        layer5.cacheMaxZoom = 20;
        layer5.username = resources.getString(R.string.n5raster_info);
        layer5.minZoom = 3;
        // layer5 and layer6 are added whether or not a profile is active. Both are transparent and
        // use double tiles.
        layer5.transparent = true;
        layer5.enableDoubleTiles();
        layer5.isNew = false;
        this.poiLayers.put(layer5.key, layer5);

        MapLayer layer6 = new MapLayer(
                keysArray[6],
                sStringArray[6],
                TileScheme.WMS,
                900913,
                "https://openwms.statkart.no/skwms1/wms.historiskekart?VERSION=1.3.0&SERVICE=WMS&REQUEST=GetMap&CRS=EPSG:900913&BBOX=%s,%s,%s,%s&LAYERS=historiskekart&STYLES=&WIDTH=512&HEIGHT=512&FORMAT=image/png&BGCOLOR=0xFFFFFF&TRANSPARENT=FALSE",
                new MidpointCalculator(new GeoPoint(57.0881, 0.1d), new GeoPoint(71.8912, 33.0199)),
                this.dataDir,
                0,
                resources.getString(R.string.statkart_attribution));
        layer6.maxZoom = 4;
        layer6.cacheMaxZoom = 20;
        layer6.username = resources.getString(R.string.historical_info);
        layer6.minZoom = 3;
        layer6.transparent = true;
        layer6.enableDoubleTiles();
        layer6.isNew = false;
        this.poiLayers.put(layer6.key, layer6);

        if (!activeProfile) {
            MapLayer layer7 = new MapLayer(
                    keysArray[7],
                    sStringArray[7],
                    TileScheme.WMTS,
                    900913,
                    "https://cache.kartverket.no/topo/v1/wmts/1.0.0/?VERSION=1.0.0&SERVICE=wmts&request=GetTile&layer=topo&style=default&format=image/png&TILEMATRIXSET=googlemaps&TILEMATRIX=%s&TILEROW=%s&TILECOL=%s",
                    new MidpointCalculator(new GeoPoint(50.0d, -14.0d), new GeoPoint(82.0d, 39d)),
                    this.dataDir,
                    0,
                    resources.getString(R.string.statkart_attribution));
            layer7.username = resources.getString(R.string.sverigetopoInfo);
            layer7.transparent = true;
            layer7.lastUpdate = 1689238153739L;
            layer7.minZoom = 2;
            layer7.maxZoom = 4;
            layer7.cacheMaxZoom = 14;
            layer7.copyright = layer7.name;
            layer7.token = "legends/legend_topo4.png";
            layer7.tiles = new ArrayList<>();
            layer7.tiles.add(createEuropaLayer());
            // This list replaces the one filled just above, so layer7 ends up with layer8 as its
            // only child.
            ArrayList<MapLayer> arrayList = new ArrayList<>();
            layer7.tiles = arrayList;
            // layer8 is never put in poiLayers; it is reachable only through layer7.tiles under
            // the literal key "topowebsverige".
            MapLayer layer8 = new MapLayer(
                    "topowebsverige",
                    "Sweden topo",
                    TileScheme.WMTS,
                    3857,
                    "https://api.lantmateriet.se/open/topowebb-ccby/v1/wmts/token/YOUR_LANTMATERIET_TOKEN/?SERVICE=WMTS&REQUEST=GetTile&VERSION=1.0.0&LAYER=topowebb&STYLE=default&TILEMATRIXSET=3857&TILEMATRIX=%s&TILEROW=%s&TILECOL=%s&FORMAT=image/png",
                    new MidpointCalculator(new GeoPoint(50.0d, -14.0d), new GeoPoint(82.0d, 39d)),
                    this.dataDir,
                    0,
                    ApplicationController.instance.getResources().getString(R.string.lantmateriet_attribution));
            layer8.minZoom = 2;
            layer8.isNew = false;
            layer8.transparent = true;
            layer8.username = ApplicationController.instance.getResources().getString(R.string.sverigetopoInfo);
            layer8.maxZoom = 0;
            layer8.cacheMaxZoom = 14;
            layer8.minZoom = 2;
            arrayList.add(layer8);
            this.poiLayers.put(layer7.key, layer7);
        }

        // Projection for the UTM layers, EPSG:32633 unless another one is set
        Integer utm = this.selectedId;
        // selectedId is unboxed here. With 25833 set, the URLs below get
        // "TILEMATRIXSET=EPSG:25833&TILEMATRIX=EPSG:25833:%s", so the tile matrix set follows the
        // chosen projection.
        int epsg;
        if (utm != null) {
            epsg = utm;
        } else {
            epsg = 32633;
        }
        String server = "https://opencache.statkart.no/gatekeeper/gk/gk.open_wmts?VERSION=1.0.0&SERVICE=wmts&request=GetTile&layer=";

        // This replaces layer0 as the returned default when a profile is active.
        if (activeProfile) {
            MapLayer layer9 = new MapLayer(
                    keysArray[8],
                    sStringArray[8],
                    TileScheme.WMTS,
                    epsg,
                    server + "topo4&style=default&format=image/png&TILEMATRIXSET=EPSG:" + epsg + "&TILEMATRIX=EPSG:" + epsg + ":%s&TILEROW=%s&TILECOL=%s",
                    new MidpointCalculator(new GeoPoint(57.0881, 0.1d), new GeoPoint(71.8912, 33.0199)),
                    this.dataDir,
                    0,
                    resources.getString(R.string.statkart_attribution));
            layer9.username = resources.getString(R.string.topoInfo);
            layer9.minZoom = 3;
            layer9.maxZoom = 4;
            layer9.cacheMaxZoom = 18;
            this.poiLayers.put(layer9.key, layer9);
            layer = layer9;
        }

        // Built whether or not a profile is active, and it uses epsg like the other UTM layers.
        MapLayer layer10 = new MapLayer(
                keysArray[9],
                sStringArray[9],
                TileScheme.WMTS,
                epsg,
                "https://cache.kartverket.no/topograatone/v1/wmts/1.0.0/?VERSION=1.0.0&SERVICE=wmts&request=GetTile&layer=topograatone&style=default&format=image/png&TILEMATRIXSET=utm33n&TILEMATRIX=%s&TILEROW=%s&TILECOL=%s",
                new MidpointCalculator(new GeoPoint(57.0881, 0.1d), new GeoPoint(71.8912, 33.0199)),
                this.dataDir,
                0,
                resources.getString(R.string.statkart_attribution));
        layer10.username = resources.getString(R.string.topoGrayInfo);
        layer10.minZoom = 3;
        layer10.maxZoom = 4;
        layer10.cacheMaxZoom = 18;
        layer10.copyright = layer10.name;
        layer10.token = "legends/legend_topo4_graatone.png";
        this.poiLayers.put(layer10.key, layer10);

        if (!activeProfile) {
            // Uses the fixed projection 32633, not epsg. WMS 1.1.1 names the projection with SRS,
            // while the 1.3.0 layers above use CRS; keep the parameter name in step with VERSION.
            MapLayer layer11 = new MapLayer(
                    keysArray[10],
                    sStringArray[10],
                    TileScheme.WMS,
                    32633,
                    "https://geodata.npolar.no/arcgis/services/Basisdata/NP_Basiskart_Svalbard_WMS/MapServer/WmsServer?VERSION=1.1.1&SERVICE=WMS&REQUEST=GetMap&SRS=EPSG:32633&BBOX=%s,%s,%s,%s&LAYERS=0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,26,27,28,29,30,31,32,33,34,35,36,37,38,39,40,41,42,43,44,45&STYLES=&WIDTH=256&HEIGHT=256&FORMAT=image/png",
                    new MidpointCalculator(new GeoPoint(74.0416d, 10.76d), new GeoPoint(80.544d, 36.04d)),
                    this.dataDir,
                    0,
                    resources.getString(R.string.npolar_attribution));
            layer11.username = resources.getString(R.string.svalbard_wms_info);
            layer11.minZoom = 3;
            layer11.maxZoom = 5;
            layer11.cacheMaxZoom = 18;
            this.poiLayers.put(layer11.key, layer11);
        }

        if (!activeProfile) {
            // REST-style WMTS: the three placeholders are path segments in place of query
            // parameters.
            MapLayer layer12 = new MapLayer(
                    keysArray[11],
                    sStringArray[11],
                    TileScheme.WMTS,
                    25833,
                    "https://geodata.npolar.no/arcgis/rest/services/Basisdata/NP_Basiskart_Svalbard_WMTS_25833/MapServer/WMTS/tile/1.0.0/Basisdata_NP_Basiskart_Svalbard_WMTS_25833/default/default028mm/%s/%s/%s",
                    new MidpointCalculator(new GeoPoint(74.0416d, 10.76d), new GeoPoint(80.544d, 36.04d)),
                    this.dataDir,
                    0,
                    resources.getString(R.string.npolar_attribution));
            // layer12 is never put in poiLayers on its own; it is reachable only as the child of
            // layer13. The two share keysArray[11], so a separate put would be replaced anyway.
            MapLayer layer13 = new MapLayer(
                    keysArray[11],
                    sStringArray[11],
                    TileScheme.WMTS,
                    25833,
                    "https://geodata.npolar.no/arcgis/rest/services/Basisdata/FKB_Svalbard_WMTS_25833/MapServer/WMTS/tile/1.0.0/Basisdata_FKB_Svalbard_WMTS_25833/default/default028mm/%s/%s/%s",
                    new MidpointCalculator(new GeoPoint(74.0416d, 10.76d), new GeoPoint(80.544d, 36.04d)),
                    this.dataDir,
                    0,
                    resources.getString(R.string.npolar_attribution));
            layer13.minZoom = 2;
            layer13.maxZoom = 5;
            layer13.cacheMaxZoom = 16;
            layer13.username = resources.getString(R.string.svalbard_wmts_fkb_info);
            layer13.tiles = new ArrayList<>();
            layer13.tiles.add(layer12);
            // Registered under keysArray[11] together with its child layer12.
            this.poiLayers.put(layer13.key, layer13);
        }

        if (!activeProfile) {
            MapLayer layer14 = new MapLayer(
                    keysArray[12],
                    sStringArray[12],
                    TileScheme.WMTS,
                    25833,
                    "https://geodata.npolar.no/arcgis/rest/services/Basisdata/NP_Ortofoto_Svalbard_WMTS_25833/MapServer/WMTS?VERSION=1.0.0&SERVICE=wmts&request=GetTile&layer=Basisdata_NP_Ortofoto_Svalbard_WMTS_25833&style=default&format=image/png&TILEMATRIXSET=default028mm&TILEMATRIX=%s&TILEROW=%s&TILECOL=%s",
                    new MidpointCalculator(new GeoPoint(74.0416d, 10.76d), new GeoPoint(80.544d, 36.04d)),
                    this.dataDir,
                    0,
                    resources.getString(R.string.npolar_attribution));
            layer14.maxZoom = 5;
            layer14.cacheMaxZoom = 17;
            layer14.username = resources.getString(R.string.svalbard_orto_info);
            layer14.isOverlay = true;
            Paint paint = new Paint();
            paint.setColor(MapColors.fillColor);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            this.poiLayers.put(layer14.key, layer14);
        }

        if (!activeProfile) {
            MapLayer layer15 = new MapLayer(
                    keysArray[13],
                    sStringArray[13],
                    TileScheme.WMTS,
                    25833,
                    "https://geodata.npolar.no/arcgis/rest/services/Basisdata/NP_Basiskart_JanMayen_WMTS_25833/MapServer/WMTS?VERSION=1.0.0&SERVICE=wmts&request=GetTile&layer=Basisdata_NP_Basiskart_JanMayen_WMTS_25833&style=default&format=image/png&TILEMATRIXSET=default028mm&TILEMATRIX=%s&TILEROW=%s&TILECOL=%s",
                    new MidpointCalculator(new GeoPoint(70.527217d, -9.986722d), new GeoPoint(71.451619d, -7.005336d)),
                    this.dataDir,
                    0,
                    resources.getString(R.string.npolar_attribution));
            layer15.lastUpdate = 2542838798207L;
            layer15.username = resources.getString(R.string.janmayen_info);
            layer15.minZoom = 3;
            layer15.maxZoom = 5;
            layer15.cacheMaxZoom = 17;
            this.poiLayers.put(layer15.key, layer15);
        }

        if (activeProfile) {
            MapLayer layer16 = new MapLayer(
                    keysArray[14],
                    sStringArray[14],
                    TileScheme.WMTS,
                    epsg,
                    server + "toporaster3&style=default&format=image/png&TILEMATRIXSET=EPSG:" + epsg + "&TILEMATRIX=EPSG:" + epsg + ":%s&TILEROW=%s&TILECOL=%s",
                    new MidpointCalculator(new GeoPoint(57.0881, 0.1d), new GeoPoint(71.8912, 33.0199)),
                    this.dataDir,
                    0,
                    resources.getString(R.string.statkart_attribution));
            layer16.username = resources.getString(R.string.topoRasterInfo);
            layer16.minZoom = 3;
            layer16.maxZoom = 2;
            layer16.cacheMaxZoom = 18;
            this.poiLayers.put(layer16.key, layer16);
        }

        if (activeProfile) {
            MapLayer layer17 = new MapLayer(
                    keysArray[15],
                    sStringArray[15],
                    TileScheme.WMTS,
                    epsg,
                    "https://opencache.statkart.no/gatekeeper/gk/gk.open_wmts?VERSION=1.0.0&SERVICE=wmts&request=GetTile&layer=sjokartraster&style=default&format=image/png&TILEMATRIXSET=EPSG:" + epsg + "&TILEMATRIX=EPSG:" + epsg + ":%s&TILEROW=%s&TILECOL=%s",
                    new MidpointCalculator(new GeoPoint(56.0d, -14.0d), new GeoPoint(79.0d, 39d)),
                    this.dataDir,
                    0,
                    resources.getString(R.string.statkart_attribution));
            layer17.username = resources.getString(R.string.seaInfo);
            layer17.minZoom = 3;
            layer17.maxZoom = 2;
            layer17.cacheMaxZoom = 18;
            layer17.password = resources.getString(R.string.warning_sea);
            this.poiLayers.put(layer17.key, layer17);
        }

        return layer;
    }

    // Throws the given throwable without declaring it as checked
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
