/*
 * Builds and holds the app's catalog of map layers, forms, codelists and drawing rules, and wires
 * up the controllers that use them. Overlays go into trackLayers through a chain of add…Layer
 * methods: each reads one entry of a parallel pair of key and title arrays and hands back the
 * index for the next call. createDefaultLayer rebuilds the base maps in poiLayers and returns the
 * one to show first. initialize fixes the order the rest depends on: the metadata model fills
 * first, then one table object per name is registered, the database opens, stored codes are
 * migrated and stored drawing rules merged, and only then are the layer, point, track and billing
 * controllers created. Many fields are set in chained assignments, so several names refer to one
 * object, and most of the short methods at the end forward to a few shared operations.
 */
package app.layers;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.location.Location;
import java.util.Hashtable;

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
import util.ListUtils;
import w7.DisplayUtils;
import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.R;
import android.content.SharedPreferences;
import app.callback2.ApplicationModel;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PointF;
import android.util.Log;
import androidx.appcompat.widget.CultureHistoryStore;
import java.util.ArrayList;
import app.layers2.LayerConfig;
import no.soldetec.data.model.metadata.Field.LineStyle;
import forms.ActivityForm;
import forms.BuildingForm;
import forms.ContactForm;
import forms.DamageForm;
import forms.EventForm;
import forms.FieldFactory;
import forms.GeometryForm;
import forms.HabitatForm;
import forms.InspectionForm;
import forms.JourneyForm;
import forms.KeyForm;
import forms.LocationForm;
import forms.MeasureForm;
import forms.NoteForm;
import forms.OptionForm;
import forms.PhotoForm;
import forms.QualityForm;
import forms.RouteForm;
import forms.SampleForm;
import forms.TrackForm;
import forms.UnitForm;
import forms.VisitForm;
import forms.WeatherForm;
import app.map.LayerManager;
import app.markers.PoiController;
import projection.CoordinateConverter;
import app.callback2.TrackerModel;
import app.storage2.ChildThemeDao;
import app.storage2.CodelistDao;
import app.storage2.Credentials;
import app.storage2.CredentialsDao;
import app.storage2.DigiThemeColumnsDao;
import app.storage2.DrawingRuleDao;
import app.storage2.LivePointServiceDao;
import app.storage2.MapDao;
import app.storage2.SubscriptionDao;
import app.storage2.TileDao;
import app.storage2.TrackPointTable;
import app.map.layers.MapLayerHelper;
import app.storage.FamilyDao;
import app.storage.RegisteredVisitedDao;
import app.storage.GarveTorCredentialsDao;
import app.storage.GarveTorDatabase;
import app.storage.GarveTorJoinedDao;
import app.storage.GarveTorPendingDao;
import app.storage.GarveTorVisitedDao;
import app.track.TrackManager;
import geo.utm.UtmTileProjection;
import no.soldetec.data.db.DigThemeDAO;
import no.soldetec.data.model.metadata.DrawingRule;
import no.soldetec.data.model.metadata.Field;
import no.soldetec.data.model.metadata.Form;
import no.soldetec.data.model.metadata.MetadataModel;
import no.soldetec.data.model.metadata.codelist.Codelist;
import no.soldetec.data.model.metadata.codelist.CodelistEntry;
import no.soldetec.data.model.metadata.AreaDrawingRule;
import android.graphics.Paint;
import java.io.File;
import app.billing.BillingManager;
import app.billing.LocationListener2;
import app.purchase.Feature2;
import app.theme2.MapColors;
import app.tiles.BitmapLruCache;
import app.support.MultiPurposeHelper;
import android.app.Activity;
import app.storage2.SqlTable;
import projection.Projection;
import registration.RegistrationsModel;

// Builds the map layer definitions and registers them by key.
public final class LayerCatalog extends ApplicationModel {

	// Whether the GarveTor data has been loaded (see setTelturLoaded).
	public boolean hasLocation;
	public Location lastLocation;

	public android.support.v4.media.GarveTorUserProfile mediaSession;

	/**
	 * Builds a new WMTS layer in EPSG:3857 covering 54 to 82 degrees north and 14 west to 39 east.
	 * createDefaultLayer calls it once per web-mercator base map and adds the result to that map's
	 * tiles list, so each base map holds its own instance rather than a shared one. The
	 * attribution is read from ApplicationController's resources because no Resources object is
	 * passed in.
	 */
	public final MapLayer createEuropaLayer() {
		// The tile matrix set in the template is EPSG:900913 while the layer declares 3857; both
		// codes name the same Web Mercator projection. The three %s slots are, in query order, the
		// tile matrix (appended after the EPSG:900913: prefix), the row and the column.
		MapLayer layer = new MapLayer("europa_forenklet", "Europa forenklet", TileScheme.WMTS, 3857, "https://opencache.statkart.no/gatekeeper/gk/gk.open_wmts?VERSION=1.0.0&SERVICE=wmts&request=GetTile&layer=europa_forenklet&style=default&format=image/png&TILEMATRIXSET=EPSG:900913&TILEMATRIX=EPSG:900913:%s&TILEROW=%s&TILECOL=%s", new MidpointCalculator(new GeoPoint(54.0, -14.0), new GeoPoint(82.0, 39.0)), this.dataDir, 0, ApplicationController.instance.getResources().getString(R.string.statkart_attribution));
		layer.maxZoom = 2;
		layer.isNew = false;
		layer.transparent = true;
		// Unlike the overlays below, which put an info text in username, this helper layer leaves
		// username null and sets no legend or legend image.
		layer.username = null;
		layer.minZoom = 0;
		layer.cacheMaxZoom = 20;
		return layer;
	}

	/**
	 * Creates the marker provider that initialize parks in the points table's cache and that
	 * getPoiDrawableProvider reads back. The width is 3 dp turned into pixels by
	 * DisplayUtils.dpToPx and rounded with Math.round, so a result of 5.25 px becomes 5 and 7.5 px
	 * becomes 8. The cache starts as an empty Hashtable, and the two markers are built from the
	 * drawable_unknown and ic_camera resources.
	 */
	public final PoiDrawableProvider createMapViewConfig() {
		Context context = this.context;
		PoiDrawableProvider provider = new PoiDrawableProvider();
		provider.width = Math.round(DisplayUtils.dpToPx(3.0F, context));
		provider.context = context;
		provider.cache = new Hashtable<>();
		provider.defaultStyle = new PoiImage();
		provider.defaultStyle = PoiMarkerFactory.createMarker(context, R.drawable.drawable_unknown);
		provider.mediaStyle = PoiMarkerFactory.createMarker(context, R.drawable.ic_camera);
		return provider;
	}

	// Resets the state of all stored points and tracks and clears the registration forms.
	public final void resetLayerStates() {
		// The database field of a table object can be null (initialize registers every table with
		// database set to null before the database is opened), so each update below is guarded and
		// simply skipped when it is.
		PointDao dao = PointDao.getInstance();
		if (dao.database != null) {
			ContentValues values = new ContentValues();
			values.put("state", Integer.valueOf(0));
			// A null where clause makes SQLiteDatabase.update touch every row, so every stored
			// point goes back to state 0 whatever form or category it belongs to.
			dao.database.update("points", values, null, null);
		}
		TrackDao trackDao = TrackDao.getInstance();
		if (trackDao.database != null) {
			ContentValues values = new ContentValues();
			values.put("state", Integer.valueOf(0));
			// Same reset for every row of the tracks table, again skipped while its database is
			// null.
			trackDao.database.update("tracks", values, null, null);
		}
		// The four object types named here are the objtype values of the point, route, track and
		// area forms that initialize registers; reports of any other form are not cleared by this
		// method.
		RegistrationsDao.getDao("poi_form").clearAllReports();
		RegistrationsDao.getDao("track_form").clearAllReports();
		RegistrationsDao.getDao("route_form").clearAllReports();
		RegistrationsDao.getDao("area_form").clearAllReports();
	}

	/**
	 * Starts the overlay chain. It always reads keys[0] and names[0] and returns 1, while the
	 * other add…Layer methods read the index they are given and most return it plus one. A chain
	 * therefore runs i = addActivitiesLayer(r, k, n); i = addAskeladdenLayer(r, k, n, i), which
	 * reads index 1 and leaves i at 2. The two arrays must be parallel and long enough for the
	 * last index used, or an ArrayIndexOutOfBoundsException stops the chain.
	 */
	public final int addActivitiesLayer(final Resources resources, String[] keys, String[] names) {
		// The attribution is null and the int after dataDir is 0, as in addFacilitiesLayer,
		// addOpenAreaLayer and addFeatureInfoLayer on the same host; most other overlays pass 1
		// and an attribution string. The two GeoPoints give the smaller and then the larger
		// latitude/longitude corner, the BBOX holds four %s slots, and tiles are requested at 544
		// by 544 pixels.
		MapLayer layer = new MapLayer(keys[0], names[0], TileScheme.WMS, 3857, "https://wms.example/wms.ashx?LAYERS=layer_154&QUERYABLE=true&TRANSITIONEFFECT=resize&TRANSPARENT=TRUE&INFOFORMAT=text/html&FORMAT=image/png&VERSION=1.3.0&EXCEPTIONS=XML&GUI=31&SERVICE=WMS&REQUEST=GetMap&STYLES=&CRS=EPSG:3857&BBOX=%s,%s,%s,%s&WIDTH=544&HEIGHT=544", new MidpointCalculator(new GeoPoint(57.0881, -2.55991), new GeoPoint(71.8912, 33.0199)), this.dataDir, 0, null);
		layer.hasCredentials = true;
		// id 16 is set only on this layer, addAskeladdenLayer, addAvalancheIncidentLayer and the
		// three other layers on this host.
		layer.id = 16;
		layer.enableHighResolutionTiles();
		layer.maxZoom = 2;
		layer.isNew = false;
		layer.transparent = true;
		layer.username = resources.getString(R.string.aktiviteterInfo);
		layer.copyright = resources.getString(R.string.aktiviteterLegend);
		layer.token = "legends/legend_aktiviteter.png";
		// Opacity is read from the preference named "alpha_" plus the layer key, so a layer keyed
		// X keeps it under alpha_X. The default is 255, the top of the 0..255 range that the
		// own-map form allows for its alpha field.
		layer.opacity = ListUtils.readPrefInt(new StringBuilder("alpha_"), layer.key, ApplicationController.instance.preferences, 255);
		// Stored last, after every field has its value, under the layer's own key.
		this.trackLayers.put(layer.key, layer);
		return 1;
	}

	/**
	 * Reads keys[nextIndex] and names[nextIndex] and returns nextIndex + 1. Besides the tile
	 * template it sets a GetFeatureInfo template in legend and a FeatureInfoHandler in sourceInfo.
	 * In this file those two fields are always set together, so a layer has either both or
	 * neither.
	 */
	public final int addAskeladdenLayer(final Resources resources, String[] keys, String[] names, int nextIndex) {
		MapLayer layer = new MapLayer(keys[nextIndex], names[nextIndex], TileScheme.WMS, 3857, "https://kart.ra.no/wms/kulturminner?VERSION=1.3.0&SERVICE=WMS&REQUEST=GetMap&CRS=EPSG:3857&BBOX=%s,%s,%s,%s&LAYERS=Kulturminner&STYLES=&WIDTH=544&HEIGHT=544&FORMAT=image/png&BGCOLOR=0xFFFFFF&TRANSPARENT=TRUE", new MidpointCalculator(new GeoPoint(1.104499, -19.999986), new GeoPoint(85.643443, 48.107836)), this.dataDir, 1, resources.getString(R.string.riksantikvaren_attribution));
		// The GetFeatureInfo template keeps the same four BBOX slots as the tile template but asks
		// for text/html on a 256 by 256 pixel image, with up to 10 features within a radius of 10.
		layer.legend = "https://kart.ra.no/wms/kulturminner?VERSION=1.3.0&SERVICE=WMS&REQUEST=GetFeatureInfo&CRS=EPSG:3857&BBOX=%s,%s,%s,%s&INFO_FORMAT=text/html&WIDTH=256&HEIGHT=256&STYLES=&FEATURE_COUNT=10&RADIUS=10&LAYERS=Kulturminner&QUERY_LAYERS=Kulturminner";
		layer.sourceInfo = new FeatureInfoHandler();
		layer.id = 16;
		layer.hasCredentials = true;
		layer.maxZoom = 2; // enableHighResolutionTiles below throws under 2
		layer.isNew = false;
		layer.transparent = true;
		layer.token = "legends/legend_askeladden.png";
		layer.enableHighResolutionTiles();
		layer.opacity = ListUtils.readPrefInt(new StringBuilder("alpha_"), layer.key, ApplicationController.instance.preferences, 255);
		layer.username = resources.getString(R.string.askeladdenInfo);
		this.trackLayers.put(layer.key, layer);
		return nextIndex + 1;
	}

	/**
	 * Same pattern with minZoom 4 and cacheMaxZoom 20. It also carries a fixed lastUpdate value, a
	 * legend title and image, and a feature-info template on the same service path as its tiles.
	 */
	public final int addAvalancheIncidentLayer(final Resources resources, String[] keys, String[] names, int nextIndex) {
		MapLayer layer = new MapLayer(keys[nextIndex], names[nextIndex], TileScheme.WMS, 3857, "https://nve.geodataonline.no/arcgis/services/SkredHendelser/MapServer/WMSServer?VERSION=1.3.0&SERVICE=WMS&REQUEST=GetMap&CRS=EPSG:3857&BBOX=%s,%s,%s,%s&FORMAT=image/png&TRANSPARENT=TRUE&WIDTH=544&HEIGHT=544&STYLES=&LAYERS=Snoskred", new MidpointCalculator(new GeoPoint(57.0881, -2.55991), new GeoPoint(71.8912, 33.0199)), this.dataDir, 1, resources.getString(R.string.nve_attribution));
		layer.hasCredentials = true;
		layer.maxZoom = 2;
		layer.minZoom = 4;
		layer.cacheMaxZoom = 20;
		layer.id = 16;
		layer.transparent = true;
		layer.isNew = false;
		layer.enableHighResolutionTiles();
		layer.legend = "https://nve.geodataonline.no/arcgis/services/SkredHendelser/MapServer/WMSServer?VERSION=1.3.0&SERVICE=WMS&REQUEST=GetFeatureInfo&CRS=EPSG:3857&BBOX=%s,%s,%s,%s&INFO_FORMAT=text/html&WIDTH=256&HEIGHT=256&STYLES=&FEATURE_COUNT=10&RADIUS=10&LAYERS=Snoskred&QUERY_LAYERS=Snoskred";
		layer.sourceInfo = new FeatureInfoHandler();
		layer.copyright = resources.getString(R.string.avalancheIncidentLegendTitle);
		layer.token = "legends/legend_avalanche_incidents.png";
		layer.username = resources.getString(R.string.avalacheIncidentsInfo);
		// The same literal lastUpdate value appears on every layer in this file that sets one,
		// except one Jan Mayen base map in createDefaultLayer.
		layer.lastUpdate = 1689238153739L;
		layer.opacity = ListUtils.readPrefInt(new StringBuilder("alpha_"), layer.key, ApplicationController.instance.preferences, 255);
		this.trackLayers.put(layer.key, layer);
		return nextIndex + 1;
	}

	/**
	 * Unlike addAvalancheIncidentLayer it never calls enableHighResolutionTiles and sets no id or
	 * feature-info template. It asks for 256-pixel tiles that combine three comma-separated WMS
	 * layers in one image.
	 */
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
		// Default opacity 255, so the layer is fully opaque until the user stores a lower alpha
		// for its key.
		layer.opacity = ListUtils.readPrefInt(new StringBuilder("alpha_"), layer.key, ApplicationController.instance.preferences, 255);
		layer.username = resources.getString(R.string.avalancheInfo);
		this.trackLayers.put(layer.key, layer);
		return nextIndex + 1;
	}

	/**
	 * Requests 512-pixel tiles combining three WMS layers into one image. No minZoom or
	 * cacheMaxZoom is set, so both keep whatever value MapLayer starts with.
	 */
	public final int addClayLayer(final Resources resources, String[] keys, String[] names, int nextIndex) {
		MapLayer layer = new MapLayer(keys[nextIndex], names[nextIndex], TileScheme.WMS, 3857, "https://nve.geodataonline.no/arcgis/services/SkredKvikkleire2/MapServer/WmsServer?VERSION=1.3.0&SERVICE=WMS&REQUEST=GetMap&CRS=EPSG:3857&BBOX=%s,%s,%s,%s&FORMAT=image/png&TRANSPARENT=TRUE&WIDTH=512&HEIGHT=512&STYLES=&LAYERS=KvikkleireKartlagtOmrade,KvikkleireRisiko,KvikkleireFaregrad", new MidpointCalculator(new GeoPoint(57.0881, -2.55991), new GeoPoint(71.8912, 33.0199)), this.dataDir, 1, resources.getString(R.string.nve_attribution));
		layer.hasCredentials = true;
		layer.maxZoom = 2;
		layer.copyright = resources.getString(R.string.clay);
		layer.token = "legends/legend_clay.png";
		layer.transparent = true;
		layer.isNew = false;
		layer.enableHighResolutionTiles();
		layer.opacity = ListUtils.readPrefInt(new StringBuilder("alpha_"), layer.key, ApplicationController.instance.preferences, 255);
		layer.username = resources.getString(R.string.clayInfo);
		this.trackLayers.put(layer.key, layer);
		return nextIndex + 1;
	}

	/**
	 * Built like addActivitiesLayer (same host, 544-pixel tiles, null attribution, id 16), but it
	 * reads the given index and adds a GetFeatureInfo template. That template's search radius is
	 * 20, where the other services in this file use 10.
	 */
	public final int addFacilitiesLayer(final Resources resources, String[] keys, String[] names, int nextIndex) {
		MapLayer layer = new MapLayer(keys[nextIndex], names[nextIndex], TileScheme.WMS, 3857, "https://wms.example/wms.ashx?LAYERS=layer_156&QUERYABLE=true&TRANSITIONEFFECT=resize&TRANSPARENT=TRUE&INFOFORMAT=text/html&FORMAT=image/png&VERSION=1.3.0&EXCEPTIONS=XML&GUI=31&SERVICE=WMS&REQUEST=GetMap&STYLES=&CRS=EPSG:3857&BBOX=%s,%s,%s,%s&WIDTH=544&HEIGHT=544", new MidpointCalculator(new GeoPoint(57.0881, -2.55991), new GeoPoint(71.8912, 33.0199)), this.dataDir, 0, null);
		layer.hasCredentials = true;
		layer.id = 16;
		layer.enableHighResolutionTiles();
		layer.maxZoom = 2;
		layer.isNew = false;
		layer.legend = "https://wms.example/wms.ashx?VERSION=1.3.0&SERVICE=WMS&REQUEST=GetFeatureInfo&CRS=EPSG:3857&BBOX=%s,%s,%s,%s&INFO_FORMAT=text/html&WIDTH=256&HEIGHT=256&STYLES=&FEATURE_COUNT=10&RADIUS=20&LAYERS=layer_156&QUERY_LAYERS=layer_156";
		layer.sourceInfo = new FeatureInfoHandler();
		layer.transparent = true;
		layer.username = resources.getString(R.string.fasiliteterInfo);
		layer.copyright = resources.getString(R.string.fasiliteterLegend);
		layer.token = "legends/legend_fasiliteter.png";
		layer.opacity = ListUtils.readPrefInt(new StringBuilder("alpha_"), layer.key, ApplicationController.instance.preferences, 255);
		this.trackLayers.put(layer.key, layer);
		return nextIndex + 1;
	}

	/**
	 * Sets attribution to a short label after the attribution string already given to the
	 * constructor. minZoom 10 and cacheMaxZoom 20 are set after enableHighResolutionTiles. The
	 * box, 57.6064 to 71.9258 north and 4.4092 to 30.7869 east, is narrower than the one most
	 * overlays use and is shared only with the two outdoor route layers.
	 */
	public final int addRestrictedAreaLayer(final Resources resources, String[] keys, String[] names, int nextIndex) {
		MapLayer layer = new MapLayer(keys[nextIndex], names[nextIndex], TileScheme.WMS, 3857, "https://kart.miljodirektoratet.no/arcgis/services/vern_restriksjonsomrader/MapServer/WMSServer?VERSION=1.3.0&SERVICE=WMS&REQUEST=GetMap&CRS=EPSG:3857&BBOX=%s,%s,%s,%s&LAYERS=ferdselsforbud&STYLES=&WIDTH=512&HEIGHT=512&FORMAT=image/png&BGCOLOR=0xFFFFFF&TRANSPARENT=TRUE", new MidpointCalculator(new GeoPoint(57.6064, 4.4092), new GeoPoint(71.9258, 30.7869)), this.dataDir, 1, resources.getString(R.string.mdir_attribution));
		layer.hasCredentials = true;
		layer.maxZoom = 4;
		layer.isNew = false;
		layer.transparent = true;
		layer.token = "legends/legend_ferdselsforbud.png";
		layer.legend = "https://kart.miljodirektoratet.no/arcgis/services/vern_restriksjonsomrader/MapServer/WMSServer?VERSION=1.3.0&SERVICE=WMS&REQUEST=GetFeatureInfo&CRS=EPSG:3857&BBOX=%s,%s,%s,%s&INFO_FORMAT=text/html&WIDTH=256&HEIGHT=256&STYLES=&FEATURE_COUNT=10&RADIUS=10&LAYERS=ferdselsforbud&QUERY_LAYERS=ferdselsforbud";
		layer.sourceInfo = new FeatureInfoHandler();
		layer.username = resources.getString(R.string.ferdselsforbud_info);
		layer.attribution = "faktaark";
		layer.enableHighResolutionTiles();
		layer.minZoom = 10;
		layer.cacheMaxZoom = 20;
		layer.opacity = ListUtils.readPrefInt(new StringBuilder("alpha_"), layer.key, ApplicationController.instance.preferences, 255);
		this.trackLayers.put(layer.key, layer);
		return nextIndex + 1;
	}

	/**
	 * Declares EPSG:32633 and sends a WMS 1.1.1 request, so the projection goes in the SRS
	 * parameter rather than CRS. hidden is set, and cacheMaxZoom stops at 18 rather than 20.
	 */
	public final int addFreshSnowLayer(final Resources resources, String[] keys, String[] names, int nextIndex) {
		MapLayer layer = new MapLayer(keys[nextIndex], names[nextIndex], TileScheme.WMS, 32633, "http://arcus.nve.no/wms_server/wms_server.aspx?VERSION=1.1.1&SERVICE=WMS&REQUEST=GetMap&SRS=EPSG:32633&BBOX=%s,%s,%s,%s&FORMAT=image/png&TRANSPARENT=TRUE&WIDTH=512&HEIGHT=512&STYLES=&LAYERS=sdfsw", new MidpointCalculator(new GeoPoint(57.0881, -2.55991), new GeoPoint(71.8912, 33.0199)), this.dataDir, 1, resources.getString(R.string.nve_attribution));
		layer.hasCredentials = true;
		layer.maxZoom = 2;
		layer.minZoom = 4;
		layer.cacheMaxZoom = 18;
		layer.enableHighResolutionTiles();
		layer.hidden = true;
		layer.copyright = resources.getString(R.string.freshSnowDayTitle);
		layer.token = "legends/legend_freshsnowday.png";
		layer.username = resources.getString(R.string.freshSnowDayInfo);
		layer.transparent = true;
		layer.isNew = false;
		// The default opacity of 125 out of 255 is about 49 percent. Radon, skiing conditions,
		// snow depth, both steepness layers and weakened ice use the same default.
		layer.opacity = ListUtils.readPrefInt(new StringBuilder("alpha_"), layer.key, ApplicationController.instance.preferences, 125);
		this.trackLayers.put(layer.key, layer);
		return nextIndex + 1;
	}

	/**
	 * Declares 900913 and asks for EPSG:900913 in the request, as does the winter routes layer
	 * after it. Both draw several route layers but query only the Ruteinfopunkt layer for feature
	 * info.
	 */
	public final int addSummerRoutesLayer(final Resources resources, String[] keys, String[] names, int nextIndex) {
		MapLayer layer = new MapLayer(keys[nextIndex], names[nextIndex], TileScheme.WMS, 900913, "https://openwms.statkart.no/skwms1/wms.friluftsruter2?VERSION=1.3.0&SERVICE=WMS&REQUEST=GetMap&CRS=EPSG:900913&BBOX=%s,%s,%s,%s&LAYERS=AnnenRute,Sykkelrute,Fotrute,Ruteinfopunkt&STYLES=&WIDTH=512&HEIGHT=512&FORMAT=image/png&BGCOLOR=0xFFFFFF&TRANSPARENT=TRUE", new MidpointCalculator(new GeoPoint(57.6064, 4.4092), new GeoPoint(71.9258, 30.7869)), this.dataDir, 1, resources.getString(R.string.statkart_attribution));
		layer.hasCredentials = true;
		layer.maxZoom = 4;
		layer.isNew = false;
		layer.transparent = true;
		layer.token = "legends/legend_friluftsruter_sommer.jpg";
		layer.legend = "https://openwms.statkart.no/skwms1/wms.friluftsruter2?VERSION=1.3.0&SERVICE=WMS&REQUEST=GetFeatureInfo&CRS=EPSG:900913&BBOX=%s,%s,%s,%s&INFO_FORMAT=text/html&WIDTH=256&HEIGHT=256&STYLES=&FEATURE_COUNT=10&RADIUS=10&LAYERS=Ruteinfopunkt&QUERY_LAYERS=Ruteinfopunkt";
		layer.sourceInfo = new FeatureInfoHandler();
		layer.username = resources.getString(R.string.friluftsruter_summer_info);
		layer.enableHighResolutionTiles();
		layer.minZoom = 10;
		layer.cacheMaxZoom = 20;
		layer.opacity = ListUtils.readPrefInt(new StringBuilder("alpha_"), layer.key, ApplicationController.instance.preferences, 255);
		this.trackLayers.put(layer.key, layer);
		return nextIndex + 1;
	}

	/**
	 * Differs from addSummerRoutesLayer only in the WMS layer list, the legend image and the info
	 * text. The field order makes no difference because nothing reads the layer before it is
	 * stored.
	 */
	public final int addWinterRoutesLayer(final Resources resources, String[] keys, String[] names, int nextIndex) {
		MapLayer layer = new MapLayer(keys[nextIndex], names[nextIndex], TileScheme.WMS, 900913, "https://openwms.statkart.no/skwms1/wms.friluftsruter2?VERSION=1.3.0&SERVICE=WMS&REQUEST=GetMap&CRS=EPSG:900913&BBOX=%s,%s,%s,%s&LAYERS=Snoskuter,Skiloype,Krevende_skiloype,Middels_skiloype,Enkel_skiloype,Ruteinfopunkt&STYLES=&WIDTH=512&HEIGHT=512&FORMAT=image/png&BGCOLOR=0xFFFFFF&TRANSPARENT=TRUE", new MidpointCalculator(new GeoPoint(57.6064, 4.4092), new GeoPoint(71.9258, 30.7869)), this.dataDir, 1, resources.getString(R.string.statkart_attribution));
		layer.hasCredentials = true;
		layer.maxZoom = 4;
		layer.isNew = false;
		layer.transparent = true;
		layer.token = "legends/legend_friluftsruter_vinter.jpg";
		layer.username = resources.getString(R.string.friluftsruter_winter_info);
		layer.legend = "https://openwms.statkart.no/skwms1/wms.friluftsruter2?VERSION=1.3.0&SERVICE=WMS&REQUEST=GetFeatureInfo&CRS=EPSG:900913&BBOX=%s,%s,%s,%s&INFO_FORMAT=text/html&WIDTH=256&HEIGHT=256&STYLES=&FEATURE_COUNT=10&RADIUS=10&LAYERS=Ruteinfopunkt&QUERY_LAYERS=Ruteinfopunkt";
		layer.sourceInfo = new FeatureInfoHandler();
		layer.enableHighResolutionTiles();
		layer.minZoom = 10;
		layer.cacheMaxZoom = 20;
		layer.opacity = ListUtils.readPrefInt(new StringBuilder("alpha_"), layer.key, ApplicationController.instance.preferences, 255);
		this.trackLayers.put(layer.key, layer);
		return nextIndex + 1;
	}

	/**
	 * Passes null instead of a MidpointCalculator, so this layer gets no bounding area.
	 * addConservationLayer does the same; both declare and request EPSG:4326 from the same host.
	 */
	public final int addGovernmentSecuredLayer(final Resources resources, String[] keys, String[] names, int nextIndex) {
		MapLayer layer = new MapLayer(keys[nextIndex], names[nextIndex], TileScheme.WMS, 4326, "https://kart.miljodirektoratet.no/arcgis/services/friluftsliv_statlig_sikra/mapserver/WMSServer?VERSION=1.3.0&SERVICE=WMS&REQUEST=GetMap&CRS=EPSG:4326&BBOX=%s,%s,%s,%s&FORMAT=image/png&TRANSPARENT=TRUE&WIDTH=256&HEIGHT=256&STYLES=&LAYERS=friluftsliv_statlig_sikra", null, this.dataDir, 1, resources.getString(R.string.mdir_attribution));
		layer.legend = "https://kart.miljodirektoratet.no/arcgis/services/friluftsliv_statlig_sikra/mapserver/WMSServer?VERSION=1.3.0&SERVICE=WMS&REQUEST=GetFeatureInfo&CRS=EPSG:4326&BBOX=%s,%s,%s,%s&INFO_FORMAT=text/html&WIDTH=256&HEIGHT=256&STYLES=&FEATURE_COUNT=10&RADIUS=10&LAYERS=friluftsliv_statlig_sikra&QUERY_LAYERS=friluftsliv_statlig_sikra";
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


// Builds the map layer definitions for lake depth, matrikkel, mountain biking, piste,
// radon, sea depth, skiing and snow services and stores them in the layer map.
    public final int addLakeDepthLayer(Resources resources, String[] layerKeyList, String[] titleList, int position) {

        // Title and key are picked from the parallel arrays at position. The local layerId is the
        // SRID given as the fourth constructor argument, 3857 here; initialize compares a layer's
        // srid with these same codes when it picks a projection.
        String title = titleList[position];
        String key = layerKeyList[position];
        int layerId = 3857;
        MidpointCalculator calculator = new MidpointCalculator(new GeoPoint(57.0881, -2.55991), new GeoPoint(71.8912,
            33.0199));
        int gridSpacing = 0;
        // The feature-info template is joined from literal pieces. It queries the Dybdekart and
        // Innsjodatabase layers, while the tile request draws six layers.
        String legendUrl = "https://nve.geodataonline.no/arcgis/services/Innsjodatabase2/MapServer/WmsServer?" +
            "VERSION=1.3.0&SERVICE=WMS&REQUEST=GetFeatureInfo&CRS=EPSG:3857&BBOX=%s,%s,%s,%s&INFO_FORMAT=text/html" +
            "&WIDTH=256&HEIGHT=256&STYLES=&FEATURE_COUNT=10&RADIUS=10&LAYERS=Dybdekart,Innsjodatabase&QUERY_LAYERS=" +
            "Dybdekart,Innsjodatabase";

        MapLayer newLayer = new MapLayer(key, title, TileScheme.WMS, layerId,
            "https://nve.geodataonline.no/arcgis/services/Innsjodatabase2/MapServer/WmsServer?VERSION=1.3.0&SERVICE=WMS&REQUEST=GetMap&CRS=EPSG:3857&BBOX=%s,%s,%s,%s&FORMAT=image/png&TRANSPARENT=TRUE&WIDTH=512&HEIGHT=512&STYLES=&LAYERS=Dybdekart,KommunefordeltInnsjo,Innsjodatabase,Innsjo_ved_dybdemaling,DybdeKurve,DybdePunkt",
            calculator, dataDir, gridSpacing, resources.getString(R.string.nve_attribution));
        newLayer.hasCredentials = true;
        newLayer.minZoom = 3;
        newLayer.maxZoom = 4;
        // Tiles are cached only up to zoom 18 here, as for the other layers on the 32633 service
        // and the steepness map.
        newLayer.cacheMaxZoom = 18;
        newLayer.enableHighResolutionTiles();
        newLayer.copyright = resources.getString(R.string.lakedepthLegendTitle);
        newLayer.token = "legends/legend_lakedepths.png";
        newLayer.transparent = true;
        newLayer.isNew = false;
        newLayer.legend = legendUrl;
        newLayer.sourceInfo = new FeatureInfoHandler();
        newLayer.username = resources.getString(R.string.lakedepthInfo);

        SharedPreferences prefs = ApplicationController.instance.preferences;
        // getIntPreference gets the same arguments as readPrefInt in the methods above: the alpha_
        // prefix, the key, the preferences and the default 255.
        newLayer.opacity = ListUtils.getIntPreference(new StringBuilder("alpha_"), newLayer.key, prefs, 255);
        trackLayers.put(newLayer.key, newLayer);
        // position is advanced and returned so the caller can pass it straight to the next
        // add…Layer.
        position++;
        return position;
    }

    public final int addMatrikkelLayer(Resources resources, String[] layerKeyList, String[] titleList, int position) {

        String title = titleList[position];
        String key = layerKeyList[position];
        int layerId = 900913;
        MidpointCalculator calculator = new MidpointCalculator(new GeoPoint(57.0881, -2.55991), new GeoPoint(71.8912,
            33.0199));
        // gridSpacing is the local name for the int after dataDir, 1 here as in most overlays with
        // an attribution string.
        int gridSpacing = 1;
        final String url = "https://openwms.statkart.no/skwms1/wms.matrikkel?VERSION=1.3.0&SERVICE=WMS&REQUEST=GetMap&CRS=EPSG:900913&BBOX=%s,%s,%s,%s&LAYERS=eiendomsgrense,eiendoms_id&STYLES=default&WIDTH=512&HEIGHT=512&FORMAT=image/png; mode=8bit&TRANSPARENT=TRUE";

        MapLayer newLayer = new MapLayer(key, title, TileScheme.WMS, layerId, url, calculator, dataDir,
            gridSpacing, resources.getString(R.string.statkart_attribution));

        newLayer.hasCredentials = true;
        newLayer.minZoom = 3;
        newLayer.isNew = false;
        newLayer.enableHighResolutionTiles();
        newLayer.copyright = titleList[position];
        newLayer.token = "legends/legend_matrikkelenkel.png";
        // maxZoom 14 with cacheMaxZoom 20, and usesDefaultStyle is switched off just after.
        newLayer.maxZoom = 14;
        newLayer.cacheMaxZoom = 20;
        newLayer.usesDefaultStyle = false;
        SharedPreferences prefs = ApplicationController.instance.preferences;
        newLayer.opacity = ListUtils.getIntPreference(new StringBuilder("alpha_"), newLayer.key, prefs, 255);
        // transparent is false for this layer, while the otherwise parallel addMatrikkelKartLayer
        // sets it true.
        newLayer.transparent = false;
        newLayer.username = resources.getString(R.string.propertiesInfo);
        trackLayers.put(newLayer.key, newLayer);
        position++;
        return position;
    }

    /**
     * Same as addMatrikkelLayer apart from the service path, the single WMS layer, the legend
     * image, the info text and transparent set to true.
     */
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
        newLayer.enableHighResolutionTiles();
        newLayer.copyright = titleList[position];
        newLayer.token = "legends/legend_matrikkelkart.png";
        newLayer.maxZoom = 14;
        newLayer.cacheMaxZoom = 20;
        newLayer.usesDefaultStyle = false;
        SharedPreferences prefs = ApplicationController.instance.preferences;
        newLayer.opacity = ListUtils.getIntPreference(new StringBuilder("alpha_"), newLayer.key, prefs, 255);
        newLayer.transparent = true;
        newLayer.username = resources.getString(R.string.propertiesAdvancedInfo);
        trackLayers.put(newLayer.key, newLayer);
        position++;
        return position;
    }

    /**
     * Declares 900913 with gridSpacing 0 and 256-pixel tiles. The info text is set first, and
     * lastUpdate carries the shared value.
     */
    public final int addMtbLayer(Resources resources, String[] layerKeyList, String[] titleList, int position) {

        String title = titleList[position];
        String key = layerKeyList[position];
        int layerId = 900913;
        MidpointCalculator calculator = new MidpointCalculator(new GeoPoint(57.0881, -2.55991), new GeoPoint(71.8912,
            33.0199));
        int gridSpacing = 0;
        // The request ends with an SID parameter left with no value, as do the other two layers on
        // this host.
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
        trackLayers.put(newLayer.key, newLayer);
        position++;
        return position;
    }

    /**
     * Uses a null MidpointCalculator and EPSG:4326, as addGovernmentSecuredLayer does. minZoom 2
     * is set and no maxZoom or cacheMaxZoom.
     */
    public final int addConservationLayer(Resources resources, String[] layerKeyList, String[] titleList, int position) {

        String title = titleList[position];
        String key = layerKeyList[position];
        int layerId = 4326;
        MidpointCalculator calculator = null;
        int gridSpacing = 1;
        final String url = "https://kart.miljodirektoratet.no/arcgis/services/vern/mapserver/WMSServer?VERSION=1.3.0&SERVICE=WMS&REQUEST=GetMap&CRS=EPSG:4326&BBOX=%s,%s,%s,%s&FORMAT=image/png&TRANSPARENT=TRUE&WIDTH=256&HEIGHT=256&STYLES=&LAYERS=foreslatt_naturvern_omrade,naturvern_klasser_omrade";

        MapLayer newLayer = new MapLayer(key, 		title, TileScheme.WMS,
            layerId, url, 		calculator,
            dataDir, 		gridSpacing,
            resources.getString(R.string.ndir_attribution));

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
        trackLayers.put(newLayer.key, newLayer);
        position++;
        return position;
    }

    /**
     * The only overlay whose SRID comes from the caller, through the extra layerId parameter that
     * sits before position.
     */
    public final int addPistesLayer(Resources resources, String[] layerKeyList, String[] titleList, int layerId, int position) {

        String title = titleList[position];
        String key = layerKeyList[position];
        MidpointCalculator calculator = new MidpointCalculator(new GeoPoint(57.0881, -2.55991), new GeoPoint(71.8912,
            33.0199));
        int gridSpacing = 0;

        // The projection code is spliced into the CRS parameter of the request
        final String url = ListUtils.concat("https://maps.example/mapserv.ashx?LAYERS=layer_10,layer_11,layer_12&QUERYABLE=false&TRANSITIONEFFECT=resize&TRANSPARENT=TRUE&INFOFORMAT=text/html&FORMAT=image/png&VERSION=1.3.0&EXCEPTIONS=XML&GUI=1&SERVICE=WMS&REQUEST=GetMap&STYLES=&CRS=EPSG:", layerId, "&BBOX=%s,%s,%s,%s&WIDTH=256&HEIGHT=256&SID=");

        // Example: with layerId 900913, the URL carries CRS=EPSG:900913 and the layer's srid is
        // also 900913, so the request and the declared projection always agree.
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
        trackLayers.put(newLayer.key, newLayer);
        position++;
        return position;
    }

    /**
     * WMS 1.1.1 request with SRS=EPSG:900913. minZoom is 0, default opacity 125, and there is no
     * legend title.
     */
    public final int addRadonLayer(Resources resources, String[] layerKeyList, String[] titleList, int position) {

        String title = titleList[position];
        String key = layerKeyList[position];
        int layerId = 900913;
        MidpointCalculator calculator = new MidpointCalculator(new GeoPoint(57.0881, -2.55991), new GeoPoint(71.8912,
            33.0199));
        int gridSpacing = 1;
        final String url = "https://geo.ngu.no/mapserver/RadonWMS2?VERSION=1.1.1&SERVICE=WMS&REQUEST=GetMap&SRS=EPSG:900913&BBOX=%s,%s,%s,%s&LAYERS=Radon_aktsomhet_oversikt,Radon_aktsomhet&STYLES=&WIDTH=512&HEIGHT=512&FORMAT=image/png&BGCOLOR=0xFFFFFF&TRANSPARENT=TRUE";

        MapLayer newLayer = new MapLayer(key, title, TileScheme.WMS, layerId, url, calculator, dataDir,
            gridSpacing, resources.getString(R.string.ngu_attribution));

        newLayer.hasCredentials = true;
        newLayer.minZoom = 0;
        newLayer.isNew = false;
        newLayer.transparent = true;
        newLayer.token = "legends/legend_radon.png";
        newLayer.enableHighResolutionTiles();
        SharedPreferences prefs = ApplicationController.instance.preferences;
        newLayer.opacity = ListUtils.getIntPreference(new StringBuilder("alpha_"), newLayer.key, prefs, 125);
        newLayer.username = resources.getString(R.string.radonInfo);
        trackLayers.put(newLayer.key, newLayer);
        position++;
        return position;
    }

    /**
     * password carries the sea warning text, the same string that the two sea-chart base maps in
     * createDefaultLayer use. maxZoom is 12 with cacheMaxZoom 20.
     */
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
        newLayer.enableHighResolutionTiles();
        newLayer.password = resources.getString(R.string.warning_sea);
        newLayer.username = resources.getString(R.string.seaDepthInfo);
        SharedPreferences prefs = ApplicationController.instance.preferences;
        newLayer.opacity = ListUtils.getIntPreference(new StringBuilder("alpha_"), newLayer.key, prefs, 255);
        trackLayers.put(newLayer.key, newLayer);
        position++;
        return position;
    }

    /**
     * EPSG:32633 in a WMS 1.1.1 request with 256-pixel tiles. The layer is hidden, its default
     * opacity is 125, and enableHighResolutionTiles is not called.
     */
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
        newLayer.hidden = true;
        SharedPreferences prefs = ApplicationController.instance.preferences;
        newLayer.opacity = ListUtils.getIntPreference(new StringBuilder("alpha_"), newLayer.key, prefs, 125);
        newLayer.copyright = resources.getString(R.string.skiingConditionsTitle);
        newLayer.token = "legends/legend_skiingconditions.png";
        newLayer.username = resources.getString(R.string.skiingConditionsInfo);
        trackLayers.put(newLayer.key, newLayer);
        position++;
        return position;
    }

    /**
     * Unlike its siblings it returns nothing and leaves position where it was, so a caller that
     * continues the chain has to add one itself. Otherwise it matches addSkiingConditionsLayer
     * apart from the WMS layer, 512-pixel tiles and the enableHighResolutionTiles call.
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
        newLayer.enableHighResolutionTiles();
        newLayer.hidden = true;
        SharedPreferences prefs = ApplicationController.instance.preferences;
        newLayer.opacity = ListUtils.getIntPreference(new StringBuilder("alpha_"), newLayer.key, prefs, 125);
        newLayer.copyright = resources.getString(R.string.snowdepthTitle);
        newLayer.token = "legends/legend_snowdepth.png";
        trackLayers.put(newLayer.key, newLayer);
    }

    /**
     * Same host and pattern as addSnowmobileOsmLayer, with layer_15 in place of layer_14, its own
     * attribution and a warning text in password.
     */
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
        newLayer.password = resources.getString(R.string.snowmobile_warning);
        SharedPreferences prefs = ApplicationController.instance.preferences;
        newLayer.opacity = ListUtils.getIntPreference(new StringBuilder("alpha_"), newLayer.key, prefs, 255);
        trackLayers.put(newLayer.key, newLayer);
        position++;
        return position;
    }

    /**
     * The queryable one of the three snowmobile layers. On top of the shared pattern it adds a
     * GetFeatureInfo template, a FeatureInfoHandler and a short label in attribution.
     */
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
        trackLayers.put(newLayer.key, newLayer);
        position++;
        return position;
    }

    /**
     * The third snowmobile layer, with layer_14 on the shared host. It has no warning and no
     * feature info.
     */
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
        trackLayers.put(newLayer.key, newLayer);
        position++;
        return position;
    }


	/**
	 * Same constructor order as the other overlays but with the parameters renamed. From here on
	 * the resource class is written with its full package name.
	 */
	public final int addAvalancheLayer2(Resources resources, String[] layerNames, String[] titles, int chartsIndex) {
		MapLayer mapLayer = new MapLayer(layerNames[chartsIndex], titles[chartsIndex], TileScheme.WMS, 3857,
			"https://nve.geodataonline.no/arcgis/services/Bratthet/MapServer/WmsServer?VERSION=1.3.0"
			+ "&SERVICE=WMS&REQUEST=GetMap&CRS=EPSG:3857&BBOX=%s,%s,%s,%s&FORMAT=image/png&TRANSPARENT=TRUE"
			+ "&WIDTH=256&HEIGHT=256&STYLES=&LAYERS=Bratthet_snoskred_svalbard,Bratthet_snoskred",
			new MidpointCalculator(new GeoPoint(57.0881, -2.55991), new GeoPoint(71.8912, 33.0199)), dataDir, 1, resources.getString(no.soldetec.norgeskart.R.string.nve_attribution));
		mapLayer.hasCredentials = true;
		mapLayer.minZoom = 2;
		mapLayer.maxZoom = 4;
		mapLayer.cacheMaxZoom = 18;
		mapLayer.transparent = true;
		mapLayer.isNew = false;
		mapLayer.copyright = resources.getString(no.soldetec.norgeskart.R.string.steepnessLegendTitle);
		mapLayer.token = "legends/legend_steepness.png";
		mapLayer.username = resources.getString(no.soldetec.norgeskart.R.string.steepnessInfo);
		mapLayer.lastUpdate = 1689238153739L;
		// Reads the alpha with SharedPreferences.getInt directly, which spells out the key that
		// the helper calls above also use: "alpha_" plus the key, default 125 here.
		mapLayer.opacity = ApplicationController.instance.preferences.getInt("alpha_" + mapLayer.key, 125);
		// Registration is the last step, so the layer only reaches trackLayers once it is fully
		// configured.
		trackLayers.put(mapLayer.key, mapLayer);
		return chartsIndex + 1;
	}

	/**
	 * The only overlay with TileScheme.WMTS. Its REST template has three %d slots where every
	 * other template in this file uses %s; cacheMaxZoom is 16.
	 */
	public final int addAvalancheRunoutLayer(Resources resources, String[] layerNames, String[] titles, int chartsIndex) {
		MapLayer mapLayer = new MapLayer(layerNames[chartsIndex], titles[chartsIndex], TileScheme.WMTS, 3857,
			"https://gis4.nve.no/arcgis/rest/services/wmts/KastWMTS/MapServer/tile/%d/%d/%d",
			new MidpointCalculator(new GeoPoint(57.0881, -2.55991), new GeoPoint(71.8912, 33.0199)), dataDir, 1, resources.getString(no.soldetec.norgeskart.R.string.nve_attribution));
		mapLayer.hasCredentials = true;
		mapLayer.minZoom = 2;
		mapLayer.maxZoom = 4;
		mapLayer.cacheMaxZoom = 16;
		mapLayer.transparent = true;
		mapLayer.isNew = false;
		mapLayer.copyright = resources.getString(no.soldetec.norgeskart.R.string.steepnessRunoutLegendTitle);
		mapLayer.token = "legends/legend_steepness_runout.png";
		mapLayer.username = resources.getString(no.soldetec.norgeskart.R.string.steepnessRunoutInfo);
		mapLayer.lastUpdate = 1689238153739L;
		mapLayer.opacity = ApplicationController.instance.preferences.getInt("alpha_" + mapLayer.key, 125);
		trackLayers.put(mapLayer.key, mapLayer);
		return chartsIndex + 1;
	}

	/**
	 * Same host, 544-pixel tiles and null attribution as addActivitiesLayer. password holds the
	 * use-at-own-risk text, read from ApplicationController's resources rather than the resources
	 * argument.
	 */
	public final int addOpenAreaLayer(Resources resources, String[] layerNames, String[] titles, int chartsIndex) {
		MapLayer mapLayer = new MapLayer(layerNames[chartsIndex], titles[chartsIndex], TileScheme.WMS, 3857,
			"https://maps.example/wms.ashx?LAYERS=layer_160"
			+ "&QUERYABLE=true&TRANSITIONEFFECT=resize&TRANSPARENT=TRUE&INFOFORMAT=text/html&FORMAT=image/png&VERSION=1.3.0"
			+ "&EXCEPTIONS=XML&GUI=40&SERVICE=WMS&REQUEST=GetMap&STYLES=&CRS=EPSG:3857&BBOX=%s,%s,%s,%s"
			+ "&WIDTH=544&HEIGHT=544",
			new MidpointCalculator(new GeoPoint(57.0881, -2.55991), new GeoPoint(71.8912, 33.0199)), dataDir, 0, null);
		mapLayer.hasCredentials = true;
		mapLayer.id = 16;
		mapLayer.enableHighResolutionTiles();
		mapLayer.copyright = resources.getString(no.soldetec.norgeskart.R.string.svaiLegend);
		mapLayer.token = "legends/legend_svai.png";
		mapLayer.minZoom = 2;
		mapLayer.isNew = false;
		mapLayer.username = resources.getString(no.soldetec.norgeskart.R.string.svaiInfo);
		mapLayer.password = ApplicationController.instance.getResources().getString(no.soldetec.norgeskart.R.string.use_at_own_risk);
		mapLayer.opacity = ApplicationController.instance.preferences.getInt("alpha_" + mapLayer.key, 255);
		trackLayers.put(mapLayer.key, mapLayer);
		return chartsIndex + 1;
	}

	/**
	 * An opaque overlay (transparent false) with minZoom 0 and no legend, legend image or feature
	 * info. It draws three grid line layers in one 512-pixel request.
	 */
	public final int addGridLayer(Resources resources, String[] layerNames, String[] titles, int chartsIndex) {
		MapLayer mapLayer = new MapLayer(layerNames[chartsIndex], titles[chartsIndex], TileScheme.WMS, 900913,
			"https://openwms.statkart.no/skwms1/wms.rutenett?VERSION=1.1.1&SERVICE=WMS&REQUEST=GetMap&SRS=EPSG:900913&BBOX=%s,%s,%s,%s"
			+ "&LAYERS=100km_rute,10km_rutelinje,1km_rutelinje&STYLES=&WIDTH=512&HEIGHT=512&FORMAT=image/png&BGCOLOR=0xFFFFFF&TRANSPARENT=TRUE",
			new MidpointCalculator(new GeoPoint(57.0881, -2.55991), new GeoPoint(71.8912, 33.0199)), dataDir, 1, resources.getString(no.soldetec.norgeskart.R.string.statkart_attribution));
		mapLayer.hasCredentials = true;
		mapLayer.minZoom = 0;
		mapLayer.isNew = false;
		mapLayer.enableHighResolutionTiles();
		mapLayer.opacity = ApplicationController.instance.preferences.getInt("alpha_" + mapLayer.key, 255);
		mapLayer.transparent = false;
		mapLayer.username = resources.getString(no.soldetec.norgeskart.R.string.utmInfo);
		trackLayers.put(mapLayer.key, mapLayer);
		return chartsIndex + 1;
	}

	/**
	 * Like addFacilitiesLayer but with layer_153, its own legend, and the same use-at-own-risk
	 * warning as addOpenAreaLayer.
	 */
	public final int addFeatureInfoLayer(Resources resources, String[] layerNames, String[] titles, int chartsIndex) {
		MapLayer mapLayer = new MapLayer(layerNames[chartsIndex], titles[chartsIndex], TileScheme.WMS, 3857,
			"https://maps.example/wms.ashx?LAYERS=layer_153" + "&QUERYABLE=true&TRANSITIONEFFECT=resize&TRANSPARENT=TRUE&INFOFORMAT=text/html&FORMAT=image/png&VERSION=1.3.0" + "&EXCEPTIONS=XML&GUI=31&SERVICE=WMS&REQUEST=GetMap&STYLES=&CRS=EPSG:3857&BBOX=%s,%s,%s,%s" + "&WIDTH=544&HEIGHT=544",
			new MidpointCalculator(new GeoPoint(57.0881, -2.55991), new GeoPoint(71.8912, 33.0199)), dataDir, 0, null);
		mapLayer.hasCredentials = true;
		mapLayer.id = 16;
		mapLayer.enableHighResolutionTiles();
		mapLayer.copyright = resources.getString(no.soldetec.norgeskart.R.string.uthavnerLegend);
		mapLayer.token = "legends/legend_uthavner.png";
		mapLayer.minZoom = 2;
		mapLayer.isNew = false;
		mapLayer.legend = "https://maps.example/wms.ashx?VERSION=1.3.0&SERVICE=WMS&REQUEST=GetFeatureInfo&CRS=EPSG:3857&BBOX=%s,%s,%s,%s&INFO_FORMAT=text/html&WIDTH=256&HEIGHT=256&STYLES=&FEATURE_COUNT=10&RADIUS=20&LAYERS=layer_153&QUERY_LAYERS=layer_153";
		mapLayer.sourceInfo = new FeatureInfoHandler();
		mapLayer.password = ApplicationController.instance.getResources().getString(no.soldetec.norgeskart.R.string.use_at_own_risk);
		mapLayer.username = resources.getString(no.soldetec.norgeskart.R.string.uthavnerInfo);
		mapLayer.opacity = ApplicationController.instance.preferences.getInt("alpha_" + mapLayer.key, 255);
		trackLayers.put(mapLayer.key, mapLayer);
		return chartsIndex + 1;
	}

	/** https://nve.geodataonline.no/arcgis/services/SvekketIs1/MapServer/WmsServer?VERSION=1.3.0&SERVICE=WMS&REQUEST=GetMap&CRS=EPSG:4326&BBOX=%s,%s,%s,%s&FORMAT=image/png&TRANSPARENT=TRUE&WIDTH=256&HEIGHT=256&STYLES=&LAYERS=SvekketIsIkkeVurdert,SvekketIsElv,SvekketIs,OppsprukketIsLangsLand */
	public final int addWeakenedIceLayer(Resources resources, String[] layerNames, String[] titles, int chartsIndex) {
		// Declares EPSG:4326 but, unlike the other two 4326 overlays, passes a real bounding area.
		// Opacity defaults to 125, and password holds the ice warning text.
		MapLayer mapLayer = new MapLayer(layerNames[chartsIndex], titles[chartsIndex], TileScheme.WMS, 4326,
			"https://nve.geodataonline.no/arcgis/services/SvekketIs1/MapServer/WmsServer?VERSION=1.3.0"
			+ "&SERVICE=WMS&REQUEST=GetMap&CRS=EPSG:4326&BBOX=%s,%s,%s,%s&FORMAT=image/png&TRANSPARENT=TRUE"
			+ "&WIDTH=256&HEIGHT=256&STYLES=&LAYERS=SvekketIsIkkeVurdert,SvekketIsElv,SvekketIs,OppsprukketIsLangsLand",
			new MidpointCalculator(new GeoPoint(57.0881, -2.55991), new GeoPoint(71.8912, 33.0199)), dataDir, 1, resources.getString(no.soldetec.norgeskart.R.string.nve_attribution));
		mapLayer.hasCredentials = true;
		mapLayer.minZoom = 2;
		mapLayer.copyright = resources.getString(no.soldetec.norgeskart.R.string.weakenedIceLegend);
		mapLayer.token = "legends/legend_weakenedice.png";
		mapLayer.isNew = false;
		mapLayer.opacity = ApplicationController.instance.preferences.getInt("alpha_" + mapLayer.key, 125);
		mapLayer.transparent = true;
		mapLayer.username = resources.getString(no.soldetec.norgeskart.R.string.weakenedIceInfo);
		mapLayer.password = resources.getString(no.soldetec.norgeskart.R.string.weakIceWarning);
		trackLayers.put(mapLayer.key, mapLayer);
		return chartsIndex + 1;
	}


	/**
	 * The steps run in a fixed order. The metadata model and its forms come first, because the
	 * loop that registers one table per form reads them. Every table object is registered before
	 * openDatabase, and the controllers created at the end use the opened tables.
	 */
	public final void initialize(Context context) {
		this.context = context;
		// getExternalFilesDir(null) returns null when shared storage is unavailable. The value is
		// passed unchanged to every MapLayer built later and copied to cacheDirectory near the
		// end.
		this.dataDir = context.getExternalFilesDir(null);

		// A new model; every codelist, drawing rule and form below is added to it.
		metadata = new MetadataModel(context);
		// A chained assignment: the fields all end up holding whatever tileCache holds now, and a
		// later assignment to one of them does not change the others.
		imageCache = bitmapCache = cache = mapCacheManager = tileCache;
		// One CategoryCodelists instance built over the new model and shared by four field names.
		codelists = categories = codeListDao = codelistRepository = new CategoryCodelists(metadata);
		// Eleven field names alias the one model, and they stay the same object only until one of
		// them is reassigned.
		metadataModel = formManager = formRegistry = forms = formModel = formStore = formRepository = metadataManager = metadataStore = paintProvider = formsList = metadata;
		Resources res = ApplicationController.instance.getResources();
		// Add CODELISTS
		{
			ArrayList<Codelist> codelists = new ArrayList<>();

			{
				// Point categories are 90000 for None and 10001 to 10007 for the named kinds.
				// populateDrawingRules gives each of these ids a rule, a plain pin for 90000 and a
				// lettered pin for the others, and the drawing-code migration below moves old code
				// 10000 to 90000.
				Codelist cl = new Codelist();
				cl.setName("PoiCategory");
				String none = res.getString(R.string.meta_none);
				// Each entry takes the numeric code, the localised label and a fixed English name.
				cl.addEntry(new CodelistEntry(90000, none, "None"));
				String home = res.getString(R.string.meta_home);
				cl.addEntry(new CodelistEntry(10001, home, "Home"));
				String car = res.getString(R.string.meta_car);
				cl.addEntry(new CodelistEntry(10002, car, "Car"));
				String camping = res.getString(R.string.meta_camping);
				cl.addEntry(new CodelistEntry(10003, camping, "Camping Place"));

				String mountaintop = res.getString(R.string.meta_mountaintop);
				cl.addEntry(new CodelistEntry(10004, mountaintop, "Mountain Top"));

				String fishingspot = res.getString(R.string.meta_fishingspot);
				cl.addEntry(new CodelistEntry(10005, fishingspot, "Fishing Spot"));

				String sighting = res.getString(R.string.meta_sighting);
				cl.addEntry(new CodelistEntry(10006, sighting, "Sighting"));

				String geocache = res.getString(R.string.meta_geocache);
				cl.addEntry(new CodelistEntry(10007, geocache, "Geocache"));

				codelists.add(cl);
			}

			// Map Category Codelist
			{
				// Map source types 1 to 4. The own-map form's map_type list field refers to this
				// codelist by name.
				Codelist cl = new Codelist();
				cl.setName("MapType");
				cl.addEntry(new CodelistEntry(1, "WMS", "WMS"));
				cl.addEntry(new CodelistEntry(2, "WMTS", "WMTS"));
				cl.addEntry(new CodelistEntry(3, "XYZ", "XYZ"));
				cl.addEntry(new CodelistEntry(4, "TMS", "TMS"));
				codelists.add(cl);
			}

			// Live Point Category Codelist
			{
				// Live point categories 30000 and 30001, matching the two rules with those ids in
				// populateDrawingRules. A LivePointCategory loaded from the database after it
				// opens replaces this built-in list.
				Codelist cl = new Codelist();
				cl.setName("LivePointCategory");
				
				String none = res.getString(R.string.meta_none);
				cl.addEntry(new CodelistEntry(30000, none, "None"));
				
				String sheep = res.getString(R.string.meta_sheep);
				cl.addEntry(new CodelistEntry(30001, sheep, "Sauer"));
				
				codelists.add(cl);
			}

			// Added as one batch, before populateDrawingRules and before any form that names one
			// of these codelists.
			metadata.addCodelists(codelists);
		}

		// Built-in drawing rules go in before the forms. Stored rules read once the database is
		// open are added on top of them.
		populateDrawingRules(metadata, res);

		// Add POI Form
		{
			// Point form with objtype poi_form, point shape, 3 geometry dimensions and coordinates
			// in EPSG:4326. resetLayerStates clears reports for this objtype, and the migration
			// targets rows whose datatable is poi_form.
			Form form = new MeasureForm();
			form.setName(res.getString(R.string.meta_pois));
			form.setObjtype("poi_form");
			form.setSourceEPSG(4326);
			form.setFileSupport(true);
			form.setGeometryDimensions(3);

			form.setThemeUuid("32732124-b248-4507-abef-c4daef56c11b");
			form.setShape(Form.Shape.point);
			form.setSubmitTo("resource:registration_server/DataView.asmx");
			form.setLoadFrom("resource:registration_server/DataView.asmx");
			form.setDialogEditButton(false);
			// The uuid and id fields come first, as in the route, track, area and category forms.
			// Then come two text fields, the category list bound to PoiCategory by name, and a
			// numeric custom_category.
			FieldFactory.addUuidField(form);
			FieldFactory.addIdField(form);
			FieldFactory.addTextDialogField(form, "poi_name", res.getString(R.string.meta_name), true, true);
			FieldFactory.addTextDialogField(form, "poi_description", res.getString(R.string.meta_description), true, false);
			FieldFactory.addCodelistField(form, "poi_category", res.getString(R.string.meta_category), "PoiCategory");
			FieldFactory.addNumericField(form, "custom_category", "", true);

			// The two date fields take a third label, registered and updated; the route, track and
			// area forms repeat them.
			FieldFactory.addDateEditField(form, "user_create_date", res.getString(R.string.meta_user_create_date), "registered");
			FieldFactory.addDateEditField(form, "user_modify_date", res.getString(R.string.meta_user_modify_date), "updated");
			// commit is called before addForm here and in every form below.
			form.commit();
			metadata.addForm(form);
		}

		// Add Route type Form
		{
			// Route form: polyline shape with no dimension count set. The migration moves its
			// stored code 20000 to 70000, the first line rule after the 20000s in
			// populateDrawingRules.
			Form form = new NoteForm();
			form.setName(res.getString(R.string.meta_routes));
			form.setObjtype("route_form");
			form.setSourceEPSG(4326);
			form.setFileSupport(true);

			form.setThemeUuid("61da34e7-6c68-4841-9248-389a07a7861d");
			form.setShape(Form.Shape.polyline);
			form.setSubmitTo("resource:registration_server/DataView.asmx");
			form.setLoadFrom("resource:registration_server/DataView.asmx");
			form.setDialogEditButton(false);
			FieldFactory.addUuidField(form);
			FieldFactory.addIdField(form);
			FieldFactory.addTextDialogField(form, "route_name", res.getString(R.string.meta_name), true, true);
			FieldFactory.addTextDialogField(form, "route_description", res.getString(R.string.meta_description), true, false);
			FieldFactory.addNumericField(form, "custom_category", "", true);

			FieldFactory.addDateEditField(form, "user_create_date", res.getString(R.string.meta_user_create_date), "registered");
			FieldFactory.addDateEditField(form, "user_modify_date", res.getString(R.string.meta_user_modify_date), "updated");
			form.commit();
			metadata.addForm(form);
		}

		// Add Track Form
		{
			// Track form: a polyline with 4 geometry dimensions, one more than the point form. The
			// migration moves stored code 20001 to 80000.
			Form form = new VisitForm();
			form.setName(res.getString(R.string.meta_tracks));
			form.setObjtype("track_form");
			form.setSourceEPSG(4326);
			form.setFileSupport(true);
			form.setGeometryDimensions(4);

			form.setThemeUuid("2b6e670c-5bfa-4cbb-b053-616bc117650c");
			form.setShape(Form.Shape.polyline);
			form.setSubmitTo("resource:registration_server/DataView.asmx");
			form.setLoadFrom("resource:registration_server/DataView.asmx");
			form.setDialogEditButton(false);
			FieldFactory.addUuidField(form);
			FieldFactory.addIdField(form);
			FieldFactory.addTextDialogField(form, "track_name", res.getString(R.string.meta_name), true, true);
			FieldFactory.addTextDialogField(form, "track_description", res.getString(R.string.meta_description), true, false);
			FieldFactory.addNumericField(form, "custom_category", "", true);

			FieldFactory.addDateEditField(form, "user_create_date", res.getString(R.string.meta_user_create_date), "registered");
			FieldFactory.addDateEditField(form, "user_modify_date", res.getString(R.string.meta_user_modify_date), "updated");
			form.commit();
			metadata.addForm(form);
		}

		// Add Area Form
		{
			// Area form: polygon shape. The migration moves stored code 0 to 100000, the first
			// area rule populateDrawingRules adds.
			Form form = new ActivityForm();
			form.setName(res.getString(R.string.meta_areas));
			form.setObjtype("area_form");
			form.setSourceEPSG(4326);
			form.setFileSupport(true);

			form.setThemeUuid("b4c0da01-71d6-406a-914c-12c134bd644e");
			form.setShape(Form.Shape.polygon);
			form.setSubmitTo("resource:registration_server/DataView.asmx");
			form.setLoadFrom("resource:registration_server/DataView.asmx");
			form.setDialogEditButton(false);
			FieldFactory.addUuidField(form);
			FieldFactory.addIdField(form);
			FieldFactory.addTextDialogField(form, "area_name", res.getString(R.string.meta_name), true, true);
			FieldFactory.addTextDialogField(form, "area_description", res.getString(R.string.meta_description), true, false);
			FieldFactory.addNumericField(form, "custom_category", "", true);

			FieldFactory.addDateEditField(form, "user_create_date", res.getString(R.string.meta_user_create_date), "registered");
			FieldFactory.addDateEditField(form, "user_modify_date", res.getString(R.string.meta_user_modify_date), "updated");
			form.commit();
			metadata.addForm(form);
		}

		// Add Own Map Form
		{
			// Own-map form. It sets both a localised title and the fixed name OwnMap, has no shape
			// and is a local definition. Its fields describe a user map source: url, alpha limited
			// to 0..255, epsg to 0..9999, an is_layer flag and a feature-info URL.
			Form form = new LocationForm();
			form.setTitle(res.getString(R.string.meta_own_map));
			form.setName("OwnMap");
			form.setObjtype("own_map");
			form.setSourceEPSG(4326);

			form.setThemeUuid("ac6566ba-fe44-4a54-a10e-c64a2c40d90e");
			form.setShape(Form.Shape.none);
			form.setSubmitTo("resource:registration_server/DataView.asmx");
			form.setLoadFrom("resource:registration_server/DataView.asmx");
			form.setLocalDefinition(true);
			form.setDialogEditButton(false);
			FieldFactory.addUuidField(form);
			FieldFactory.addIdField(form);
			FieldFactory.addTextField(form, "title", true);
			FieldFactory.addTextField(form, "name", true);
			FieldFactory.addTextField(form, "description", true);
			FieldFactory.addTextField(form, "url", true);
			FieldFactory.addNumericField(form, "alpha", "0..255", true);
			FieldFactory.addNumericField(form, "epsg", "0..9999", true);
			FieldFactory.addRequiredDataField(form, "is_layer", true);
			FieldFactory.addTextField(form, "feature_info_url", true);

			// map_type is built by hand rather than through FieldFactory so that it can be a gui
			// list field bound to the MapType codelist. It is exported and shows no dialog title.
			Field field = new Field();
			field.setFieldType(Field.FieldType.gui);
			field.setName("map_type");
			field.setInputType(Field.InputType.list);
			field.setExport(true);
			field.setDialogTitle(false);
			field.setNochoice(false);
			field.setDrawingCode(false);
			field.setCodelistName("MapType");
			form.addField(field);

			// invalid is the last field, added after the hand-built list field, so the field order
			// is the add order.
			FieldFactory.addRequiredDataField(form, "invalid", true);
			form.commit();
			metadata.addForm(form);
		}

		// Add Track Start Point Form
		{
			// Track start point form: a point form with only the track name and the track's row id
			// as text. It sets no submit or load target and reuses the area form's theme UUID.
			Form form = new WeatherForm();
			form.setName(res.getString(R.string.meta_track_start_point));
			form.setObjtype("track_start_point");
			form.setSourceEPSG(4326);
			form.setThemeUuid("b4c0da01-71d6-406a-914c-12c134bd644e");
			form.setShape(Form.Shape.point);
			form.setDialogEditButton(false);
			FieldFactory.addTextDialogField(form, "track_name", "", false, true);
			FieldFactory.addTextField(form, "track_row_id", false);
			
			form.commit();
			metadata.addForm(form);
		}

		// Add live positions Form
		{
			// Live point form: read-only, no file support, 3 geometry dimensions. The category
			// field is bound to LivePointCategory here and bound again after the stored codelist
			// is loaded.
			Form form = new InspectionForm();
			form.setName(res.getString(R.string.meta_live_points));
			form.setObjtype("live_point_form");
			form.setSourceEPSG(4326);
			form.setFileSupport(false);
			form.setEditable(false);
			form.setGeometryDimensions(3);

			form.setShape(Form.Shape.point);
			form.setDialogEditButton(false);
			FieldFactory.addIdField(form);
			FieldFactory.addTextField(form, "fileUrl", false);
			FieldFactory.addTextDialogField(form, "name", res.getString(R.string.meta_name), true, true);
			FieldFactory.addImageField(form, "image", false, Field.Occurence.dialog_short);
			FieldFactory.addTextFieldWithOccurence(form, "description", res.getString(R.string.meta_description), true, false, Field.Occurence.dialog_short);
			FieldFactory.addCodelistField(form, "category", res.getString(R.string.meta_category), "LivePointCategory");
			
			form.commit();
			metadata.addForm(form);
		}

		//Media Forms
		{
			// Media form: a point form whose fields tie a file to an owner and to a parent object
			// by type and uuid, plus file path, size, a completion flag and the mime type.
			Form form = new JourneyForm();
			form.setName("Media");
			form.setObjtype("Media");
			form.setSourceEPSG(4326);
			form.setShape(Form.Shape.point);
			form.setSubmitTo("resource:registration_server/DataView.asmx");
			form.setLoadFrom("resource:registration_server/DataView.asmx");
			form.setDialogTitle(true);
			form.setDialogEditButton(false);
			FieldFactory.addUuidField(form);
			FieldFactory.addTextField(form, "app_uuid", false);
			FieldFactory.addTextField(form, "owner_uuid", true);
			FieldFactory.addTextField(form, "owner_name", false);
			FieldFactory.addTextField(form, "owner_type", false);
			FieldFactory.addNumericField(form, "owner_local_id","", false);
			FieldFactory.addTextField(form, "parent_object_type", true);
			FieldFactory.addTextField(form, "parent_object_uuid", true);
			FieldFactory.addImageField(form, "file_path", true , Field.Occurence.dialog_short);
			FieldFactory.addNumericField(form, "file_size","", true);
			FieldFactory.addRequiredDataField(form, "file_complete", true);
			FieldFactory.addTextField(form, "mime", true);
			FieldFactory.addTextField(form, "name", false);
			FieldFactory.addTextDialogField(form, "comment", "Kommentar", false, true);
			{
				// direction is a numeric gui field limited to 0..360 and left out of export.
				Field field = new Field();
				field.setFieldType(Field.FieldType.gui);
				field.setName("direction");
				field.setTitle("Retning start (deg)");
				field.setInputType(Field.InputType.numeric);
				field.setExport(false);
				field.setDialogTitle(false);
				field.setOptions("0..360");
				form.addField(field);
			}
			form.commit();
			metadata.addForm(form);
		}

		{
			// Read-only forms loaded from the data service follow. In this form and the next two,
			// objtype is DigiTheme_ followed by the theme UUID with hyphens turned into
			// underscores, so cc66a653-fc9b-… becomes DigiTheme_cc66a653_fc9b_…. The two later
			// point and line forms in this block use an object type that differs from their theme
			// UUID.
			OptionForm garveTorAll = new OptionForm();
			garveTorAll.setName("GarvetorAlle");
			garveTorAll.setObjtype("DigiTheme_cc66a653_fc9b_4c63_9ce8_5ab99ae4f93f");
			garveTorAll.setSourceEPSG(4326);
			garveTorAll.setShape(Form.Shape.point);
			garveTorAll.setLocalDefinition(true);
			garveTorAll.setThemeUuid("cc66a653-fc9b-4c63-9ce8-5ab99ae4f93f");
			garveTorAll.setSubmitTo("");
			garveTorAll.setLoadFrom("https://dataservice.example/WebServices/client/DataView.asmx");
			garveTorAll.setEditable(false);
			FieldFactory.addIdField(garveTorAll);
			FieldFactory.addTextDialogField(garveTorAll, "navn", "", false, true);
			// List options are given as one string separated by |.
			FieldFactory.addListTextField(garveTorAll, "type", "Fottur|Sykkeltur|Skitur|Padletur|Nærtur|Trilletur|Annet");
			// Numeric ranges are written low..high, with a decimal point when the values are
			// decimal.
			FieldFactory.addNumericField(garveTorAll, "hoydemeter","0..99999", false);
			FieldFactory.addNumericField(garveTorAll, "lengde","0.0..99999.9", false);
			FieldFactory.addNumericField(garveTorAll, "tid","0.0..99999.9", false);
			FieldFactory.addNumericField(garveTorAll, "poeng","0..99999", false);
			FieldFactory.addTextField(garveTorAll, "beskrivelse", false);
			FieldFactory.addTextField(garveTorAll, "omradetype", false);
			FieldFactory.addTextField(garveTorAll, "sesong", false);
			FieldFactory.addTextField(garveTorAll, "passerfor", false);
			FieldFactory.addTextField(garveTorAll, "kode", false);
			FieldFactory.addDateField(garveTorAll, "startdato");
			FieldFactory.addDateField(garveTorAll, "sluttdato");
			FieldFactory.addImageDataField(garveTorAll, "bilde");
			FieldFactory.addTextField(garveTorAll, "kommune", false);
			FieldFactory.addListTextField(garveTorAll, "gradering","Enkel|Middels|Krevende|Ekspert");
			FieldFactory.addTextField(garveTorAll, "insta_tag", false);
			FieldFactory.addTextField(garveTorAll, "friluftsrad", false);
			FieldFactory.addDateField(garveTorAll, "visited");
			FieldFactory.addTextField(garveTorAll, "geom_extent", false);
			FieldFactory.addRequiredDataField(garveTorAll, "registeredVisited", false);
			garveTorAll.commit();
			metadata.addForm(garveTorAll);
		}
		{
			// Line counterpart of the previous form: polyline shape, a numeric fk_turmal and an
			// auto_length range.
			SampleForm garveTorAll = new SampleForm();
			garveTorAll.setName("GarvetorLine");
			garveTorAll.setObjtype("DigiTheme_100ad3a3_8a02_442b_99eb_468b85bf1e14");
			garveTorAll.setSourceEPSG(4326);
			garveTorAll.setShape(Form.Shape.polyline);
			garveTorAll.setLocalDefinition(true);
			garveTorAll.setThemeUuid("100ad3a3-8a02-442b-99eb-468b85bf1e14");
			garveTorAll.setSubmitTo("");
			garveTorAll.setLoadFrom("https://dataservice.example/WebServices/client/DataView.asmx");
			garveTorAll.setEditable(false);
			FieldFactory.addIdField(garveTorAll);
			FieldFactory.addTextDialogField(garveTorAll, "navn", "", false, true);
			FieldFactory.addTextField(garveTorAll, "beskrivelse", false);
	   	    FieldFactory.addNumericField(garveTorAll, "fk_turmal","", false);
	   	    FieldFactory.addNumericField(garveTorAll, "auto_length","0.0..99999.9", false);
			garveTorAll.commit();
			metadata.addForm(garveTorAll);
		}
		{
			UnitForm garveTorAll = new UnitForm();
			garveTorAll.setName("GarvetorParkering");
			garveTorAll.setObjtype("DigiTheme_324a9681_dede_48ee_abaf_af76481f95e3");
			garveTorAll.setSourceEPSG(4326);
			garveTorAll.setShape(Form.Shape.point);
			garveTorAll.setLocalDefinition(true);
			garveTorAll.setThemeUuid("324a9681-dede-48ee-abaf-af76481f95e3");
			garveTorAll.setSubmitTo("");
			garveTorAll.setLoadFrom("https://dataservice.example/WebServices/client/DataView.asmx");
			garveTorAll.setEditable(false);
			// The only form here given setAvailableFromZoom, with the value 12.
			garveTorAll.setAvailableFromZoom(12);
			FieldFactory.addIdField(garveTorAll);
			FieldFactory.addTextDialogField(garveTorAll, "navn", res.getString(R.string.meta_name), false, true);
			FieldFactory.addTextDialogField(garveTorAll, "beskrivelse", res.getString(R.string.meta_description), false, false);
			FieldFactory.addNumericField(garveTorAll, "type_id","", false);
			garveTorAll.commit();
			metadata.addForm(garveTorAll);
		}
		{
			// No shape. The fields describe competitions: dates, an image, show and joined flags
			// and birth-year limits in 0..9999.
			QualityForm garveTorAll = new QualityForm();
			garveTorAll.setName("GarveTorCompetition");
			garveTorAll.setObjtype("garvetor_competitions");
			garveTorAll.setSourceEPSG(4326);
			garveTorAll.setShape(Form.Shape.none);
			garveTorAll.setThemeUuid("1f21a335-cc5c-432d-a3bb-c2f74f70a643");
			garveTorAll.setSubmitTo("");
			garveTorAll.setLoadFrom("https://dataservice.example/WebServices/client/DataView.asmx");
			garveTorAll.setEditable(false);
			FieldFactory.addNumericField(garveTorAll, "id", "", false);
			FieldFactory.addTextField(garveTorAll, "title", false);
			FieldFactory.addTextField(garveTorAll, "description", false);
			FieldFactory.addDateField(garveTorAll, "start_date");
			FieldFactory.addDateField(garveTorAll, "end_date");
			FieldFactory.addImageDataField(garveTorAll, "image");
			FieldFactory.addRequiredDataField(garveTorAll,"show", false);
			{
				// _acl is built by hand as a data field with the acl input type and is not
				// exported.
				Field field = new Field();
				field.setFieldType(Field.FieldType.data);
				field.setName("_acl");
				field.setInputType(Field.InputType.acl);
				field.setExport(false);
				field.setDialogTitle(false);
				garveTorAll.addField(field);
			}
			FieldFactory.addRequiredDataField(garveTorAll,"joined", false);
			FieldFactory.addNumericField(garveTorAll, "year_of_birth_from","0..9999", false);
			FieldFactory.addNumericField(garveTorAll, "year_of_birth_to","0..9999", false);
			garveTorAll.commit();
			metadata.addForm(garveTorAll);
		}
		{
			// Destination rows: no shape, read-only, numeric ids and points plus the target's id,
			// name and type as text.
			PhotoForm garveTorAll = new PhotoForm();
			garveTorAll.setName("GarveTorCompetitionDestinations");
			garveTorAll.setObjtype("garvetor_comp_dest");
			garveTorAll.setSourceEPSG(4326);
			garveTorAll.setShape(Form.Shape.none);
			garveTorAll.setThemeUuid("7ef9fc8b-343a-4109-9563-5a42e16162c8");
			garveTorAll.setSubmitTo("");
			garveTorAll.setLoadFrom("https://dataservice.example/WebServices/client/DataView.asmx");
			garveTorAll.setEditable(false);
			FieldFactory.addNumericField(garveTorAll, "id","", true);
			FieldFactory.addNumericField(garveTorAll, "fk_garvetor_konkurranse","", true);
			FieldFactory.addNumericField(garveTorAll, "points","", true);
			FieldFactory.addTextField(garveTorAll, "garvetor_turmaal_id", false);
			FieldFactory.addNumericField(garveTorAll, "turmal_id","", true);
			FieldFactory.addTextField(garveTorAll, "turmal_navn", false);
			FieldFactory.addTextField(garveTorAll, "turmal_type", false);
			garveTorAll.commit();
			metadata.addForm(garveTorAll);
		}
		{
			// No shape. Here addIdField runs before addUuidField, the reverse of the point form.
			RouteForm garveTorAll = new RouteForm();
			garveTorAll.setName("GarveTorFriluftsraad");
			garveTorAll.setObjtype("garvetor_friluftsraad");
			garveTorAll.setSourceEPSG(4326);
			garveTorAll.setShape(Form.Shape.none);
			garveTorAll.setThemeUuid("03845a0f-6d2e-4318-90d1-bd2a61812a5f");
			garveTorAll.setSubmitTo("");
			garveTorAll.setLoadFrom("https://dataservice.example/WebServices/client/DataView.asmx");
			garveTorAll.setEditable(false);
			FieldFactory.addIdField(garveTorAll);
			FieldFactory.addUuidField(garveTorAll);
			FieldFactory.addTextField(garveTorAll, "navn", false);
			FieldFactory.addNumericField(garveTorAll, "rolle_id","", false);
			FieldFactory.addImageDataField(garveTorAll, "thumbnail");
			FieldFactory.addTextField(garveTorAll, "uri", false);
			garveTorAll.commit();
			metadata.addForm(garveTorAll);
		}
		{
			// Link rows with id, uuid and two numbers, fr_id and kommune.
			TrackForm garveTorAll = new TrackForm();
			garveTorAll.setName("GarveTorMunicipalities");
			garveTorAll.setObjtype("garvetor_municip");
			garveTorAll.setSourceEPSG(4326);
			garveTorAll.setShape(Form.Shape.none);
			garveTorAll.setThemeUuid("c27e8c08-1c7c-4c3c-9775-644deb97637f");
			garveTorAll.setSubmitTo("");
			garveTorAll.setLoadFrom("https://dataservice.example/WebServices/client/DataView.asmx");
			garveTorAll.setEditable(false);
			FieldFactory.addIdField(garveTorAll);
			FieldFactory.addUuidField(garveTorAll);
			FieldFactory.addNumericField(garveTorAll, "fr_id","", false);
			FieldFactory.addNumericField(garveTorAll, "kommune","", false);
			garveTorAll.commit();
			metadata.addForm(garveTorAll);
		}
		{
			// Municipality list with gid, name and komm, limited to 0..9999.
			KeyForm garveTorAll = new KeyForm();
			garveTorAll.setName("Municipalities");
			garveTorAll.setObjtype("Municipalities");
			garveTorAll.setSourceEPSG(4326);
			garveTorAll.setShape(Form.Shape.none);
			garveTorAll.setThemeUuid("2f0a64ec-6f85-4523-839b-2a439b86bc24");
			garveTorAll.setSubmitTo("");
			garveTorAll.setLoadFrom("https://dataservice.example/WebServices/client/DataView.asmx");
			garveTorAll.setEditable(false);
			FieldFactory.addNumericField(garveTorAll, "gid","", false);
			FieldFactory.addTextField(garveTorAll, "navn", false);
			FieldFactory.addNumericField(garveTorAll, "komm","0..9999", false);
			garveTorAll.commit();
			metadata.addForm(garveTorAll);
		}
		{
			// Point form from the data service with text, distance, season, media and location
			// fields. Its objtype and theme UUID do not share the DigiTheme_ pattern.
			GeometryForm garveTorAll = new GeometryForm();
			garveTorAll.setName("BrivimexAlle");
			garveTorAll.setObjtype("DigiTheme_3a7e34a3_0083_4caf_97e7_66cb71d15c79");
			garveTorAll.setSourceEPSG(4326);
			garveTorAll.setShape(Form.Shape.point);
			garveTorAll.setLocalDefinition(true);
			garveTorAll.setThemeUuid("6dbdb11c-de3a-4a50-ba2d-ef0672f2db31");
			garveTorAll.setSubmitTo("");
			garveTorAll.setLoadFrom("https://dataservice.example/WebServices/client/DataView.asmx");
			garveTorAll.setEditable(false);
			FieldFactory.addIdField(garveTorAll);
			FieldFactory.addTextDialogField(garveTorAll, "title", "", false, true);
			FieldFactory.addTextDialogField(garveTorAll, "description", res.getString(R.string.meta_description), true, false);
			FieldFactory.addTextField(garveTorAll, "keywords", false);
			FieldFactory.addTextField(garveTorAll, "type", false);
			FieldFactory.addNumericField(garveTorAll, "distance","0.0..99999.9", false);
			FieldFactory.addTextField(garveTorAll, "time", false);
			FieldFactory.addTextField(garveTorAll, "season", false);
			FieldFactory.addImageDataField(garveTorAll, "media");
			FieldFactory.addTextField(garveTorAll, "county", false);
			FieldFactory.addTextField(garveTorAll, "municipality", false);
			FieldFactory.addTextField(garveTorAll, "geom_extent", false);
			garveTorAll.commit();
			metadata.addForm(garveTorAll);

		}
		{
			// Line counterpart to the previous form; like the other line form it has an
			// auto_length range of 0.0..99999.9.
			HabitatForm garveTorAll = new HabitatForm();
			garveTorAll.setName("BrivimexLine");
			garveTorAll.setObjtype("DigiTheme_9abb0ac7_52e4_4335_bdd2_c689a087ce4e");
			garveTorAll.setSourceEPSG(4326);
			garveTorAll.setShape(Form.Shape.polyline);
			garveTorAll.setLocalDefinition(true);
			garveTorAll.setThemeUuid("66169621-dc05-40cf-a7da-b118be6a6150");
			garveTorAll.setSubmitTo("");
			garveTorAll.setLoadFrom("https://dataservice.example/WebServices/client/DataView.asmx");
			garveTorAll.setEditable(false);
			FieldFactory.addIdField(garveTorAll);
			FieldFactory.addTextDialogField(garveTorAll, "name", "", false, true);
			FieldFactory.addTextField(garveTorAll, "description", false);
	   	    FieldFactory.addNumericField(garveTorAll, "fk_trips","", false);
	   	    FieldFactory.addNumericField(garveTorAll, "auto_length","0.0..99999.9", false);
			garveTorAll.commit();
			metadata.addForm(garveTorAll);
		}

		//Category pseudo forms
		{
			// Category pseudo forms: four shapeless forms with the same fields (a name, a numeric
			// stylecode and two colour codes), one each for points, routes, tracks and areas.
			ContactForm form = new ContactForm();
			form.setName(res.getString(R.string.category_poi));
			form.setObjtype("category_poi");

			form.setThemeUuid("7d5451fd-010a-4acd-9b3f-cde800433eff");
			form.setShape(Form.Shape.none);
			form.setSubmitTo("resource:registration_server/DataView.asmx");
			form.setLoadFrom("resource:registration_server/DataView.asmx");
			FieldFactory.addUuidField(form);
			FieldFactory.addIdField(form);
			FieldFactory.addTextField(form, "name", true);
			FieldFactory.addNumericField(form, "stylecode", "", true);
			FieldFactory.addTextField(form, "colorcode", true);
			FieldFactory.addTextField(form, "colorcode_rgb", true);
			form.commit();
			metadata.addForm(form);
		}
		{
			// Route category form, same fields as category_poi.
			DamageForm form = new DamageForm();
			form.setName(res.getString(R.string.category_route));
			form.setObjtype("category_route");

			form.setThemeUuid("5478afcf-1e4d-4e1f-b5ac-27329ad89d0f");
			form.setShape(Form.Shape.none);
			form.setSubmitTo("resource:registration_server/DataView.asmx");
			form.setLoadFrom("resource:registration_server/DataView.asmx");
			FieldFactory.addUuidField(form);
			FieldFactory.addIdField(form);
			FieldFactory.addTextField(form, "name", true);
			FieldFactory.addNumericField(form, "stylecode", "", true);
			FieldFactory.addTextField(form, "colorcode", true);
			FieldFactory.addTextField(form, "colorcode_rgb", true);
			form.commit();
			metadata.addForm(form);
		}
		{
			// Track category form, same fields as category_poi.
			EventForm form = new EventForm();
			form.setName(res.getString(R.string.category_track));
			form.setObjtype("category_track");

			form.setThemeUuid("63b45f4f-c7e2-4c45-a3bf-4ea46f7d30e9");
			form.setShape(Form.Shape.none);
			form.setSubmitTo("resource:registration_server/DataView.asmx");
			form.setLoadFrom("resource:registration_server/DataView.asmx");
			FieldFactory.addUuidField(form);
			FieldFactory.addIdField(form);
			FieldFactory.addTextField(form, "name", true);
			FieldFactory.addNumericField(form, "stylecode", "", true);
			FieldFactory.addTextField(form, "colorcode", true);
			FieldFactory.addTextField(form, "colorcode_rgb", true);
			form.commit();
			metadata.addForm(form);
		}
		{
			// Area category form, same fields as category_poi.
			BuildingForm form = new BuildingForm();
			form.setName(res.getString(R.string.category_area));
			form.setObjtype("category_area");

			form.setThemeUuid("b809765f-1fc3-47d7-b30f-4def8e08fde2");
			form.setShape(Form.Shape.none);
			form.setSubmitTo("resource:registration_server/DataView.asmx");
			form.setLoadFrom("resource:registration_server/DataView.asmx");
			FieldFactory.addUuidField(form);
			FieldFactory.addIdField(form);
			FieldFactory.addTextField(form, "name", true);
			FieldFactory.addNumericField(form, "stylecode", "", true);
			FieldFactory.addTextField(form, "colorcode", true);
			FieldFactory.addTextField(form, "colorcode_rgb", true);
			form.commit();
			metadata.addForm(form);
		}

		// The holder is created only after every built-in form is in the model. From here on,
		// table objects are registered into it by name.
		databaseHolder = new GarveTorDatabase(this.context);

		PoiDrawableProvider pdp = createMapViewConfig();

		{
			// Each table object is registered with database set to null, and the code in this
			// method reads a table's database only after openDatabase below.
			PointDao pdao = new PointDao();
			pdao.database = null;
			// The marker provider is parked in the points table's cache field;
			// getPoiDrawableProvider casts it back from there.
			pdao.cache = pdp;
			databaseHolder.registerTable("points", pdao);
		}
		{
			// Each registerTable name is the key that getProvider and its aliases use later, as in
			// getProvider("points") and getProvider("drawingrule") further down.
			TileDao tileDao = new TileDao();
			tileDao.database = null;
			databaseHolder.registerTable("tiles", tileDao);
		}
		{
			MapDao mapDao = new MapDao();
			mapDao.database = null;
			databaseHolder.registerTable("maps", mapDao);
		}
		{
			ArrayList<RegistrationsDao> tmp = new ArrayList<>();
			// One RegistrationsDao is made per form whose getViewForTable is null, read through
			// the service registry's metadata; forms that have a view table get none. The DAOs are
			// gathered into a list first and registered in a second loop, each under its own table
			// name.
			for(Form form : ApplicationController.instance.getServiceRegistry().metadata.getMetadata().getForms()) {
				if(form.getViewForTable() != null) continue;
				RegistrationsDao dao = new RegistrationsDao();
				dao.form = form;
				tmp.add(dao);
			}
			for(RegistrationsDao dao : tmp) {
				databaseHolder.registerTable(dao.getTableName(), dao);
			}
		}
		{
			// The trackpoint table is registered before tracks, and the tracks table keeps a
			// direct reference to it in trackIndex.
			TrackPointTable trackPointsTable = new TrackPointTable();
			trackPointsTable.database = null;
			databaseHolder.registerTable("trackpoint", trackPointsTable);

			TrackDao tracksTable = new TrackDao();
			tracksTable.database = null;
			tracksTable.trackIndex = trackPointsTable;
			databaseHolder.registerTable("tracks", tracksTable);
		}

		{
			CredentialsDao cd = new CredentialsDao();
			cd.database = null;
			databaseHolder.registerTable("credentials", cd);
		}
		{
			GarveTorCredentialsDao cd = new GarveTorCredentialsDao();
			cd.database = null;
			databaseHolder.registerTable("tellturcredentials", cd);
		}
		{
			FamilyDao fd = new FamilyDao();
			fd.database = null;
			databaseHolder.registerTable("tellturfamily", fd);
		}
		{
			GarveTorPendingDao pendingDao = new GarveTorPendingDao();
			pendingDao.database = null;
			databaseHolder.registerTable("tellturpending", pendingDao);
		}
		{
			GarveTorVisitedDao visitedDao = new GarveTorVisitedDao();
			visitedDao.database = null;
			databaseHolder.registerTable("tellturvisited", visitedDao);
		}
		{
			GarveTorJoinedDao joinedDao = new GarveTorJoinedDao();
			joinedDao.database = null;
			databaseHolder.registerTable("garvetor_joined", joinedDao);
		}
		{
			RegisteredVisitedDao registeredVisitedDao = new RegisteredVisitedDao();
			registeredVisitedDao.database = null;
			databaseHolder.registerTable("garvetor_registered_visited", registeredVisitedDao);
		}
		{
			// Registered like the rest but without setting database here. initialize fetches it
			// back later with getProvider("digtheme") to load more forms.
			DigThemeDAO digThemeDao = new DigThemeDAO();
			databaseHolder.registerTable("digtheme", digThemeDao);
		}
		{
			DigiThemeColumnsDao dao = new DigiThemeColumnsDao();
			dao.database = null;
			databaseHolder.registerTable("digthemecolumns", dao);
		}
		{
			ChildThemeDao digiThemeChildDao = new ChildThemeDao();
			digiThemeChildDao.database = null;
			databaseHolder.registerTable("digthemechilds", digiThemeChildDao);
		}
		{
			LivePointServiceDao lpd = new LivePointServiceDao();
			lpd.database = null;
			databaseHolder.registerTable("live_point_services", lpd);
		}
		{
			CodelistDao cld = new CodelistDao();
			cld.database = null;
			databaseHolder.registerTable("codelists", cld);
		}
		{
			SubscriptionDao sd = new SubscriptionDao();
			sd.database = null;
			databaseHolder.registerTable("subscriptions", sd);
		}
		{
			DrawingRuleDao drd = new DrawingRuleDao();
			drd.database = null;
			databaseHolder.registerTable("drawingrule", drd);
		}

		{
			// Opened only after every table is registered, and before the migration and the
			// drawing-rule query, which both read the tables' database fields.
			openDatabase(context);

			// One-time migration of stored drawing codes
			if (!ApplicationController.instance.preferences.getBoolean("custom_drawingrule_applied_2", false)) {

				// The flag is saved before the updates run, so the migration is attempted at most
				// once even if an update throws.
				ApplicationController.instance.preferences.edit().putBoolean("custom_drawingrule_applied_2", true).apply();

				// Points are updated directly: for example a poi_form row with code 10000 ends up
				// with code 90000, the None category. The update is skipped when the points
				// database is null.
				PointDao pointDao = PointDao.getInstance();
				if (pointDao.database != null) {
					ContentValues contentValues = new ContentValues();
					contentValues.put("code", 90000);

					pointDao.database.update("points", contentValues, "datatable='poi_form' AND code=10000", null);
				}

				TrackDao trackDao = TrackDao.getInstance();
				// Tracks go through updateCode with the same kind of where clause: track_form
				// 20001 to 80000, route_form 20000 to 70000 and area_form 0 to 100000.
				trackDao.updateCode(80000, "datatable='track_form' AND code=20001");
				trackDao.updateCode(70000, "datatable='route_form' AND code=20000");
				trackDao.updateCode(100000, "datatable='area_form' AND code=0");
			}


		}

		// Reads a stored LivePointCategory. When one exists, it replaces the built-in list both in
		// this model and in the service registry's metadata, and both the regular and the
		// selection version of live_point_form are rebound to it. When none is stored, the
		// built-in two-entry list stays.
		Codelist core = CodelistDao.getInstance().loadCodelist("LivePointCategory");
		if(core != null) {
			metadata.replaceCodelist(core);
			Form form = MetadataModel.getInstance().getFormFromTableName("live_point_form");
			form.getField("category").setCodelistName("LivePointCategory");
			form.setDrawingCodeCodelist(core);
			form = MetadataModel.getInstance().getSelectionFormFromTableName("live_point_form");
			form.getField("category").setCodelistName("LivePointCategory");
			form.setDrawingCodeCodelist(core);
			ApplicationController.instance.getServiceRegistry().metadata.replaceCodelist(core);
		}

		{ // Load current drawing rules
			// Stored drawing rules are merged into the built-in ones. The DAO is looked up by its
			// table name, and a null database only logs an error and leaves the rules list empty.
			DrawingRuleDao drd = (DrawingRuleDao) ApplicationController.instance.getServiceRegistry().getProvider("drawingrule");
			ArrayList<DrawingRule> rules = new ArrayList<>();
			SQLiteDatabase database = drd.database;
			if (database == null) {
				Log.e(DrawingRuleDao.class.getSimpleName(), "DB is null!!! when querying drawing rules");
			} else {
				Cursor cursor = null;
				try {
					// SELECT * is read by column position: 1 is the rule id, 2 the colour, 3 a
					// flag stored as 1 for true, 4 the drawable, 5 the foreground colour, 6 the
					// foreground drawable, 7 height, 8 width, 9 stroke width and 10 the dash
					// pattern. Column 0 is not read.
					cursor = database.rawQuery("SELECT * FROM drawingrule", null);
					if (cursor != null) {
						boolean hasRow = cursor.moveToFirst();
						// This forces the line style enum class to initialize before the rows
						// are read. The returned array is not used.
						LineStyle.values();
						// moveToFirst returns false on an empty table, so the loop body never runs
						// and no rule is added.
						for (; hasRow; hasRow = cursor.moveToNext()) {
							DrawingRule dr = new DrawingRule(cursor.getInt(1));
							dr.setColor(cursor.getString(2));
							dr.setUseColorFromGeometry(cursor.getInt(3) == 1);
							dr.setDrawable(cursor.getString(4));
							dr.setFGColor(cursor.getString(5));
							dr.setFgDrawable(cursor.getString(6));
							dr.setHeight(cursor.getInt(7));
							dr.setWidth(cursor.getInt(8));
							dr.setStrokewidth(cursor.getFloat(9));
							dr.setDasheffect(cursor.getString(10));
							rules.add(dr);
						}
					}
				} catch (Exception e) {
					// An exception ends the loop and is only logged. Rules already read stay in
					// the list and are still added below, and the finally block closes the cursor
					// either way.
					Log.e(DrawingRuleDao.class.getSimpleName(), "Exception when querying drawing rules", e);
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			}
			// addDrawingRule and commitDrawingRules run only when at least one stored rule was
			// read; with none, the built-in rules stand as set.
			if (!rules.isEmpty()) {
				for (DrawingRule dr : rules) {
					metadata.addDrawingRule(dr);
				}
				metadata.commitDrawingRules();
			}
		}
		PointDao.getInstance().setSelected(null, true);

		// When credentials are stored, their user UUID goes into lastMessage; without them the
		// field keeps its earlier value.
		Credentials credentials = ((CredentialsDao)ApplicationController.instance.getServiceRegistry().getProvider("credentials")).loadCredentials();
		if (credentials != null) {
			lastMessage = credentials.userUuid;
		}
		// Both values default to null when the preference is missing; getBaseUrl returns backend.
		backend = ApplicationController.instance.preferences.getString("AdaptiveBackend",null);
		accountName = ApplicationController.instance.preferences.getString("AdaptiveGuiName",null);

		ApplicationController.instance.preferences.getString("AdaptiveSiteName", null);
		ApplicationController.instance.preferences.getInt("AdaptiveGuiID",-1);

		// The layer helper is a LayerConfig whose tileCache is a FeatureGate built with 21. It is
		// kept in syncState, which both getMapContext and getActiveProfile return, and
		// onSelectionReset is called on it at the very end.
		MapLayerHelper config = new LayerConfig();
		config.tileCache = new FeatureGate(21);
		this.syncState = config;

		// Creates locationTracker now, but pointStore is only assigned further down, so the
		// tracker's layer is set again once the points controller exists.
		this.initRegistrationState();
		// registrations, registrationsModel and formStorage all alias the tracker just built.
		registrations = registrationsModel = formStorage = locationTracker;
		// reloadLayers runs after syncState and the registration state exist and before any layer
		// is selected.
		this.reloadLayers();
		LayerManager layerManager = this.layerRepository;
		selection = mapState = currentMap = layerSelection = layerManager;
		backendListeners = cachedLayers;
		resultCallbacks = layerListeners;
		cacheDirectory = dataDir;
		// The saved base-map key defaults to dummy. When no base map has that key, the registry's
		// current layer is selected instead, and the saved selection is restored afterwards.
		String selectedMap = ApplicationController.instance.preferences.getString("selectedMap", "dummy");
		MapLayer selectedLayer = ApplicationController.instance.getServiceRegistry().getPoiLayer(selectedMap);
		layerManager.selectLayer(selectedLayer == null ? ApplicationController.instance.getServiceRegistry().currentLayer : selectedLayer);
		layerManager.restoreSelection();

		// Extra forms stored in the digtheme table are added to the model, and each gets a
		// RegistrationsDao registered under the form's table name. Parent/child relations are
		// evaluated once, after all of them are added. The step is skipped when no digtheme table
		// is registered.
		DigThemeDAO digThemeDao = (DigThemeDAO)getProvider("digtheme");
		if (digThemeDao != null) {
			for (Form form: digThemeDao.queryDigThemeForms(null)) {
				metadata.addForm(form);
				RegistrationsDao dao = new RegistrationsDao();
				dao.form = form;
				databaseHolder.registerTable(form.getTableName(), dao);
			}
			metadata.evaluateParentChildRelations();
		}

		// One TrackerModel, aliased by five fields; startLocationUpdates and stopLocationUpdates
		// reach it through trackerModel.
		trackerModel = new TrackerModel(context);
		tracker = trackRecorder = tracks = locationProvider = locationUpdates = trackerModel;

		// The points controller wraps the table registered under the name points.
		pointStore = new PoiController((PointDao)getProvider("points"));
		// initRegistrationState ran before the points controller existed, so its tracker gets it here.
		locationTracker.layer = pointStore;
		// Eighteen field names alias the one points controller.
		poiController = markers = mapView = pointsLayer = poiService = poiManager = poiHandler = detailsPresenter = startPointLayer = garveTorService = eventBus = recordProvider = overlayManager = mapController = layerService = changeNotifier = layerController = registrationLayers = pointStore;
		toolbarHelper = new CultureHistoryStore(5);
		dataCache = settingsStore = selectionCache = toolbarHelper;
		// Billing is set up before reloadFromMetadata and before tracks are loaded.
		initProducts();
		reloadFromMetadata();
		// Tracks are loaded into a new TrackManager before it is aliased by seven fields.
		trackStore = new TrackManager();
		trackStore.loadTracks();
		trackManager = layers = tracksLayer = trackLayer = trackService = trackCache = statistics = trackStore;

        // The projection is chosen from the saved base map, or from currentLayer when the saved
        // key is not found.
        MapLayer curLayer = getPoiLayer(ApplicationController.instance.preferences.getString("selectedMap", "dummy"));
		if(curLayer == null) curLayer = currentLayer;

		// Pick the map projection from the layer's URL and SRID
		if(curLayer.url.contains("Svalbard_WMTS_25833") || curLayer.url.contains("JanMayen_WMTS_25833")) {
			// The Svalbard and Jan Mayen base maps declare SRID 25833 but are matched by URL
			// first. They get a UtmTileProjection built from a fixed PointF instead of the zone-33
			// one the SRID test below would give them.
			PointF svalbardCenter = new PointF();
			svalbardCenter.x = -5120900.0f;
			svalbardCenter.y = 9998100.0f;
			projection = new UtmTileProjection(svalbardCenter);
		} else if (
                curLayer.srid == 900913 ||
                curLayer.srid == 3857)
        {
            // 900913 and 3857 both take CoordinateConverter, as does any SRID not listed, for
            // example 4326.
            projection = new CoordinateConverter();
        } else if (curLayer.srid == 32633 ||
                curLayer.srid == 25833) {

            // Example: a base map with SRID 25833 whose URL lacks the Svalbard and Jan Mayen names
            // gets UtmTileProjection(33); 32632 or 25832 would get zone 32.
            projection = new UtmTileProjection(33);
        } else if (curLayer.srid == 32632 ||
                curLayer.srid == 25832) {

            projection = new UtmTileProjection(32);
        }
        else {
			projection = new CoordinateConverter();
		}

        // Runs last, once the projection is set and every controller exists.
        syncState.onSelectionReset();

	}

    /**
     * Builds the built-in drawing rules and hands the whole list to the given model. Ids encode
     * the style: from 90001 to 92515 the hundreds give the icon group and the last two digits the
     * colour. Line rules sit in the 20000s, 70000s and 80000s (the migration maps route and track
     * codes to 70000 and 80000), and area rules in the 100000s.
     */
    public final void populateDrawingRules(MetadataModel metadataModel, Resources res) {
        ArrayList<DrawingRule> drawingRuleList = new ArrayList<>();

        // Waypoint rules
        drawingRuleList.add(new DrawingRule(10000, "#0000FF", "pin_drawable"));
        // This constructor takes the id last: two colours, the drawable, the letter from resources
        // and then the id.
        drawingRuleList.add(new DrawingRule("#FFFFFF", "#0000FF", "pin_drawable", res.getString(R.string.meta_home_letter), 10001));
        drawingRuleList.add(new DrawingRule("#FFFFFF", "#0000FF", "pin_drawable", res.getString(R.string.meta_car_letter), 10002));
        drawingRuleList.add(new DrawingRule("#FFFFFF", "#0000FF", "pin_drawable", res.getString(R.string.meta_camping_letter), 10003));
        drawingRuleList.add(new DrawingRule("#FFFFFF", "#0000FF", "pin_drawable", res.getString(R.string.meta_mountaintop_letter), 10004));
        drawingRuleList.add(new DrawingRule("#FFFFFF", "#0000FF", "pin_drawable", res.getString(R.string.meta_fishingspot_letter), 10005));
        drawingRuleList.add(new DrawingRule("#FFFFFF", "#0000FF", "pin_drawable", res.getString(R.string.meta_sighting_letter), 10006));
        drawingRuleList.add(new DrawingRule("#FFFFFF", "#0000FF", "pin_drawable", res.getString(R.string.meta_geocache_letter), 10007));

        // 90000 is the plain pin for the None point category.
        drawingRuleList.add(new DrawingRule(90000, "#0000FF", "pin_drawable"));

        // Color marker
        drawingRuleList.add(new DrawingRule(90001, "#960a18", "pin_drawable")); // Red
        // The fifteen colours keep this order in every group below: Red, Green, Blue, Purple,
        // Black, A-red, A-green, A-blue, A-purple, Grey, Orange, Aqua, Light blue, Violet and
        // Brown.
        drawingRuleList.add(new DrawingRule(90002, "#1B5E20", "pin_drawable")); // Green
        drawingRuleList.add(new DrawingRule(90003, "#004378", "pin_drawable")); // Blue
        drawingRuleList.add(new DrawingRule(90004, "#5E35B1", "pin_drawable")); // Purple
        drawingRuleList.add(new DrawingRule(90005, "#000000", "pin_drawable")); // Black
        drawingRuleList.add(new DrawingRule(90006, "#FF0000", "pin_drawable")); // A-red
        drawingRuleList.add(new DrawingRule(90007, "#229954", "pin_drawable")); // A-green
        drawingRuleList.add(new DrawingRule(90008, "#0000FF", "pin_drawable")); // A-blue
        drawingRuleList.add(new DrawingRule(90009, "#750075", "pin_drawable")); // A-purple
        drawingRuleList.add(new DrawingRule(90010, "#757575", "pin_drawable")); // Grey
        drawingRuleList.add(new DrawingRule(90011, "#f35b04", "pin_drawable")); // Orange
        drawingRuleList.add(new DrawingRule(90012, "#2ec4b6", "pin_drawable")); // Aqua
        drawingRuleList.add(new DrawingRule(90013, "#1E88E5", "pin_drawable")); // Light blue
        drawingRuleList.add(new DrawingRule(90014, "#c900ff", "pin_drawable")); // Violet
        drawingRuleList.add(new DrawingRule(90015, "#99582a", "pin_drawable")); // Brown

        // Parking
        drawingRuleList.add(new DrawingRule(90101, "#960a18", "pin_drawable", "#FFFFFF", "parking")); // Red
        // Icon groups pass a white second colour and the icon name as the last argument. For
        // example, 90206 is group 2 (car) in colour 06, #FF0000, A-red.
        drawingRuleList.add(new DrawingRule(90102, "#1B5E20", "pin_drawable", "#FFFFFF", "parking")); // Green
        drawingRuleList.add(new DrawingRule(90103, "#004378", "pin_drawable", "#FFFFFF", "parking")); // Blue
        drawingRuleList.add(new DrawingRule(90104, "#5E35B1", "pin_drawable", "#FFFFFF", "parking")); // Purple
        drawingRuleList.add(new DrawingRule(90105, "#000000", "pin_drawable", "#FFFFFF", "parking")); // Black
        drawingRuleList.add(new DrawingRule(90106, "#FF0000", "pin_drawable", "#FFFFFF", "parking")); // A-red
        drawingRuleList.add(new DrawingRule(90107, "#229954", "pin_drawable", "#FFFFFF", "parking")); // A-green
        drawingRuleList.add(new DrawingRule(90108, "#0000FF", "pin_drawable", "#FFFFFF", "parking")); // A-blue
        drawingRuleList.add(new DrawingRule(90109, "#750075", "pin_drawable", "#FFFFFF", "parking")); // A-purple
        drawingRuleList.add(new DrawingRule(90110, "#757575", "pin_drawable", "#FFFFFF", "parking")); // Grey
        drawingRuleList.add(new DrawingRule(90111, "#f35b04", "pin_drawable", "#FFFFFF", "parking")); // Orange
        drawingRuleList.add(new DrawingRule(90112, "#2ec4b6", "pin_drawable", "#FFFFFF", "parking")); // Aqua
        drawingRuleList.add(new DrawingRule(90113, "#1E88E5", "pin_drawable", "#FFFFFF", "parking")); // Light blue
        drawingRuleList.add(new DrawingRule(90114, "#c900ff", "pin_drawable", "#FFFFFF", "parking")); // Violet
        drawingRuleList.add(new DrawingRule(90115, "#99582a", "pin_drawable", "#FFFFFF", "parking")); // Brown

        // Car
        drawingRuleList.add(new DrawingRule(90201, "#960a18", "pin_drawable", "#FFFFFF", "car")); // Red
        drawingRuleList.add(new DrawingRule(90202, "#1B5E20", "pin_drawable", "#FFFFFF", "car")); // Green
        drawingRuleList.add(new DrawingRule(90203, "#004378", "pin_drawable", "#FFFFFF", "car")); // Blue
        drawingRuleList.add(new DrawingRule(90204, "#5E35B1", "pin_drawable", "#FFFFFF", "car")); // Purple
        drawingRuleList.add(new DrawingRule(90205, "#000000", "pin_drawable", "#FFFFFF", "car")); // Black
        drawingRuleList.add(new DrawingRule(90206, "#FF0000", "pin_drawable", "#FFFFFF", "car")); // A-red
        drawingRuleList.add(new DrawingRule(90207, "#229954", "pin_drawable", "#FFFFFF", "car")); // A-green
        drawingRuleList.add(new DrawingRule(90208, "#0000FF", "pin_drawable", "#FFFFFF", "car")); // A-blue
        drawingRuleList.add(new DrawingRule(90209, "#750075", "pin_drawable", "#FFFFFF", "car")); // A-purple
        drawingRuleList.add(new DrawingRule(90210, "#757575", "pin_drawable", "#FFFFFF", "car")); // Grey
        drawingRuleList.add(new DrawingRule(90211, "#f35b04", "pin_drawable", "#FFFFFF", "car")); // Orange
        drawingRuleList.add(new DrawingRule(90212, "#2ec4b6", "pin_drawable", "#FFFFFF", "car")); // Aqua
        drawingRuleList.add(new DrawingRule(90213, "#1E88E5", "pin_drawable", "#FFFFFF", "car")); // Light blue
        drawingRuleList.add(new DrawingRule(90214, "#c900ff", "pin_drawable", "#FFFFFF", "car")); // Violet
        drawingRuleList.add(new DrawingRule(90215, "#99582a", "pin_drawable", "#FFFFFF", "car")); // Brown

        // Gapahuk
        drawingRuleList.add(new DrawingRule(90301, "#960a18", "pin_drawable", "#FFFFFF", "gapahuk_positiv")); // Red
        // The hundreds step by one per icon: 903xx here, 904xx tent, and so on up to 925xx.
        drawingRuleList.add(new DrawingRule(90302, "#1B5E20", "pin_drawable", "#FFFFFF", "gapahuk_positiv")); // Green
        drawingRuleList.add(new DrawingRule(90303, "#004378", "pin_drawable", "#FFFFFF", "gapahuk_positiv")); // Blue
        drawingRuleList.add(new DrawingRule(90304, "#5E35B1", "pin_drawable", "#FFFFFF", "gapahuk_positiv")); // Purple
        drawingRuleList.add(new DrawingRule(90305, "#000000", "pin_drawable", "#FFFFFF", "gapahuk_positiv")); // Black
        drawingRuleList.add(new DrawingRule(90306, "#FF0000", "pin_drawable", "#FFFFFF", "gapahuk_positiv")); // A-red
        drawingRuleList.add(new DrawingRule(90307, "#229954", "pin_drawable", "#FFFFFF", "gapahuk_positiv")); // A-green
        drawingRuleList.add(new DrawingRule(90308, "#0000FF", "pin_drawable", "#FFFFFF", "gapahuk_positiv")); // A-blue
        drawingRuleList.add(new DrawingRule(90309, "#750075", "pin_drawable", "#FFFFFF", "gapahuk_positiv")); // A-purple
        drawingRuleList.add(new DrawingRule(90310, "#757575", "pin_drawable", "#FFFFFF", "gapahuk_positiv")); // Grey
        drawingRuleList.add(new DrawingRule(90311, "#f35b04", "pin_drawable", "#FFFFFF", "gapahuk_positiv")); // Orange
        drawingRuleList.add(new DrawingRule(90312, "#2ec4b6", "pin_drawable", "#FFFFFF", "gapahuk_positiv")); // Aqua
        drawingRuleList.add(new DrawingRule(90313, "#1E88E5", "pin_drawable", "#FFFFFF", "gapahuk_positiv")); // Light blue
        drawingRuleList.add(new DrawingRule(90314, "#c900ff", "pin_drawable", "#FFFFFF", "gapahuk_positiv")); // Violet
        drawingRuleList.add(new DrawingRule(90315, "#99582a", "pin_drawable", "#FFFFFF", "gapahuk_positiv")); // Brown

        // Tent
        drawingRuleList.add(new DrawingRule(90401, "#960a18", "pin_drawable", "#FFFFFF", "tent")); // Red
        drawingRuleList.add(new DrawingRule(90402, "#1B5E20", "pin_drawable", "#FFFFFF", "tent")); // Green
        drawingRuleList.add(new DrawingRule(90403, "#004378", "pin_drawable", "#FFFFFF", "tent")); // Blue
        drawingRuleList.add(new DrawingRule(90404, "#5E35B1", "pin_drawable", "#FFFFFF", "tent")); // Purple
        drawingRuleList.add(new DrawingRule(90405, "#000000", "pin_drawable", "#FFFFFF", "tent")); // Black
        drawingRuleList.add(new DrawingRule(90406, "#FF0000", "pin_drawable", "#FFFFFF", "tent")); // A-red
        drawingRuleList.add(new DrawingRule(90407, "#229954", "pin_drawable", "#FFFFFF", "tent")); // A-green
        drawingRuleList.add(new DrawingRule(90408, "#0000FF", "pin_drawable", "#FFFFFF", "tent")); // A-blue
        drawingRuleList.add(new DrawingRule(90409, "#750075", "pin_drawable", "#FFFFFF", "tent")); // A-purple
        drawingRuleList.add(new DrawingRule(90410, "#757575", "pin_drawable", "#FFFFFF", "tent")); // Grey
        drawingRuleList.add(new DrawingRule(90411, "#f35b04", "pin_drawable", "#FFFFFF", "tent")); // Orange
        drawingRuleList.add(new DrawingRule(90412, "#2ec4b6", "pin_drawable", "#FFFFFF", "tent")); // Aqua
        drawingRuleList.add(new DrawingRule(90413, "#1E88E5", "pin_drawable", "#FFFFFF", "tent")); // Light blue
        drawingRuleList.add(new DrawingRule(90414, "#c900ff", "pin_drawable", "#FFFFFF", "tent")); // Violet
        drawingRuleList.add(new DrawingRule(90415, "#99582a", "pin_drawable", "#FFFFFF", "tent")); // Brown

        // Campfire
        drawingRuleList.add(new DrawingRule(90501, "#960a18", "pin_drawable", "#FFFFFF", "campfire")); // Red
        drawingRuleList.add(new DrawingRule(90502, "#1B5E20", "pin_drawable", "#FFFFFF", "campfire")); // Green
        drawingRuleList.add(new DrawingRule(90503, "#004378", "pin_drawable", "#FFFFFF", "campfire")); // Blue
        drawingRuleList.add(new DrawingRule(90504, "#5E35B1", "pin_drawable", "#FFFFFF", "campfire")); // Purple
        drawingRuleList.add(new DrawingRule(90505, "#000000", "pin_drawable", "#FFFFFF", "campfire")); // Black
        drawingRuleList.add(new DrawingRule(90506, "#FF0000", "pin_drawable", "#FFFFFF", "campfire")); // A-red
        drawingRuleList.add(new DrawingRule(90507, "#229954", "pin_drawable", "#FFFFFF", "campfire")); // A-green
        drawingRuleList.add(new DrawingRule(90508, "#0000FF", "pin_drawable", "#FFFFFF", "campfire")); // A-blue
        drawingRuleList.add(new DrawingRule(90509, "#750075", "pin_drawable", "#FFFFFF", "campfire")); // A-purple
        drawingRuleList.add(new DrawingRule(90510, "#757575", "pin_drawable", "#FFFFFF", "campfire")); // Grey
        drawingRuleList.add(new DrawingRule(90511, "#f35b04", "pin_drawable", "#FFFFFF", "campfire")); // Orange
        drawingRuleList.add(new DrawingRule(90512, "#2ec4b6", "pin_drawable", "#FFFFFF", "campfire")); // Aqua
        drawingRuleList.add(new DrawingRule(90513, "#1E88E5", "pin_drawable", "#FFFFFF", "campfire")); // Light blue
        drawingRuleList.add(new DrawingRule(90514, "#c900ff", "pin_drawable", "#FFFFFF", "campfire")); // Violet
        drawingRuleList.add(new DrawingRule(90515, "#99582a", "pin_drawable", "#FFFFFF", "campfire")); // Brown

        // Berries
        drawingRuleList.add(new DrawingRule(90601, "#960a18", "pin_drawable", "#FFFFFF", "berries")); // Red
        drawingRuleList.add(new DrawingRule(90602, "#1B5E20", "pin_drawable", "#FFFFFF", "berries")); // Green
        drawingRuleList.add(new DrawingRule(90603, "#004378", "pin_drawable", "#FFFFFF", "berries")); // Blue
        drawingRuleList.add(new DrawingRule(90604, "#5E35B1", "pin_drawable", "#FFFFFF", "berries")); // Purple
        drawingRuleList.add(new DrawingRule(90605, "#000000", "pin_drawable", "#FFFFFF", "berries")); // Black
        drawingRuleList.add(new DrawingRule(90606, "#FF0000", "pin_drawable", "#FFFFFF", "berries")); // A-red
        drawingRuleList.add(new DrawingRule(90607, "#229954", "pin_drawable", "#FFFFFF", "berries")); // A-green
        drawingRuleList.add(new DrawingRule(90608, "#0000FF", "pin_drawable", "#FFFFFF", "berries")); // A-blue
        drawingRuleList.add(new DrawingRule(90609, "#750075", "pin_drawable", "#FFFFFF", "berries")); // A-purple
        drawingRuleList.add(new DrawingRule(90610, "#757575", "pin_drawable", "#FFFFFF", "berries")); // Grey
        drawingRuleList.add(new DrawingRule(90611, "#f35b04", "pin_drawable", "#FFFFFF", "berries")); // Orange
        drawingRuleList.add(new DrawingRule(90612, "#2ec4b6", "pin_drawable", "#FFFFFF", "berries")); // Aqua
        drawingRuleList.add(new DrawingRule(90613, "#1E88E5", "pin_drawable", "#FFFFFF", "berries")); // Light blue
        drawingRuleList.add(new DrawingRule(90614, "#c900ff", "pin_drawable", "#FFFFFF", "berries")); // Violet
        drawingRuleList.add(new DrawingRule(90615, "#99582a", "pin_drawable", "#FFFFFF", "berries")); // Brown

        // Mushroom picking
        drawingRuleList.add(new DrawingRule(90701, "#960a18", "pin_drawable", "#FFFFFF", "sopplukking_utenramme")); // Red
        drawingRuleList.add(new DrawingRule(90702, "#1B5E20", "pin_drawable", "#FFFFFF", "sopplukking_utenramme")); // Green
        drawingRuleList.add(new DrawingRule(90703, "#004378", "pin_drawable", "#FFFFFF", "sopplukking_utenramme")); // Blue
        drawingRuleList.add(new DrawingRule(90704, "#5E35B1", "pin_drawable", "#FFFFFF", "sopplukking_utenramme")); // Purple
        drawingRuleList.add(new DrawingRule(90705, "#000000", "pin_drawable", "#FFFFFF", "sopplukking_utenramme")); // Black
        drawingRuleList.add(new DrawingRule(90706, "#FF0000", "pin_drawable", "#FFFFFF", "sopplukking_utenramme")); // A-red
        drawingRuleList.add(new DrawingRule(90707, "#229954", "pin_drawable", "#FFFFFF", "sopplukking_utenramme")); // A-green
        drawingRuleList.add(new DrawingRule(90708, "#0000FF", "pin_drawable", "#FFFFFF", "sopplukking_utenramme")); // A-blue
        drawingRuleList.add(new DrawingRule(90709, "#750075", "pin_drawable", "#FFFFFF", "sopplukking_utenramme")); // A-purple
        drawingRuleList.add(new DrawingRule(90710, "#757575", "pin_drawable", "#FFFFFF", "sopplukking_utenramme")); // Grey
        drawingRuleList.add(new DrawingRule(90711, "#f35b04", "pin_drawable", "#FFFFFF", "sopplukking_utenramme")); // Orange
        drawingRuleList.add(new DrawingRule(90712, "#2ec4b6", "pin_drawable", "#FFFFFF", "sopplukking_utenramme")); // Aqua
        drawingRuleList.add(new DrawingRule(90713, "#1E88E5", "pin_drawable", "#FFFFFF", "sopplukking_utenramme")); // Light blue
        drawingRuleList.add(new DrawingRule(90714, "#c900ff", "pin_drawable", "#FFFFFF", "sopplukking_utenramme")); // Violet
        drawingRuleList.add(new DrawingRule(90715, "#99582a", "pin_drawable", "#FFFFFF", "sopplukking_utenramme")); // Brown

        // Flower
        drawingRuleList.add(new DrawingRule(90801, "#960a18", "pin_drawable", "#FFFFFF", "flower")); // Red
        drawingRuleList.add(new DrawingRule(90802, "#1B5E20", "pin_drawable", "#FFFFFF", "flower")); // Green
        drawingRuleList.add(new DrawingRule(90803, "#004378", "pin_drawable", "#FFFFFF", "flower")); // Blue
        drawingRuleList.add(new DrawingRule(90804, "#5E35B1", "pin_drawable", "#FFFFFF", "flower")); // Purple
        drawingRuleList.add(new DrawingRule(90805, "#000000", "pin_drawable", "#FFFFFF", "flower")); // Black
        drawingRuleList.add(new DrawingRule(90806, "#FF0000", "pin_drawable", "#FFFFFF", "flower")); // A-red
        drawingRuleList.add(new DrawingRule(90807, "#229954", "pin_drawable", "#FFFFFF", "flower")); // A-green
        drawingRuleList.add(new DrawingRule(90808, "#0000FF", "pin_drawable", "#FFFFFF", "flower")); // A-blue
        drawingRuleList.add(new DrawingRule(90809, "#750075", "pin_drawable", "#FFFFFF", "flower")); // A-purple
        drawingRuleList.add(new DrawingRule(90810, "#757575", "pin_drawable", "#FFFFFF", "flower")); // Grey
        drawingRuleList.add(new DrawingRule(90811, "#f35b04", "pin_drawable", "#FFFFFF", "flower")); // Orange
        drawingRuleList.add(new DrawingRule(90812, "#2ec4b6", "pin_drawable", "#FFFFFF", "flower")); // Aqua
        drawingRuleList.add(new DrawingRule(90813, "#1E88E5", "pin_drawable", "#FFFFFF", "flower")); // Light blue
        drawingRuleList.add(new DrawingRule(90814, "#c900ff", "pin_drawable", "#FFFFFF", "flower")); // Violet
        drawingRuleList.add(new DrawingRule(90815, "#99582a", "pin_drawable", "#FFFFFF", "flower")); // Brown

        // Pine tree
        drawingRuleList.add(new DrawingRule(90901, "#960a18", "pin_drawable", "#FFFFFF", "pine_tree")); // Red
        drawingRuleList.add(new DrawingRule(90902, "#1B5E20", "pin_drawable", "#FFFFFF", "pine_tree")); // Green
        drawingRuleList.add(new DrawingRule(90903, "#004378", "pin_drawable", "#FFFFFF", "pine_tree")); // Blue
        drawingRuleList.add(new DrawingRule(90904, "#5E35B1", "pin_drawable", "#FFFFFF", "pine_tree")); // Purple
        drawingRuleList.add(new DrawingRule(90905, "#000000", "pin_drawable", "#FFFFFF", "pine_tree")); // Black
        drawingRuleList.add(new DrawingRule(90906, "#FF0000", "pin_drawable", "#FFFFFF", "pine_tree")); // A-red
        drawingRuleList.add(new DrawingRule(90907, "#229954", "pin_drawable", "#FFFFFF", "pine_tree")); // A-green
        drawingRuleList.add(new DrawingRule(90908, "#0000FF", "pin_drawable", "#FFFFFF", "pine_tree")); // A-blue
        drawingRuleList.add(new DrawingRule(90909, "#750075", "pin_drawable", "#FFFFFF", "pine_tree")); // A-purple
        drawingRuleList.add(new DrawingRule(90910, "#757575", "pin_drawable", "#FFFFFF", "pine_tree")); // Grey
        drawingRuleList.add(new DrawingRule(90911, "#f35b04", "pin_drawable", "#FFFFFF", "pine_tree")); // Orange
        drawingRuleList.add(new DrawingRule(90912, "#2ec4b6", "pin_drawable", "#FFFFFF", "pine_tree")); // Aqua
        drawingRuleList.add(new DrawingRule(90913, "#1E88E5", "pin_drawable", "#FFFFFF", "pine_tree")); // Light blue
        drawingRuleList.add(new DrawingRule(90914, "#c900ff", "pin_drawable", "#FFFFFF", "pine_tree")); // Violet
        drawingRuleList.add(new DrawingRule(90915, "#99582a", "pin_drawable", "#FFFFFF", "pine_tree")); // Brown

        // Mountain
        drawingRuleList.add(new DrawingRule(91001, "#960a18", "pin_drawable", "#FFFFFF", "mountain")); // Red
        drawingRuleList.add(new DrawingRule(91002, "#1B5E20", "pin_drawable", "#FFFFFF", "mountain")); // Green
        drawingRuleList.add(new DrawingRule(91003, "#004378", "pin_drawable", "#FFFFFF", "mountain")); // Blue
        drawingRuleList.add(new DrawingRule(91004, "#5E35B1", "pin_drawable", "#FFFFFF", "mountain")); // Purple
        drawingRuleList.add(new DrawingRule(91005, "#000000", "pin_drawable", "#FFFFFF", "mountain")); // Black
        drawingRuleList.add(new DrawingRule(91006, "#FF0000", "pin_drawable", "#FFFFFF", "mountain")); // A-red
        drawingRuleList.add(new DrawingRule(91007, "#229954", "pin_drawable", "#FFFFFF", "mountain")); // A-green
        drawingRuleList.add(new DrawingRule(91008, "#0000FF", "pin_drawable", "#FFFFFF", "mountain")); // A-blue
        drawingRuleList.add(new DrawingRule(91009, "#750075", "pin_drawable", "#FFFFFF", "mountain")); // A-purple
        drawingRuleList.add(new DrawingRule(91010, "#757575", "pin_drawable", "#FFFFFF", "mountain")); // Grey
        drawingRuleList.add(new DrawingRule(91011, "#f35b04", "pin_drawable", "#FFFFFF", "mountain")); // Orange
        drawingRuleList.add(new DrawingRule(91012, "#2ec4b6", "pin_drawable", "#FFFFFF", "mountain")); // Aqua
        drawingRuleList.add(new DrawingRule(91013, "#1E88E5", "pin_drawable", "#FFFFFF", "mountain")); // Light blue
        drawingRuleList.add(new DrawingRule(91014, "#c900ff", "pin_drawable", "#FFFFFF", "mountain")); // Violet
        drawingRuleList.add(new DrawingRule(91015, "#99582a", "pin_drawable", "#FFFFFF", "mountain")); // Brown

        // Fish
        drawingRuleList.add(new DrawingRule(91101, "#960a18", "pin_drawable", "#FFFFFF", "fish")); // Red
        drawingRuleList.add(new DrawingRule(91102, "#1B5E20", "pin_drawable", "#FFFFFF", "fish")); // Green
        drawingRuleList.add(new DrawingRule(91103, "#004378", "pin_drawable", "#FFFFFF", "fish")); // Blue
        drawingRuleList.add(new DrawingRule(91104, "#5E35B1", "pin_drawable", "#FFFFFF", "fish")); // Purple
        drawingRuleList.add(new DrawingRule(91105, "#000000", "pin_drawable", "#FFFFFF", "fish")); // Black
        drawingRuleList.add(new DrawingRule(91106, "#FF0000", "pin_drawable", "#FFFFFF", "fish")); // A-red
        drawingRuleList.add(new DrawingRule(91107, "#229954", "pin_drawable", "#FFFFFF", "fish")); // A-green
        drawingRuleList.add(new DrawingRule(91108, "#0000FF", "pin_drawable", "#FFFFFF", "fish")); // A-blue
        drawingRuleList.add(new DrawingRule(91109, "#750075", "pin_drawable", "#FFFFFF", "fish")); // A-purple
        drawingRuleList.add(new DrawingRule(91110, "#757575", "pin_drawable", "#FFFFFF", "fish")); // Grey
        drawingRuleList.add(new DrawingRule(91111, "#f35b04", "pin_drawable", "#FFFFFF", "fish")); // Orange
        drawingRuleList.add(new DrawingRule(91112, "#2ec4b6", "pin_drawable", "#FFFFFF", "fish")); // Aqua
        drawingRuleList.add(new DrawingRule(91113, "#1E88E5", "pin_drawable", "#FFFFFF", "fish")); // Light blue
        drawingRuleList.add(new DrawingRule(91114, "#c900ff", "pin_drawable", "#FFFFFF", "fish")); // Violet
        drawingRuleList.add(new DrawingRule(91115, "#99582a", "pin_drawable", "#FFFFFF", "fish")); // Brown

        // Bird
        drawingRuleList.add(new DrawingRule(91201, "#960a18", "pin_drawable", "#FFFFFF", "bird")); // Red
        drawingRuleList.add(new DrawingRule(91202, "#1B5E20", "pin_drawable", "#FFFFFF", "bird")); // Green
        drawingRuleList.add(new DrawingRule(91203, "#004378", "pin_drawable", "#FFFFFF", "bird")); // Blue
        drawingRuleList.add(new DrawingRule(91204, "#5E35B1", "pin_drawable", "#FFFFFF", "bird")); // Purple
        drawingRuleList.add(new DrawingRule(91205, "#000000", "pin_drawable", "#FFFFFF", "bird")); // Black
        drawingRuleList.add(new DrawingRule(91206, "#FF0000", "pin_drawable", "#FFFFFF", "bird")); // A-red
        drawingRuleList.add(new DrawingRule(91207, "#229954", "pin_drawable", "#FFFFFF", "bird")); // A-green
        drawingRuleList.add(new DrawingRule(91208, "#0000FF", "pin_drawable", "#FFFFFF", "bird")); // A-blue
        drawingRuleList.add(new DrawingRule(91209, "#750075", "pin_drawable", "#FFFFFF", "bird")); // A-purple
        drawingRuleList.add(new DrawingRule(91210, "#757575", "pin_drawable", "#FFFFFF", "bird")); // Grey
        drawingRuleList.add(new DrawingRule(91211, "#f35b04", "pin_drawable", "#FFFFFF", "bird")); // Orange
        drawingRuleList.add(new DrawingRule(91212, "#2ec4b6", "pin_drawable", "#FFFFFF", "bird")); // Aqua
        drawingRuleList.add(new DrawingRule(91213, "#1E88E5", "pin_drawable", "#FFFFFF", "bird")); // Light blue
        drawingRuleList.add(new DrawingRule(91214, "#c900ff", "pin_drawable", "#FFFFFF", "bird")); // Violet
        drawingRuleList.add(new DrawingRule(91215, "#99582a", "pin_drawable", "#FFFFFF", "bird")); // Brown

        // Moose
        drawingRuleList.add(new DrawingRule(91301, "#960a18", "pin_drawable", "#FFFFFF", "moose")); // Red
        // Worked example: 91305 gives (91305 - 90000) / 100 = 13, the moose group, and 91305 % 100
        // = 5, the fifth colour, Black #000000.
        drawingRuleList.add(new DrawingRule(91302, "#1B5E20", "pin_drawable", "#FFFFFF", "moose")); // Green
        drawingRuleList.add(new DrawingRule(91303, "#004378", "pin_drawable", "#FFFFFF", "moose")); // Blue
        drawingRuleList.add(new DrawingRule(91304, "#5E35B1", "pin_drawable", "#FFFFFF", "moose")); // Purple
        drawingRuleList.add(new DrawingRule(91305, "#000000", "pin_drawable", "#FFFFFF", "moose")); // Black
        drawingRuleList.add(new DrawingRule(91306, "#FF0000", "pin_drawable", "#FFFFFF", "moose")); // A-red
        drawingRuleList.add(new DrawingRule(91307, "#229954", "pin_drawable", "#FFFFFF", "moose")); // A-green
        drawingRuleList.add(new DrawingRule(91308, "#0000FF", "pin_drawable", "#FFFFFF", "moose")); // A-blue
        drawingRuleList.add(new DrawingRule(91309, "#750075", "pin_drawable", "#FFFFFF", "moose")); // A-purple
        drawingRuleList.add(new DrawingRule(91310, "#757575", "pin_drawable", "#FFFFFF", "moose")); // Grey
        drawingRuleList.add(new DrawingRule(91311, "#f35b04", "pin_drawable", "#FFFFFF", "moose")); // Orange
        drawingRuleList.add(new DrawingRule(91312, "#2ec4b6", "pin_drawable", "#FFFFFF", "moose")); // Aqua
        drawingRuleList.add(new DrawingRule(91313, "#1E88E5", "pin_drawable", "#FFFFFF", "moose")); // Light blue
        drawingRuleList.add(new DrawingRule(91314, "#c900ff", "pin_drawable", "#FFFFFF", "moose")); // Violet
        drawingRuleList.add(new DrawingRule(91315, "#99582a", "pin_drawable", "#FFFFFF", "moose")); // Brown

        // Rabbit
        drawingRuleList.add(new DrawingRule(91401, "#960a18", "pin_drawable", "#FFFFFF", "rabbit")); // Red
        drawingRuleList.add(new DrawingRule(91402, "#1B5E20", "pin_drawable", "#FFFFFF", "rabbit")); // Green
        drawingRuleList.add(new DrawingRule(91403, "#004378", "pin_drawable", "#FFFFFF", "rabbit")); // Blue
        drawingRuleList.add(new DrawingRule(91404, "#5E35B1", "pin_drawable", "#FFFFFF", "rabbit")); // Purple
        drawingRuleList.add(new DrawingRule(91405, "#000000", "pin_drawable", "#FFFFFF", "rabbit")); // Black
        drawingRuleList.add(new DrawingRule(91406, "#FF0000", "pin_drawable", "#FFFFFF", "rabbit")); // A-red
        drawingRuleList.add(new DrawingRule(91407, "#229954", "pin_drawable", "#FFFFFF", "rabbit")); // A-green
        drawingRuleList.add(new DrawingRule(91408, "#0000FF", "pin_drawable", "#FFFFFF", "rabbit")); // A-blue
        drawingRuleList.add(new DrawingRule(91409, "#750075", "pin_drawable", "#FFFFFF", "rabbit")); // A-purple
        drawingRuleList.add(new DrawingRule(91410, "#757575", "pin_drawable", "#FFFFFF", "rabbit")); // Grey
        drawingRuleList.add(new DrawingRule(91411, "#f35b04", "pin_drawable", "#FFFFFF", "rabbit")); // Orange
        drawingRuleList.add(new DrawingRule(91412, "#2ec4b6", "pin_drawable", "#FFFFFF", "rabbit")); // Aqua
        drawingRuleList.add(new DrawingRule(91413, "#1E88E5", "pin_drawable", "#FFFFFF", "rabbit")); // Light blue
        drawingRuleList.add(new DrawingRule(91414, "#c900ff", "pin_drawable", "#FFFFFF", "rabbit")); // Violet
        drawingRuleList.add(new DrawingRule(91415, "#99582a", "pin_drawable", "#FFFFFF", "rabbit")); // Brown

        // Pawprint
        drawingRuleList.add(new DrawingRule(91501, "#960a18", "pin_drawable", "#FFFFFF", "paw")); // Red
        drawingRuleList.add(new DrawingRule(91502, "#1B5E20", "pin_drawable", "#FFFFFF", "paw")); // Green
        drawingRuleList.add(new DrawingRule(91503, "#004378", "pin_drawable", "#FFFFFF", "paw")); // Blue
        drawingRuleList.add(new DrawingRule(91504, "#5E35B1", "pin_drawable", "#FFFFFF", "paw")); // Purple
        drawingRuleList.add(new DrawingRule(91505, "#000000", "pin_drawable", "#FFFFFF", "paw")); // Black
        drawingRuleList.add(new DrawingRule(91506, "#FF0000", "pin_drawable", "#FFFFFF", "paw")); // A-red
        drawingRuleList.add(new DrawingRule(91507, "#229954", "pin_drawable", "#FFFFFF", "paw")); // A-green
        drawingRuleList.add(new DrawingRule(91508, "#0000FF", "pin_drawable", "#FFFFFF", "paw")); // A-blue
        drawingRuleList.add(new DrawingRule(91509, "#750075", "pin_drawable", "#FFFFFF", "paw")); // A-purple
        drawingRuleList.add(new DrawingRule(91510, "#757575", "pin_drawable", "#FFFFFF", "paw")); // Grey
        drawingRuleList.add(new DrawingRule(91511, "#f35b04", "pin_drawable", "#FFFFFF", "paw")); // Orange
        drawingRuleList.add(new DrawingRule(91512, "#2ec4b6", "pin_drawable", "#FFFFFF", "paw")); // Aqua
        drawingRuleList.add(new DrawingRule(91513, "#1E88E5", "pin_drawable", "#FFFFFF", "paw")); // Light blue
        drawingRuleList.add(new DrawingRule(91514, "#c900ff", "pin_drawable", "#FFFFFF", "paw")); // Violet
        drawingRuleList.add(new DrawingRule(91515, "#99582a", "pin_drawable", "#FFFFFF", "paw")); // Brown

        // Hook
        drawingRuleList.add(new DrawingRule(91601, "#960a18", "pin_drawable", "#FFFFFF", "hook")); // Red
        drawingRuleList.add(new DrawingRule(91602, "#1B5E20", "pin_drawable", "#FFFFFF", "hook")); // Green
        drawingRuleList.add(new DrawingRule(91603, "#004378", "pin_drawable", "#FFFFFF", "hook")); // Blue
        drawingRuleList.add(new DrawingRule(91604, "#5E35B1", "pin_drawable", "#FFFFFF", "hook")); // Purple
        drawingRuleList.add(new DrawingRule(91605, "#000000", "pin_drawable", "#FFFFFF", "hook")); // Black
        drawingRuleList.add(new DrawingRule(91606, "#FF0000", "pin_drawable", "#FFFFFF", "hook")); // A-red
        drawingRuleList.add(new DrawingRule(91607, "#229954", "pin_drawable", "#FFFFFF", "hook")); // A-green
        drawingRuleList.add(new DrawingRule(91608, "#0000FF", "pin_drawable", "#FFFFFF", "hook")); // A-blue
        drawingRuleList.add(new DrawingRule(91609, "#750075", "pin_drawable", "#FFFFFF", "hook")); // A-purple
        drawingRuleList.add(new DrawingRule(91610, "#757575", "pin_drawable", "#FFFFFF", "hook")); // Grey
        drawingRuleList.add(new DrawingRule(91611, "#f35b04", "pin_drawable", "#FFFFFF", "hook")); // Orange
        drawingRuleList.add(new DrawingRule(91612, "#2ec4b6", "pin_drawable", "#FFFFFF", "hook")); // Aqua
        drawingRuleList.add(new DrawingRule(91613, "#1E88E5", "pin_drawable", "#FFFFFF", "hook")); // Light blue
        drawingRuleList.add(new DrawingRule(91614, "#c900ff", "pin_drawable", "#FFFFFF", "hook")); // Violet
        drawingRuleList.add(new DrawingRule(91615, "#99582a", "pin_drawable", "#FFFFFF", "hook")); // Brown

        // Floating jetty
        drawingRuleList.add(new DrawingRule(91701, "#960a18", "pin_drawable", "#FFFFFF", "flytebrygge_utenramme")); // Red
        drawingRuleList.add(new DrawingRule(91702, "#1B5E20", "pin_drawable", "#FFFFFF", "flytebrygge_utenramme")); // Green
        drawingRuleList.add(new DrawingRule(91703, "#004378", "pin_drawable", "#FFFFFF", "flytebrygge_utenramme")); // Blue
        drawingRuleList.add(new DrawingRule(91704, "#5E35B1", "pin_drawable", "#FFFFFF", "flytebrygge_utenramme")); // Purple
        drawingRuleList.add(new DrawingRule(91705, "#000000", "pin_drawable", "#FFFFFF", "flytebrygge_utenramme")); // Black
        drawingRuleList.add(new DrawingRule(91706, "#FF0000", "pin_drawable", "#FFFFFF", "flytebrygge_utenramme")); // A-red
        drawingRuleList.add(new DrawingRule(91707, "#229954", "pin_drawable", "#FFFFFF", "flytebrygge_utenramme")); // A-green
        drawingRuleList.add(new DrawingRule(91708, "#0000FF", "pin_drawable", "#FFFFFF", "flytebrygge_utenramme")); // A-blue
        drawingRuleList.add(new DrawingRule(91709, "#750075", "pin_drawable", "#FFFFFF", "flytebrygge_utenramme")); // A-purple
        drawingRuleList.add(new DrawingRule(91710, "#757575", "pin_drawable", "#FFFFFF", "flytebrygge_utenramme")); // Grey
        drawingRuleList.add(new DrawingRule(91711, "#f35b04", "pin_drawable", "#FFFFFF", "flytebrygge_utenramme")); // Orange
        drawingRuleList.add(new DrawingRule(91712, "#2ec4b6", "pin_drawable", "#FFFFFF", "flytebrygge_utenramme")); // Aqua
        drawingRuleList.add(new DrawingRule(91713, "#1E88E5", "pin_drawable", "#FFFFFF", "flytebrygge_utenramme")); // Light blue
        drawingRuleList.add(new DrawingRule(91714, "#c900ff", "pin_drawable", "#FFFFFF", "flytebrygge_utenramme")); // Violet
        drawingRuleList.add(new DrawingRule(91715, "#99582a", "pin_drawable", "#FFFFFF", "flytebrygge_utenramme")); // Brown

        // Anchor
        drawingRuleList.add(new DrawingRule(91801, "#960a18", "pin_drawable", "#FFFFFF", "anchor")); // Red
        drawingRuleList.add(new DrawingRule(91802, "#1B5E20", "pin_drawable", "#FFFFFF", "anchor")); // Green
        drawingRuleList.add(new DrawingRule(91803, "#004378", "pin_drawable", "#FFFFFF", "anchor")); // Blue
        drawingRuleList.add(new DrawingRule(91804, "#5E35B1", "pin_drawable", "#FFFFFF", "anchor")); // Purple
        drawingRuleList.add(new DrawingRule(91805, "#000000", "pin_drawable", "#FFFFFF", "anchor")); // Black
        drawingRuleList.add(new DrawingRule(91806, "#FF0000", "pin_drawable", "#FFFFFF", "anchor")); // A-red
        drawingRuleList.add(new DrawingRule(91807, "#229954", "pin_drawable", "#FFFFFF", "anchor")); // A-green
        drawingRuleList.add(new DrawingRule(91808, "#0000FF", "pin_drawable", "#FFFFFF", "anchor")); // A-blue
        drawingRuleList.add(new DrawingRule(91809, "#750075", "pin_drawable", "#FFFFFF", "anchor")); // A-purple
        drawingRuleList.add(new DrawingRule(91810, "#757575", "pin_drawable", "#FFFFFF", "anchor")); // Grey
        drawingRuleList.add(new DrawingRule(91811, "#f35b04", "pin_drawable", "#FFFFFF", "anchor")); // Orange
        drawingRuleList.add(new DrawingRule(91812, "#2ec4b6", "pin_drawable", "#FFFFFF", "anchor")); // Aqua
        drawingRuleList.add(new DrawingRule(91813, "#1E88E5", "pin_drawable", "#FFFFFF", "anchor")); // Light blue
        drawingRuleList.add(new DrawingRule(91814, "#c900ff", "pin_drawable", "#FFFFFF", "anchor")); // Violet
        drawingRuleList.add(new DrawingRule(91815, "#99582a", "pin_drawable", "#FFFFFF", "anchor")); // Brown

        // Diving
        drawingRuleList.add(new DrawingRule(91901, "#960a18", "pin_drawable", "#FFFFFF", "diving")); // Red
        drawingRuleList.add(new DrawingRule(91902, "#1B5E20", "pin_drawable", "#FFFFFF", "diving")); // Green
        drawingRuleList.add(new DrawingRule(91903, "#004378", "pin_drawable", "#FFFFFF", "diving")); // Blue
        drawingRuleList.add(new DrawingRule(91904, "#5E35B1", "pin_drawable", "#FFFFFF", "diving")); // Purple
        drawingRuleList.add(new DrawingRule(91905, "#000000", "pin_drawable", "#FFFFFF", "diving")); // Black
        drawingRuleList.add(new DrawingRule(91906, "#FF0000", "pin_drawable", "#FFFFFF", "diving")); // A-red
        drawingRuleList.add(new DrawingRule(91907, "#229954", "pin_drawable", "#FFFFFF", "diving")); // A-green
        drawingRuleList.add(new DrawingRule(91908, "#0000FF", "pin_drawable", "#FFFFFF", "diving")); // A-blue
        drawingRuleList.add(new DrawingRule(91909, "#750075", "pin_drawable", "#FFFFFF", "diving")); // A-purple
        drawingRuleList.add(new DrawingRule(91910, "#757575", "pin_drawable", "#FFFFFF", "diving")); // Grey
        drawingRuleList.add(new DrawingRule(91911, "#f35b04", "pin_drawable", "#FFFFFF", "diving")); // Orange
        drawingRuleList.add(new DrawingRule(91912, "#2ec4b6", "pin_drawable", "#FFFFFF", "diving")); // Aqua
        drawingRuleList.add(new DrawingRule(91913, "#1E88E5", "pin_drawable", "#FFFFFF", "diving")); // Light blue
        drawingRuleList.add(new DrawingRule(91914, "#c900ff", "pin_drawable", "#FFFFFF", "diving")); // Violet
        drawingRuleList.add(new DrawingRule(91915, "#99582a", "pin_drawable", "#FFFFFF", "diving")); // Brown

        // Swimmingspot
        drawingRuleList.add(new DrawingRule(92001, "#960a18", "pin_drawable", "#FFFFFF", "bading_utenramme")); // Red
        // Icon names are drawable names as stored; several end in _utenramme and are used as they
        // stand.
        drawingRuleList.add(new DrawingRule(92002, "#1B5E20", "pin_drawable", "#FFFFFF", "bading_utenramme")); // Green
        drawingRuleList.add(new DrawingRule(92003, "#004378", "pin_drawable", "#FFFFFF", "bading_utenramme")); // Blue
        drawingRuleList.add(new DrawingRule(92004, "#5E35B1", "pin_drawable", "#FFFFFF", "bading_utenramme")); // Purple
        drawingRuleList.add(new DrawingRule(92005, "#000000", "pin_drawable", "#FFFFFF", "bading_utenramme")); // Black
        drawingRuleList.add(new DrawingRule(92006, "#FF0000", "pin_drawable", "#FFFFFF", "bading_utenramme")); // A-red
        drawingRuleList.add(new DrawingRule(92007, "#229954", "pin_drawable", "#FFFFFF", "bading_utenramme")); // A-green
        drawingRuleList.add(new DrawingRule(92008, "#0000FF", "pin_drawable", "#FFFFFF", "bading_utenramme")); // A-blue
        drawingRuleList.add(new DrawingRule(92009, "#750075", "pin_drawable", "#FFFFFF", "bading_utenramme")); // A-purple
        drawingRuleList.add(new DrawingRule(92010, "#757575", "pin_drawable", "#FFFFFF", "bading_utenramme")); // Grey
        drawingRuleList.add(new DrawingRule(92011, "#f35b04", "pin_drawable", "#FFFFFF", "bading_utenramme")); // Orange
        drawingRuleList.add(new DrawingRule(92012, "#2ec4b6", "pin_drawable", "#FFFFFF", "bading_utenramme")); // Aqua
        drawingRuleList.add(new DrawingRule(92013, "#1E88E5", "pin_drawable", "#FFFFFF", "bading_utenramme")); // Light blue
        drawingRuleList.add(new DrawingRule(92014, "#c900ff", "pin_drawable", "#FFFFFF", "bading_utenramme")); // Violet
        drawingRuleList.add(new DrawingRule(92015, "#99582a", "pin_drawable", "#FFFFFF", "bading_utenramme")); // Brown

        // Easter egg
        drawingRuleList.add(new DrawingRule(92101, "#960a18", "pin_drawable", "#FFFFFF", "egg_easter")); // Red
        drawingRuleList.add(new DrawingRule(92102, "#1B5E20", "pin_drawable", "#FFFFFF", "egg_easter")); // Green
        drawingRuleList.add(new DrawingRule(92103, "#004378", "pin_drawable", "#FFFFFF", "egg_easter")); // Blue
        drawingRuleList.add(new DrawingRule(92104, "#5E35B1", "pin_drawable", "#FFFFFF", "egg_easter")); // Purple
        drawingRuleList.add(new DrawingRule(92105, "#000000", "pin_drawable", "#FFFFFF", "egg_easter")); // Black
        drawingRuleList.add(new DrawingRule(92106, "#FF0000", "pin_drawable", "#FFFFFF", "egg_easter")); // A-red
        drawingRuleList.add(new DrawingRule(92107, "#229954", "pin_drawable", "#FFFFFF", "egg_easter")); // A-green
        drawingRuleList.add(new DrawingRule(92108, "#0000FF", "pin_drawable", "#FFFFFF", "egg_easter")); // A-blue
        drawingRuleList.add(new DrawingRule(92109, "#750075", "pin_drawable", "#FFFFFF", "egg_easter")); // A-purple
        drawingRuleList.add(new DrawingRule(92110, "#757575", "pin_drawable", "#FFFFFF", "egg_easter")); // Grey
        drawingRuleList.add(new DrawingRule(92111, "#f35b04", "pin_drawable", "#FFFFFF", "egg_easter")); // Orange
        drawingRuleList.add(new DrawingRule(92112, "#2ec4b6", "pin_drawable", "#FFFFFF", "egg_easter")); // Aqua
        drawingRuleList.add(new DrawingRule(92113, "#1E88E5", "pin_drawable", "#FFFFFF", "egg_easter")); // Light blue
        drawingRuleList.add(new DrawingRule(92114, "#c900ff", "pin_drawable", "#FFFFFF", "egg_easter")); // Violet
        drawingRuleList.add(new DrawingRule(92115, "#99582a", "pin_drawable", "#FFFFFF", "egg_easter")); // Brown

        // Flag
        drawingRuleList.add(new DrawingRule(92201, "#960a18", "pin_drawable", "#FFFFFF", "flag")); // Red
        drawingRuleList.add(new DrawingRule(92202, "#1B5E20", "pin_drawable", "#FFFFFF", "flag")); // Green
        drawingRuleList.add(new DrawingRule(92203, "#004378", "pin_drawable", "#FFFFFF", "flag")); // Blue
        drawingRuleList.add(new DrawingRule(92204, "#5E35B1", "pin_drawable", "#FFFFFF", "flag")); // Purple
        drawingRuleList.add(new DrawingRule(92205, "#000000", "pin_drawable", "#FFFFFF", "flag")); // Black
        drawingRuleList.add(new DrawingRule(92206, "#FF0000", "pin_drawable", "#FFFFFF", "flag")); // A-red
        drawingRuleList.add(new DrawingRule(92207, "#229954", "pin_drawable", "#FFFFFF", "flag")); // A-green
        drawingRuleList.add(new DrawingRule(92208, "#0000FF", "pin_drawable", "#FFFFFF", "flag")); // A-blue
        drawingRuleList.add(new DrawingRule(92209, "#750075", "pin_drawable", "#FFFFFF", "flag")); // A-purple
        drawingRuleList.add(new DrawingRule(92210, "#757575", "pin_drawable", "#FFFFFF", "flag")); // Grey
        drawingRuleList.add(new DrawingRule(92211, "#f35b04", "pin_drawable", "#FFFFFF", "flag")); // Orange
        drawingRuleList.add(new DrawingRule(92212, "#2ec4b6", "pin_drawable", "#FFFFFF", "flag")); // Aqua
        drawingRuleList.add(new DrawingRule(92213, "#1E88E5", "pin_drawable", "#FFFFFF", "flag")); // Light blue
        drawingRuleList.add(new DrawingRule(92214, "#c900ff", "pin_drawable", "#FFFFFF", "flag")); // Violet
        drawingRuleList.add(new DrawingRule(92215, "#99582a", "pin_drawable", "#FFFFFF", "flag")); // Brown

        // Shovel
        drawingRuleList.add(new DrawingRule(92301, "#960a18", "pin_drawable", "#FFFFFF", "shovel")); // Red
        drawingRuleList.add(new DrawingRule(92302, "#1B5E20", "pin_drawable", "#FFFFFF", "shovel")); // Green
        drawingRuleList.add(new DrawingRule(92303, "#004378", "pin_drawable", "#FFFFFF", "shovel")); // Blue
        drawingRuleList.add(new DrawingRule(92304, "#5E35B1", "pin_drawable", "#FFFFFF", "shovel")); // Purple
        drawingRuleList.add(new DrawingRule(92305, "#000000", "pin_drawable", "#FFFFFF", "shovel")); // Black
        drawingRuleList.add(new DrawingRule(92306, "#FF0000", "pin_drawable", "#FFFFFF", "shovel")); // A-red
        drawingRuleList.add(new DrawingRule(92307, "#229954", "pin_drawable", "#FFFFFF", "shovel")); // A-green
        drawingRuleList.add(new DrawingRule(92308, "#0000FF", "pin_drawable", "#FFFFFF", "shovel")); // A-blue
        drawingRuleList.add(new DrawingRule(92309, "#750075", "pin_drawable", "#FFFFFF", "shovel")); // A-purple
        drawingRuleList.add(new DrawingRule(92310, "#757575", "pin_drawable", "#FFFFFF", "shovel")); // Grey
        drawingRuleList.add(new DrawingRule(92311, "#f35b04", "pin_drawable", "#FFFFFF", "shovel")); // Orange
        drawingRuleList.add(new DrawingRule(92312, "#2ec4b6", "pin_drawable", "#FFFFFF", "shovel")); // Aqua
        drawingRuleList.add(new DrawingRule(92313, "#1E88E5", "pin_drawable", "#FFFFFF", "shovel")); // Light blue
        drawingRuleList.add(new DrawingRule(92314, "#c900ff", "pin_drawable", "#FFFFFF", "shovel")); // Violet
        drawingRuleList.add(new DrawingRule(92315, "#99582a", "pin_drawable", "#FFFFFF", "shovel")); // Brown

        // Binoculars
        drawingRuleList.add(new DrawingRule(92401, "#960a18", "pin_drawable", "#FFFFFF", "binoculars")); // Red
        drawingRuleList.add(new DrawingRule(92402, "#1B5E20", "pin_drawable", "#FFFFFF", "binoculars")); // Green
        drawingRuleList.add(new DrawingRule(92403, "#004378", "pin_drawable", "#FFFFFF", "binoculars")); // Blue
        drawingRuleList.add(new DrawingRule(92404, "#5E35B1", "pin_drawable", "#FFFFFF", "binoculars")); // Purple
        drawingRuleList.add(new DrawingRule(92405, "#000000", "pin_drawable", "#FFFFFF", "binoculars")); // Black
        drawingRuleList.add(new DrawingRule(92406, "#FF0000", "pin_drawable", "#FFFFFF", "binoculars")); // A-red
        drawingRuleList.add(new DrawingRule(92407, "#229954", "pin_drawable", "#FFFFFF", "binoculars")); // A-green
        drawingRuleList.add(new DrawingRule(92408, "#0000FF", "pin_drawable", "#FFFFFF", "binoculars")); // A-blue
        drawingRuleList.add(new DrawingRule(92409, "#750075", "pin_drawable", "#FFFFFF", "binoculars")); // A-purple
        drawingRuleList.add(new DrawingRule(92410, "#757575", "pin_drawable", "#FFFFFF", "binoculars")); // Grey
        drawingRuleList.add(new DrawingRule(92411, "#f35b04", "pin_drawable", "#FFFFFF", "binoculars")); // Orange
        drawingRuleList.add(new DrawingRule(92412, "#2ec4b6", "pin_drawable", "#FFFFFF", "binoculars")); // Aqua
        drawingRuleList.add(new DrawingRule(92413, "#1E88E5", "pin_drawable", "#FFFFFF", "binoculars")); // Light blue
        drawingRuleList.add(new DrawingRule(92414, "#c900ff", "pin_drawable", "#FFFFFF", "binoculars")); // Violet
        drawingRuleList.add(new DrawingRule(92415, "#99582a", "pin_drawable", "#FFFFFF", "binoculars")); // Brown

        // Sight
        drawingRuleList.add(new DrawingRule(92501, "#960a18", "pin_drawable", "#FFFFFF", "severdighet_utenramme")); // Red
        drawingRuleList.add(new DrawingRule(92502, "#1B5E20", "pin_drawable", "#FFFFFF", "severdighet_utenramme")); // Green
        drawingRuleList.add(new DrawingRule(92503, "#004378", "pin_drawable", "#FFFFFF", "severdighet_utenramme")); // Blue
        drawingRuleList.add(new DrawingRule(92504, "#5E35B1", "pin_drawable", "#FFFFFF", "severdighet_utenramme")); // Purple
        drawingRuleList.add(new DrawingRule(92505, "#000000", "pin_drawable", "#FFFFFF", "severdighet_utenramme")); // Black
        drawingRuleList.add(new DrawingRule(92506, "#FF0000", "pin_drawable", "#FFFFFF", "severdighet_utenramme")); // A-red
        drawingRuleList.add(new DrawingRule(92507, "#229954", "pin_drawable", "#FFFFFF", "severdighet_utenramme")); // A-green
        drawingRuleList.add(new DrawingRule(92508, "#0000FF", "pin_drawable", "#FFFFFF", "severdighet_utenramme")); // A-blue
        drawingRuleList.add(new DrawingRule(92509, "#750075", "pin_drawable", "#FFFFFF", "severdighet_utenramme")); // A-purple
        drawingRuleList.add(new DrawingRule(92510, "#757575", "pin_drawable", "#FFFFFF", "severdighet_utenramme")); // Grey
        drawingRuleList.add(new DrawingRule(92511, "#f35b04", "pin_drawable", "#FFFFFF", "severdighet_utenramme")); // Orange
        drawingRuleList.add(new DrawingRule(92512, "#2ec4b6", "pin_drawable", "#FFFFFF", "severdighet_utenramme")); // Aqua
        drawingRuleList.add(new DrawingRule(92513, "#1E88E5", "pin_drawable", "#FFFFFF", "severdighet_utenramme")); // Light blue
        drawingRuleList.add(new DrawingRule(92514, "#c900ff", "pin_drawable", "#FFFFFF", "severdighet_utenramme")); // Violet
        drawingRuleList.add(new DrawingRule(92515, "#99582a", "pin_drawable", "#FFFFFF", "severdighet_utenramme")); // Brown

        // Track waypoint
        drawingRuleList.add(new DrawingRule(10011, "track"));

        // Map marker icon
        drawingRuleList.add(new DrawingRule(11000, "ic_map_marker"));

        // Sheep
        drawingRuleList.add(new DrawingRule(30000, "#0000FF", "pin_drawable"));
        // The sheep category 30001 gets a lettered pin like the named point categories, and 30000
        // gets the plain pin.
        drawingRuleList.add(new DrawingRule("#FFFFFF", "#0000FF", "pin_drawable", res.getString(R.string.meta_sheep_letter), 30001));

        // Line rules: id, color, width and pattern
        drawingRuleList.add(new DrawingRule(20000, "#1173af", 3f, "12,4,0"));
        // In this list a null pattern marks a solid line, and a pattern is given as three
        // comma-separated numbers such as 12,4,0.
        drawingRuleList.add(new DrawingRule(20001, "#0434F9", 3f, null));
        drawingRuleList.add(new DrawingRule(20002, "#42f4d9", 4f, null));
        drawingRuleList.add(new DrawingRule(20003, "#004570", 3f, "12,4,0"));
        drawingRuleList.add(new DrawingRule(20004, "#ffffff", 8f, null));
        drawingRuleList.add(new DrawingRule(20005, "#1173af", 3f, null));

        // 70000 and 80000 are the codes the initialize migration gives to route and track rows.
        drawingRuleList.add(new DrawingRule(70000, "#0000ff", 3f, "12,4,0"));

        drawingRuleList.add(new DrawingRule(80000, "#0000ff", 4f, null));

        // Width 2, solid
        drawingRuleList.add(new DrawingRule(70101, "#960a18", 2f, null));
        // The line groups follow the point scheme: from 70101 to 70915 the hundreds digit sets
        // width and pattern and the last two digits the colour. For example 70502 is width 4,
        // pattern 10,10,0, colour 02, #1B5E20.
        drawingRuleList.add(new DrawingRule(70102, "#1B5E20", 2f, null));
        drawingRuleList.add(new DrawingRule(70103, "#004378", 2f, null));
        drawingRuleList.add(new DrawingRule(70104, "#5E35B1", 2f, null));
        drawingRuleList.add(new DrawingRule(70105, "#000000", 2f, null));
        drawingRuleList.add(new DrawingRule(70106, "#ff0000", 2f, null));
        // In the line groups colour 07 is #00FF00, where the point groups use #229954.
        drawingRuleList.add(new DrawingRule(70107, "#00FF00", 2f, null));
        drawingRuleList.add(new DrawingRule(70108, "#0000FF", 2f, null));
        drawingRuleList.add(new DrawingRule(70109, "#750075", 2f, null));
        drawingRuleList.add(new DrawingRule(70110, "#757575", 2f, null));
        drawingRuleList.add(new DrawingRule(70111, "#f35b04", 2f, null));
        drawingRuleList.add(new DrawingRule(70112, "#2ec4b6", 2f, null));
        drawingRuleList.add(new DrawingRule(70113, "#1E88E5", 2f, null));
        drawingRuleList.add(new DrawingRule(70114, "#c900ff", 2f, null));
        drawingRuleList.add(new DrawingRule(70115, "#99582a", 2f, null));

        // Width 4, solid
        drawingRuleList.add(new DrawingRule(70201, "#960a18", 4f, null));
        drawingRuleList.add(new DrawingRule(70202, "#1B5E20", 4f, null));
        drawingRuleList.add(new DrawingRule(70203, "#004378", 4f, null));
        drawingRuleList.add(new DrawingRule(70204, "#5E35B1", 4f, null));
        drawingRuleList.add(new DrawingRule(70205, "#000000", 4f, null));
        drawingRuleList.add(new DrawingRule(70206, "#ff0000", 4f, null));
        drawingRuleList.add(new DrawingRule(70207, "#00FF00", 4f, null));
        drawingRuleList.add(new DrawingRule(70208, "#0000FF", 4f, null));
        drawingRuleList.add(new DrawingRule(70209, "#750075", 4f, null));
        drawingRuleList.add(new DrawingRule(70210, "#757575", 4f, null));
        drawingRuleList.add(new DrawingRule(70211, "#f35b04", 4f, null));
        drawingRuleList.add(new DrawingRule(70212, "#2ec4b6", 4f, null));
        drawingRuleList.add(new DrawingRule(70213, "#1E88E5", 4f, null));
        drawingRuleList.add(new DrawingRule(70214, "#c900ff", 4f, null));
        drawingRuleList.add(new DrawingRule(70215, "#99582a", 4f, null));

        // Width 6, solid
        drawingRuleList.add(new DrawingRule(70301, "#960a18", 6f, null));
        drawingRuleList.add(new DrawingRule(70302, "#1B5E20", 6f, null));
        drawingRuleList.add(new DrawingRule(70303, "#004378", 6f, null));
        drawingRuleList.add(new DrawingRule(70304, "#5E35B1", 6f, null));
        drawingRuleList.add(new DrawingRule(70305, "#000000", 6f, null));
        drawingRuleList.add(new DrawingRule(70306, "#ff0000", 6f, null));
        drawingRuleList.add(new DrawingRule(70307, "#00FF00", 6f, null));
        drawingRuleList.add(new DrawingRule(70308, "#0000FF", 6f, null));
        drawingRuleList.add(new DrawingRule(70309, "#750075", 6f, null));
        drawingRuleList.add(new DrawingRule(70310, "#757575", 6f, null));
        drawingRuleList.add(new DrawingRule(70311, "#f35b04", 6f, null));
        drawingRuleList.add(new DrawingRule(70312, "#2ec4b6", 6f, null));
        drawingRuleList.add(new DrawingRule(70313, "#1E88E5", 6f, null));
        drawingRuleList.add(new DrawingRule(70314, "#c900ff", 6f, null));
        drawingRuleList.add(new DrawingRule(70315, "#99582a", 6f, null));

        // Width 2, pattern 10,10,0
        drawingRuleList.add(new DrawingRule(70401, "#960a18", 2f, "10,10,0"));
        drawingRuleList.add(new DrawingRule(70402, "#1B5E20", 2f, "10,10,0"));
        drawingRuleList.add(new DrawingRule(70403, "#004378", 2f, "10,10,0"));
        drawingRuleList.add(new DrawingRule(70404, "#5E35B1", 2f, "10,10,0"));
        drawingRuleList.add(new DrawingRule(70405, "#000000", 2f, "10,10,0"));
        drawingRuleList.add(new DrawingRule(70406, "#ff0000", 2f, "10,10,0"));
        drawingRuleList.add(new DrawingRule(70407, "#00FF00", 2f, "10,10,0"));
        drawingRuleList.add(new DrawingRule(70408, "#0000FF", 2f, "10,10,0"));
        drawingRuleList.add(new DrawingRule(70409, "#750075", 2f, "10,10,0"));
        drawingRuleList.add(new DrawingRule(70410, "#757575", 2f, "10,10,0"));
        drawingRuleList.add(new DrawingRule(70411, "#f35b04", 2f, "10,10,0"));
        drawingRuleList.add(new DrawingRule(70412, "#2ec4b6", 2f, "10,10,0"));
        drawingRuleList.add(new DrawingRule(70413, "#1E88E5", 2f, "10,10,0"));
        drawingRuleList.add(new DrawingRule(70414, "#c900ff", 2f, "10,10,0"));
        drawingRuleList.add(new DrawingRule(70415, "#99582a", 2f, "10,10,0"));

        // Width 4, pattern 10,10,0
        drawingRuleList.add(new DrawingRule(70501, "#960a18", 4f, "10,10,0"));
        drawingRuleList.add(new DrawingRule(70502, "#1B5E20", 4f, "10,10,0"));
        drawingRuleList.add(new DrawingRule(70503, "#004378", 4f, "10,10,0"));
        drawingRuleList.add(new DrawingRule(70504, "#5E35B1", 4f, "10,10,0"));
        drawingRuleList.add(new DrawingRule(70505, "#000000", 4f, "10,10,0"));
        drawingRuleList.add(new DrawingRule(70506, "#ff0000", 4f, "10,10,0"));
        drawingRuleList.add(new DrawingRule(70507, "#00FF00", 4f, "10,10,0"));
        drawingRuleList.add(new DrawingRule(70508, "#0000FF", 4f, "10,10,0"));
        drawingRuleList.add(new DrawingRule(70509, "#750075", 4f, "10,10,0"));
        drawingRuleList.add(new DrawingRule(70510, "#757575", 4f, "10,10,0"));
        drawingRuleList.add(new DrawingRule(70511, "#f35b04", 4f, "10,10,0"));
        drawingRuleList.add(new DrawingRule(70512, "#2ec4b6", 4f, "10,10,0"));
        drawingRuleList.add(new DrawingRule(70513, "#1E88E5", 4f, "10,10,0"));
        drawingRuleList.add(new DrawingRule(70514, "#c900ff", 4f, "10,10,0"));
        drawingRuleList.add(new DrawingRule(70515, "#99582a", 4f, "10,10,0"));

        // Width 6, pattern 15,15,0
        drawingRuleList.add(new DrawingRule(70601, "#960a18", 6f, "15,15,0"));
        drawingRuleList.add(new DrawingRule(70602, "#1B5E20", 6f, "15,15,0"));
        drawingRuleList.add(new DrawingRule(70603, "#004378", 6f, "15,15,0"));
        drawingRuleList.add(new DrawingRule(70604, "#5E35B1", 6f, "15,15,0"));
        drawingRuleList.add(new DrawingRule(70605, "#000000", 6f, "15,15,0"));
        drawingRuleList.add(new DrawingRule(70606, "#ff0000", 6f, "15,15,0"));
        drawingRuleList.add(new DrawingRule(70607, "#00FF00", 6f, "15,15,0"));
        drawingRuleList.add(new DrawingRule(70608, "#0000FF", 6f, "15,15,0"));
        drawingRuleList.add(new DrawingRule(70609, "#750075", 6f, "15,15,0"));
        drawingRuleList.add(new DrawingRule(70610, "#757575", 6f, "15,15,0"));
        drawingRuleList.add(new DrawingRule(70611, "#f35b04", 6f, "15,15,0"));
        drawingRuleList.add(new DrawingRule(70612, "#2ec4b6", 6f, "15,15,0"));
        drawingRuleList.add(new DrawingRule(70613, "#1E88E5", 6f, "15,15,0"));
        drawingRuleList.add(new DrawingRule(70614, "#c900ff", 6f, "15,15,0"));
        drawingRuleList.add(new DrawingRule(70615, "#99582a", 6f, "15,15,0"));

        // Width 2, pattern 2,2,0
        drawingRuleList.add(new DrawingRule(70701, "#960a18", 2f, "2,2,0"));
        drawingRuleList.add(new DrawingRule(70702, "#1B5E20", 2f, "2,2,0"));
        drawingRuleList.add(new DrawingRule(70703, "#004378", 2f, "2,2,0"));
        drawingRuleList.add(new DrawingRule(70704, "#5E35B1", 2f, "2,2,0"));
        drawingRuleList.add(new DrawingRule(70705, "#000000", 2f, "2,2,0"));
        drawingRuleList.add(new DrawingRule(70706, "#ff0000", 2f, "2,2,0"));
        drawingRuleList.add(new DrawingRule(70707, "#00FF00", 2f, "2,2,0"));
        drawingRuleList.add(new DrawingRule(70708, "#0000FF", 2f, "2,2,0"));
        drawingRuleList.add(new DrawingRule(70709, "#750075", 2f, "2,2,0"));
        drawingRuleList.add(new DrawingRule(70710, "#757575", 2f, "2,2,0"));
        drawingRuleList.add(new DrawingRule(70711, "#f35b04", 2f, "2,2,0"));
        drawingRuleList.add(new DrawingRule(70712, "#2ec4b6", 2f, "2,2,0"));
        drawingRuleList.add(new DrawingRule(70713, "#1E88E5", 2f, "2,2,0"));
        drawingRuleList.add(new DrawingRule(70714, "#c900ff", 2f, "2,2,0"));
        drawingRuleList.add(new DrawingRule(70715, "#99582a", 2f, "2,2,0"));

        // Width 4, pattern 4,4,0
        drawingRuleList.add(new DrawingRule(70801, "#960a18", 4f, "4,4,0"));
        drawingRuleList.add(new DrawingRule(70802, "#1B5E20", 4f, "4,4,0"));
        drawingRuleList.add(new DrawingRule(70803, "#004378", 4f, "4,4,0"));
        drawingRuleList.add(new DrawingRule(70804, "#5E35B1", 4f, "4,4,0"));
        drawingRuleList.add(new DrawingRule(70805, "#000000", 4f, "4,4,0"));
        drawingRuleList.add(new DrawingRule(70806, "#ff0000", 4f, "4,4,0"));
        drawingRuleList.add(new DrawingRule(70807, "#00FF00", 4f, "4,4,0"));
        drawingRuleList.add(new DrawingRule(70808, "#0000FF", 4f, "4,4,0"));
        drawingRuleList.add(new DrawingRule(70809, "#750075", 4f, "4,4,0"));
        drawingRuleList.add(new DrawingRule(70810, "#757575", 4f, "4,4,0"));
        drawingRuleList.add(new DrawingRule(70811, "#f35b04", 4f, "4,4,0"));
        drawingRuleList.add(new DrawingRule(70812, "#2ec4b6", 4f, "4,4,0"));
        drawingRuleList.add(new DrawingRule(70813, "#1E88E5", 4f, "4,4,0"));
        drawingRuleList.add(new DrawingRule(70814, "#c900ff", 4f, "4,4,0"));
        drawingRuleList.add(new DrawingRule(70815, "#99582a", 4f, "4,4,0"));

        // Width 6, pattern 6,6,0
        drawingRuleList.add(new DrawingRule(70901, "#960a18", 6f, "6,6,0"));
        drawingRuleList.add(new DrawingRule(70902, "#1B5E20", 6f, "6,6,0"));
        drawingRuleList.add(new DrawingRule(70903, "#004378", 6f, "6,6,0"));
        drawingRuleList.add(new DrawingRule(70904, "#5E35B1", 6f, "6,6,0"));
        drawingRuleList.add(new DrawingRule(70905, "#000000", 6f, "6,6,0"));
        drawingRuleList.add(new DrawingRule(70906, "#ff0000", 6f, "6,6,0"));
        drawingRuleList.add(new DrawingRule(70907, "#00FF00", 6f, "6,6,0"));
        drawingRuleList.add(new DrawingRule(70908, "#0000FF", 6f, "6,6,0"));
        drawingRuleList.add(new DrawingRule(70909, "#750075", 6f, "6,6,0"));
        drawingRuleList.add(new DrawingRule(70910, "#757575", 6f, "6,6,0"));
        drawingRuleList.add(new DrawingRule(70911, "#f35b04", 6f, "6,6,0"));
        drawingRuleList.add(new DrawingRule(70912, "#2ec4b6", 6f, "6,6,0"));
        drawingRuleList.add(new DrawingRule(70913, "#1E88E5", 6f, "6,6,0"));
        drawingRuleList.add(new DrawingRule(70914, "#c900ff", 6f, "6,6,0"));
        drawingRuleList.add(new DrawingRule(70915, "#99582a", 6f, "6,6,0"));

        // Width 2, solid
        drawingRuleList.add(new DrawingRule(80101, "#960a18", 2f, null));
        // The 80000 series repeats the 70000 series in width, pattern and colour with only the
        // leading digit changed, so 80502 draws like 70502.
        drawingRuleList.add(new DrawingRule(80102, "#1B5E20", 2f, null));
        drawingRuleList.add(new DrawingRule(80103, "#004378", 2f, null));
        drawingRuleList.add(new DrawingRule(80104, "#5E35B1", 2f, null));
        drawingRuleList.add(new DrawingRule(80105, "#000000", 2f, null));
        drawingRuleList.add(new DrawingRule(80106, "#ff0000", 2f, null));
        drawingRuleList.add(new DrawingRule(80107, "#00FF00", 2f, null));
        drawingRuleList.add(new DrawingRule(80108, "#0000FF", 2f, null));
        drawingRuleList.add(new DrawingRule(80109, "#750075", 2f, null));
        drawingRuleList.add(new DrawingRule(80110, "#757575", 2f, null));
        drawingRuleList.add(new DrawingRule(80111, "#f35b04", 2f, null));
        drawingRuleList.add(new DrawingRule(80112, "#2ec4b6", 2f, null));
        drawingRuleList.add(new DrawingRule(80113, "#1E88E5", 2f, null));
        drawingRuleList.add(new DrawingRule(80114, "#c900ff", 2f, null));
        drawingRuleList.add(new DrawingRule(80115, "#99582a", 2f, null));

        // Width 4, solid
        drawingRuleList.add(new DrawingRule(80201, "#960a18", 4f, null));
        drawingRuleList.add(new DrawingRule(80202, "#1B5E20", 4f, null));
        drawingRuleList.add(new DrawingRule(80203, "#004378", 4f, null));
        drawingRuleList.add(new DrawingRule(80204, "#5E35B1", 4f, null));
        drawingRuleList.add(new DrawingRule(80205, "#000000", 4f, null));
        drawingRuleList.add(new DrawingRule(80206, "#ff0000", 4f, null));
        drawingRuleList.add(new DrawingRule(80207, "#00FF00", 4f, null));
        drawingRuleList.add(new DrawingRule(80208, "#0000FF", 4f, null));
        drawingRuleList.add(new DrawingRule(80209, "#750075", 4f, null));
        drawingRuleList.add(new DrawingRule(80210, "#757575", 4f, null));
        drawingRuleList.add(new DrawingRule(80211, "#f35b04", 4f, null));
        drawingRuleList.add(new DrawingRule(80212, "#2ec4b6", 4f, null));
        drawingRuleList.add(new DrawingRule(80213, "#1E88E5", 4f, null));
        drawingRuleList.add(new DrawingRule(80214, "#c900ff", 4f, null));
        drawingRuleList.add(new DrawingRule(80215, "#99582a", 4f, null));

        // Width 6, solid
        drawingRuleList.add(new DrawingRule(80301, "#960a18", 6f, null));
        drawingRuleList.add(new DrawingRule(80302, "#1B5E20", 6f, null));
        drawingRuleList.add(new DrawingRule(80303, "#004378", 6f, null));
        drawingRuleList.add(new DrawingRule(80304, "#5E35B1", 6f, null));
        drawingRuleList.add(new DrawingRule(80305, "#000000", 6f, null));
        drawingRuleList.add(new DrawingRule(80306, "#ff0000", 6f, null));
        drawingRuleList.add(new DrawingRule(80307, "#00FF00", 6f, null));
        drawingRuleList.add(new DrawingRule(80308, "#0000FF", 6f, null));
        drawingRuleList.add(new DrawingRule(80309, "#750075", 6f, null));
        drawingRuleList.add(new DrawingRule(80310, "#757575", 6f, null));
        drawingRuleList.add(new DrawingRule(80311, "#f35b04", 6f, null));
        drawingRuleList.add(new DrawingRule(80312, "#2ec4b6", 6f, null));
        drawingRuleList.add(new DrawingRule(80313, "#1E88E5", 6f, null));
        drawingRuleList.add(new DrawingRule(80314, "#c900ff", 6f, null));
        drawingRuleList.add(new DrawingRule(80315, "#99582a", 6f, null));

        // Width 2, pattern 10,10,0
        drawingRuleList.add(new DrawingRule(80401, "#960a18", 2f, "10,10,0"));
        drawingRuleList.add(new DrawingRule(80402, "#1B5E20", 2f, "10,10,0"));
        drawingRuleList.add(new DrawingRule(80403, "#004378", 2f, "10,10,0"));
        drawingRuleList.add(new DrawingRule(80404, "#5E35B1", 2f, "10,10,0"));
        drawingRuleList.add(new DrawingRule(80405, "#000000", 2f, "10,10,0"));
        drawingRuleList.add(new DrawingRule(80406, "#ff0000", 2f, "10,10,0"));
        drawingRuleList.add(new DrawingRule(80407, "#00FF00", 2f, "10,10,0"));
        drawingRuleList.add(new DrawingRule(80408, "#0000FF", 2f, "10,10,0"));
        drawingRuleList.add(new DrawingRule(80409, "#750075", 2f, "10,10,0"));
        drawingRuleList.add(new DrawingRule(80410, "#757575", 2f, "10,10,0"));
        drawingRuleList.add(new DrawingRule(80411, "#f35b04", 2f, "10,10,0"));
        drawingRuleList.add(new DrawingRule(80412, "#2ec4b6", 2f, "10,10,0"));
        drawingRuleList.add(new DrawingRule(80413, "#1E88E5", 2f, "10,10,0"));
        drawingRuleList.add(new DrawingRule(80414, "#c900ff", 2f, "10,10,0"));
        drawingRuleList.add(new DrawingRule(80415, "#99582a", 2f, "10,10,0"));

        // Width 4, pattern 10,10,0
        drawingRuleList.add(new DrawingRule(80501, "#960a18", 4f, "10,10,0"));
        drawingRuleList.add(new DrawingRule(80502, "#1B5E20", 4f, "10,10,0"));
        drawingRuleList.add(new DrawingRule(80503, "#004378", 4f, "10,10,0"));
        drawingRuleList.add(new DrawingRule(80504, "#5E35B1", 4f, "10,10,0"));
        drawingRuleList.add(new DrawingRule(80505, "#000000", 4f, "10,10,0"));
        drawingRuleList.add(new DrawingRule(80506, "#ff0000", 4f, "10,10,0"));
        drawingRuleList.add(new DrawingRule(80507, "#00FF00", 4f, "10,10,0"));
        drawingRuleList.add(new DrawingRule(80508, "#0000FF", 4f, "10,10,0"));
        drawingRuleList.add(new DrawingRule(80509, "#750075", 4f, "10,10,0"));
        drawingRuleList.add(new DrawingRule(80510, "#757575", 4f, "10,10,0"));
        drawingRuleList.add(new DrawingRule(80511, "#f35b04", 4f, "10,10,0"));
        drawingRuleList.add(new DrawingRule(80512, "#2ec4b6", 4f, "10,10,0"));
        drawingRuleList.add(new DrawingRule(80513, "#1E88E5", 4f, "10,10,0"));
        drawingRuleList.add(new DrawingRule(80514, "#c900ff", 4f, "10,10,0"));
        drawingRuleList.add(new DrawingRule(80515, "#99582a", 4f, "10,10,0"));

        // Width 6, pattern 15,15,0
        drawingRuleList.add(new DrawingRule(80601, "#960a18", 6f, "15,15,0"));
        drawingRuleList.add(new DrawingRule(80602, "#1B5E20", 6f, "15,15,0"));
        drawingRuleList.add(new DrawingRule(80603, "#004378", 6f, "15,15,0"));
        drawingRuleList.add(new DrawingRule(80604, "#5E35B1", 6f, "15,15,0"));
        drawingRuleList.add(new DrawingRule(80605, "#000000", 6f, "15,15,0"));
        drawingRuleList.add(new DrawingRule(80606, "#ff0000", 6f, "15,15,0"));
        drawingRuleList.add(new DrawingRule(80607, "#00FF00", 6f, "15,15,0"));
        drawingRuleList.add(new DrawingRule(80608, "#0000FF", 6f, "15,15,0"));
        drawingRuleList.add(new DrawingRule(80609, "#750075", 6f, "15,15,0"));
        drawingRuleList.add(new DrawingRule(80610, "#757575", 6f, "15,15,0"));
        drawingRuleList.add(new DrawingRule(80611, "#f35b04", 6f, "15,15,0"));
        drawingRuleList.add(new DrawingRule(80612, "#2ec4b6", 6f, "15,15,0"));
        drawingRuleList.add(new DrawingRule(80613, "#1E88E5", 6f, "15,15,0"));
        drawingRuleList.add(new DrawingRule(80614, "#c900ff", 6f, "15,15,0"));
        drawingRuleList.add(new DrawingRule(80615, "#99582a", 6f, "15,15,0"));

        // Width 2, pattern 2,2,0
        drawingRuleList.add(new DrawingRule(80701, "#960a18", 2f, "2,2,0"));
        drawingRuleList.add(new DrawingRule(80702, "#1B5E20", 2f, "2,2,0"));
        drawingRuleList.add(new DrawingRule(80703, "#004378", 2f, "2,2,0"));
        drawingRuleList.add(new DrawingRule(80704, "#5E35B1", 2f, "2,2,0"));
        drawingRuleList.add(new DrawingRule(80705, "#000000", 2f, "2,2,0"));
        drawingRuleList.add(new DrawingRule(80706, "#ff0000", 2f, "2,2,0"));
        drawingRuleList.add(new DrawingRule(80707, "#00FF00", 2f, "2,2,0"));
        drawingRuleList.add(new DrawingRule(80708, "#0000FF", 2f, "2,2,0"));
        drawingRuleList.add(new DrawingRule(80709, "#750075", 2f, "2,2,0"));
        drawingRuleList.add(new DrawingRule(80710, "#757575", 2f, "2,2,0"));
        drawingRuleList.add(new DrawingRule(80711, "#f35b04", 2f, "2,2,0"));
        drawingRuleList.add(new DrawingRule(80712, "#2ec4b6", 2f, "2,2,0"));
        drawingRuleList.add(new DrawingRule(80713, "#1E88E5", 2f, "2,2,0"));
        drawingRuleList.add(new DrawingRule(80714, "#c900ff", 2f, "2,2,0"));
        drawingRuleList.add(new DrawingRule(80715, "#99582a", 2f, "2,2,0"));

        // Width 4, pattern 4,4,0
        drawingRuleList.add(new DrawingRule(80801, "#960a18", 4f, "4,4,0"));
        drawingRuleList.add(new DrawingRule(80802, "#1B5E20", 4f, "4,4,0"));
        drawingRuleList.add(new DrawingRule(80803, "#004378", 4f, "4,4,0"));
        drawingRuleList.add(new DrawingRule(80804, "#5E35B1", 4f, "4,4,0"));
        drawingRuleList.add(new DrawingRule(80805, "#000000", 4f, "4,4,0"));
        drawingRuleList.add(new DrawingRule(80806, "#ff0000", 4f, "4,4,0"));
        drawingRuleList.add(new DrawingRule(80807, "#00FF00", 4f, "4,4,0"));
        drawingRuleList.add(new DrawingRule(80808, "#0000FF", 4f, "4,4,0"));
        drawingRuleList.add(new DrawingRule(80809, "#750075", 4f, "4,4,0"));
        drawingRuleList.add(new DrawingRule(80810, "#757575", 4f, "4,4,0"));
        drawingRuleList.add(new DrawingRule(80811, "#f35b04", 4f, "4,4,0"));
        drawingRuleList.add(new DrawingRule(80812, "#2ec4b6", 4f, "4,4,0"));
        drawingRuleList.add(new DrawingRule(80813, "#1E88E5", 4f, "4,4,0"));
        drawingRuleList.add(new DrawingRule(80814, "#c900ff", 4f, "4,4,0"));
        drawingRuleList.add(new DrawingRule(80815, "#99582a", 4f, "4,4,0"));

        // Width 6, pattern 6,6,0
        drawingRuleList.add(new DrawingRule(80901, "#960a18", 6f, "6,6,0"));
        drawingRuleList.add(new DrawingRule(80902, "#1B5E20", 6f, "6,6,0"));
        drawingRuleList.add(new DrawingRule(80903, "#004378", 6f, "6,6,0"));
        drawingRuleList.add(new DrawingRule(80904, "#5E35B1", 6f, "6,6,0"));
        drawingRuleList.add(new DrawingRule(80905, "#000000", 6f, "6,6,0"));
        drawingRuleList.add(new DrawingRule(80906, "#ff0000", 6f, "6,6,0"));
        drawingRuleList.add(new DrawingRule(80907, "#00FF00", 6f, "6,6,0"));
        drawingRuleList.add(new DrawingRule(80908, "#0000FF", 6f, "6,6,0"));
        drawingRuleList.add(new DrawingRule(80909, "#750075", 6f, "6,6,0"));
        drawingRuleList.add(new DrawingRule(80910, "#757575", 6f, "6,6,0"));
        drawingRuleList.add(new DrawingRule(80911, "#f35b04", 6f, "6,6,0"));
        drawingRuleList.add(new DrawingRule(80912, "#2ec4b6", 6f, "6,6,0"));
        drawingRuleList.add(new DrawingRule(80913, "#1E88E5", 6f, "6,6,0"));
        drawingRuleList.add(new DrawingRule(80914, "#c900ff", 6f, "6,6,0"));
        drawingRuleList.add(new DrawingRule(80915, "#99582a", 6f, "6,6,0"));

        // Area rules
        routeWaypoints.add(new AreaDrawingRule(100000,"#0000FF",3f));

        // Color, width 3
        routeWaypoints.add(new AreaDrawingRule(100101, "#960a18", 3f));
        // Area rules go into the routeWaypoints field first and into the main list afterwards.
        // That field is only appended to here, so each call adds another full set of area rules to
        // it.
        routeWaypoints.add(new AreaDrawingRule(100102, "#1B5E20", 3f));
        routeWaypoints.add(new AreaDrawingRule(100103, "#004378", 3f));
        routeWaypoints.add(new AreaDrawingRule(100104, "#5E35B1", 3f));
        routeWaypoints.add(new AreaDrawingRule(100105, "#000000", 3f));
        routeWaypoints.add(new AreaDrawingRule(100106, "#ff0000", 3f));
        routeWaypoints.add(new AreaDrawingRule(100107, "#00ff00", 3f));
        routeWaypoints.add(new AreaDrawingRule(100108, "#0000FF", 3f));
        routeWaypoints.add(new AreaDrawingRule(100109, "#750075", 3f));
        routeWaypoints.add(new AreaDrawingRule(100110, "#757575", 3f));
        routeWaypoints.add(new AreaDrawingRule(100111, "#f35b04", 3f));
        routeWaypoints.add(new AreaDrawingRule(100112, "#2ec4b6", 3f));
        routeWaypoints.add(new AreaDrawingRule(100113, "#1E88E5", 3f));
        routeWaypoints.add(new AreaDrawingRule(100114, "#c900ff", 3f));
        routeWaypoints.add(new AreaDrawingRule(100115, "#99582a", 3f));

        // Alpha 0x40 color and opaque color, width 3
        routeWaypoints.add(new AreaDrawingRule(100201, "#40960a18","#960a18",  3f));
        // Two-colour form: the first string carries an alpha byte, 0x40 = 64 of 255 or about 25
        // percent opacity, and the second is the same colour fully opaque.
        routeWaypoints.add(new AreaDrawingRule(100202, "#401B5E20","#1B5E20",  3f));
        routeWaypoints.add(new AreaDrawingRule(100203, "#40004378","#004378",  3f));
        routeWaypoints.add(new AreaDrawingRule(100204, "#405E35B1","#5E35B1",  3f));
        routeWaypoints.add(new AreaDrawingRule(100205, "#40000000","#000000",  3f));
        routeWaypoints.add(new AreaDrawingRule(100206, "#40ff0000","#ff0000",  3f));
        routeWaypoints.add(new AreaDrawingRule(100207, "#4000FF00","#00FF00",  3f));
        routeWaypoints.add(new AreaDrawingRule(100208, "#400000FF","#0000FF",  3f));
        routeWaypoints.add(new AreaDrawingRule(100209, "#40750075","#750075",  3f));
        routeWaypoints.add(new AreaDrawingRule(100210, "#40757575","#757575",  3f));
        routeWaypoints.add(new AreaDrawingRule(100211, "#40f35b04","#f35b04",  3f));
        routeWaypoints.add(new AreaDrawingRule(100212, "#402ec4b6","#2ec4b6",  3f));
        routeWaypoints.add(new AreaDrawingRule(100213, "#401E88E5","#1E88E5",  3f));
        routeWaypoints.add(new AreaDrawingRule(100214, "#40c900ff","#c900ff",  3f));
        routeWaypoints.add(new AreaDrawingRule(100215, "#4099582a","#99582a",  3f));

        // Alpha 0x80 color and opaque color, width 3
        routeWaypoints.add(new AreaDrawingRule(100301, "#80960a18","#960a18",  3f));
        // Alpha 0x80 = 128 of 255, about 50 percent.
        routeWaypoints.add(new AreaDrawingRule(100302, "#801B5E20","#1B5E20",  3f));
        routeWaypoints.add(new AreaDrawingRule(100303, "#80004378","#004378",  3f));
        routeWaypoints.add(new AreaDrawingRule(100304, "#805E35B1","#5E35B1",  3f));
        routeWaypoints.add(new AreaDrawingRule(100305, "#80000000","#000000",  3f));
        routeWaypoints.add(new AreaDrawingRule(100306, "#80ff0000","#ff0000",  3f));
        routeWaypoints.add(new AreaDrawingRule(100307, "#8000FF00","#00FF00",  3f));
        routeWaypoints.add(new AreaDrawingRule(100308, "#800000FF","#0000FF",  3f));
        routeWaypoints.add(new AreaDrawingRule(100309, "#80750075","#750075",  3f));
        routeWaypoints.add(new AreaDrawingRule(100310, "#80757575","#757575",  3f));
        routeWaypoints.add(new AreaDrawingRule(100311, "#80f35b04","#f35b04",  3f));
        routeWaypoints.add(new AreaDrawingRule(100312, "#802ec4b6","#2ec4b6",  3f));
        routeWaypoints.add(new AreaDrawingRule(100313, "#801E88E5","#1E88E5",  3f));
        routeWaypoints.add(new AreaDrawingRule(100314, "#80c900ff","#c900ff",  3f));
        routeWaypoints.add(new AreaDrawingRule(100315, "#8099582a","#99582a",  3f));

        // Alpha 0xBF color and opaque color, width 3
        routeWaypoints.add(new AreaDrawingRule(100401, "#BF960a18","#960a18",  3f));
        // Alpha 0xBF = 191 of 255, about 75 percent.
        routeWaypoints.add(new AreaDrawingRule(100402, "#BF1B5E20","#1B5E20",  3f));
        routeWaypoints.add(new AreaDrawingRule(100403, "#BF004378","#004378",  3f));
        routeWaypoints.add(new AreaDrawingRule(100404, "#BF5E35B1","#5E35B1",  3f));
        routeWaypoints.add(new AreaDrawingRule(100405, "#BF000000","#000000",  3f));
        routeWaypoints.add(new AreaDrawingRule(100406, "#BFff0000","#ff0000",  3f));
        routeWaypoints.add(new AreaDrawingRule(100407, "#BF00FF00","#00FF00",  3f));
        routeWaypoints.add(new AreaDrawingRule(100408, "#BF0000FF","#0000FF",  3f));
        routeWaypoints.add(new AreaDrawingRule(100409, "#BF750075","#750075",  3f));
        routeWaypoints.add(new AreaDrawingRule(100410, "#BF757575","#757575",  3f));
        routeWaypoints.add(new AreaDrawingRule(100411, "#BFf35b04","#f35b04",  3f));
        routeWaypoints.add(new AreaDrawingRule(100412, "#BF2ec4b6","#2ec4b6",  3f));
        routeWaypoints.add(new AreaDrawingRule(100413, "#BF1E88E5","#1E88E5",  3f));
        routeWaypoints.add(new AreaDrawingRule(100414, "#BFc900ff","#c900ff",  3f));
        routeWaypoints.add(new AreaDrawingRule(100415, "#BF99582a","#99582a",  3f));

        // Opaque color only
        routeWaypoints.add(new AreaDrawingRule(100501, "#960a18"));
        // Single-colour form with no width, from 100501 on.
        routeWaypoints.add(new AreaDrawingRule(100502, "#1B5E20"));
        routeWaypoints.add(new AreaDrawingRule(100503, "#004378"));
        routeWaypoints.add(new AreaDrawingRule(100504, "#5E35B1"));
        routeWaypoints.add(new AreaDrawingRule(100505, "#000000"));
        routeWaypoints.add(new AreaDrawingRule(100506, "#ff0000"));
        routeWaypoints.add(new AreaDrawingRule(100507, "#00FF00"));
        routeWaypoints.add(new AreaDrawingRule(100508, "#0000FF"));
        routeWaypoints.add(new AreaDrawingRule(100509, "#750075"));
        routeWaypoints.add(new AreaDrawingRule(100510, "#757575"));
        routeWaypoints.add(new AreaDrawingRule(100511, "#f35b04"));
        routeWaypoints.add(new AreaDrawingRule(100512, "#2ec4b6"));
        routeWaypoints.add(new AreaDrawingRule(100513, "#1E88E5"));
        routeWaypoints.add(new AreaDrawingRule(100514, "#c900ff"));
        routeWaypoints.add(new AreaDrawingRule(100515, "#99582a"));

        // Alpha 0x40 color only
        routeWaypoints.add(new AreaDrawingRule(100601, "#40960a18"));
        routeWaypoints.add(new AreaDrawingRule(100602, "#401B5E20"));
        routeWaypoints.add(new AreaDrawingRule(100603, "#40004378"));
        routeWaypoints.add(new AreaDrawingRule(100604, "#405E35B1"));
        routeWaypoints.add(new AreaDrawingRule(100605, "#40000000"));
        routeWaypoints.add(new AreaDrawingRule(100606, "#40ff0000"));
        routeWaypoints.add(new AreaDrawingRule(100607, "#4000FF00"));
        routeWaypoints.add(new AreaDrawingRule(100608, "#400000FF"));
        routeWaypoints.add(new AreaDrawingRule(100609, "#40750075"));
        routeWaypoints.add(new AreaDrawingRule(100610, "#40757575"));
        routeWaypoints.add(new AreaDrawingRule(100611, "#40f35b04"));
        routeWaypoints.add(new AreaDrawingRule(100612, "#402ec4b6"));
        routeWaypoints.add(new AreaDrawingRule(100613, "#401E88E5"));
        routeWaypoints.add(new AreaDrawingRule(100614, "#40c900ff"));
        routeWaypoints.add(new AreaDrawingRule(100615, "#4099582a"));

        // Alpha 0x80 color only
        routeWaypoints.add(new AreaDrawingRule(100701, "#80960a18"));
        routeWaypoints.add(new AreaDrawingRule(100702, "#801B5E20"));
        routeWaypoints.add(new AreaDrawingRule(100703, "#80004378"));
        routeWaypoints.add(new AreaDrawingRule(100704, "#805E35B1"));
        routeWaypoints.add(new AreaDrawingRule(100705, "#80000000"));
        routeWaypoints.add(new AreaDrawingRule(100706, "#80ff0000"));
        routeWaypoints.add(new AreaDrawingRule(100707, "#8000FF00"));
        routeWaypoints.add(new AreaDrawingRule(100708, "#800000FF"));
        routeWaypoints.add(new AreaDrawingRule(100709, "#80750075"));
        routeWaypoints.add(new AreaDrawingRule(100710, "#80757575"));
        routeWaypoints.add(new AreaDrawingRule(100711, "#80f35b04"));
        routeWaypoints.add(new AreaDrawingRule(100712, "#802ec4b6"));
        routeWaypoints.add(new AreaDrawingRule(100713, "#801E88E5"));
        routeWaypoints.add(new AreaDrawingRule(100714, "#80c900ff"));
        routeWaypoints.add(new AreaDrawingRule(100715, "#8099582a"));

        // Alpha 0xBF color only
        routeWaypoints.add(new AreaDrawingRule(100801, "#BF960a18"));
        routeWaypoints.add(new AreaDrawingRule(100802, "#BF1B5E20"));
        routeWaypoints.add(new AreaDrawingRule(100803, "#BF004378"));
        routeWaypoints.add(new AreaDrawingRule(100804, "#BF5E35B1"));
        routeWaypoints.add(new AreaDrawingRule(100805, "#BF000000"));
        routeWaypoints.add(new AreaDrawingRule(100806, "#BFff0000"));
        routeWaypoints.add(new AreaDrawingRule(100807, "#BF00FF00"));
        routeWaypoints.add(new AreaDrawingRule(100808, "#BF0000FF"));
        routeWaypoints.add(new AreaDrawingRule(100809, "#BF750075"));
        routeWaypoints.add(new AreaDrawingRule(100810, "#BF757575"));
        routeWaypoints.add(new AreaDrawingRule(100811, "#BFf35b04"));
        routeWaypoints.add(new AreaDrawingRule(100812, "#BF2ec4b6"));
        routeWaypoints.add(new AreaDrawingRule(100813, "#BF1E88E5"));
        routeWaypoints.add(new AreaDrawingRule(100814, "#BFc900ff"));
        routeWaypoints.add(new AreaDrawingRule(100815, "#BF99582a"));

        // Area rules are appended after every point and line rule, so the list runs points, lines,
        // areas and then the markers below.
        drawingRuleList.addAll(routeWaypoints);

        // Map markers
        drawingRuleList.add(new DrawingRule(59999, "#a93900", 4f, "12,4,0"));
        // Markers 50004 to 50031 come in blocks of four colours (green, blue, red and black) per
        // activity. Each visited variant below has the id plus 50, so 50009 ski_blue pairs with
        // 50059 ski_blue_visited.
        drawingRuleList.add(new DrawingRule(50004, "padle_green"));
        drawingRuleList.add(new DrawingRule(50005, "padle_blue"));
        drawingRuleList.add(new DrawingRule(50006, "padle_red"));
        drawingRuleList.add(new DrawingRule(50007, "padle_black"));
        drawingRuleList.add(new DrawingRule(50008, "ski_green"));
        drawingRuleList.add(new DrawingRule(50009, "ski_blue"));
        drawingRuleList.add(new DrawingRule(50010, "ski_red"));
        drawingRuleList.add(new DrawingRule(50011, "ski_black"));
        drawingRuleList.add(new DrawingRule(50012, "sykkel_green"));
        drawingRuleList.add(new DrawingRule(50013, "sykkel_blue"));
        drawingRuleList.add(new DrawingRule(50014, "sykkel_red"));
        drawingRuleList.add(new DrawingRule(50015, "sykkel_black"));
        drawingRuleList.add(new DrawingRule(50016, "fottur_green"));
        drawingRuleList.add(new DrawingRule(50017, "fottur_blue"));
        drawingRuleList.add(new DrawingRule(50018, "fottur_red"));
        drawingRuleList.add(new DrawingRule(50019, "fottur_black"));
        drawingRuleList.add(new DrawingRule(50020, "nearby_green"));
        drawingRuleList.add(new DrawingRule(50021, "nearby_blue"));
        drawingRuleList.add(new DrawingRule(50022, "nearby_red"));
        drawingRuleList.add(new DrawingRule(50023, "nearby_black"));
        drawingRuleList.add(new DrawingRule(50024, "buggy_green"));
        drawingRuleList.add(new DrawingRule(50025, "buggy_blue"));
        drawingRuleList.add(new DrawingRule(50026, "buggy_red"));
        drawingRuleList.add(new DrawingRule(50027, "buggy_black"));
        drawingRuleList.add(new DrawingRule(50028, "other_green"));
        drawingRuleList.add(new DrawingRule(50029, "other_blue"));
        drawingRuleList.add(new DrawingRule(50030, "other_red"));
        drawingRuleList.add(new DrawingRule(50031, "other_black"));

        // Parking markers
        drawingRuleList.add(new DrawingRule(50040, "#FFFFFF", "pin_drawable", "parkering"));
        // The two parking markers use the (id, colour, drawable, icon) form.
        drawingRuleList.add(new DrawingRule(50041, "#FFFFFF", "pin_drawable", "parkeringlading"));

        // Visited map markers
        drawingRuleList.add(new DrawingRule(50054, "padle_green_visited"));
        drawingRuleList.add(new DrawingRule(50055, "padle_blue_visited"));
        drawingRuleList.add(new DrawingRule(50056, "padle_red_visited"));
        drawingRuleList.add(new DrawingRule(50057, "padle_black_visited"));
        drawingRuleList.add(new DrawingRule(50058, "ski_green_visited"));
        drawingRuleList.add(new DrawingRule(50059, "ski_blue_visited"));
        drawingRuleList.add(new DrawingRule(50060, "ski_red_visited"));
        drawingRuleList.add(new DrawingRule(50061, "ski_black_visited"));
        drawingRuleList.add(new DrawingRule(50062, "sykkel_green_visited"));
        drawingRuleList.add(new DrawingRule(50063, "sykkel_blue_visited"));
        drawingRuleList.add(new DrawingRule(50064, "sykkel_red_visited"));
        drawingRuleList.add(new DrawingRule(50065, "sykkel_black_visited"));
        drawingRuleList.add(new DrawingRule(50066, "fottur_green_visited"));
        drawingRuleList.add(new DrawingRule(50067, "fottur_blue_visited"));
        drawingRuleList.add(new DrawingRule(50068, "fottur_red_visited"));
        drawingRuleList.add(new DrawingRule(50069, "fottur_black_visited"));
        drawingRuleList.add(new DrawingRule(50070, "nearby_green_visited"));
        drawingRuleList.add(new DrawingRule(50071, "nearby_blue_visited"));
        drawingRuleList.add(new DrawingRule(50072, "nearby_red_visited"));
        drawingRuleList.add(new DrawingRule(50073, "nearby_black_visited"));
        drawingRuleList.add(new DrawingRule(50074, "buggy_green_visited"));
        drawingRuleList.add(new DrawingRule(50075, "buggy_blue_visited"));
        drawingRuleList.add(new DrawingRule(50076, "buggy_red_visited"));
        drawingRuleList.add(new DrawingRule(50077, "buggy_black_visited"));
        drawingRuleList.add(new DrawingRule(50078, "other_green_visited"));
        drawingRuleList.add(new DrawingRule(50079, "other_blue_visited"));
        drawingRuleList.add(new DrawingRule(50080, "other_red_visited"));
        drawingRuleList.add(new DrawingRule(50081, "other_black_visited"));

        drawingRuleList.add(new DrawingRule(60000, "#a93900", 4f, "12,4,0"));

        // Brivimex 50
        drawingRuleList.add(new DrawingRule(60001, "fottur_brivimex_50"));
        // The Brivimex ids are not contiguous: 60001, 60002, 60003, 60005, 60007 and 60011. This
        // method gives no rule to 60004, 60006 or 60008 to 60010.
        drawingRuleList.add(new DrawingRule(60002, "sykkel_brivimex_50"));
        // This group's ids skip 60004, 60006 and 60008 to 60010, so those codes find no rule here.
        drawingRuleList.add(new DrawingRule(60003, "padle_brivimex_50"));
        drawingRuleList.add(new DrawingRule(60005, "ski_brivimex_50"));
        drawingRuleList.add(new DrawingRule(60007, "fisk_brivimex_50"));
        drawingRuleList.add(new DrawingRule(60011, "other_brivimex_50"));

        // Set all the rules
        metadataModel.setDrawingRules(drawingRuleList);
        drawingRules = drawingRuleList;
    }

    public final void initRegistrationState() {
        // Builds the handler that later serves as locationTracker and as getRegistrationsModel's
        // result. It copies metadata and pointStore as they are at the moment of the call, so a
        // later reassignment of either field does not reach it.
        MetadataModel metadata = this.metadata;
        PoiController poiStore = this.pointStore;

        PoiFormActionHandler tracker = new PoiFormActionHandler();
        // Starts idle: counter 0, no delete or edit in progress, empty text and an empty
        // pending-task list.
        tracker.counter = 0;
        tracker.isDeleting = false;
        tracker.isEditing = false;
        tracker.list = null;
        tracker.text = "";
        tracker.pendingTasks = new ArrayList<>();
        tracker.parentTableName = null;
        // parentId starts at -1 with no parent table, no current form and no media directory.
        tracker.parentId = -1L;
        tracker.mediaDirectory = null;
        tracker.currentForm = null;
        tracker.metadata = metadata;
        tracker.layer = poiStore;
        // tables is the service registry, the same object through which initialize looks up the
        // registered tables.
        tracker.tables = ApplicationController.instance.getServiceRegistry();
        // A missing model is only logged; the handler is still built and stored with metadata
        // null.
        if (metadata == null) {
            Log.e("RegistrationsModel", "getMetadataModel() in ApplicationController is not overridden!!");
        }
        // Media go in an images folder under the external files directory. When that directory is
        // unavailable, mediaDirectory stays null.
        File externalFilesDir = ApplicationController.instance.getApplicationContext().getExternalFilesDir(null);
        if (externalFilesDir != null) {
            File file = new File(externalFilesDir.getAbsolutePath() + "/images");
            tracker.mediaDirectory = file;
        }

        this.locationTracker = tracker;
    }

    public final void initProducts() {
        // symbols and productSkus are parallel: index i of one names the same product as index i
        // of the other. For example, index 3 pairs ProPlus with pro_plus, and index 5 pairs the
        // last feature with the last SKU.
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

        // Two empty arrays, so no plain SKUs and no subscriptions are passed on.
        String[] subscriptionSkus = new String[0];
        String[] skus = new String[0];
        // Double-checked creation of the BillingManager singleton under the class lock. If one
        // already exists it is reused, and the arrays built here are not given to it.
        if (BillingManager.instance == null) {
            synchronized (BillingManager.class) {
                if (BillingManager.instance == null) {
                    BillingManager.instance = new BillingManager(skus, productSkus, subscriptionSkus);
                }
            }
        }

        // The singleton is aliased as locationFix, billing and billingManager, and the listener
        // receives it together with the same two parallel arrays.
        this.locationFix = BillingManager.instance;
        billing = billingManager = locationFix;
        this.locationListener = new LocationListener2(this.locationFix, productSkus, this.symbols);
    }

    public final void setTelturLoaded(boolean bool) {
        // commit writes the flag synchronously, unlike the apply used for the migration flag in
        // initialize; hasLocation is updated after the write returns.
        ApplicationController.instance.preferences.edit().putBoolean("garvetor_has_been_loaded", bool).commit();
        this.hasLocation = bool;
    }

    @Override
    public final MapLayer createDefaultLayer() {
        MapLayer layer;
        // The base maps are rebuilt from scratch on each call. poiLayers is emptied first, so maps
        // from an earlier call that the current profile state does not build are gone afterwards.
        this.poiLayers.clear();

        Resources resources = ApplicationController.instance.getResources();
        // The two arrays are parallel, indexed 0 to 15. Without a profile, indexes 0 to 7 and 9 to
        // 13 are used; with one, 5, 6, 8, 9, 14 and 15. Both arrays must reach at least the
        // highest index used.
        String[] keysArray = resources.getStringArray(R.array.base_maps);
        String[] sStringArray = resources.getStringArray(R.array.base_map_display_names);
        // The profile flag decides the whole set: without a profile the web-mercator maps are
        // built, with one the UTM maps that use epsg below.
        boolean activeProfile = ApplicationController.hasActiveProfile();

        if (!activeProfile) {
            // Layer 0 is the first choice without a profile and is the map the method then
            // returns.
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
            // minZoom 3, maxZoom 4 and cacheMaxZoom 19 are shared by the first three web-mercator
            // maps; the raster and sea charts use cacheMaxZoom 20.
            layer0.minZoom = 3;
            layer0.maxZoom = 4;
            layer0.cacheMaxZoom = 19;
            layer0.copyright = layer0.name;
            layer0.token = "legends/legend_topo4.png";
            // Each web-mercator map gets a new list holding its own Europe layer from
            // createEuropaLayer.
            layer0.tiles = new ArrayList<>();
            layer0.tiles.add(createEuropaLayer());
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
            // Grey-tone version of layer 0 with its own info text and legend image, and no
            // lastUpdate.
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
            // The only web-mercator base map flagged hasCredentials.
            layer2.hasCredentials = true;
            this.poiLayers.put(layer2.key, layer2);
        }

        if (!activeProfile) {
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
            // The sea chart's box starts at 56 north instead of 54.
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
            // Sea charts put the sea warning in password, as addSeaDepthLayer does.
            layer4.password = resources.getString(R.string.warning_sea);
            layer4.minZoom = 3;
            layer4.maxZoom = 4;
            layer4.cacheMaxZoom = 20;
            layer4.tiles = new ArrayList<>();
            layer4.tiles.add(createEuropaLayer());
            this.poiLayers.put(layer4.key, layer4);
        }

        // Built in both modes. The request asks for TRANSPARENT=FALSE while the layer's own
        // transparent flag is set to true.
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
        layer5.transparent = true;
        layer5.enableHighResolutionTiles();
        layer5.isNew = false;
        this.poiLayers.put(layer5.key, layer5);

        // Built in both modes with the same settings as layer 5 apart from the service, the WMS
        // layer and the info text.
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
        layer6.enableHighResolutionTiles();
        layer6.isNew = false;
        this.poiLayers.put(layer6.key, layer6);

        if (!activeProfile) {
            // Shares layer 0's topo URL and legend image, but with a box from 50 north, minZoom 2,
            // cacheMaxZoom 14, and a tiles list that is set to the list receiving layer8.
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
            ArrayList<MapLayer> arrayList = new ArrayList<>();
            layer7.tiles = arrayList;
            // layer8 has a fixed key and name rather than array entries, and it is never put in
            // poiLayers itself; it is reachable only through layer7's tiles.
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
        int epsg;
        // Example: selectedId 25832 makes the profile maps declare SRID 25832 and request
        // TILEMATRIXSET=EPSG:25832 with TILEMATRIX=EPSG:25832:%s. With selectedId null they use
        // 32633.
        if (utm != null) {
            epsg = utm;
        } else {
            epsg = 32633;
        }
        // Common request prefix for the profile maps, which append the layer name and the
        // EPSG-specific matrix set.
        String server = "https://opencache.statkart.no/gatekeeper/gk/gk.open_wmts?VERSION=1.0.0&SERVICE=wmts&request=GetTile&layer=";

        if (activeProfile) {
            // With a profile, this map at array index 8 replaces layer 0 as the returned map.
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

        // Built whether or not a profile is active. Its tiles come from the fixed utm33n matrix
        // set, so it declares 32633 rather than epsg.
        MapLayer layer10 = new MapLayer(
                keysArray[9],
                sStringArray[9],
                TileScheme.WMTS,
                32633,
                "https://cache.kartverket.no/topograatone/v1/wmts/1.0.0/?VERSION=1.0.0&SERVICE=wmts&request=GetTile&layer=topograatone&style=default&format=image/png&TILEMATRIXSET=utm33n&TILEMATRIX=%s&TILEROW=%s&TILECOL=%s",
                new MidpointCalculator(new GeoPoint(57.0881, 0.1d), new GeoPoint(71.8912, 33.0199)),
                this.dataDir,
                0,
                resources.getString(R.string.statkart_attribution));
        // Uses the same info text and legend image as layer 1, the web-mercator grey-tone map.
        layer10.username = resources.getString(R.string.topoGrayInfo);
        layer10.minZoom = 3;
        layer10.maxZoom = 4;
        layer10.cacheMaxZoom = 18;
        layer10.copyright = layer10.name;
        layer10.token = "legends/legend_topo4_graatone.png";
        this.poiLayers.put(layer10.key, layer10);

        if (!activeProfile) {
            // Svalbard WMS map in EPSG:32633 that lists its sublayers 0 to 45 by number. Its box
            // covers 74.0416 to 80.544 north and 10.76 to 36.04 east.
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
            // layer12 and layer13 share array index 11. Only layer13 is stored, with layer12 as
            // its single tile sublayer, so a lookup by that key finds layer13.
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
            // Orthophoto map flagged hasCredentials. No minZoom is set, and cacheMaxZoom stops at
            // 17.
            layer14.maxZoom = 5;
            layer14.cacheMaxZoom = 17;
            layer14.username = resources.getString(R.string.svalbard_orto_info);
            layer14.hasCredentials = true;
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
            // The Jan Mayen map has its own small box and a lastUpdate value different from the
            // one shared elsewhere in this file.
            layer15.lastUpdate = 2542838798207L;
            layer15.username = resources.getString(R.string.janmayen_info);
            layer15.minZoom = 3;
            layer15.maxZoom = 5;
            layer15.cacheMaxZoom = 17;
            this.poiLayers.put(layer15.key, layer15);
        }

        if (activeProfile) {
            // Profile raster map, with the same prefix and epsg handling as the profile topo map.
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
            // Profile sea chart: the full URL is written inline with the same epsg matrix set, and
            // it carries the sea warning.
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

        // Never null here: layer 0 without a profile, or the profile topo map with one.
        return layer;
    }

    // Throws the given throwable without declaring it as checked
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at run time, so any Throwable passes through. The
        // RuntimeException return type lets a caller write throw rethrow(e) so the compiler sees
        // that branch end.
        throw (T) thrown;
    }
    // Products and billing, set by initProducts.
    public String[] skuNames;
    public BillingManager locationFix;
    public LocationListener2 locationListener;

    // The UTM profile of an organisation; null while none is active (see hasActiveProfile).
    public Object activeProfile;

    // The activity that dialogs started by the registry attach to, e.g. the database report in
    // openDatabase; cleared when that activity goes away.
    public Activity activity;

    /**
     * setActivity and clearActivity sit behind every attach and detach pair below, so there is one
     * shared slot. The last caller to set it wins, and any clear empties it without checking who
     * set it: if A attaches, then B, and then A pauses, the slot is empty while B is still
     * showing.
     */
    public final void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Only drops the reference; nothing else is released.
     */
    public final void clearActivity() {
        this.activity = null;
    }

    public final void setCurrentActivity(Activity activity) {
        setActivity(activity);
    }

    public final void clearCurrentActivity() {
        clearActivity();
    }

    public final void attachActivity(Activity activity) {
        setActivity(activity);
    }

    public final void detachActivity() {
        clearActivity();
    }

    public final void attach(Activity activity) {
        setActivity(activity);
    }

    public final void release() {
        clearActivity();
    }

    public final void register(Activity activity) {
        setActivity(activity);
    }

    public final void unregister() {
        clearActivity();
    }

    public final void onActivityStarted(Activity activity) {
        setActivity(activity);
    }

    /**
     * Pausing, not stopping, clears the slot, so between a pause and the next start no activity is
     * set.
     */
    public final void onActivityPaused() {
        clearActivity();
    }

    public final void initForActivity(Activity activity) {
        setActivity(activity);
    }

    // Opens the database for the given activity, so a failure can show its report there.
    public final void open(Activity activity) {
        setActivity(activity);
        openDatabase(activity);
    }

    // Table lookups: the DAO registered under the table name (see getProvider).
    public final SqlTable getDao(String name) {
        // Nine names in a row return the table object registered under the given name in
        // initialize; for example getTable("tracks") and get("tracks") both give the tracks table.
        return getProvider(name);
    }

    public final SqlTable getService(String name) {
        return getProvider(name);
    }

    public final SqlTable getTable(String name) {
        return getProvider(name);
    }

    public final SqlTable getStorage(String name) {
        return getProvider(name);
    }

    public final SqlTable getStore(String name) {
        return getProvider(name);
    }

    public final SqlTable get(String name) {
        return getProvider(name);
    }

    public final SqlTable getDaoByName(String name) {
        return getProvider(name);
    }

    public final SqlTable getByName(String name) {
        return getProvider(name);
    }

    public final SqlTable getDatabase(String name) {
        return getProvider(name);
    }

    // Transactions on the open database (see beginDbTransaction).
    public final void beginTransaction() {
        // The three transaction methods forward one-to-one to their Db-named counterparts.
        beginDbTransaction();
    }

    public final void setTransactionSuccessful() {
        markTransactionSuccessful();
    }

    public final void endTransaction() {
        endDbTransaction();
    }

    // Layer lookups by key: base maps first, then overlays.
    public final MapLayer findLayer(String key) {
        // Base maps are searched before overlays, so a key present in both resolves to the base
        // map. When no base map matches, the overlay lookup's result is returned as it is.
        MapLayer layer = getPoiLayer(key);
        return layer != null ? layer : getTrackLayer(key);
    }

    public final MapLayer getLayer(String key) {
        return findLayer(key);
    }

    public final MapLayer getMap(String key) {
        return findLayer(key);
    }

    // A map kept in the maps table (an own or organisation map) that is not among the loaded
    // layers; null when there is none under that key.
    public final MapLayer createLayer(String key) {
        // A linear scan over every stored map, casting each to MapLayer and returning the first
        // whose key equals the argument. Nothing is added to poiLayers or trackLayers.
        for (Object stored : MapDao.getInstance().queryMaps(null)) {
            if (((MapLayer) stored).key.equals(key))
                return (MapLayer) stored;
        }
        return null;
    }

    /**
     * Overlay only, skipping the base maps that findLayer checks first.
     */
    public final MapLayer findOverlayLayer(String key) {
        return getTrackLayer(key);
    }

    // Every base map and overlay, base maps first.
    /** The base maps (the map layers' list shows the overlays, trackLayers). */
    public final ArrayList getMapLayers() {
        return getAllLayers();
    }

    public final void refreshMaps() {
        // Both names run reloadLayers, the same call initialize makes before it selects a map.
        reloadLayers();
    }

    public final void reloadMaps() {
        reloadLayers();
    }

    public final Projection getProjection() {
        // The projection picked at the end of initialize from the saved base map's URL and SRID.
        return projection;
    }

    public final String getBaseUrl() {
        return backend;
    }

    public final MapLayerHelper getMapContext() {
        return syncState;
    }

    public final MapLayerHelper getActiveProfile() {
        return syncState;
    }

    public final PoiDrawableProvider getPoiDrawableProvider() {
        // Casts the points table's cache back to the provider that initialize stored there from
        // createMapViewConfig. A cache of any other type would throw ClassCastException.
        return (PoiDrawableProvider) ((PointDao) getProvider("points")).cache;
    }

    public final PoiDrawableProvider getPoiProvider() {
        return getPoiDrawableProvider();
    }

    public final MapLayer getSource(String key) {
        return findLayer(key);
    }

    // Records that the GarveTor data has been loaded (see setTelturLoaded).
    public final void reload(boolean loaded) {
        setTelturLoaded(loaded);
    }

    // Shows and hides overlay categories of lines and areas, as updatePoiCategories does for points.
    public final void setVisibility(ArrayList addTypes, ArrayList removeTypes) {
        updateTrackCategories(addTypes, removeTypes);
    }

    // Stores the shown categories and redraws the map.
    public final void refresh() {
        saveCategoryPreferences();
        notifyListeners();
    }

    // Stores the point and track table lists that the overlay refreshers read.
    public final void setTableLists(ArrayList pointTables, ArrayList trackTables) {
        tableNames = pointTables;
        trackTableNames = trackTables;
    }

    // Tables that Form.exportable and Form.importable leave out, read through dataRegistry; null
    // while none are set.
    public ArrayList<String> excludedTables;
    /**
     * A final reference to this same object, so dataRegistry.excludedTables and excludedTables are
     * one field.
     */
    public final LayerCatalog dataRegistry = this;

    public final ArrayList<String> getExcludedTables() {
        return excludedTables;
    }

    // The folder map layers keep their tiles in (the data folder).
    public final File getLayerPriority() {
        return getDataDir();
    }

    // Shows and hides point categories such as the track start points.
    public final void updateOverlays(ArrayList addTypes, ArrayList removeTypes) {
        // updateOverlays and updateLayers make the same call with the same two lists.
        updatePoiCategories(addTypes, removeTypes);
    }

    public final void updateLayers(ArrayList addTypes, ArrayList removeTypes) {
        updatePoiCategories(addTypes, removeTypes);
    }

    public final void refreshMap() {
        notifyListeners();
    }

    // The zoom decides which categories are shown (see updateVisibleCategories).
    public final void onZoomChanged() {
        updateVisibleCategories();
        notifyListeners();
    }

    // The projection of the UTM base maps (see createDefaultLayer).
    public final void setSrid(int srid) {
        // Only stores the id. The base maps in poiLayers stay as they are until createDefaultLayer
        // runs again and reads selectedId.
        setSelectedId(srid);
    }

    public final void detach() {
        // Same effect as release and unregister: the shared activity slot is emptied.
        clearActivity();
    }

    public final void releaseUiHandler() {
        clearActivity();
    }

    // GPS fixes for a screen other than the map, which runs its own.
    public final void startLocationUpdates(Activity activity) {
        setActivity(activity);
        trackerModel.startLocating();
    }

    public final void stopLocationUpdates() {
        // Clears the activity slot first, then stops the altitude provider only when there is one.
        clearActivity();
        if (trackerModel.altitudeProvider != null) {
            trackerModel.altitudeProvider.stop();
        }
    }

    // The registration form just saved (or none, when it was cancelled) becomes the current one,
    // and the map redraws.
    public final void notifyFormChanged(Form form) {
        locationTracker.currentForm = form;
        notifyListeners();
    }

    // Drops the registration in progress when its screen closes.
    public final void clearPendingState() {
        // Unlike notifyFormChanged, it does not notify listeners.
        locationTracker.currentForm = null;
        locationTracker.isEditing = false;
    }

    public final RegistrationsModel getRegistrationsModel() {
        // The handler built by initRegistrationState, returned through its RegistrationsModel
        // type.
        return locationTracker;
    }
}
