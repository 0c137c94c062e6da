package app.layers;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.location.Location;
import java.util.Hashtable;

import app.base.BaseMapManager;
import app.map.GeoPoint;
import app.map.MapLayer;
import app.map.MidpointCalculator;
import app.map.TileScheme;
import app.markers.PoiImage;
import app.markers.PoiMarkerFactory;
import app.storage2.PointDao;
import app.storage2.RegistrationsDao;
import app.storage2.TrackDao;
import featureinfo.FeatureInfoHandler;
import helpers.ListUtils;
import w7.DisplayUtils;
import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.R;

// Builds the map layer definitions and registers them by key.
public final class LayerCatalog extends BaseMapManager {

	public boolean hasLocation;
	public Location lastLocation;

	public android.support.v4.media.l_2 mediaSession;

	public final MapLayer createEuropeLayer() {
		// The tile URL takes three %s values in this order: matrix level, row, column. The matrix
		// set is named with EPSG:900913, the older code for the same Web Mercator projection the
		// layer declares as 3857.
		MapLayer layer = new MapLayer("europa_forenklet", "Europa forenklet", TileScheme.WMTS, 3857, "https://opencache.statkart.no/gatekeeper/gk/gk.open_wmts?VERSION=1.0.0&SERVICE=wmts&request=GetTile&layer=europa_forenklet&style=default&format=image/png&TILEMATRIXSET=EPSG:900913&TILEMATRIX=EPSG:900913:%s&TILEROW=%s&TILECOL=%s", new MidpointCalculator(new GeoPoint(54.0, -14.0), new GeoPoint(82.0, 39.0)), this.dataDir, 0, ApplicationController.instance.getResources().getString(R.string.statkart_attribution));
		layer.maxZoom = 2;
		layer.isNew = false;
		layer.transparent = true;
		layer.username = null;
		layer.minZoom = 0;
		layer.cacheMaxZoom = 20;
		return layer;
	}

	public final PoiDrawableProvider createMapViewConfig() {
		Context context = this.context;
		PoiDrawableProvider provider = new PoiDrawableProvider();
		// Rounds the converted size to whole pixels, since the marker size is stored as an
		// integer.
		provider.markerSize = Math.round(DisplayUtils.dpToPx(3.0F, context));
		provider.context = context;
		// Hashtable rejects null keys and values, so only non-null entries can be cached.
		provider.cache = new Hashtable<>();
		provider.defaultStyle = new PoiImage();
		provider.defaultStyle = PoiMarkerFactory.createMarker(context, R.drawable.drawable_unknown);
		provider.mediaStyle = PoiMarkerFactory.createMarker(context, R.drawable.ic_camera);
		return provider;
	}

	// Resets the state of all stored points and tracks and clears the registration forms.
	public final void resetLayerStates() {
		// The update has no WHERE clause, so every row's state becomes 0. Each database is checked
		// for null on its own, so a missing points database still lets the tracks reset run.
		PointDao dao = PointDao.getInstance();
		if (dao.database != null) {
			ContentValues values = new ContentValues();
			values.put("state", Integer.valueOf(0));
			dao.database.update("points", values, null, null);
		}
		TrackDao trackDao = TrackDao.getInstance();
		if (trackDao.database != null) {
			ContentValues values = new ContentValues();
			values.put("state", Integer.valueOf(0));
			trackDao.database.update("tracks", values, null, null);
		}
		// The form reports are cleared without any null check, even when neither database was
		// open.
		RegistrationsDao.getDao("poi_form").clearAllReports();
		RegistrationsDao.getDao("track_form").clearAllReports();
		RegistrationsDao.getDao("route_form").clearAllReports();
		RegistrationsDao.getDao("area_form").clearAllReports();
	}

	/**
	 * Always reads the first entry of keys and names and returns 1, so it has to run first in the
	 * chain. Each later adder reads keys[nextIndex] and names[nextIndex] and returns the next free
	 * index. Both arrays need at least as many entries as adders called, or the lookup throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public final int addActivitiesLayer(final Resources resources, String[] keys, String[] names) {
		MapLayer layer = new MapLayer(keys[0], names[0], TileScheme.WMS, 3857, "https://wms.example/wms.ashx?LAYERS=layer_154&QUERYABLE=true&TRANSITIONEFFECT=resize&TRANSPARENT=TRUE&INFOFORMAT=text/html&FORMAT=image/png&VERSION=1.3.0&EXCEPTIONS=XML&GUI=31&SERVICE=WMS&REQUEST=GetMap&STYLES=&CRS=EPSG:3857&BBOX=%s,%s,%s,%s&WIDTH=544&HEIGHT=544", new MidpointCalculator(new GeoPoint(57.0881, -2.55991), new GeoPoint(71.8912, 33.0199)), this.dataDir, 0, null);
		layer.hasCredentials = true;
		layer.id = 16;
		layer.enableDoubleTiles();
		layer.maxZoom = 2;
		layer.isNew = false;
		layer.transparent = true;
		layer.username = resources.getString(R.string.aktiviteterInfo);
		layer.copyright = resources.getString(R.string.aktiviteterLegend);
		layer.token = "legends/legend_aktiviteter.png";
		// Opacity is read from preferences using the "alpha_" prefix and the layer key, with 255
		// as the fallback. It must come after the constructor so that layer.key is already set.
		layer.opacity = ListUtils.readPrefInt(new StringBuilder("alpha_"), layer.key, ApplicationController.instance.preferences, 255);
		this.trackLayers.put(layer.key, layer);
		return 1;
	}

	public final int addAskeladdenLayer(final Resources resources, String[] keys, String[] names, int nextIndex) {
		MapLayer layer = new MapLayer(keys[nextIndex], names[nextIndex], TileScheme.WMS, 3857, "https://kart.ra.no/wms/kulturminner?VERSION=1.3.0&SERVICE=WMS&REQUEST=GetMap&CRS=EPSG:3857&BBOX=%s,%s,%s,%s&LAYERS=Kulturminner&STYLES=&WIDTH=544&HEIGHT=544&FORMAT=image/png&BGCOLOR=0xFFFFFF&TRANSPARENT=TRUE", new MidpointCalculator(new GeoPoint(1.104499, -19.999986), new GeoPoint(85.643443, 48.107836)), this.dataDir, 1, resources.getString(R.string.riksantikvaren_attribution));
		// The feature info URL repeats the layer name of the tile URL, so renaming the served
		// layer means changing both strings.
		layer.featureInfoUrl = "https://kart.ra.no/wms/kulturminner?VERSION=1.3.0&SERVICE=WMS&REQUEST=GetFeatureInfo&CRS=EPSG:3857&BBOX=%s,%s,%s,%s&INFO_FORMAT=text/html&WIDTH=256&HEIGHT=256&STYLES=&FEATURE_COUNT=10&RADIUS=10&LAYERS=Kulturminner&QUERY_LAYERS=Kulturminner";
		layer.sourceInfo = new FeatureInfoHandler();
		layer.id = 16;
		layer.hasCredentials = true;
		layer.maxZoom = 0;
		layer.isNew = false;
		layer.transparent = true;
		layer.token = "legends/legend_askeladden.png";
		layer.enableDoubleTiles();
		layer.opacity = ListUtils.readPrefInt(new StringBuilder("alpha_"), layer.key, ApplicationController.instance.preferences, 255);
		layer.username = resources.getString(R.string.askeladdenInfo);
		this.trackLayers.put(layer.key, layer);
		return nextIndex + 1;
	}

	public final int addAvalancheIncidentLayer(final Resources resources, String[] keys, String[] names, int nextIndex) {
		MapLayer layer = new MapLayer(keys[nextIndex], names[nextIndex], TileScheme.WMS, 3857, "https://nve.geodataonline.no/arcgis/services/SkredHendelser/MapServer/WMSServer?VERSION=1.3.0&SERVICE=WMS&REQUEST=GetMap&CRS=EPSG:3857&BBOX=%s,%s,%s,%s&FORMAT=image/png&TRANSPARENT=TRUE&WIDTH=544&HEIGHT=544&STYLES=&LAYERS=Snoskred", new MidpointCalculator(new GeoPoint(57.0881, -2.55991), new GeoPoint(71.8912, 33.0199)), this.dataDir, 1, resources.getString(R.string.nve_attribution));
		layer.hasCredentials = true;
		layer.maxZoom = 2;
		layer.minZoom = 4;
		layer.cacheMaxZoom = 20;
		layer.id = 16;
		layer.transparent = true;
		layer.isNew = false;
		layer.enableDoubleTiles();
		// The layer name in this feature info URL must match the LAYERS value of the tile URL, or
		// taps query a different layer than the one drawn.
		layer.featureInfoUrl = "https://nve.geodataonline.no/arcgis/services/SkredHendelser/MapServer/WMSServer?VERSION=1.3.0&SERVICE=WMS&REQUEST=GetFeatureInfo&CRS=EPSG:3857&BBOX=%s,%s,%s,%s&INFO_FORMAT=text/html&WIDTH=256&HEIGHT=256&STYLES=&FEATURE_COUNT=10&RADIUS=10&LAYERS=Snoskred&QUERY_LAYERS=Snoskred";
		layer.sourceInfo = new FeatureInfoHandler();
		layer.copyright = resources.getString(R.string.avalancheIncidentLegendTitle);
		layer.token = "legends/legend_avalanche_incidents.png";
		layer.username = resources.getString(R.string.avalacheIncidentsInfo);
		// A fixed epoch-millisecond value, not the current time, so it is the same on every run.
		layer.lastUpdate = 1689238153739L;
		this.trackLayers.put(layer.key, layer);
		return nextIndex + 1;
	}

	public final int addAvalancheLayer(final Resources resources, String[] keys, String[] names, int nextIndex) {
		MapLayer layer = new MapLayer(keys[nextIndex], names[nextIndex], TileScheme.WMS, 3857, "https://nve.geodataonline.no/arcgis/services/SkredSnoAktR/MapServer/WmsServer?VERSION=1.3.0&SERVICE=WMS&REQUEST=GetMap&CRS=EPSG:3857&BBOX=%s,%s,%s,%s&FORMAT=image/png&TRANSPARENT=TRUE&WIDTH=256&HEIGHT=256&STYLES=&LAYERS=Snoskred-Aktsomhetsomrader,Utlosningsomrade,Utlopsomrade", new MidpointCalculator(new GeoPoint(57.0881, -2.55991), new GeoPoint(71.8912, 33.0199)), this.dataDir, 1, resources.getString(R.string.nve_attribution));
		layer.hasCredentials = true;
		layer.maxZoom = 2;
		layer.minZoom = 4;
		layer.cacheMaxZoom = 20;
		layer.copyright = resources.getString(R.string.avalanche);
		layer.token = "legends/legend_avalanche.png";
		layer.isNew = false;
		layer.transparent = true;
		layer.opacity = ListUtils.readPrefInt(new StringBuilder("alpha_"), layer.key, ApplicationController.instance.preferences, 255);
		layer.username = resources.getString(R.string.avalancheInfo);
		this.trackLayers.put(layer.key, layer);
		return nextIndex + 1;
	}

	public final int addClayLayer(final Resources resources, String[] keys, String[] names, int nextIndex) {
		MapLayer layer = new MapLayer(keys[nextIndex], names[nextIndex], TileScheme.WMS, 3857, "https://nve.geodataonline.no/arcgis/services/SkredKvikkleire2/MapServer/WmsServer?VERSION=1.3.0&SERVICE=WMS&REQUEST=GetMap&CRS=EPSG:3857&BBOX=%s,%s,%s,%s&FORMAT=image/png&TRANSPARENT=TRUE&WIDTH=512&HEIGHT=512&STYLES=&LAYERS=KvikkleireKartlagtOmrade,KvikkleireRisiko,KvikkleireFaregrad", new MidpointCalculator(new GeoPoint(57.0881, -2.55991), new GeoPoint(71.8912, 33.0199)), this.dataDir, 1, resources.getString(R.string.nve_attribution));
		layer.hasCredentials = true;
		layer.maxZoom = 2;
		layer.copyright = resources.getString(R.string.clay);
		layer.token = "legends/legend_clay.png";
		layer.transparent = true;
		layer.isNew = false;
		layer.enableDoubleTiles();
		layer.opacity = ListUtils.readPrefInt(new StringBuilder("alpha_"), layer.key, ApplicationController.instance.preferences, 255);
		layer.username = resources.getString(R.string.clayInfo);
		this.trackLayers.put(layer.key, layer);
		return nextIndex + 1;
	}

	public final int addFacilitiesLayer(final Resources resources, String[] keys, String[] names, int nextIndex) {
		MapLayer layer = new MapLayer(keys[nextIndex], names[nextIndex], TileScheme.WMS, 3857, "https://wms.example/wms.ashx?LAYERS=layer_156&QUERYABLE=true&TRANSITIONEFFECT=resize&TRANSPARENT=TRUE&INFOFORMAT=text/html&FORMAT=image/png&VERSION=1.3.0&EXCEPTIONS=XML&GUI=31&SERVICE=WMS&REQUEST=GetMap&STYLES=&CRS=EPSG:3857&BBOX=%s,%s,%s,%s&WIDTH=544&HEIGHT=544", new MidpointCalculator(new GeoPoint(57.0881, -2.55991), new GeoPoint(71.8912, 33.0199)), this.dataDir, 0, null);
		layer.hasCredentials = true;
		layer.id = 16;
		layer.enableDoubleTiles();
		layer.maxZoom = 2;
		layer.isNew = false;
		// Feature info here uses RADIUS=20 where the other layers use 10. A tap therefore picks up
		// features from a wider area around the point.
		layer.featureInfoUrl = "https://wms.example/wms.ashx?VERSION=1.3.0&SERVICE=WMS&REQUEST=GetFeatureInfo&CRS=EPSG:3857&BBOX=%s,%s,%s,%s&INFO_FORMAT=text/html&WIDTH=256&HEIGHT=256&STYLES=&FEATURE_COUNT=10&RADIUS=20&LAYERS=layer_156&QUERY_LAYERS=layer_156";
		layer.sourceInfo = new FeatureInfoHandler();
		layer.transparent = true;
		layer.username = resources.getString(R.string.fasiliteterInfo);
		layer.copyright = resources.getString(R.string.fasiliteterLegend);
		layer.token = "legends/legend_fasiliteter.png";
		layer.opacity = ListUtils.readPrefInt(new StringBuilder("alpha_"), layer.key, ApplicationController.instance.preferences, 255);
		this.trackLayers.put(layer.key, layer);
		return nextIndex + 1;
	}

	public final int addRestrictedAreaLayer(final Resources resources, String[] keys, String[] names, int nextIndex) {
		MapLayer layer = new MapLayer(keys[nextIndex], names[nextIndex], TileScheme.WMS, 3857, "https://kart.miljodirektoratet.no/arcgis/services/vern_restriksjonsomrader/MapServer/WMSServer?VERSION=1.3.0&SERVICE=WMS&REQUEST=GetMap&CRS=EPSG:3857&BBOX=%s,%s,%s,%s&LAYERS=ferdselsforbud&STYLES=&WIDTH=512&HEIGHT=512&FORMAT=image/png&BGCOLOR=0xFFFFFF&TRANSPARENT=TRUE", new MidpointCalculator(new GeoPoint(57.6064, 4.4092), new GeoPoint(71.9258, 30.7869)), this.dataDir, 1, resources.getString(R.string.mdir_attribution));
		layer.hasCredentials = true;
		layer.maxZoom = 4;
		layer.isNew = false;
		layer.transparent = true;
		layer.token = "legends/legend_ferdselsforbud.png";
		// The same layer name appears in LAYERS and QUERY_LAYERS here and in the tile URL; all
		// three must agree.
		layer.featureInfoUrl = "https://kart.miljodirektoratet.no/arcgis/services/vern_restriksjonsomrader/MapServer/WMSServer?VERSION=1.3.0&SERVICE=WMS&REQUEST=GetFeatureInfo&CRS=EPSG:3857&BBOX=%s,%s,%s,%s&INFO_FORMAT=text/html&WIDTH=256&HEIGHT=256&STYLES=&FEATURE_COUNT=10&RADIUS=10&LAYERS=ferdselsforbud&QUERY_LAYERS=ferdselsforbud";
		layer.sourceInfo = new FeatureInfoHandler();
		layer.username = resources.getString(R.string.ferdselsforbud_info);
		layer.attribution = "faktaark";
		layer.enableDoubleTiles();
		layer.minZoom = 10;
		layer.cacheMaxZoom = 20;
		layer.opacity = ListUtils.readPrefInt(new StringBuilder("alpha_"), layer.key, ApplicationController.instance.preferences, 255);
		this.trackLayers.put(layer.key, layer);
		return nextIndex + 1;
	}

	public final int addFreshSnowLayer(final Resources resources, String[] keys, String[] names, int nextIndex) {
		// This request uses WMS 1.1.1, which names the projection with SRS rather than CRS. Its
		// grid is UTM zone 33N (EPSG:32633), so the BBOX must be filled with coordinates in that
		// grid, not in Web Mercator like the other layers.
		MapLayer layer = new MapLayer(keys[nextIndex], names[nextIndex], TileScheme.WMS, 32633, "http://arcus.nve.no/wms_server/wms_server.aspx?VERSION=1.1.1&SERVICE=WMS&REQUEST=GetMap&SRS=EPSG:32633&BBOX=%s,%s,%s,%s&FORMAT=image/png&TRANSPARENT=TRUE&WIDTH=512&HEIGHT=512&STYLES=&LAYERS=sdfsw", new MidpointCalculator(new GeoPoint(57.0881, -2.55991), new GeoPoint(71.8912, 33.0199)), this.dataDir, 1, resources.getString(R.string.nve_attribution));
		layer.hasCredentials = true;
		layer.maxZoom = 2;
		layer.minZoom = 4;
		layer.cacheMaxZoom = 18;
		layer.enableDoubleTiles();
		layer.hidden = true;
		layer.copyright = resources.getString(R.string.freshSnowDayTitle);
		layer.token = "legends/legend_freshsnowday.png";
		layer.username = resources.getString(R.string.freshSnowDayInfo);
		layer.transparent = true;
		layer.isNew = false;
		// Falls back to 125 where the other layers fall back to 255. This layer starts at about
		// half of full opacity (125/255 ≈ 0.49) until the user stores a value.
		layer.opacity = ListUtils.readPrefInt(new StringBuilder("alpha_"), layer.key, ApplicationController.instance.preferences, 125);
		this.trackLayers.put(layer.key, layer);
		return nextIndex + 1;
	}

	public final int addSummerRoutesLayer(final Resources resources, String[] keys, String[] names, int nextIndex) {
		// EPSG:900913 is the older code for the same Web Mercator projection as 3857. The request
		// strings also carry that code in CRS, so the projection number and both URLs must change
		// together.
		MapLayer layer = new MapLayer(keys[nextIndex], names[nextIndex], TileScheme.WMS, 900913, "https://openwms.statkart.no/skwms1/wms.friluftsruter2?VERSION=1.3.0&SERVICE=WMS&REQUEST=GetMap&CRS=EPSG:900913&BBOX=%s,%s,%s,%s&LAYERS=AnnenRute,Sykkelrute,Fotrute,Ruteinfopunkt&STYLES=&WIDTH=512&HEIGHT=512&FORMAT=image/png&BGCOLOR=0xFFFFFF&TRANSPARENT=TRUE", new MidpointCalculator(new GeoPoint(57.6064, 4.4092), new GeoPoint(71.9258, 30.7869)), this.dataDir, 1, resources.getString(R.string.statkart_attribution));
		layer.hasCredentials = true;
		layer.maxZoom = 4;
		layer.isNew = false;
		layer.transparent = true;
		layer.token = "legends/legend_friluftsruter_sommer.jpg";
		// Feature info queries only the Ruteinfopunkt layer, so a tap reports route info points
		// and nothing about the route lines drawn from the other layers.
		layer.featureInfoUrl = "https://openwms.statkart.no/skwms1/wms.friluftsruter2?VERSION=1.3.0&SERVICE=WMS&REQUEST=GetFeatureInfo&CRS=EPSG:900913&BBOX=%s,%s,%s,%s&INFO_FORMAT=text/html&WIDTH=256&HEIGHT=256&STYLES=&FEATURE_COUNT=10&RADIUS=10&LAYERS=Ruteinfopunkt&QUERY_LAYERS=Ruteinfopunkt";
		layer.sourceInfo = new FeatureInfoHandler();
		layer.username = resources.getString(R.string.friluftsruter_summer_info);
		layer.enableDoubleTiles();
		layer.minZoom = 10;
		layer.cacheMaxZoom = 20;
		layer.opacity = ListUtils.readPrefInt(new StringBuilder("alpha_"), layer.key, ApplicationController.instance.preferences, 255);
		this.trackLayers.put(layer.key, layer);
		return nextIndex + 1;
	}

	public final int addWinterRoutesLayer(final Resources resources, String[] keys, String[] names, int nextIndex) {
		MapLayer layer = new MapLayer(keys[nextIndex], names[nextIndex], TileScheme.WMS, 900913, "https://openwms.statkart.no/skwms1/wms.friluftsruter2?VERSION=1.3.0&SERVICE=WMS&REQUEST=GetMap&CRS=EPSG:900913&BBOX=%s,%s,%s,%s&LAYERS=Snoskuter,Skiloype,Krevende_skiloype,Middels_skiloype,Enkel_skiloype,Ruteinfopunkt&STYLES=&WIDTH=512&HEIGHT=512&FORMAT=image/png&BGCOLOR=0xFFFFFF&TRANSPARENT=TRUE", new MidpointCalculator(new GeoPoint(57.6064, 4.4092), new GeoPoint(71.9258, 30.7869)), this.dataDir, 1, resources.getString(R.string.statkart_attribution));
		layer.hasCredentials = true;
		layer.maxZoom = 4;
		layer.isNew = false;
		layer.transparent = true;
		layer.token = "legends/legend_friluftsruter_vinter.jpg";
		layer.username = resources.getString(R.string.friluftsruter_winter_info);
		// As with the summer routes, feature info covers only Ruteinfopunkt, not the snowmobile or
		// ski trail layers drawn by the tile request.
		layer.featureInfoUrl = "https://openwms.statkart.no/skwms1/wms.friluftsruter2?VERSION=1.3.0&SERVICE=WMS&REQUEST=GetFeatureInfo&CRS=EPSG:900913&BBOX=%s,%s,%s,%s&INFO_FORMAT=text/html&WIDTH=256&HEIGHT=256&STYLES=&FEATURE_COUNT=10&RADIUS=10&LAYERS=Ruteinfopunkt&QUERY_LAYERS=Ruteinfopunkt";
		layer.sourceInfo = new FeatureInfoHandler();
		layer.enableDoubleTiles();
		layer.minZoom = 10;
		layer.cacheMaxZoom = 20;
		layer.opacity = ListUtils.readPrefInt(new StringBuilder("alpha_"), layer.key, ApplicationController.instance.preferences, 255);
		this.trackLayers.put(layer.key, layer);
		return nextIndex + 1;
	}

	public final int addGovernmentSecuredLayer(final Resources resources, String[] keys, String[] names, int nextIndex) {
		// Under WMS 1.3.0, EPSG:4326 puts latitude first. The four BBOX values for this layer are
		// therefore read as min latitude, min longitude, max latitude, max longitude, unlike the
		// easting-first order of the projected layers. No bounding region is passed, so this layer
		// has no extent of its own.
		MapLayer layer = new MapLayer(keys[nextIndex], names[nextIndex], TileScheme.WMS, 4326, "https://kart.miljodirektoratet.no/arcgis/services/friluftsliv_statlig_sikra/mapserver/WMSServer?VERSION=1.3.0&SERVICE=WMS&REQUEST=GetMap&CRS=EPSG:4326&BBOX=%s,%s,%s,%s&FORMAT=image/png&TRANSPARENT=TRUE&WIDTH=256&HEIGHT=256&STYLES=&LAYERS=friluftsliv_statlig_sikra", null, this.dataDir, 1, resources.getString(R.string.mdir_attribution));
		layer.featureInfoUrl = "https://kart.miljodirektoratet.no/arcgis/services/friluftsliv_statlig_sikra/mapserver/WMSServer?VERSION=1.3.0&SERVICE=WMS&REQUEST=GetFeatureInfo&CRS=EPSG:4326&BBOX=%s,%s,%s,%s&INFO_FORMAT=text/html&WIDTH=256&HEIGHT=256&STYLES=&FEATURE_COUNT=10&RADIUS=10&LAYERS=friluftsliv_statlig_sikra&QUERY_LAYERS=friluftsliv_statlig_sikra";
		layer.hasCredentials = true;
		layer.sourceInfo = new FeatureInfoHandler();
		layer.maxZoom = 2;
		layer.isNew = false;
		layer.copyright = resources.getString(R.string.government_secured_title);
		layer.token = "legends/legend_governmentsecured.png";
		layer.username = resources.getString(R.string.governmentsecuredInfo);
		layer.transparent = true;
		layer.opacity = ListUtils.readPrefInt(new StringBuilder("alpha_"), layer.key, ApplicationController.instance.preferences, 255);
		this.trackLayers.put(layer.key, layer);
		return nextIndex + 1;
	}

}
