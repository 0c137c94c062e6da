package no.soldetec.ui.activities;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Observer;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.callback2.PositionProvider;
import app.callback2.TrackerModel;
import app.category.OverlayRepaintTask;
import app.dialog.DirectionsFragment;
import app.dialog.TrackingSettingsDialog;
import app.drawer.DrawerController;
import app.alnozo.AlnoZoDialog;
import app.dialog.FormMode;
import app.dialog.WaypointDialog;
import app.layers.LayerCatalog;
import app.map.GeoPoint;
import app.map.LayerManager;
import app.map.MapLayer;
import app.map.overlay.ClusterOverlay;
import app.map.overlay.Overlay;
import app.map.overlay.RouteOverlay;
import app.map.overlay.TileOverlay;
import app.cluster.ClusterNode;
import app.cluster.ClusterWorker;
import app.map.gesture.MapZoomController;
import app.map.gesture.MenuActionListener;
import app.map2.ButtonLifecycle;
import app.map2.ClickAction;
import app.map2.ControlPanel;
import no.soldetec.ui.buttons.floatingaction.BaseActionButton;
import app.markers.Poi;
import app.markers.PoiController;
import app.search.MapActivityHolder;
import app.search.MapMessageHandler;
import app.search.MapTrackingMode;
import app.search.ResultListener;
import app.storage2.PointDao;
import app.storage2.TrackDao;
import app.tasks.TileDownloadBinder;
import app.tiles.PriorityThreadFactory;
import app.tiles.TileLoader;
import app.track.BaseTrack;
import app.track.TrackManager;
import featureinfo.FeatureInfoHandler;
import map.orientation.CompassController;
import map.orientation.LocationObserver;
import map.orientation.OrientationSensorListener;
import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.Form;
import no.soldetec.norgeskart.R;
import no.soldetec.tasks.tiles.TileDownloadService;
import no.soldetec.ui.fragments.SubscriptionListFragment;
import no.soldetec.ui.views.map.AreaView;
import no.soldetec.ui.views.map.LocationInfoViewOpaque;
import no.soldetec.ui.views.map.MapSelectionView;
import no.soldetec.ui.views.map.MapScalerView;
import no.soldetec.ui.views.map.MapView;
import no.soldetec.ui.views.map.MyLocationFullScreenView;
import no.soldetec.ui.views.map.OpacityView;
import no.soldetec.ui.views.map.RouteView;
import registration.RegistrationsModel;
import w7.DisplayUtils;

/**
 * Base of the map screen. Builds the map view with its compass, base map, track and marker
 * overlays, the toolbar, the drawer, the button panels and the side panel, and joins the tile
 * loader to this activity. The app's subclass fills in the hooks (buttons, drawer, migrations).
 */
public abstract class MapActivity extends AppCompatActivity implements Toolbar.OnMenuItemClickListener, app.alnozo.ZoomLevelsListener, adaptive.dialogs.ConfigurationDialogHost {
   /** Request code used when this activity asks for the location permission. */
   public static int requestCode = 1000;
   /** Table of the GarveTor destinations; the single-id shape methods act on it. */
   public static final String DESTINATION_TABLE = "DigiTheme_cc66a653_fc9b_4c63_9ce8_5ab99ae4f93f";

   // --- the map and its parts
   public MapView mapView;
   /** True once the map view, its overlays and the compass are set up in onCreate. */
   public boolean mapReady = false;
   public CompassController compassController;
   /** The same controller as compassController. */
   public CompassController compass;
   public TileOverlay baseMapOverlay;
   public RouteOverlay routeOverlay;
   /** The tracks of the GPX or KML file shown from the file list (drawn by the route overlay). */
   public final app.map.overlay.TracksController fileTracks = new app.map.overlay.TracksController(this);
   public ClusterOverlay markerOverlay;
   /** Zooming animates unless the "animateZoom" preference is off. */
   public boolean animated = true;
   /** Set when a button asks the map to go back to the centre of the visible area. */
   public boolean recenterRequested = false;
   /** Set by the feature-info tool; the next tap on the map asks the WMS layers for info. */
   public boolean featureInfoRequested = false;
   public final FeatureInfoHandler featureInfoHandler = new FeatureInfoHandler();
   /** The same handler as featureInfoHandler. */
   public final FeatureInfoHandler featureHandler = featureInfoHandler;
   /** Location mode of the map: the compass mode while following the position. */
   public final PanState panState = new PanState();
   /** The layer whose offline tiles are outlined by the map overlay. */
   public final LayerSelection layerSelection = new LayerSelection();
   public final MapState mapState = new MapState();
   /** Runs work that must wait until the map area is known. */
   public final AreaLoader areaLoader = new AreaLoader();
   /** Applies the stored settings that concern the map screen's window. */
   public final ConfigHandler configHandler = new ConfigHandler();

   // --- the application's service registry, under the names the map screen's callers use
   public LayerCatalog applicationModel;
   public LayerCatalog mapModel;
   public LayerCatalog dataController;
   public LayerCatalog dataManager;
   public LayerCatalog mapController;
   public LayerCatalog mapFragment;
   public LayerCatalog mapManager;
   public LayerCatalog module;
   public LayerCatalog services;
   public LayerCatalog serviceRegistry;
   public LayerCatalog layerController;
   public LayerCatalog mapLayers;

   // --- toolbar, drawer, panels
   public Toolbar actionToolbar;
   public DrawerController drawerMenu;
   /** The same drawer as drawerMenu. */
   public DrawerController drawerController;
   public final Hashtable<String, ControlPanel> buttonPanels = new Hashtable<>();
   /** Gives the fragment manager that the side panel and the dialogs use. */
   public final FragmentHost fragmentHost = new FragmentHost(this);
   /** The same host as fragmentHost. */
   public final FragmentHost fragments = fragmentHost;
   public View mapPanel;
   public View scalePanel;
   public View infoPanel;
   public View rightPanel;
   public OpacityView opacityView;
   public MapScalerView scalerView;
   public AreaView areaView;
   public RouteView routeView;
   public TextView zoomLevelText;
   /** The card of the selected point or track. */
   public MapSelectionView selectionView;
   /** The crosshair information bar. */
   public LocationInfoViewOpaque locationInfoView;
   /** The own position drawn over the map: accuracy circle, heading, course, line to the target. */
   public MyLocationFullScreenView myLocationView;
   /** Listeners told when a permission request of this activity has been answered. */
   public final ArrayList<ResultListener> permissionListeners = new ArrayList<>();
   /** Owner of the map-click result popup; its rows only check that it is set. */
   public final Object popupCallback = this;

   // --- offline tile download
   public TileDownloadService tileDownloadService;
   private boolean tileServiceBound;
   public View downloadProgressView;
   public View tileDownloadPanel;
   public View tileIdleLayout;
   public View tileProgressLayout;
   public ProgressBar tileProgressBar;
   public TextView tileProgressText;
   public TextView tileStatusView;
   public TextView tileTitleText;
   public TextView struggleWarningView;
   public TextView messageView;
   public View progressContainer;
   public View actionButton;
   public TextView completeText;
   /** Id of the download whose end is awaited; finishes of older downloads are ignored. */
   public int pendingRequestId = 0;
   public final Handler handler = new MapMessageHandler(this);
   public ThreadPoolExecutor primaryExecutor;
   public final ServiceConnection tileServiceConnection = new ServiceConnection() {
      @Override
      public void onServiceConnected(ComponentName name, IBinder binder) {
         tileDownloadService = ((TileDownloadBinder) binder).service;
         tileDownloadService.mapActivity = MapActivity.this;
      }

      @Override
      public void onServiceDisconnected(ComponentName name) {
         tileDownloadService = null;
      }
   };

   // --- hooks of the app's map screen
   public abstract void runStartupMigrations();

   public abstract void showImportGpxDialog(Uri uri);

   public abstract void refreshOverlays();

   public abstract void onMapReady();

   public abstract void onMapIdle();

   public abstract void onLayersChanged();

   public abstract void onTracksChanged();

   public abstract void onSyncCompleted();

   public abstract void setupDrawer(Toolbar toolbar, Bundle savedInstanceState);

   public abstract void setReadOnlyMode(BaseActionButton source, boolean readOnly);

   public abstract void onPanelAttached(ControlPanel panel, int buttonSize);

   public abstract void createFloatingButtons(ControlPanel panel, int buttonSize);

   /**
    * Writes the editor holding the map state of onPause; the subclass first adds whether its
    * selection cards snap to the side.
    */
   public void saveSnapToSide(SharedPreferences.Editor editor) {
      editor.apply();
   }

   /** The base keeps no snap state of its own; the subclass restores its cards' flag. */
   public void restoreSnapToSide() {
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_map);
      applicationModel = ApplicationController.instance.getServiceRegistry();
      mapModel = dataController = dataManager = mapController = mapFragment = mapManager = applicationModel;
      module = services = serviceRegistry = layerController = mapLayers = applicationModel;
      // The billing client lives with the map screen: built and connected on create, closed on destroy.
      getLifecycle().addObserver(applicationModel.billing);
      animated = ApplicationController.instance.preferences.getBoolean("animateZoom", true);
      TileLoader.getInstance().activity = this;

      actionToolbar = findViewById(R.id.actionToolbar);
      actionToolbar.inflateMenu(R.menu.map_menu);
      actionToolbar.inflateMenu(R.menu.feature_info_map);
      actionToolbar.setOnMenuItemClickListener(this);
      setupDrawer(actionToolbar, savedInstanceState);
      drawerController = drawerMenu;

      mapPanel = findViewById(R.id.mapPanel);
      scalePanel = findViewById(R.id.scalePanel);
      infoPanel = findViewById(R.id.infoPanel);
      rightPanel = findViewById(R.id.rightPanel);
      opacityView = findViewById(R.id.opacityView);
      scalerView = findViewById(R.id.mapScalerView);
      areaView = findViewById(R.id.areaView);
      routeView = findViewById(R.id.routeView);
      zoomLevelText = findViewById(R.id.zoomLevelText);
      locationInfoView = findViewById(R.id.locationInfoView);
      myLocationView = findViewById(R.id.myLocationView);
      downloadProgressView = tileDownloadPanel = findViewById(R.id.tileDownloadPanel);
      tileIdleLayout = findViewById(R.id.tileIdleLayout);
      tileProgressLayout = progressContainer = findViewById(R.id.tileProgressLayout);
      tileProgressBar = findViewById(R.id.tileProgressBar);
      tileProgressText = findViewById(R.id.tileProgressText);
      tileStatusView = messageView = struggleWarningView = findViewById(R.id.tileStatusView);
      tileTitleText = completeText = findViewById(R.id.tileTitleText);
      actionButton = findViewById(R.id.tileStopButton);

      mapView = findViewById(R.id.mapView);
      if (mapView != null) {
         setupCompass();
         setupMap();
         if (myLocationView != null) {
            mapView.moveListeners.add(new app.map.gesture.ViewTagListener(myLocationView, 3));
            mapView.scaleListeners.add(new app.search.ViewValueCallback(myLocationView, 3));
         }
         mapReady = true;
         onMapReady();
      }
      if (opacityView != null) {
         opacityView.activity = this;
         opacityView.mapView = mapView;
         opacityView.opacitySlider.addOnChangeListener(opacityView.closeListener);
      }
      if (scalerView != null) {
         scalerView.mapActivity = this;
         scalerView.mapView = mapView;
         scalerView.scalingSlider.addOnChangeListener(scalerView.sliderListener);
         mapView.scaleListeners.add(scalerView.mapCameraListener);
      }
      if (mapReady) {
         selectionView = new MapSelectionView(this, null);
         selectionView.init(this, TrackerModel.getInstance(), PoiController.getInstance(), applicationModel.locationTracker, TrackManager.getInstance());
         selectionView.setVisibility(View.GONE);
         ((ViewGroup) findViewById(R.id.selectionTopLayout)).addView(selectionView);
      }
      if (locationInfoView != null) {
         // Its "Tap here" prompt: the details of the map centre (LocationInfoFragment).
         locationInfoView.setOnClickListener(new app.mapactions.MapToolbarClickListener(2, this));
      }
      if (areaView != null) areaView.activity = this;
      if (routeView != null) routeView.activity = this;

      int buttonSize = (int) DisplayUtils.dpToPx(40.0F, this);
      if (mapReady) {
         createFloatingButtons(null, buttonSize);
         createAreaButtons(buttonSize);
         for (ControlPanel panel : buttonPanels.values()) {
            onPanelAttached(panel, buttonSize);
         }
      }
      runStartupMigrations();
      Intent intent = getIntent();
      if (Intent.ACTION_VIEW.equals(intent.getAction())) {
         showImportGpxDialog(intent.getData());
      }
      restoreSnapToSide();
   }

   /** Builds the compass controller and starts its sensor thread (accelerometer, magnetometer). */
   public final void setupCompass() {
      CompassController c = new CompassController();
      c.activity = this;
      c.modeListeners = new CopyOnWriteArrayList<>();
      c.headingListeners = new CopyOnWriteArrayList<>();
      c.accelerometerValues = new float[3];
      c.magnetometerValues = new float[3];
      c.smoothedCos = 1.0;
      SharedPreferences prefs = ApplicationController.instance.preferences;
      c.mode = prefs.getBoolean("rotateWithHeading", false) ? CompassController.MODE_ROTATE_WITH_HEADING
            : prefs.getBoolean("rotateWithCourse", false) ? CompassController.MODE_ROTATE_WITH_COURSE
            : CompassController.MODE_NORTH_UP;
      c.sensorListener = new OrientationSensorListener(c);
      c.locationObserver = new LocationObserver(c);
      c.sensorThread = new HandlerThread("CompassSensorThread");
      c.sensorThread.start();
      c.sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
      Handler sensorHandler = new Handler(c.sensorThread.getLooper());
      for (int type : new int[]{Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD}) {
         Sensor sensor = c.sensorManager.getDefaultSensor(type);
         if (sensor != null) {
            c.sensorManager.registerListener(c.sensorListener, sensor, SensorManager.SENSOR_DELAY_UI, sensorHandler);
         }
      }
      ApplicationController.instance.getServiceRegistry().locationUpdates.addObserver(c.locationObserver);
      compassController = compass = c;
   }

   /**
    * Joins the map view to the projection, the position, the compass and its overlays: the base
    * map tiles, the tracks and routes and the point markers. Taps come back in onMapTap.
    */
   public final void setupMap() {
      MapView view = mapView;
      SharedPreferences prefs = ApplicationController.instance.preferences;
      view.projection = ApplicationController.instance.getServiceRegistry().projection;
      view.setCompass(compassController);
      view.setFreeRotation(prefs.getBoolean("freeRotation", true));
      final TrackerModel tracker = TrackerModel.getInstance();
      view.positionProvider = new PositionProvider() {
         @Override
         public GeoPoint getCurrentPosition() {
            return tracker.getCurrentPoint();
         }

         @Override
         public void removeListener(Observer observer) {
            tracker.removeObserver(observer);
         }
      };
      // The state that MapView.saveState and setZoomLevel store.
      view.zoom = view.previousZoom = view.destinationZoom = prefs.getInt("zoom", view.zoom);
      view.setZoomAroundCenter(prefs.getBoolean("isZoomAroundCenter", false));
      view.setPermanentScaleFactor(prefs.getFloat("PermanentScaleFactor", 1.0F));
      view.setMapCenter(new GeoPoint(prefs.getInt("latitude", 59913900) / 1E6, prefs.getInt("longitude", 10752200) / 1E6), false, false);

      TileOverlay tiles = new TileOverlay();
      tiles.tileLabel = getString(R.string.tile_zoom_label);
      tiles.bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
      tiles.borderPaint = new Paint();
      tiles.borderPaint.setStyle(Paint.Style.STROKE);
      tiles.currentLayer = LayerManager.getCurrent().selectedLayer;
      tiles.handler = new Handler();
      tiles.retryTask = new OverlayRepaintTask(tiles);
      tiles.float_tilesByKey = new LinkedHashMap();
      tiles.tilesByKey = new LinkedHashMap();
      tiles.tileSource = compassController;
      tiles.projection = view.projection;
      view.setBaseMapOverlay(tiles);
      baseMapOverlay = tiles;

      RouteOverlay routes = new RouteOverlay();
      routes.activity = this;
      routes.visible = true;
      routes.alpha = 255;
      routes.mapScale = 1.0;
      routes.permanentScale = 1.0;
      routes.baseStrokeWidth = routes.strokeWidth = (int) DisplayUtils.dpToPx(4.0F, this);
      routes.dotRadius = DisplayUtils.dpToPx(4.0F, this);
      routes.haloRadius = DisplayUtils.dpToPx(8.0F, this);
      routes.touchRadius = (int) DisplayUtils.dpToPx(20.0F, this);
      routes.route = TrackManager.getInstance();
      routes.dashEffect = new DashPathEffect(new float[]{20.0F, 10.0F}, 0.0F);
      routes.dottedEffect = new DashPathEffect(new float[]{4.0F, 8.0F}, 0.0F);
      routes.normalPaint = strokePaint(0xFFFF0000);
      routes.trackPaint = strokePaint(0xFFFF0000);
      routes.centerLinePaint = strokePaint(0xFFFFFFFF);
      routes.closingPaint = strokePaint(0xFFFF0000);
      routes.closingPaint.setPathEffect(routes.dashEffect);
      routes.pointPaint = fillPaint(0xFFFF0000);
      routes.haloPaint = fillPaint(0x80FFFFFF);
      routes.currentPaint = strokePaint(0xFF0000FF);
      view.addOverlay(routes);
      routeOverlay = routes;

      ClusterOverlay markers = new ClusterOverlay();
      markers.mapView = view;
      markers.markerStore = PoiController.getInstance();
      markers.listener = new app.map.buttons.MapEventListener(markers);
      markers.baseRadius = (int) DisplayUtils.dpToPx(12.0F, this);
      markers.fillPaint = fillPaint(0xFFFFFFFF);
      markers.innerCirclePaint = fillPaint(0xFF3F51B5);
      markers.outerCirclePaint = fillPaint(0xFFFFFFFF);
      markers.bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
      markers.countPaint = fillPaint(0xFFFFFFFF);
      markers.countPaint.setTextAlign(Paint.Align.CENTER);
      markers.countPaint.setTextSize(DisplayUtils.spToPx(12.0F, this));
      markers.labelTextSize = DisplayUtils.spToPx(12.0F, this);
      markers.labelPaint = fillPaint(0xFF000000);
      markers.labelPaint.setTextSize(markers.labelTextSize);
      markers.labelShadowPaint = fillPaint(0xFFFFFFFF);
      markers.labelShadowPaint.setTextSize(markers.labelTextSize);
      markers.drawRect = new android.graphics.Rect();
      markers.clusterWorker = new ClusterWorker();
      markers.clusterBuckets = new com.google.android.material.bottomappbar.b_2();
      markers.clusterWorker.layer = markers.clusterBuckets;
      markers.clusterWorker.queue = new ArrayBlockingQueue<>(500);
      markers.iconBaseSize = DisplayUtils.dpToPx(8.0F, this);
      app.markers.PoiImage navigateFlag = app.markers.PoiMarkerFactory.createMarker(this, R.drawable.flag);
      app.markers.PoiImage selectedFlag = app.markers.PoiMarkerFactory.createMarker(this, R.drawable.selected_item_dot);
      markers.primaryIcon = navigateFlag.bitmap;
      markers.primaryIconBounds = navigateFlag.bounds;
      markers.secondaryIcon = selectedFlag.bitmap;
      markers.secondaryIconBounds = selectedFlag.bounds;
      markers.ready = true;
      view.addOverlay(markers);
      markerOverlay = markers;

      view.tapListeners.add(new MapActivityHolder(this));
   }

   /** The confirm and cancel buttons of an area being marked; they show while there is one. */
   public final void createAreaButtons(int buttonSize) {
      ControlPanel panel = buttonPanels.get("TopCenter");
      if (panel == null) {
         return;
      }
      app.map2.AreaConfirmButton confirm = new app.map2.AreaConfirmButton(this);
      confirm.mapView = mapView;
      confirm.panel = panel;
      confirm.setImageResource(R.drawable.ic_done_black_24dp);
      confirm.setOnClickListener(new ClickAction(confirm));
      app.map2.AreaCancelButton cancel = new app.map2.AreaCancelButton(this);
      cancel.view_ = mapView;
      cancel.controller = panel;
      cancel.setImageResource(R.drawable.ic_clear_text);
      cancel.setOnClickListener(new ClickAction(cancel));
      for (View button : new View[]{confirm, cancel}) {
         button.setLayoutParams(new android.widget.LinearLayout.LayoutParams(buttonSize, buttonSize));
         button.setVisibility(View.GONE);
         panel.addChild(button);
      }
      mapView.areaListeners.add(confirm);
      mapView.areaListeners.add(cancel);
   }

   public static Paint strokePaint(int color) {
      Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
      paint.setColor(color);
      paint.setStyle(Paint.Style.STROKE);
      paint.setStrokeCap(Paint.Cap.ROUND);
      paint.setStrokeJoin(Paint.Join.ROUND);
      return paint;
   }

   public static Paint fillPaint(int color) {
      Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
      paint.setColor(color);
      paint.setStyle(Paint.Style.FILL);
      return paint;
   }

   /** The buttons of the panels follow the screen: started and refreshed with it. */
   @Override
   public void onStart() {
      super.onStart();
      for (ControlPanel panel : buttonPanels.values()) {
         for (Object button : panel.listeners) {
            ((ButtonLifecycle) button).onStart();
            ((ButtonLifecycle) button).refresh();
         }
      }
   }

   @Override
   public void onStop() {
      for (ControlPanel panel : buttonPanels.values()) {
         for (Object button : panel.listeners) {
            ((ButtonLifecycle) button).onStop();
         }
      }
      super.onStop();
   }

   @Override
   public void onResume() {
      super.onResume();
      for (ControlPanel panel : buttonPanels.values()) {
         for (Object button : panel.listeners) {
            ((ButtonLifecycle) button).onResume();
         }
      }
      if (mapReady) {
         // Zoom animations run on their own thread; MapView.onPause quits it.
         MapZoomController zoom = mapView.zoomController;
         zoom.handlerThread = new HandlerThread("MapZoomThread");
         zoom.handlerThread.start();
         zoom.handler = new Handler(zoom.handlerThread.getLooper());
         TileLoader loader = TileLoader.getInstance();
         loader.activity = this;
         loader.statusView = tileStatusView;
         // One worker pool per queue: disk reads, read-only layers, layers with credentials
         // and open network layers. Their threads take the tasks the loader puts in the queues.
         loader.loadExecutor = startExecutor(2, loader.diskQueue);
         primaryExecutor = startExecutor(4, loader.primaryQueue);
         loader.cacheExecutor = startExecutor(4, loader.secondaryQueue);
         loader.networkExecutor = startExecutor(8, loader.tertiaryQueue);
         baseMapOverlay.currentLayer = LayerManager.getCurrent().selectedLayer;
         // MapView.onPause disposes the same overlays.
         baseMapOverlay.onAttach(this);
         for (Overlay overlay : mapView.overlays) {
            overlay.onAttach(this);
         }
         TrackerModel.getInstance().addObserver(mapView.positionListener);
         compassController.modeListeners.add(mapView.compassListener);
         // A message listener: PoiController tells its pending tasks, not its point listeners.
         PoiController.getInstance().pendingTasks.add(mapView.repaintListener);
         TrackManager.getInstance().addListener(mapView.repaintListener);
         LayerManager.getCurrent().layerList.add(mapView);
         ApplicationController.instance.getServiceRegistry().listeners.add(mapView.serviceListener);
         // The selection card follows the selected point and track and the position.
         PoiController.getInstance().listeners.add(selectionView.featureListener);
         TrackManager.getInstance().selectionListeners.add(selectionView.layerListener);
         TrackerModel.getInstance().addObserver(selectionView.locationListener);
         getSupportFragmentManager().addOnBackStackChangedListener(selectionView);
         bindLocationInfo();
         bindMyLocation();
         bindMeasurementCards();
         if (mapState.reloadNeeded || mapState.exportDialogClosed) {
            mapState.reloadNeeded = false;
            mapState.exportDialogClosed = false;
            refreshOverlays();
            onSyncCompleted();
         }
         mapState.suspended = false;
         if (TileDownloadService.isRunning()) {
            refreshMap();
         }
         mapView.postInvalidate();
      }
   }

   /**
    * Joins the crosshair information bar to the map, the position, the selected point and the
    * track statistics; unbindFromMap undoes it.
    */
   public final void bindLocationInfo() {
      LocationInfoViewOpaque info = locationInfoView;
      if (info == null) {
         return;
      }
      info.mapView = mapView;
      info.mapController = PoiController.getInstance();
      info.mapLayer = TrackerModel.getInstance();
      info.mapController.addListener(info.mapCenterListener);
      info.mapLayer.addObserver(info.locationListener);
      info.mapLayer.recordingNotifier.addObserver(info.compassObserver);
      mapView.moveListeners.add(info.mapMoveListener);
      mapView.addMapStateListener(info.mapZoomListener);
      mapView.scaleListeners.add(info.mapCameraListener);
      TrackManager.getInstance().cardViews.add(info.gpsStateListener);
      info.speedEnabled = info.bearingEnabled = info.altitudeEnabled = true;
      info.coordinateEnabled = info.crosshairCoordinateEnabled = info.crosshairDistanceEnabled = true;
      info.crosshairBearingEnabled = info.placeholderEnabled = info.active = true;
      info.updateVisibility();
   }

   /**
    * Joins the own-position view to the map, the compass, the position and the navigation point;
    * its unregisterListeners undoes it.
    */
   public final void bindMyLocation() {
      MyLocationFullScreenView view = myLocationView;
      if (view == null) {
         return;
      }
      view.mapView = mapView;
      view.mapModel = compassController;
      view.locationManager = TrackerModel.getInstance();
      view.navigationState = PoiController.getInstance();
      view.loadPreferences(this);
      view.detached = false;
      compassController.headingListeners.add(view.headingListener);
      compassController.modeListeners.add(view);
      view.navigationState.addListener(view.mapEventListener);
      view.locationManager.addObserver(view.listener);
   }

   /**
    * Joins the route and area cards to the map's moves and the drawn track's statistics;
    * RouteView.detach and AreaView.detachFromMap undo it.
    */
   public final void bindMeasurementCards() {
      if (areaView != null) {
         areaView.activity = this;
         areaView.mapView = mapView;
         mapView.moveListeners.add(areaView.mapListener);
         TrackManager.getInstance().addCard(areaView.locationListener);
      }
      if (routeView != null) {
         routeView.activity = this;
         routeView.mapView = mapView;
         mapView.moveListeners.add(routeView.mapListener);
         TrackManager.getInstance().addCard(routeView.routeListener);
      }
   }

   public static ThreadPoolExecutor startExecutor(int threads, java.util.concurrent.BlockingQueue<Runnable> queue) {
      ThreadPoolExecutor executor = new ThreadPoolExecutor(threads, threads, 0L, TimeUnit.SECONDS, queue, new PriorityThreadFactory());
      executor.prestartAllCoreThreads();
      return executor;
   }

   @Override
   public void onPause() {
      super.onPause();
      if (mapReady) {
         TileLoader.getInstance().pause();
         primaryExecutor.shutdown();
         mapView.onPause();
         PoiController.getInstance().pendingTasks.remove(mapView.repaintListener);
         selectionView.release();
         if (locationInfoView != null && locationInfoView.mapView != null) {
            locationInfoView.unbindFromMap();
         }
         if (myLocationView != null && !myLocationView.detached) {
            myLocationView.unregisterListeners();
         }
         if (areaView != null && areaView.mapView != null) areaView.detachFromMap();
         if (routeView != null && routeView.mapView != null) routeView.detach();
         SharedPreferences.Editor editor = ApplicationController.instance.preferences.edit();
         mapView.saveState(editor);
         editor.putInt("zoom", mapView.getZoom());
         saveSnapToSide(editor);
      }
      if (tileDownloadService != null) {
         tileDownloadService.mapActivity = null;
         tileDownloadService = null;
      }
      if (tileServiceBound) {
         tileServiceBound = false;
         unbindService(tileServiceConnection);
      }
   }

   @Override
   public void onDestroy() {
      if (mapReady) {
         compassController.destroy();
      }
      for (ControlPanel panel : buttonPanels.values()) {
         for (Object button : panel.listeners) {
            ((ButtonLifecycle) button).release();
         }
      }
      if (TileLoader.getInstance().activity == this) {
         TileLoader.getInstance().activity = null;
      }
      if (drawerMenu != null) {
         drawerMenu.release();
      }
      super.onDestroy();
   }

   @Override
   public void onRequestPermissionsResult(int code, String[] permissions, int[] grantResults) {
      super.onRequestPermissionsResult(code, permissions, grantResults);
      boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
      if (granted && Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[0])) {
         // Locating starts with the first position observer, which this screen added before it
         // had the permission.
         TrackerModel.getInstance().startLocating();
      }
      if (granted && code == requestCode + MapTrackingMode.LOCATION_IN_CENTER.ordinal()) {
         setLocationMode(true, compassController.mode, mapView.panLocked);
      } else if (granted && code == requestCode + MapTrackingMode.START_TRACKING.ordinal()) {
         TrackingSettingsDialog.newInstance(this).show(getSupportFragmentManager(), "StartTrackingDialogFragment");
      }
      for (ResultListener listener : new ArrayList<>(permissionListeners)) {
         listener.onResult();
      }
   }

   /**
    * Results of the list and detail screens opened from the map when there is no side panel:
    * 901 go to a point, 902 show on the map, 903 something was deleted, 906 edit, 907 select,
    * 908 navigate to, 909 zoom to the route, 910 the subscription list.
    */
   /** The request code of the place and address search (the search button). */
   public static final int ADDRESS_SEARCH = 1904;
   /** The request code of the waypoint list (the map menu). */
   public static final int WAYPOINT_LIST = 1905;
   /** The request code of the GPX and KML file lists (the map menu). */
   public static final int TRACK_FILES = 1906;
   /** The request code of the organisation log-in (the map menu). */
   public static final int ADAPTIVE_LOGIN = 1907;

   @Override
   public void onActivityResult(int code, int resultCode, Intent data) {
      super.onActivityResult(code, resultCode, data);
      if (code == ADDRESS_SEARCH && resultCode >= 1 && resultCode <= 3) {
         // A hit of the search (its three choices all return its place): the map centres there;
         // "New waypoint here" (3) also opens a new waypoint at the place.
         GeoPoint place = new GeoPoint(data.getDoubleExtra("latitude", 0), data.getDoubleExtra("longitude", 0));
         mapView.setMapCenter(place, true, true);
         if (resultCode == 3) {
            addPoiAt(place);
         }
      } else if (code == TRACK_FILES && resultCode >= 1 && resultCode <= 3) {
         // The file chosen in the list (pref "track") is loaded onto the map: shown (1), shown and
         // zoomed to (2), or centred on its start to follow it (3).
         export.FileLoadTask load = new export.FileLoadTask();
         load.filePath = ApplicationController.instance.preferences.getString("track", "");
         load.mapActivity = this;
         load.controller = fileTracks;
         load.zoomToTrack = resultCode == 2;
         load.centerOnFirst = resultCode == 3;
         load.errorMessage = getString(R.string.could_not_Parse_gpx);
         load.execute();
      } else if (code == WAYPOINT_LIST && data != null) {
         // "Show on map" (1) centres on the waypoint and selects it, "Navigate to" (2) makes it the
         // target; hidden, shown or deleted waypoints are redrawn.
         if (resultCode == 1) {
            showShape(null, Form.Shape.point, data.getLongExtra("WaypointId", -1L), true, true, false);
         } else if (resultCode == 2) {
            navigateTo(data.getLongExtra("WaypointId", -1L));
         }
         if (data.getBooleanExtra("hasPoisChanged", false)) {
            refreshOverlays();
         }
      } else if (code == ADAPTIVE_LOGIN && resultCode == 1) {
         // Logged in to a site: sign in with the stored login, then its themes are offered.
         new app.config.LoginTask(mapLayers.syncState, this, new app.search.LoginResponseHandler(this)).execute();
      } else if (resultCode == 903) {
         refreshOverlays();
      } else if (resultCode == 910) {
         openSubscriptions();
      } else if (data != null && data.hasExtra("ShapeId")) {
         long shapeId = data.getLongExtra("ShapeId", -1L);
         String table = data.hasExtra("DataTable") ? data.getStringExtra("DataTable") : DESTINATION_TABLE;
         Form.Shape shape = Form.Shape.values()[data.getIntExtra("Shape", Form.Shape.point.ordinal())];
         switch (resultCode) {
            case 901:
            case 902:
               showShape(table, shape, shapeId, true, true, false);
               break;
            case 906:
               showShape(table, shape, shapeId, true, true, false);
               RegistrationsModel.getInstance().editSelected(this);
               break;
            case 907:
               showShape(table, shape, shapeId, false, true, false);
               break;
            case 908:
               navigateTo(shapeId);
               break;
            case 909:
               showShape(table, shape, shapeId, true, true, true);
               break;
         }
      }
   }

   /** The toolbar items the subclass does not handle: the feature info of the next tap, the waypoint and file lists. */
   @Override
   public boolean onMenuItemClick(MenuItem item) {
      if (item.getItemId() == R.id.feature_info_menu) {
         featureInfoRequested = true;
         android.widget.Toast.makeText(this, R.string.tap_map_for_feature_info, android.widget.Toast.LENGTH_LONG).show();
         return true;
      }
      if (item.getItemId() == R.id.waypoint_list_menu) {
         startActivityForResult(new Intent(this, PoiListActivity.class), WAYPOINT_LIST);
         return true;
      }
      if (item.getItemId() == R.id.track_files_menu) {
         startActivityForResult(new Intent(this, TracksActivity.class), TRACK_FILES);
         return true;
      }
      if (item.getItemId() == R.id.adaptive_login_menu) {
         // The sites and their GUIs of appinfo.json; the one picked opens the log-in.
         ArrayList<Intent> logins = new ArrayList<>();
         ArrayList<String> names = new ArrayList<>();
         com.android.billingclient.api.c_2 info = serviceRegistry.getBillingClient(null);
         for (Object site : info == null ? new ArrayList<>() : (ArrayList<?>) info.i) {
            app.callback2.PlaceSection section = (app.callback2.PlaceSection) site;
            for (Object gui : section.items) {
               com.google.android.play.core.appupdate.f_2 g = (com.google.android.play.core.appupdate.f_2) gui;
               names.add(section.title + ": " + g.f);
               logins.add(new Intent(this, LoginActivity.class).putExtra("AdaptiveServer", section.subtitle)
                  .putExtra("AdaptiveTitle", names.get(names.size() - 1)).putExtra("AdaptiveGuuid", (String) g.g).putExtra("AdaptiveGuiID", (int) g.h));
            }
         }
         new app.selection.AlertDialogBuilder(this).title(R.string.sign_in).items(names)
            .itemsCallback((position, text) -> startActivityForResult(logins.get(position), ADAPTIVE_LOGIN)).show();
         return true;
      }
      if (item.getItemId() == R.id.import_registrations_menu) {
         startActivity(new Intent(this, ImportRegistrationsActivity.class));
         return true;
      }
      return false;
   }

   // --- map taps and feature selection

   /**
    * A tap on the map: a single hit becomes the selection (a point, a track, or the single
    * point of a cluster), several hits or a bigger cluster open the result list, and a tap on
    * nothing clears the selection.
    * While a route or area is being drawn the track overlay handles the tap itself.
    */
   public void onMapTap(Vector<Object> hits, GeoPoint point) {
      TrackManager trackManager = TrackManager.getInstance();
      if (trackManager.cardsVisible) {
         mapView.postInvalidate();
         return;
      }
      Object hit = hits.isEmpty() ? null : hits.get(0);
      if (hits.size() > 1 || hit instanceof ClusterNode && ((ClusterNode) hit).getFirstItem() != null && ((ClusterNode) hit).countItems() > 1) {
         // Several hits or a cluster: the result list lets the person pick one (or zoom in, or expand the cluster).
         app.alnozo.BucketSelectionDialog results = new app.alnozo.BucketSelectionDialog();
         results.items.addAll(hits);
         results.searchHelper = point;
         results.show(getSupportFragmentManager(), "BucketSelectionDialog");
         return;
      }
      if (hit instanceof ClusterNode) {
         hit = ((ClusterNode) hit).getFirstItem();
      }
      if (hit instanceof Poi) {
         trackManager.setSelectedTrack(null);
         PoiController.getInstance().updatePoi((Poi) hit);
      } else if (hit instanceof BaseTrack) {
         PoiController.getInstance().updatePoi(null);
         trackManager.setSelectedTrack((BaseTrack) hit);
      } else {
         PoiController.getInstance().updatePoi(null);
         trackManager.setSelectedTrack(null);
      }
      mapView.postInvalidate();
   }

   /** The fragment shown in the side panel, or null. */
   public Fragment getCurrentFragment() {
      return getSupportFragmentManager().findFragmentById(R.id.rightPanelContent);
   }

   /** Closes the side panel and the fragment in it. */
   public void closePanel() {
      FragmentManager manager = getSupportFragmentManager();
      Fragment fragment = getCurrentFragment();
      if (fragment != null) {
         manager.beginTransaction().remove(fragment).commit();
      }
      manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
      if (rightPanel != null) {
         rightPanel.setVisibility(View.GONE);
      }
   }

   /**
    * Brings a stored shape onto the map: centres on it and selects it. For a track, zoomToRoute
    * centres on the middle of the whole track instead of its first point.
    */
   public void showShape(String table, Form.Shape shape, long shapeId, boolean center, boolean select, boolean zoomToRoute) {
      closePanel();
      if (shape == Form.Shape.point) {
         Poi poi = PointDao.getInstance().findById(shapeId);
         if (poi == null) {
            return;
         }
         if (center) {
            mapView.setMapCenter(poi.locationInfo, true, true);
         }
         if (select) {
            PoiController.getInstance().loadPoi(shapeId);
         }
      } else {
         BaseTrack track = TrackDao.getInstance().getTrack(shapeId);
         if (track == null) {
            return;
         }
         if (center && zoomToRoute) {
            // The map centres on the middle of the track's bounds at its next frame.
            mapView.pendingRecord = track;
            mapView.postInvalidate();
         } else if (center) {
            mapView.setMapCenter(track.getFirstLocation(), true, true);
         }
         if (select) {
            TrackManager.getInstance().setSelectedTrack(track);
         }
      }
   }

   public void openShape(String table, Form.Shape shape, long shapeId, boolean center, boolean select, boolean zoomToRoute) {
      showShape(table, shape, shapeId, center, select, zoomToRoute);
   }

   public void zoomToFeature(String table, Form.Shape shape, long shapeId, boolean center, boolean select, boolean zoomToRoute) {
      showShape(table, shape, shapeId, center, select, zoomToRoute);
   }

   public void zoomToShape(String table, Form.Shape shape, long shapeId, boolean center, boolean select, boolean zoomToRoute) {
      showShape(table, shape, shapeId, center, select, zoomToRoute);
   }

   public void showOnMap(String table, Form.Shape shape, long shapeId, boolean center, boolean select, boolean zoomToRoute) {
      showShape(table, shape, shapeId, center, select, zoomToRoute);
   }

   public void selectFeature(String table, Form.Shape shape, long shapeId, boolean center, boolean select, boolean zoomToRoute) {
      showShape(table, shape, shapeId, center, select, zoomToRoute);
   }

   /** A place without a stored shape: centres the map on it. */
   public void goTo(String table, Form.Shape shape, GeoPoint location, boolean center, boolean select, boolean open) {
      closePanel();
      mapView.setMapCenter(location, true, true);
   }

   /** Opens a new registration with the form of the table at the given place. */
   public void openForm(String table, Form.Shape shape, GeoPoint location, boolean center, boolean select, boolean open) {
      goTo(table, shape, location, center, select, open);
      RegistrationsModel.getInstance().newRegistration(this, table, null, -1L);
   }

   public void showTrack(String table, Form.Shape shape, long shapeId, long updatedDate) {
      showShape(table, shape, shapeId, true, true, false);
   }

   /** Selects the shape and opens its registration for editing. */
   public void editRegistration(String table, Form.Shape shape, long shapeId, long updatedDate) {
      showShape(table, shape, shapeId, true, true, false);
      RegistrationsModel.getInstance().editSelected(this);
   }

   /** Opens the registration list of the children of a registration. */
   public void showChildRegistrations(String table, long shapeId, long updatedDate, boolean inPanel) {
      Intent intent = new Intent(this, DigiThemeRegistrationListActivity.class);
      intent.putExtra("parentDataTable", table);
      intent.putExtra("parentLocalId", shapeId);
      startActivityForResult(intent, 3);
   }

   /** Opens the selected registration in the side panel. */
   public void openRegistration(String table, long shapeId, long formId, boolean inPanel) {
      RegistrationsModel.getInstance().editFormById(this, table, formId, inPanel);
   }

   public void selectShape(long shapeId) {
      showShape(DESTINATION_TABLE, Form.Shape.point, shapeId, false, true, false);
   }

   public void showShapeOnMap(long shapeId) {
      showShape(DESTINATION_TABLE, Form.Shape.point, shapeId, true, true, false);
   }

   public void showShape(long shapeId) {
      navigateTo(shapeId);
   }

   /** Makes the point the navigation target and centres on it. */
   public void navigateTo(long shapeId) {
      Poi poi = PointDao.getInstance().findById(shapeId);
      if (poi != null) {
         closePanel();
         PoiController.getInstance().refreshPoi(poi);
         mapView.setMapCenter(poi.locationInfo, true, true);
      }
   }

   /** Selects the point and opens the directions dialog for it. */
   public void showDirections(long shapeId) {
      showShape(DESTINATION_TABLE, Form.Shape.point, shapeId, true, true, false);
      new DirectionsFragment().show(getSupportFragmentManager(), "DirectionsDialog");
   }

   public void showDirections(GeoPoint location) {
      closePanel();
      mapView.setMapCenter(location, true, true);
      new DirectionsFragment().show(getSupportFragmentManager(), "DirectionsDialog");
   }

   // --- adding things at a place

   /** A new point of interest at the given place. */
   public void addPoiAt(GeoPoint location) {
      WaypointDialog dialog = new WaypointDialog();
      Bundle args = new Bundle();
      args.putSerializable("dialogType", FormMode.NEW);
      args.putInt("originalRequestedOrientation", getRequestedOrientation());
      args.putDouble("latitude", location.coordinate.y);
      args.putDouble("longitude", location.coordinate.x);
      dialog.setArguments(args);
      dialog.show(getSupportFragmentManager(), "WaypointDialog");
   }

   public void addAtPosition(GeoPoint location) {
      addPoiAt(location);
   }

   // --- layers and maps

   /** Shows a map layer over the base map. */
   public void addMapLayer(MapLayer layer) {
      LayerManager.getCurrent().addLayer(layer);
      onLayersChanged();
      mapView.postInvalidate();
   }

   /** Makes the layer the base map. */
   public void selectMapLayer(MapLayer layer) {
      LayerManager.getCurrent().selectLayer(layer);
      baseMapOverlay.currentLayer = layer;
      baseMapOverlay.onLayersChanged();
      onMapChanged();
   }

   public void selectMap(String key) {
      MapLayer layer = ApplicationController.instance.getServiceRegistry().findLayer(key);
      if (layer != null) {
         selectMapLayer(layer);
      }
   }

   public void openMapLayer(String key) {
      selectMap(key);
   }

   /** Reloads the tiles of a layer whose settings changed. */
   public void reloadLayer(MapLayer layer) {
      TileLoader.getInstance().clearQueues();
      ApplicationController.instance.getMapSources().cache.evictAll();
      baseMapOverlay.invalidateTiles();
      mapView.postInvalidate();
   }

   public void refreshMapLayers() {
      baseMapOverlay.currentLayer = LayerManager.getCurrent().selectedLayer;
      baseMapOverlay.onLayersChanged();
      onLayersChanged();
      mapView.postInvalidate();
   }

   /** Redraws every overlay of the map. */
   public void updateOverlays() {
      onTracksChanged();
      routeOverlay.needsRedraw = true;
      markerOverlay.pendingReset = true;
      mapView.forceTileUpdate = true;
      mapView.postInvalidate();
   }

   /** Called when the visible map changed (zoom, base map). */
   public void onMapChanged() {
      if (zoomLevelText != null) {
         zoomLevelText.setText(getString(R.string.zoomPrefix) + mapView.getZoom());
      }
      mapView.postInvalidate();
      onMapIdle();
   }

   public void refreshMapControls() {
      refreshToolbar();
   }

   /** Updates the toolbar items that depend on the map. */
   public void refreshToolbar() {
      invalidateOptionsMenu();
      MenuItem rotation = actionToolbar.getMenu().findItem(R.id.manual_map_rotation_menu);
      if (rotation != null) {
         rotation.setChecked(ApplicationController.instance.preferences.getBoolean("freeRotation", true));
      }
   }

   // --- offline download

   /** Starts the area download of a map: the user marks the area, then picks the zoom levels. */
   public void downloadArea(final String key) {
      layerSelection.layer = ApplicationController.instance.getServiceRegistry().findLayer(key);
      areaLoader.runWhenLoaded(new Runnable() {
         @Override
         public void run() {
            AlnoZoDialog.newInstance(MapActivity.this, key).show(getSupportFragmentManager(), "AlnoZoDialog");
         }
      });
   }

   /** Joins the running tile download service to the progress panel. */
   public void refreshMap() {
      bindService(new Intent(this, TileDownloadService.class), tileServiceConnection, 0);
      tileServiceBound = true;
      if (tileDownloadPanel != null) {
         tileDownloadPanel.setVisibility(View.VISIBLE);
      }
      mapView.postInvalidate();
   }

   /** The awaited download has finished. */
   public void onDownloadFinished() {
      handler.post(new app.search.MapActivityRunnable(2, this));
      mapView.postInvalidate();
   }

   // --- location, rotation and panning

   /**
    * Asks for the fine location permission; the answer arrives in onRequestPermissionsResult
    * with requestCode plus the mode's ordinal.
    */
   public void requestLocationPermission(MapTrackingMode mode, boolean explain) {
      if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
         onRequestPermissionsResult(requestCode + mode.ordinal(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
         return;
      }
      ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, requestCode + mode.ordinal());
   }

   /**
    * follow: the map follows the position (false once the user moves the map); mode: the
    * compass mode (1 north up, 2 heading, 3 course, 4 free rotation); panLocked: panning is
    * locked.
    */
   public void setLocationMode(boolean follow, int mode, boolean panLocked) {
      panState.value = mode;
      mapView.setSlaveToPosition(follow);
      if (mode >= CompassController.MODE_NORTH_UP && mode <= CompassController.MODE_ROTATE_WITH_COURSE) {
         compassController.setMode(mode);
      }
      mapView.setPanLock(panLocked);
      mapView.postInvalidate();
   }

   public void updateLocationMode(boolean follow, int mode, boolean panLocked) {
      setLocationMode(follow, mode, panLocked);
   }

   public void setPanState(boolean follow, int mode, boolean panLocked) {
      setLocationMode(follow, mode, panLocked);
   }

   // --- panels and buttons

   /** A FAB menu opened or closed: the other buttons go read-only while it is open. */
   public void onButtonExpanded(BaseActionButton button, boolean expanded) {
      setReadOnlyMode(button, expanded);
   }

   public void updateActionMenu(BaseActionButton button, boolean expanded) {
      setReadOnlyMode(button, expanded);
   }

   public void setAddMenuExpanded(boolean expanded) {
      for (ControlPanel panel : buttonPanels.values()) {
         if (panel != buttonPanels.get("Bottom")) {
            panel.setPanelVisible(!expanded);
         }
      }
   }

   /** Shows the scale overlay (the symbol scaling card). */
   public void setScaleOverlay(boolean visible) {
      setScalerVisible(visible);
   }

   public void setScalerVisible(boolean visible) {
      if (scalerView != null) {
         if (visible) {
            scalerView.scalingSlider.setValue(Math.max(0.5f, Math.min(3f, mapView.getPermanentScaleFactor())));
         }
         scalerView.setVisibility(visible ? View.VISIBLE : View.GONE);
      }
      if (!visible) {
         restorePanels();
      }
   }

   /** Shows or hides the opacity card, which sits in the scale panel. */
   public void showOpacityView(boolean visible) {
      if (visible && scalePanel != null) {
         scalePanel.setVisibility(View.VISIBLE);
      }
      if (!visible) {
         restorePanels();
      }
   }

   /** Shows the map and info panels again after the scale panel is closed. */
   public final void restorePanels() {
      if (scalePanel != null) scalePanel.setVisibility(View.GONE);
      if (mapPanel != null) mapPanel.setVisibility(View.VISIBLE);
      if (infoPanel != null) infoPanel.setVisibility(View.VISIBLE);
   }

   /** Shows the distance and area cards while a route or area is drawn. */
   public void setMeasurementActive(boolean active) {
      boolean area = TrackManager.getInstance().isArea;
      if (areaView != null) areaView.setVisibility(active && area ? View.VISIBLE : View.GONE);
      if (routeView != null) routeView.setVisibility(active && !area ? View.VISIBLE : View.GONE);
   }

   // --- subscriptions

   /** Opens the subscription list. */
   public void openSubscriptions() {
      SubscriptionListFragment.newInstance().show(getSupportFragmentManager(), "SubscriptionListFrg");
   }

   public void openSubscriptionPage() {
      openSubscriptions();
   }

   public void showSubscriptionScreen() {
      openSubscriptions();
   }

   public void showSubscriptions() {
      openSubscriptions();
   }

   public void showPurchaseScreen() {
      openSubscriptions();
   }

   public void showUpgradeDialog() {
      openSubscriptions();
   }

   /** Tells that the feature needs Pro and opens the subscription list. */
   public void showProRequired() {
      android.widget.Toast.makeText(this, R.string.pro_subscription_required, android.widget.Toast.LENGTH_LONG).show();
      openSubscriptions();
   }

   /** The NIB notice was confirmed: it stays informed and the map redraws its layers. */
   public void onNewNibConfirmed() {
      ApplicationController.instance.preferences.edit().putBoolean("informedNib", true).apply();
      refreshMapLayers();
   }

   /** Gives the activity's fragment manager to the panels and dialogs. */
   public static final class FragmentHost {
      public final MapActivity activity;

      public FragmentHost(MapActivity activity) {
         this.activity = activity;
      }

      public FragmentManager getFragmentManager() {
         return activity.getSupportFragmentManager();
      }
   }

   /**
    * Applies the stored settings to this screen: with "screenAlwaysOn" (on by default) the screen
    * stays on while the map is shown. MapDeleteTask only keeps it on during its work when the
    * setting is off.
    */
   public final class ConfigHandler {
      public void apply(SharedPreferences settings) {
         if (settings.getBoolean("screenAlwaysOn", true)) {
            getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
         } else {
            getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
         }
      }
   }

   /** The location mode last set on the map. */
   public static final class PanState {
      public int value = CompassController.MODE_NORTH_UP;
   }

   /** The layer of the area download. */
   public static final class LayerSelection {
      public MapLayer layer;
   }

   /** Flags set by other screens and read when the map resumes. */
   public static final class MapState {
      public boolean reloadNeeded;
      public boolean exportDialogClosed;
      public boolean suspended;
   }

   /**
    * Lets the user mark an area on the map: a rectangle with draggable corners and a confirm and
    * a cancel button. The task runs when the area is confirmed; it reads the area with
    * MapView.getIndicatedArea.
    */
   public final class AreaLoader implements MenuActionListener {
      public Runnable task;

      public void runWhenLoaded(Runnable task) {
         this.task = task;
         mapView.startIndicatedArea(this);
      }

      @Override
      public void onShow() {
         Runnable pending = task;
         task = null;
         if (pending != null) {
            pending.run();
         }
      }

      @Override
      public void onHide() {
         task = null;
      }
   }
}
