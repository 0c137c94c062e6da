package app.layers;

import android.content.res.Resources;

import app.callback2.ApplicationModel;
import featureinfo.FeatureInfoHandler;
import app.map.GeoPoint;
import app.map.MapLayer;
import app.map.MidpointCalculator;
import app.map.TileScheme;
import no.soldetec.ApplicationController;

/**
 * Registers fixed overlay layers. Every add method reads one entry from the parallel layerNames
 * and titles arrays at chartsIndex and returns the next index, so calls can be chained to fill the
 * arrays in order.
 */
public final class LayerCatalog extends ApplicationModel {

	/**
	 * chartsIndex must be a valid index in both arrays, otherwise an
	 * ArrayIndexOutOfBoundsException is thrown before anything is registered.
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
		// Opacity comes from a per-layer preference named "alpha_" plus the layer key, so the key
		// set by the constructor must stay stable or the saved opacity is no longer found.
		// Semi-transparent overlays default to 125 of 255, roughly half.
		mapLayer.opacity = ApplicationController.instance.preferences.getInt("alpha_" + mapLayer.key, 125);
		// Registration is the last step, so the layer only reaches cachedLayers once it is fully
		// configured.
		cachedLayers.put(mapLayer.key, mapLayer);
		return chartsIndex + 1;
	}

	public final int addAvalancheRunoutLayer(Resources resources, String[] layerNames, String[] titles, int chartsIndex) {
		// This WMTS template takes three integer placeholders; ArcGIS REST tile paths order them
		// as level, row, column.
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
		cachedLayers.put(mapLayer.key, mapLayer);
		return chartsIndex + 1;
	}

	public final int addOpenAreaLayer(Resources resources, String[] layerNames, String[] titles, int chartsIndex) {
		MapLayer mapLayer = new MapLayer(layerNames[chartsIndex], titles[chartsIndex], TileScheme.WMS, 3857,
			"https://maps.example/wms.ashx?LAYERS=layer_160"
			+ "&QUERYABLE=true&TRANSITIONEFFECT=resize&TRANSPARENT=TRUE&INFOFORMAT=text/html&FORMAT=image/png&VERSION=1.3.0"
			+ "&EXCEPTIONS=XML&GUI=40&SERVICE=WMS&REQUEST=GetMap&STYLES=&CRS=EPSG:3857&BBOX=%s,%s,%s,%s"
			+ "&WIDTH=544&HEIGHT=544",
			new MidpointCalculator(new GeoPoint(57.0881, -2.55991), new GeoPoint(71.8912, 33.0199)), dataDir, 0, null);
		mapLayer.hasCredentials = true;
		mapLayer.id = 16;
		mapLayer.enableDoubleTiles();
		mapLayer.copyright = resources.getString(no.soldetec.norgeskart.R.string.svaiLegend);
		mapLayer.token = "legends/legend_svai.png";
		mapLayer.minZoom = 2;
		mapLayer.isNew = false;
		mapLayer.username = resources.getString(no.soldetec.norgeskart.R.string.svaiInfo);
		mapLayer.password = ApplicationController.instance.getResources().getString(no.soldetec.norgeskart.R.string.use_at_own_risk);
		// Opaque layers default to full alpha, 255.
		mapLayer.opacity = ApplicationController.instance.preferences.getInt("alpha_" + mapLayer.key, 255);
		cachedLayers.put(mapLayer.key, mapLayer);
		return chartsIndex + 1;
	}

	public final int addGridLayer(Resources resources, String[] layerNames, String[] titles, int chartsIndex) {
		// WMS 1.1.1 names the projection parameter SRS rather than CRS as in 1.3.0, so the VERSION
		// and the parameter name must change together.
		MapLayer mapLayer = new MapLayer(layerNames[chartsIndex], titles[chartsIndex], TileScheme.WMS, 900913,
			"https://openwms.statkart.no/skwms1/wms.rutenett?VERSION=1.1.1&SERVICE=WMS&REQUEST=GetMap&SRS=EPSG:900913&BBOX=%s,%s,%s,%s"
			+ "&LAYERS=100km_rute,10km_rutelinje,1km_rutelinje&STYLES=&WIDTH=512&HEIGHT=512&FORMAT=image/png&BGCOLOR=0xFFFFFF&TRANSPARENT=TRUE",
			new MidpointCalculator(new GeoPoint(57.0881, -2.55991), new GeoPoint(71.8912, 33.0199)), dataDir, 1, resources.getString(no.soldetec.norgeskart.R.string.statkart_attribution));
		mapLayer.hasCredentials = true;
		mapLayer.minZoom = 0;
		mapLayer.isNew = false;
		mapLayer.enableDoubleTiles();
		mapLayer.opacity = ApplicationController.instance.preferences.getInt("alpha_" + mapLayer.key, 255);
		mapLayer.transparent = false;
		mapLayer.username = resources.getString(no.soldetec.norgeskart.R.string.utmInfo);
		cachedLayers.put(mapLayer.key, mapLayer);
		return chartsIndex + 1;
	}

	public final int addFeatureInfoLayer(Resources resources, String[] layerNames, String[] titles, int chartsIndex) {
		MapLayer mapLayer = new MapLayer(layerNames[chartsIndex], titles[chartsIndex], TileScheme.WMS, 3857,
			"https://maps.example/wms.ashx?LAYERS=layer_153" + "&QUERYABLE=true&TRANSITIONEFFECT=resize&TRANSPARENT=TRUE&INFOFORMAT=text/html&FORMAT=image/png&VERSION=1.3.0" + "&EXCEPTIONS=XML&GUI=31&SERVICE=WMS&REQUEST=GetMap&STYLES=&CRS=EPSG:3857&BBOX=%s,%s,%s,%s" + "&WIDTH=544&HEIGHT=544",
			new MidpointCalculator(new GeoPoint(57.0881, -2.55991), new GeoPoint(71.8912, 33.0199)), dataDir, 0, null);
		mapLayer.hasCredentials = true;
		mapLayer.id = 16;
		mapLayer.enableDoubleTiles();
		mapLayer.copyright = resources.getString(no.soldetec.norgeskart.R.string.uthavnerLegend);
		mapLayer.token = "legends/legend_uthavner.png";
		mapLayer.minZoom = 2;
		mapLayer.isNew = false;
		// legend here holds a GetFeatureInfo URL template with the same four BBOX placeholders,
		// querying layer_153, and is paired with the handler set on the next line.
		mapLayer.legend = "https://maps.example/wms.ashx?VERSION=1.3.0&SERVICE=WMS&REQUEST=GetFeatureInfo&CRS=EPSG:3857&BBOX=%s,%s,%s,%s&INFO_FORMAT=text/html&WIDTH=256&HEIGHT=256&STYLES=&FEATURE_COUNT=10&RADIUS=20&LAYERS=layer_153&QUERY_LAYERS=layer_153";
		mapLayer.sourceInfo = new FeatureInfoHandler();
		// password carries the use-at-own-risk text shown with this layer.
		mapLayer.password = ApplicationController.instance.getResources().getString(no.soldetec.norgeskart.R.string.use_at_own_risk);
		mapLayer.username = resources.getString(no.soldetec.norgeskart.R.string.uthavnerInfo);
		mapLayer.opacity = ApplicationController.instance.preferences.getInt("alpha_" + mapLayer.key, 255);
		cachedLayers.put(mapLayer.key, mapLayer);
		return chartsIndex + 1;
	}

	/** https://nve.geodataonline.no/arcgis/services/SvekketIs1/MapServer/WmsServer?VERSION=1.3.0&SERVICE=WMS&REQUEST=GetMap&CRS=EPSG:4326&BBOX=%s,%s,%s,%s&FORMAT=image/png&TRANSPARENT=TRUE&WIDTH=256&HEIGHT=256&STYLES=&LAYERS=SvekketIsIkkeVurdert,SvekketIsElv,SvekketIs,OppsprukketIsLangsLand */
	public final int addWeakenedIceLayer(Resources resources, String[] layerNames, String[] titles, int chartsIndex) {
		// Under WMS 1.3.0, EPSG:4326 bounding boxes use latitude, longitude axis order, unlike the
		// metre-based 3857 layers in this class.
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
		cachedLayers.put(mapLayer.key, mapLayer);
		return chartsIndex + 1;
	}

}
