/*
 * Holds the app's shared map state and its database access, reached through getInstance from the
 * application controller. openDatabase opens the writable SQLite database and hands it to every
 * registered table, and the transaction helpers then act on that database, doing nothing while it
 * is null. Category state moves in one direction: reloadFromMetadata or the update methods change
 * poiCategories and trackCategories, reloadCategories intersects them with selectedCategories,
 * updateVisibleCategories filters the result by the stored zoom, and notifyListeners asks each
 * listener to refresh. reloadLayers rebuilds the static layers and loads server layers from the
 * maps table, and syncMapsFromServer rewrites that table from own_map records before calling it.
 */
package app.callback2;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;

import androidx.appcompat.widget.CultureHistoryStore;

import com.android.billingclient.api.c_2;
import com.google.android.material.internal.OwnerDialogCallback;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Vector;

import app.layers.CategoryCodelists;
import app.layers.LayerCatalog;
import app.layers.DynamicLinkHandler;
import app.layers.PoiFormActionHandler;
import compat.CollectionCompat;
import app.selection.AlertDialogBuilder;
import app.config.DownloadTask;
import app.purchase.Feature2;
import registration.RegistrationListener;
import app.map.LayerManager;
import app.map.MapLayer;
import app.map.TileScheme;
import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.Form;
import no.soldetec.data.model.metadata.MetadataModel;
import no.soldetec.data.model.metadata.Record;
import no.soldetec.data.source.adaptive.LoginUtility;
import overlay.OverlayController;
import overlay.OverlayRenderer;
import app.markers.PoiController;
import projection.Projection;
import app.map.layers.MapLayerHelper;
import app.storage2.Credentials;
import app.storage2.DatabaseManager;
import app.storage2.MapDao;
import app.storage2.RegistrationsDao;
import app.storage2.SqlTable;
import app.storage2.TileDao;
import app.support.MultiPurposeHelper;
import app.tiles.BitmapLruCache;
import app.track.TrackManager;
import app.billing.BillingManager;
import util.StringUtils;

/**
 * Shared map state: categories, layers, database access and billing. reloadLayers casts this to
 * LayerCatalog, so concrete models must extend that class.
 */
public abstract class ApplicationModel {
   /**
    * Selects the rows reloadLayers and syncMapsFromServer work on: null matches rows whose backend
    * column IS NULL, and any other value is matched with its single quotes doubled.
    */
   public String backend;
   public String accountName;
   public String layerPrefix;
   public LoginUtility.AdaptiveVersionInfo versionInfo;
   public ArrayList layerOrder;
   /**
    * Each entry must be a MapStateListener, because notifyListeners casts it to one.
    */
   public ArrayList listeners;
   /**
    * Each entry must be a ResultCallback; all of them are told at the end of every reloadLayers.
    */
   public ArrayList layerListeners;
   public ArrayList cachedLayers;
   public MapLayerHelper syncState;
   public Credentials credentials;
   public Integer selectedId;
   /**
    * Time in milliseconds at which getBillingClient last started a connection thread; 0 lets the
    * first call start one at once.
    */
   public long lastBillingAttempt;
   /**
    * Must be created before addDownloadTask is called, since that method adds to it without a null
    * check.
    */
   public ArrayList<DownloadTask> downloadTasks;
   public OwnerDialogCallback navigation;
   public OverlayController overlayController;
   public OverlayRenderer overlayRenderer;
   public ArrayList routeWaypoints;
   public Feature2[] symbols;
   public String[] layerKeys;
   /**
    * Returned as it is by getBillingClient, so callers must cope with null while no client is
    * held.
    */
   public c_2 billingClient;
   public Projection projection;
   public MetadataModel metadata;
   public LayerManager layerRepository;
   public BitmapLruCache imageLoader;
   public PoiController pointStore;
   public TrackManager trackStore;
   public PoiFormActionHandler locationTracker;
   public CultureHistoryStore toolbarHelper;
   public BitmapLruCache tileCache;
   public DatabaseManager databaseHolder;
   public Context context;
   /**
    * Enabled line and area table names, rebuilt from the forms on a metadata reload and filtered
    * by the stored enabledTrackCategories list.
    */
   public ArrayList trackCategories;
   /**
    * Enabled point table names, rebuilt from the forms on a metadata reload and filtered by the
    * stored enabledPoiCategories list.
    */
   public ArrayList poiCategories;
   /**
    * Table names whose form mode matches the tracker's text, plus Media; it limits what the active
    * lists may hold.
    */
   public ArrayList selectedCategories;
   /**
    * The enabled point tables that are also selected; null when no selection exists and the list
    * had to be rebuilt.
    */
   public ArrayList activePoiCategories;
   public ArrayList activeTrackCategories;
   /**
    * The active point tables whose form is available at the stored zoom; the same list object is
    * also kept in tableNames.
    */
   public ArrayList visiblePoi;
   public ArrayList visibleTracks;
   public Vector zoomLayers;
   public String lastMessage;
   /**
    * Point layers keyed by MapLayer.key; getPoiLayer and getAllLayers read it, and reloadLayers
    * puts the is_layer = 0 server maps into it.
    */
   public LinkedHashMap poiLayers;
   /**
    * Layers keyed by MapLayer.key; reloadLayers clears it and puts the is_layer = 1 server maps
    * into it.
    */
   public LinkedHashMap trackLayers;
   /**
    * Replaced by a fresh createDefaultLayer result on every reloadLayers.
    */
   public MapLayer currentLayer;
   public ArrayList extraLayers;
   public File dataDir;

   // The registry's parts under the names its callers read them by. Each alias is set once in
   // initialize, next to the object it names, and none of these objects is replaced later.
   public MetadataModel metadataModel, formManager, formRegistry, forms, formModel, formStore, formRepository,
           metadataManager, metadataStore, paintProvider, formsList;
   public PoiController poiController, markers, mapView, pointsLayer, poiService, poiManager, poiHandler, detailsPresenter,
           startPointLayer, garveTorService, eventBus, recordProvider, overlayManager, mapController,
           layerService, changeNotifier, layerController, registrationLayers;
   public TrackManager trackManager, layers, tracksLayer, trackLayer, trackService, trackCache, statistics;
   // The drawing rules last handed to the metadata by populateDrawingRules (the opacity slider
   // changes their alpha).
   public ArrayList<no.soldetec.data.model.metadata.DrawingRule> drawingRules;
   public TrackerModel trackerModel, tracker, trackRecorder, tracks, locationProvider, locationUpdates;
   public LayerManager selection, mapState, currentMap, layerSelection;
   // Keeps the map centre inside the selected layer's extent (MapView.constrainCenter).
   public final app.map.area.AreaViewController areaController = new app.map.area.AreaViewController();
   // The live-points button while it is started (app.refresh.RefreshListener).
   public final ArrayList refreshListeners = new ArrayList();
   public ArrayList backendListeners, resultCallbacks;
   // The folder legends and other downloads are kept in (the data folder).
   public File cacheDirectory;
   // The culture history store (toolbarHelper): the item picked in a list and its details.
   public CultureHistoryStore dataCache, settingsStore, selectionCache;
   public BillingManager billing, billingManager;
   public CategoryCodelists codelists, categories, codeListDao, codelistRepository;
   public PoiFormActionHandler registrations, registrationsModel, formStorage;

   // The bitmap cache of map tiles (tileCache, set by the start) under its other names.
   public BitmapLruCache imageCache, bitmapCache, cache, mapCacheManager;

   // Map and session state the start clears; nothing else in the registry uses it yet.
   public Object selectedLayer, activeTheme, locationSource, searchResult, selectedFeature, editedFeature,
           pendingAction, syncTask, activeTrack, offlineArea, downloadTask, mapSettings, userSettings,
           loginListener, pendingIntent, startupError;
   public ArrayList measurements, observers;
   public long lastSyncTime;
   public boolean initialized;

   // The GarveTor user's data; null until loaded, and again once the account is gone.
   public android.support.v4.media.GarveTorUserProfile userInfo;

   // The table lists last stored by setTableLists: point tables and track tables.
   public ArrayList tableNames = new ArrayList(), trackTableNames = new ArrayList();

   // The overlays on by default when no selection is stored (see LayerManager.restoreSelection).
   public ArrayList defaultLayers = new ArrayList();

   // The stored settings that the map screen applies when it is created; the preferences are set
   // before the registry is built.
   public final app.settings.AppSettings settings = new app.settings.AppSettings(ApplicationController.instance.preferences);

   // Checked by the map screen on start before it asks the store for an app update.
   public boolean checkForUpdates = true;
   
   /**
    * Delegates to the controller singleton, so ApplicationController.instance must be set before
    * any call.
    */
   public static ApplicationModel getInstance() {
      return ApplicationController.instance.getApplicationModel();
   }
   
   /**
    * Supplies the layer reloadLayers stores as currentLayer; it is called again on every reload.
    */
   public abstract MapLayer createDefaultLayer();
   
   /**
    * Does nothing when the database is already open. A failed open is retried once after closing
    * the helper; if the retry fails too, an Activity context gets a dialog that cannot be
    * dismissed without a choice, and any other context gets no message. In both failure cases the
    * method returns before the tables are touched, so helper.database keeps its old value.
    */
   public final void openDatabase(Context context) {
      DatabaseManager helper = databaseHolder;
            
      SQLiteOpenHelper helperInstance = helper.helper;
      SQLiteDatabase database = helper.database;
      
      if (database == null || !database.isOpen()) {
         try {
            helper.database = helperInstance.getWritableDatabase();
         } catch (Exception e) {
            // Second try - close & retry
            try {
               // Closing the helper closes the database it holds, so the next getWritableDatabase
               // opens the file anew instead of handing back the broken handle.
               helperInstance.close();
               helper.database = helperInstance.getWritableDatabase();
            } catch (Exception e2) {
               if (context instanceof Activity) {
                     // The report text grows in parts: the exception class name, then "Msg" and
                     // "Cause" sections only when those are non-null, then the full stack trace,
                     // for example "Database could not be opened\nException: " followed by the
                     // class name.
                     String message = "Database could not be opened\nException: ".concat(e2.getClass().getName());
                     if (e2.getMessage() != null)
                        message = StringUtils.newBuilder(message, "\n\nMsg: ").append(e2.getMessage()).toString();
                     if (e2.getCause() != null)
                        message = StringUtils.newBuilder(message, "\n\nCause: ").append(e2.getCause()).toString();
                     StringWriter sw = new StringWriter();
                     e2.printStackTrace(new PrintWriter(sw));
                     message = message + "\n\nStackTrace: " + sw.toString();

                     final Activity activity = (Activity)context;
                     final String details = message;
                     AlertDialogBuilder builder = new AlertDialogBuilder(activity);
                     // Both flags are off, so the dialog stays until the user picks close or send
                     // report.
                     builder.cancelable = false;
                     builder.canceledOnTouchOutside = false;
                     
                     builder.content(no.soldetec.norgeskart.R.string.database_file_could_no_be_opened);
                     builder.negativeText(no.soldetec.norgeskart.R.string.close);
                     builder.positiveText(no.soldetec.norgeskart.R.string.send_report);
                     // The callback gets the helper, the activity and the full report text built
                     // above.
                     builder.callback = new com.google.android.play.core.appupdate.f_2(
                        helper,
                        activity,
                        details,
                        2, 0
                     );
                     builder.show();
               }
               // Leaves before the loop below, so no table is pointed at a database that failed to
               // open.
               return;
            }
         }
         
         // Each table registered in DatabaseManager.tables gets the newly opened handle; this runs
         // only after an open, so an already open database leaves the tables' handles as they are.
         Enumeration e = DatabaseManager.tables.elements();
         while (e.hasMoreElements())
            ((SqlTable) e.nextElement()).setDatabase(helper.database);
      }
   }
      
   /**
    * Transaction calls go in the order begin, markTransactionSuccessful, end; SQLite commits only
    * when the success mark comes before endTransaction, and rolls back otherwise. All three do
    * nothing while no database is open.
    */
   public final void beginDbTransaction() {
      SQLiteDatabase db = databaseHolder.database;
      if (db != null)
         db.beginTransaction();      
   }

   public final void markTransactionSuccessful() {
      SQLiteDatabase db = databaseHolder.database;
      if (db != null)
         db.setTransactionSuccessful();      
   }

   public final void endDbTransaction() {
      SQLiteDatabase db = databaseHolder.database;
      if (db != null)
         db.endTransaction();      
   }

   /**
    * Rebuilds the active point and track lists. With an existing list and no metadata reload,
    * active is that list kept to selectedCategories, or a full copy when nothing is selected:
    * poiCategories [A, B, C] with selection [B, C, D] gives [B, C]. Otherwise, when a selection
    * exists, the list is rebuilt from the forms' shapes, kept to the stored comma list, and then
    * kept to the selection; with no selection the active list becomes null.
    */
   public final void reloadCategories(boolean isMetadataReloaded) {
      activePoiCategories = new ArrayList();
      activeTrackCategories = new ArrayList();
      
      if (poiCategories != null && isMetadataReloaded != true) {
         activePoiCategories.addAll(poiCategories);
         if (selectedCategories != null)
            activePoiCategories.retainAll(selectedCategories);
      } else if (selectedCategories != null) {
         ArrayList<Form> forms = metadata.getForms();
         poiCategories = new ArrayList();
         
         Iterator<Form> iter = forms.iterator();
         while (iter.hasNext()) {
            Form form = iter.next();
            if (form.getShape() == Form.Shape.point)
               poiCategories.add(form.getTableName());
         }
         
         // Written by saveCategoryPreferences; when the key is missing every point form stays
         // enabled. Forms A, B and C with a stored "A,C" leave [A, C].
         String cacheStr = ApplicationController.instance._preferences.getString("enabledPoiCategories", null);
         ArrayList cached = null;
         if (cacheStr != null) {
            cached = new ArrayList();
            for (String tok : cacheStr.split(","))
               cached.add(tok);               
         }
         
         if (cached != null)
            poiCategories.retainAll(cached);
         
         activePoiCategories.addAll(poiCategories);
         activePoiCategories.retainAll(selectedCategories);
      } else {
         activePoiCategories = null;
      }
      
      // Same three cases as for points, with polygon and polyline forms counted as tracks.
      if (trackCategories != null && isMetadataReloaded != true) {
         activeTrackCategories.addAll(trackCategories);
         if (selectedCategories != null)
            activeTrackCategories.retainAll(selectedCategories);
      } else if (selectedCategories != null) {
         ArrayList<Form> forms = metadata.getForms();
         trackCategories = new ArrayList();
         
         Iterator<Form> iter = forms.iterator();
         while (iter.hasNext()) {
            Form form = iter.next();
            if (form.getShape() == Form.Shape.polygon || form.getShape() == Form.Shape.polyline)
               trackCategories.add(form.getTableName());
         }
         
         String cacheStr = ApplicationController.instance._preferences.getString("enabledTrackCategories", null);
         ArrayList cached = null;
         if (cacheStr != null) {
            cached = new ArrayList();
            for (String tok : cacheStr.split(","))
               cached.add(tok);               
         }
         
         if (cached != null)
            trackCategories.retainAll(cached);
         
         activeTrackCategories.addAll(trackCategories);
         activeTrackCategories.retainAll(selectedCategories);
      } else {
         activeTrackCategories = null;
      }
      
      // Visible lists are recomputed before the listeners are told, so their refresh reads current
      // lists.
      updateVisibleCategories();
      
      notifyListeners();
      
   }
   
   /**
    * Uses the stored zoom, 13 when none is saved. A form with availableFromZoom 15 is hidden at
    * zoom 13 and shown from 15 on. A table with no form is logged and left out, and a null active
    * list gives an empty visible list.
    */
   public final void updateVisibleCategories() {
      int zoom = ApplicationController.instance._preferences.getInt("zoom", 13);
      ArrayList visiblePoi = new ArrayList();
      if (activePoiCategories != null)
      for (String tableName : (ArrayList<String>) activePoiCategories) {
         Form f = metadata.getFormFromTableName(tableName);
         if (f != null) {
            if (f.availableFromZoom() <= zoom)
               visiblePoi.add(tableName);
         } else {
            Log.e("ApplicationModel", "Displayed category " + tableName + " not found in forms in metadata model");
         }
      }
      this.visiblePoi = visiblePoi;
      
      ArrayList visibleTracks = new ArrayList();
      if (activeTrackCategories != null)
      for (String tableName : (ArrayList<String>) activeTrackCategories) {
         Form f = metadata.getFormFromTableName(tableName);
         if (f != null) {
            if (f.availableFromZoom() <= zoom)
               visibleTracks.add(tableName);
         } else {
            Log.e("ApplicationModel", "Displayed category " + tableName + " not found in forms in metadata model");
         }
      }
      this.visibleTracks = visibleTracks;
      // The point and track tables the map loads (PoiController.saveLists stores the same lists).
      tableNames = visiblePoi;
      trackTableNames = visibleTracks;
   }
   
   /**
    * Adds each name not yet present and removes the first match of each name to drop, then
    * recomputes the active lists from the edited list. poiCategories must already exist, and
    * nothing is saved to the preferences here.
    */
   public final void updatePoiCategories(ArrayList addTypes, ArrayList removeTypes) {
      if (addTypes != null) {
         for (Object tableNameObj : addTypes) {
            String tableName = (String)tableNameObj;
            if (!poiCategories.contains(tableName))
               poiCategories.add(tableName);
         }
      }

      if (removeTypes != null) {
         for (Object tableNameObj : removeTypes) {
            String tableName = (String)tableNameObj;
            poiCategories.remove(tableName);
         }
      }
      
      reloadCategories(false);
   }

   /**
    * Same as updatePoiCategories for trackCategories, which must already exist.
    */
   public final void updateTrackCategories(ArrayList addTypes, ArrayList removeTypes) {
      if (addTypes != null) {
         for (Object tableNameObj : addTypes) {
            String tableName = (String)tableNameObj;
            if (!trackCategories.contains(tableName))
               trackCategories.add(tableName);
         }
      }

      if (removeTypes != null) {
         for (Object tableNameObj : removeTypes) {
            String tableName = (String)tableNameObj;
            trackCategories.remove(tableName);
         }
      }
      
      reloadCategories(false);
   }

   public final void addDownloadTask(DownloadTask task) {
      ArrayList tasks = downloadTasks;
      tasks.add(task);
      // The count logged includes the task just added.
      Log.d("ApplicationModel", "Added download task for " + task.filePath + " num running " + tasks.size());
   }
   
   /**
    * Every listener must be a MapStateListener, so any other listener type throws
    * ClassCastException.
    */
   public final void notifyListeners() {
      Iterator<MapStateListener> iter = listeners.iterator();
      while (iter.hasNext()) {
         MapStateListener listener = iter.next();
         listener.scheduleRefresh();
      }
   }
   
   public final void reset() {
      databaseHolder.getClass();
   }
   
   /**
    * Selects every form whose mode equals the tracker's text, plus the Media table, then rebuilds
    * both category lists from the forms. The lists are stored in the preferences only while the
    * overlay is enabled.
    */
   public final void reloadFromMetadata() {
      ArrayList<Form> forms = metadata.getMetadata().getForms();
      
      ArrayList selectedCats = new ArrayList();
      
      Iterator<Form> iter = forms.iterator();
      while (iter.hasNext()) {
         Form form = iter.next();
         if (form.getMode().equals(locationTracker.text) || form.getTableName().equals("Media"))
            selectedCats.add(form.getTableName());
      }
      
      selectedCategories = selectedCats;

      reloadCategories(true);
      
      updateVisibleCategories();
      
      if (syncState.isOverlayEnabled()) {
         saveCategoryPreferences();
      }
   }

   /**
    * A null form clears both the point and the track selection. Point forms load their point and
    * line or polygon forms select their track, both by the form's shape id; text, quadcurve and
    * compound shapes throw NullPointerException, and any other shape does nothing.
    */
   public final void selectFormShape(Form form) {
      if (form == null) {
         pointStore.updatePoi(null);
         trackStore.setSelectedTrack(null);
      } else {
         Form.Shape shape = form.getShape();
         long formId = form.getShapeId();
         switch (shape) {
         case point:
            pointStore.loadPoi(formId);
            break;
         case polyline:
         case polygon:
            trackStore.selectTrackById(formId);
            break;
         case text:
            throw null;
         case quadcurve:
            throw null;
         case compound:
            throw null;
         default:
            break;
         }        
      }
   }
         
   /**
    * Returns null for a key that is not in the map.
    */
   public final MapLayer getTrackLayer(String key) {
      return (MapLayer)trackLayers.get(key);
   }

   public final MapLayer getPoiLayer(String key) {
      return (MapLayer)poiLayers.get(key);
   }

   /**
    * Returns a new list of the point layers only, in the order they were put.
    */
   public final ArrayList<MapLayer> getAllLayers() {
      ArrayList layers = new ArrayList();
      layers.addAll(poiLayers.values());
      return layers;
   }

   public final Projection getMapRepository() {
      return projection;
   }

   /**
    * Tables are read from the static DatabaseManager.tables, so a name never registered gives
    * null; the getClass call only makes a missing holder fail here with NullPointerException.
    */
   public final SqlTable getProvider(String name) {
      databaseHolder.getClass();
      return (SqlTable)DatabaseManager.tables.get(name);
   }

   public final String getBackend() {
      return backend;
   }

   public final File getDataDir() {
      return dataDir;
   }

   public final RegistrationListener getLocationTracker() {
      return locationTracker;
   }

   public final void setSelectedId(Integer featureId) {
      selectedId = featureId;
   }

   public final MapLayerHelper getSyncState() {
      return syncState;
   }

   /**
    * Never waits for a connection: while no client is held, it starts a low-priority thread with
    * this model and the activity and returns the current, possibly null, client. With an attempt
    * at time t, a call at t + 60 s starts nothing, and a call at t + 121 s starts a new thread.
    */
   public final c_2 getBillingClient(DynamicLinkHandler activity) {
      // Connect to the billing client in the background, at most once every two minutes
      if (billingClient == null && System.currentTimeMillis() - lastBillingAttempt > 120000L) {
         Thread thr = new Thread(new android.support.v4.media.g_2(26, this, activity));
         thr.setPriority(Thread.MIN_PRIORITY);
         thr.start();
         
         lastBillingAttempt = System.currentTimeMillis();
      }

      return billingClient;
   }
   
   public final void reloadLayers() {
      MapDao mapProvider = MapDao.getInstance();
      // A backend of a'b becomes backend = 'a''b' in the query, so the quote cannot end the string
      // early; rows with is_layer = 0 are the point layers and rows with is_layer = 1 go to
      // trackLayers.
      ArrayList overlays = mapProvider.queryMaps(backend == null ? "backend IS NULL AND is_layer = 0" : "backend = '" + backend.replace("'", "''") + "' AND is_layer = 0");
      mapProvider = MapDao.getInstance();
      ArrayList categorizedLayers = mapProvider.queryMaps(backend == null ? "backend IS NULL AND is_layer = 1" : "backend = '" + backend.replace("'", "''") + "' AND is_layer = 1");
      
      currentLayer = createDefaultLayer();

      // Load static layers
      LayerCatalog model = (LayerCatalog) this;
      model.trackLayers.clear();
      Resources resources = ApplicationController.instance.getResources();
      // The ids and display names come from parallel resource arrays, and every add call below is
      // given both of them.
      String[] layerIds = resources.getStringArray(no.soldetec.norgeskart.R.array.map_layers);
      String[] layerNames = resources.getStringArray(no.soldetec.norgeskart.R.array.map_layer_display_names);
      model.addActivitiesLayer(resources, layerIds, layerNames);
      // Each add call receives the return value of the call nested inside it. They run from
      // addAskeladdenLayer, which starts at 1, outward to addSnowDepthLayer, so reordering changes what
      // each one receives.
      model.addSnowDepthLayer(resources, layerIds, layerNames,
            model.addPistesLayer(resources, layerIds, layerNames, 32633,
            model.addWeakenedIceLayer(resources, layerIds, layerNames,
            model.addFeatureInfoLayer(resources, layerIds, layerNames,
            model.addGridLayer(resources, layerIds, layerNames,
            model.addOpenAreaLayer(resources, layerIds, layerNames,
            model.addAvalancheRunoutLayer(resources, layerIds, layerNames,
            model.addAvalancheLayer2(resources, layerIds, layerNames,
            model.addSnowmobileOsmLayer(resources, layerIds, layerNames,
            model.addSnowmobileMiljodirLayer(resources, layerIds, layerNames,
            model.addSnowmobileFinnmarkLayer(resources, layerIds, layerNames,
            model.addSkiingConditionsLayer(resources, layerIds, layerNames,
            model.addSeaDepthLayer(resources, layerIds, layerNames,
            model.addRadonLayer(resources, layerIds, layerNames,
            model.addConservationLayer(resources, layerIds, layerNames,
            model.addMtbLayer(resources, layerIds, layerNames,
            model.addPistesLayer(resources, layerIds, layerNames, 900913,
            model.addMatrikkelKartLayer(resources, layerIds, layerNames,
            model.addMatrikkelLayer(resources, layerIds, layerNames,
            model.addLakeDepthLayer(resources, layerIds, layerNames,
            model.addGovernmentSecuredLayer(resources, layerIds, layerNames,
            model.addWinterRoutesLayer(resources, layerIds, layerNames,
            model.addSummerRoutesLayer(resources, layerIds, layerNames,
            model.addFreshSnowLayer(resources, layerIds, layerNames,
            model.addRestrictedAreaLayer(resources, layerIds, layerNames,
            model.addFacilitiesLayer(resources, layerIds, layerNames,
            model.addClayLayer(resources, layerIds, layerNames,
            model.addAvalancheLayer(resources, layerIds, layerNames,
            model.addAvalancheIncidentLayer(resources, layerIds, layerNames, model.addAskeladdenLayer(resources, layerIds, layerNames, 1))))))))))))))))))))))))))))));

      // Server layers are added only when the shared helper reports support for 11. This method
      // does not clear poiLayers, so an added layer replaces the entry with the same key and other
      // entries stay.
      if (MultiPurposeHelper.getSharedInstance().isSupported(11)) {
         for (Object obj : overlays) {
            MapLayer layer = (MapLayer)obj;
            poiLayers.put(layer.key, layer);
         }

         for (Object obj : categorizedLayers) {
            MapLayer layer = (MapLayer)obj;
            trackLayers.put(layer.key, layer);
         }
         
      }
      
      // Layer listeners are notified even when no server layers were added. Each must be a
      // ResultCallback.
      for (Object obj : layerListeners) {
         ResultCallback handler = (ResultCallback)obj;
         handler.onComplete();
      }
   }

   /**
    * Joins each list with commas, so [A, B] is stored as "A,B" and an empty list as an empty
    * string. Both lists must exist. A table name containing a comma would come back split in two
    * when reloadCategories parses it. commit writes synchronously, so the values are stored when
    * the method returns.
    */
   public final void saveCategoryPreferences() {
      SharedPreferences.Editor editor = ApplicationController.instance._preferences.edit();
      StringBuilder poiEnabledBuilder = new StringBuilder();
      for (int scan = 0; scan < poiCategories.size(); scan++) {
         String tableName = (String)poiCategories.get(scan);
         if (scan > 0)
            poiEnabledBuilder.append(",");
         poiEnabledBuilder.append(tableName);
      }
      editor.putString("enabledPoiCategories", poiEnabledBuilder.toString());
      
      StringBuilder trackEnabledBuilder = new StringBuilder();
      for (int scan = 0; scan < trackCategories.size(); scan++) {
         String tableName = (String)trackCategories.get(scan);
         if (scan > 0)
            trackEnabledBuilder.append(",");
         trackEnabledBuilder.append(tableName);
      }
      editor.putString("enabledTrackCategories", trackEnabledBuilder.toString());

      editor.commit();
   }

   public final void syncMapsFromServer() {
      // Both reads come before the delete below, because the existing maps are needed later to
      // tell which cached tiles belong to maps that are gone.
      List records = RegistrationsDao.getDao("own_map").findRecords(null, null);
      ArrayList existingOwnMaps = MapDao.getInstance().queryMaps(null);
      
      MapDao mapProvider = MapDao.getInstance();
      try {
         // Every row of maps is removed; an SQLiteException here is ignored, and the inserts still
         // run.
         SQLiteDatabase db = mapProvider.database;
         if (db != null)
            db.delete("maps", null, null);
      } catch (SQLiteException e) {
      }
      
      for (Record record : (List<Record>) records) {
         String url = record.getString("url");
         Long mapType = record.getLong("map_type");
         // map_type 2, 3 and 4 give WMTS, GOOGLE and TMS, and 1 or any other number keeps WMS.
         // With no map_type the URL decides: one containing "SERVICE=WMS" in any case stays WMS,
         // "SERVICE=WMTS" gives WMTS, and anything else, a null URL included, gives GOOGLE.
         TileScheme m = TileScheme.WMS;
         if (mapType != null) {
            if (mapType.longValue() != 1L) {
               if (mapType.longValue() == 2L)
                  m = TileScheme.WMTS;
               else if (mapType.longValue() == 3L)
                  m = TileScheme.GOOGLE;
               else if (mapType.longValue() == 4L)
                  m = TileScheme.TMS;
            }
         } else if (url == null || !url.toUpperCase().contains("SERVICE=WMS")) {
            m = url != null && url.toUpperCase().contains("SERVICE=WMTS")
                  ? TileScheme.WMTS
                  : TileScheme.GOOGLE;
         }

         // The epsg value is unboxed, so a record without one throws NullPointerException here.
         MapLayer layer = new MapLayer(record.getString("name"), record.getString("title"), m, (int)(long)record.getLong("epsg"), url, null, dataDir, 1, null);
         layer.description = record.getString("description");
         layer.enableWms();
         Long alpha = record.getLong("alpha");
         // A record without alpha gets full opacity, 255; hasCredentials is true only when
         // is_layer is stored as true.
         layer.opacity = alpha != null ? alpha.intValue() : 255;
         layer.hasCredentials = Boolean.TRUE.equals(record.getBoolean("is_layer"));
         layer.legend = record.getString("feature_info_url");

         MapDao.getInstance().insertMap(layer, backend);

         // Removes the matching old map from the existing list, through removeIf on API 24 and up;
         // the loop for older versions drops every old map with the same key as the new layer.
         if (Build.VERSION.SDK_INT >= 24) {
            CollectionCompat.removeIf(existingOwnMaps, new SelectorPredicate(layer, 0));
         } else {
            Iterator<MapLayer> iter = existingOwnMaps.iterator();
            while (iter.hasNext()) {
               MapLayer oldLayer = iter.next();
               if (oldLayer.key.equals(layer.key))
                  iter.remove();
            }
         }
      }
      
      // Maps still in the list were not sent again, so their cached tiles are deleted by map name.
      Iterator<MapLayer> iter = existingOwnMaps.iterator();
      while (iter.hasNext()) {
         MapLayer oldLayer = iter.next();
         
         String mapName = oldLayer.key;
         
         // Remove old tiles
         ((TileDao)ApplicationController.instance.getApplicationModel().getProvider("tiles")).deleteByMapName(mapName);
      }
      
      // Reloads the layer maps so they match the rewritten maps table.
      reloadLayers();
   }
}
