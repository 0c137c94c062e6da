/*
 * Builds the main map screen on top of an inherited map activity. When the map is ready, onCreate
 * adds a vector overlay and two hidden selection cards to the top layout, then resolves a dynamic
 * link from the launch intent. createFloatingButtons fills named ControlPanels with floating
 * buttons and keeps some of them in fields, which setReadOnlyMode later flips together. onResume
 * and onPause add and remove the same listeners on the selection views' data sources and the
 * tracker model, and onResume also runs a chain of checks that preference flags and timestamps
 * gate or throttle. onActivityResult only records some request codes, and onResume acts on them
 * later.
 */
package no.soldetec.norgeskart;

import app.selection.AlertDialogBuilder;
import adaptive.dialogs.ExportDigthemeDialog;
import adaptive.dialogs.ExportStatusFragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

import app.background.BackgroundTask;
import app.layers.LayerCatalog;
import app.callback2.CallbackDispatcher;
import app.callback2.TrackerModel;
import app.dialog.ImageCaptureFragment;
import app.dravetra.GeoFileUtils;
import app.dravetra.AppUtil;
import app.layers.AppUpdateListener;
import app.layers.DialogNegativeListener;
import app.layers.DialogPositiveListener;
import app.layers.DynamicLinkHandler;
import app.layers.InstallStateListener;
import app.layers.PoiFormActionHandler;
import app.layers.GarveTorCheckInUtility;
import app.layers.GarveTorLocationObserver;
import app.layers2.LayerConfig;
import app.map.LayerManager;
import app.map.MapLayer;
import app.map.buttons.LayerButton;
import app.map.buttons.MapEventListener;
import app.map.buttons.MapMenuButton;
import app.map.buttons.MyRegistrationsButton;
import app.map.buttons.GarveTorMapButton;
import app.map.buttons.RegistrationButton;
import app.map.buttons.ScaleMapButton;
import app.map.buttons.SelectionListener;
import app.map.buttons.SettingsButton;
import app.map.buttons.StatusButton;
import app.map.buttons.ToolButton;
import app.map.overlay.VectorOverlay;
import app.map2.ControlPanel;
import no.soldetec.ui.buttons.floatingaction.BaseActionButton;
import app.mapbuttons.CompassFab;
import app.mapbuttons.DisplayMapButton;
import app.mapbuttons.EventHolder;
import app.mapbuttons.InfoMapButton;
import app.mapbuttons.LivePointsFab;
import app.mapbuttons.LocationModeButton;
import app.mapbuttons.MapActionButton;
import app.mapbuttons.RecordFab;
import app.mapbuttons.ZoomToggleClickListener;
import app.mapbuttons.ZoomToggleFab;
import app.markers.PoiController;
import app.navigation.MainDrawerMenu;
import app.runnables.ActivityRunnable;
import selectionmenu.BriviMexSelectionMenu;
import selectionmenu.GarveTorSelectionMenu;
import map.orientation.CompassController;
import app.map.layers.MapLayerHelper;
import app.storage.GarveTorPendingDao;
import app.storage2.PointDao;
import app.storage2.RegistrationsDao;
import app.storage2.TrackDao;
import app.tasks.MapDeleteTask;
import app.bratevel.CheckInDialog;
import app.bratevel.ConfirmListener;
import app.bratevel.ImportGpxFileDialog;
import app.bratevel.NewNibDialog;
import app.bratevel.GarveTorPendingCheckInDialog;
import app.tiles.TileLoader;
import app.track.TrackManager;
import app.ui.listeners.MapMenuToggleListener;
import app.ui.mapbuttons.MoveModeButton;
import app.ui.mapbuttons.TrackClearButton;
import app.ui.mapbuttons.TrackFormButton;
import app.ui.mapbuttons.UndoPointButton;
import com.software.shell.fab.ActionButton.Animations;
import com.software.shell.fab.ActionButton.Type;
import app.map2.ClickAction;

import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.material.datepicker.MapScreenClickListener;
import com.google.android.material.snackbar.SnackbarContentLayout;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.internal.DynamicLinkData;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import dynamiclink.DynamicLinkHolder;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;

import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.ui.dialogs.OnBoardDialog;
import no.soldetec.norgeskart.ui.views.BriviMexSelectionView;
import no.soldetec.norgeskart.ui.views.BriviMexTripView;
import no.soldetec.norgeskart.ui.views.GarveTorDestinationView;
import no.soldetec.norgeskart.ui.views.GarveTorSelectionView;
import no.soldetec.tasks.tiles.TileDownloadService;
import no.soldetec.ui.buttons.floatingaction.FloatingActionMenu;
import no.soldetec.ui.fragments.SubscriptionListFragment;
import no.soldetec.ui.views.map.MapView;

import util.StringUtils;
import w7.DisplayUtils;

/**
 * Main map screen: sets up the map buttons, the GarveTor/BriviMex selection views and the startup dialogs.
 */
public class MapActivity extends no.soldetec.ui.activities.MapActivity implements ConfirmListener {
   /**
    * The tag string for error logging.
    */
   private static final String DEBUG_TAG = "MapActivity";
   /**
    * Public request-code constant, set to 0 in the static initializer below.
    */
   public static final int NO_REQUEST_CODE;

   static {
      NO_REQUEST_CODE = 0;
   }

   /**
    * Set by onActivityResult for request codes 20001 and 20002 and cleared in onResume. The
    * capture dialog is therefore shown from onResume rather than from inside the result callback.
    */
   public boolean hasActivityResult = false;
   /**
    * Holds the last recorded request code, widened from int to long, with -1 meaning none recorded
    * yet. onResume compares it with 20001L and 20002L.
    */
   public long activityResultCode = -1L;
   public boolean hasPendingPrompt = false;

   /**
    * These two views are non-null only after onCreate ran with mapReady true. onPause, onResume
    * and onDestroy use them behind the same mapReady check, so that check must stay consistent
    * with the one in onCreate or those methods hit null.
    */
   public GarveTorSelectionView garveTorSelectionView = null;
   public BriviMexSelectionView briviMexSelectionView = null;
   /**
    * Added to mapModel.trackerModel in onResume and removed in onPause. It is final and built
    * once, so the instance removed is always the one that was added.
    */
   public final GarveTorLocationObserver mapEventListener = new GarveTorLocationObserver(this);
   /**
    * Assigned in onStart only when the remote config enables update checks, and reassigned on
    * every such start. While it is null, onResume skips the update query and onStop skips
    * unregistering.
    */
   public AppUpdateManager appUpdateManager = null;
   /**
    * This field and the button fields below are filled only by createFloatingButtons.
    * setReadOnlyMode dereferences every one of them, so it must not run before the buttons are
    * created.
    */
   public MyRegistrationsButton layerToggleButton = null;
   public GarveTorMapButton garveTorButton = null;
   public ZoomToggleFab zoomButton = null;
   public CompassFab directionButton = null;
   /**
    * Built in createFloatingButtons from the top ("Top") panel, the button size and the map view.
    * setReadOnlyMode drives it through its alerted flag and refreshState.
    */
   public InfoMapButton mapPanelHelper = null;
   public LivePointsFab syncButton = null;
   /**
    * Holds the upload/download menu button. setReadOnlyMode changes it only when the source button
    * is a ScaleMapButton.
    */
   public MapMenuButton swapButton = null;
   /** Listener for the install state of an app update */
   public final InstallStateListener appUpdateListener = new InstallStateListener(this);

   /**
    * Runs a sequence of one-time steps, each gated by its own boolean preference. Each flag is
    * committed before its work starts, so a step is attempted at most once even if that work later
    * fails. One try block covers all steps: an exception in one step skips the steps after it on
    * this launch, while flags already committed stay set.
    */
   @Override
   public final void runStartupMigrations() {
      try {
         String deletedOld = "steepnessOldDeleted";
         if (!ApplicationController.instance.preferences.getBoolean(deletedOld, false)) {
            ApplicationController.instance.preferences.edit().putBoolean(deletedOld, true).commit();
            // The steepness source is deleted through a MapDeleteTask started with execute(). The
            // flag above is already stored, so the deletion is requested only on the first launch
            // that reaches here.
            new MapDeleteTask(this, ApplicationController.instance.getMapSources().getSource("steepness")).execute();
         }
         if (!ApplicationController.instance.preferences.getBoolean("bufferedLayersDeleted", false)) {
            // Five buffered layer sources share one flag, so they are all requested for deletion
            // together on the same launch.
            ApplicationController.instance.preferences.edit().putBoolean("bufferedLayersDeleted", true).commit();
            new MapDeleteTask(this, ApplicationController.instance.getMapSources().getSource("askeladden")).execute();
            new MapDeleteTask(this, ApplicationController.instance.getMapSources().getSource("uthavner")).execute();
            new MapDeleteTask(this, ApplicationController.instance.getMapSources().getSource("svai")).execute();
            new MapDeleteTask(this, ApplicationController.instance.getMapSources().getSource("aktiviteter")).execute();
            new MapDeleteTask(this, ApplicationController.instance.getMapSources().getSource("fasiliteter")).execute();
         }
         // Both flags are read before either branch writes one. The two branches below are
         // exclusive, so at most one of them acts on a given launch.
         boolean brivimexRemoved = ApplicationController.instance.preferences.getBoolean("briviMexRemoved", false);
         boolean informedNib = ApplicationController.instance.preferences.getBoolean("informedNib", false);
         // Compares wall-clock epoch milliseconds with a fixed instant, so before that instant
         // only the else-if branch can run, and a device clock set back delays the removal.
         // Because the two branches are exclusive, the NIB dialog is never shown on the launch
         // where the removal happens; it appears on a later launch once briviMexRemoved is stored.
         if (!brivimexRemoved && (System.currentTimeMillis() > 1704063600000L)) {
            ApplicationController.instance.preferences.edit().putBoolean("briviMexRemoved", true).commit();
            // The notice and the cleanup happen only when the first registration table holds rows.
            // With an empty table the removal flag is still stored, so later launches skip this
            // step and reach the NIB branch instead.
            if (RegistrationsDao.forTable("DigiTheme_3a7e34a3_0083_4caf_97e7_66cb71d15c79").count(null) > 0) {
               AlertDialogBuilder alert = new AlertDialogBuilder(this);
               alert.title(R.string.god_tur_removed_title);
               alert.content(R.string.god_tur_removed_msg);
               alert.positiveText(R.string.ok);
               // The dialog cannot be dismissed with back or by touching outside it. Only the OK
               // button closes it.
               alert.cancelable = false;
               alert.canceledOnTouchOutside = false;
               // show() only schedules the dialog. The deletions below run right away on this
               // thread in the same call, without waiting for the user to press OK.
               alert.show();
               // Rows are removed from two registration tables, and then the points and tracks
               // that belong to those same tables are deleted, so no map object refers to a
               // removed registration.
               RegistrationsDao.forTable("DigiTheme_3a7e34a3_0083_4caf_97e7_66cb71d15c79").deleteAll();
               RegistrationsDao.forTable("DigiTheme_9abb0ac7_52e4_4335_bdd2_c689a087ce4e").deleteAll();
               PointDao.getInstance().deleteByDatatable("DigiTheme_3a7e34a3_0083_4caf_97e7_66cb71d15c79");
               TrackDao.getInstance().deleteByDataTable("DigiTheme_9abb0ac7_52e4_4335_bdd2_c689a087ce4e", null);
               // Called after all deletions so that the point selection is rebuilt from the data
               // that remains.
               PoiController.getInstance().updateSelection(true, false);
               // Delete all images
               File dir = getExternalFilesDir(null);
               GeoFileUtils.deleteDirectory(new File(dir, "images"));
            }
         } else if (!informedNib) {
            NewNibDialog dialog = new NewNibDialog();
            // The flag is committed after show(), so this dialog appears on one launch only, as
            // long as no exception occurs before the commit.
            dialog.show(getSupportFragmentManager(), "NewProDialog");
            ApplicationController.instance.preferences.edit().putBoolean("informedNib", true).commit();
         }
         if (!ApplicationController.instance.preferences.getBoolean("startPointVisibilitiesFixed", false)) {
            ApplicationController.instance.preferences.edit().putBoolean("startPointVisibilitiesFixed", true).commit();
            // The background task with kind 2 is started only when the track_form table has rows.
            // With an empty table the flag is still set, so the check is never repeated.
            if (RegistrationsDao.forTable("track_form").count(null) > 0) {
               new BackgroundTask(this, 2).execute();
            }
         }
      } catch (Exception e) {
         // Any failure in the steps above ends here. The exception is logged, and the activity
         // keeps starting.
         Log.e(DEBUG_TAG, "Could not display Info text dialog for new map engine version", e);
      }
   }

   @Override
   public final void showImportGpxDialog(Uri uri) {
      // A null URI does nothing. Otherwise the URI goes into the dialog's arguments under "uri",
      // so the dialog can read it again after it is recreated.
      if (uri != null) {
         ImportGpxFileDialog importGpxFileDialog = new ImportGpxFileDialog();
         Bundle args = new Bundle();
         args.putParcelable("uri", uri);
         importGpxFileDialog.setArguments(args);
         importGpxFileDialog.show(getSupportFragmentManager(), "ImportGpxFileDialog");
      }
   }

   @Override
   public final void refreshOverlays() {
      updateOverlays();
   }

   /**
    * These base callbacks have empty final bodies here. This class adds no behaviour to them, and
    * no subclass can override them.
    */
   @Override
   public final void onMapReady() {}

   @Override
   public final void onMapIdle() {}

   @Override
   public final void onLayersChanged() {}

   @Override
   public final void onTracksChanged() {}

   @Override
   public final void onSyncCompleted() {}

   @Override
   public final void setupDrawer(Toolbar toolbar, Bundle savedInstanceState) {
      // The new drawer menu is assigned to the inherited drawerMenu field before setUp runs. Code
      // reached during setUp that reads the field therefore already sees this menu. The saved
      // state is passed through so setUp can restore drawer state.
      DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
      MainDrawerMenu menu = new MainDrawerMenu(this, drawerLayout, toolbar);
      drawerMenu = menu;
      menu.setUp(savedInstanceState, true, true, true, true);
   }

   @Override
   public final void saveSnapToSide(SharedPreferences.Editor editor) {
      // Both views write the same key, so when both exist the BriviMex value is the one saved.
      if (garveTorSelectionView != null) {
         editor.putBoolean("snapToSide", garveTorSelectionView.snapToSide);
      }
      if (briviMexSelectionView != null) {
         editor.putBoolean("snapToSide", briviMexSelectionView.snapToSide);
      }
      // Writes only go into the caller's editor, and this method does not commit. The base class
      // adds its own entries to the same editor afterwards.
      super.saveSnapToSide(editor);
   }

   @Override
   public final void confirm() {
      // A callback from ConfirmListener. It finds the check-in dialog by its fragment tag and
      // reloads family members only if that dialog is currently attached. Otherwise the
      // confirmation has no effect here.
      CheckInDialog fmm = (CheckInDialog) getSupportFragmentManager().findFragmentByTag("GarvetorCheckInDialog");
      if (fmm != null) {
         fmm.loadFamilyMembers();
      }
   }

   @Override
   public final void restoreSnapToSide() {
      // The base state is restored first. Both selection views then read the same "snapToSide"
      // value, which defaults to false, so after a restore they always agree.
      super.restoreSnapToSide();
      if (garveTorSelectionView != null) {
         garveTorSelectionView.snapToSide = ApplicationController.instance.preferences.getBoolean("snapToSide", false);
      }
      if (briviMexSelectionView != null) {
         briviMexSelectionView.snapToSide = ApplicationController.instance.preferences.getBoolean("snapToSide", false);
      }
   }

   @Override
   public final void setReadOnlyMode(BaseActionButton source, boolean readOnly) {
      // Each button's own flag is set and then that button refreshes itself. A true readOnly hides
      // or locks the buttons, and false brings them back.
      layerToggleButton.hidden = readOnly;
      layerToggleButton.updateVisibility();
      garveTorButton.registrationsDisabled = readOnly;
      garveTorButton.updateVisibility();
      zoomButton.locked = readOnly;
      zoomButton.updateVisibility();
      directionButton.hidden = readOnly;
      // Leaving read-only mode shows the direction button again only when its state is 4. In any
      // other state it keeps its current visibility; for example, state 1, the value given at
      // creation, leaves it hidden.
      if (readOnly) {
         directionButton.setVisibility(View.GONE);
      } else if (directionButton.state == 4) {
         directionButton.setVisibility(View.VISIBLE);
      }
      mapPanelHelper.alerted = readOnly;
      mapPanelHelper.refreshState();
      syncButton.paused = readOnly;
      syncButton.scheduleRefresh();
      // The swap button takes part only when the change comes from a ScaleMapButton. Calls from
      // any other source leave its hidden flag and visibility unchanged.
      if (source instanceof ScaleMapButton) {
         swapButton.hidden = readOnly;
         if (readOnly) {
            swapButton.setVisibility(View.GONE);
         } else {
            swapButton.setVisibility(View.VISIBLE);
         }
      }
   }

   @Override
   public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
      // The base handling always runs first. The switch then records request codes 20001 and 20002
      // for onResume and logs update-flow codes 1090 and 1091 when their result is not OK. Any
      // other code gets only the base handling.
      super.onActivityResult(requestCode, resultCode, data);
      switch (requestCode) {
         case 20001:
         case 20002:
            hasActivityResult = true;
            activityResultCode = requestCode;
            break;
         case 1090:
         case 1091: {
            if (resultCode != RESULT_OK) {
               Log.e(DEBUG_TAG, "Update app flow failed! Result code: " + resultCode);
            }
            break;
         }
      }
   }

   /**
    * This method is called when the activity is first created.
    *
    * @param savedInstanceState The saved instance state
    */
   @Override
   public final void onCreate(Bundle savedInstanceState) {
      // The base onCreate is called before any inherited field is read, since everything below
      // reads mapReady, mapView, mapModel and configHandler. The map source settings are then
      // applied through configHandler.
      super.onCreate(savedInstanceState);
      configHandler.apply(ApplicationController.instance.getMapSources().settings.value);

      // This method only reads the onboarding flag. The dialog appears on every create until
      // something stores true under that key. It uses the framework fragment manager, not the
      // support manager used by the other dialogs in this class.
      if (!ApplicationController.instance.preferences.getBoolean("onBoardingPerformed", false)) {
         final OnBoardDialog onBoard = new OnBoardDialog();
         onBoard.show(getFragmentManager(), "OnBoardDialog");
      }

      // A static flag on the application controller, set to true on every create of this activity.
      ApplicationController.mapStarted = true;

      DynamicLinkHolder pendingLink = null;
      // Only when the map is ready are the overlay and both selection views built. Otherwise the
      // selection view fields stay null, and the lifecycle methods guard on the same flag.
      if (mapReady) {
         MapView view = mapView;
         PoiController poiController = PoiController.getInstance();
         TrackManager trackManager = TrackManager.getInstance();
         // The overlay's fields are assigned one by one: empty lists for tiles and features, two
         // paints, feature source and listener adapters, and the map view, POI controller and
         // track manager it draws from.
         VectorOverlay overlay = new VectorOverlay();
         overlay.tile = null;
         overlay.layer = null;
         overlay.origin = null;
         overlay.dstRect = new Rect();
         overlay.tiles = new ArrayList<>();
         overlay.features = new ArrayList<>();
         Paint iconPaint = new Paint();
         overlay.bitmapPaint = iconPaint;
         Paint linePaint = new Paint();
         overlay.strokePaint = linePaint;
         overlay.projecting = true;
         overlay.worker = null;
         overlay.featureSource = new MapEventListener(overlay);
         overlay.featureListener = new SelectionListener(overlay);
         new DashPathEffect(new float[]{10.0F, 5.0F}, 0.0F);
         new DashPathEffect(new float[]{2.0F, 2.0F}, 0.0F);
         overlay.mapView = view;
         overlay.controller = poiController;
         overlay.layerManager = trackManager;
         // The stroke width is 3 dp converted by DisplayUtils, and the int cast drops any
         // fraction; for example, a returned 7.5 becomes 7.
         int strokeWidth = (int) DisplayUtils.dpToPx(3.0F, this);
         // SRC_IN keeps each icon's alpha but replaces its colour with the filter colour. Icons
         // and lines therefore share one colour value.
         iconPaint.setColorFilter(new PorterDuffColorFilter(-65281, PorterDuff.Mode.SRC_IN));
         iconPaint.setStyle(Paint.Style.FILL);
         iconPaint.setAntiAlias(true);
         linePaint.setColor(-65281);
         linePaint.setStrokeWidth(strokeWidth);
         // A CornerPathEffect with radius 20 pixels rounds the joints of drawn polylines instead
         // of leaving sharp corners.
         linePaint.setPathEffect(new CornerPathEffect(20.0F));
         linePaint.setAntiAlias(true);
         linePaint.setStyle(Paint.Style.STROKE);
         // The overlay is added only after both paints are fully configured, so its first draw
         // already uses the final style.
         mapView.addOverlay(overlay);

         Calendar c = Calendar.getInstance();
         if (c.get(Calendar.YEAR) == 2021 && Calendar.getInstance().get(Calendar.MONTH) == Calendar.NOVEMBER && Calendar.getInstance().get(Calendar.DAY_OF_MONTH) == 16) {
            findViewById(R.id.warningMsgMapTV).setVisibility(View.VISIBLE);
         }

         ViewGroup selectionTopLayout = (RelativeLayout) findViewById(R.id.selectionTopLayout);
         // The view is created GONE and stays hidden until other code shows it. It still takes
         // part in the layout hierarchy.
         garveTorSelectionView = new GarveTorSelectionView(this, null);
         garveTorSelectionView.setVisibility(View.GONE);
         GarveTorSelectionView garveTorView = garveTorSelectionView;
         LayerCatalog model = mapModel;
         // Both selection views share the same mapModel.pointStore and locationTracker. A change
         // in one of those models reaches both cards.
         PoiController formSource = model.pointStore;
         PoiFormActionHandler tracker = model.locationTracker;
         garveTorView.activity = this;
         garveTorView.selectionModel = tracker;
         garveTorView.formSource = formSource;
         // The 4 dp elevation and 10 dp row value are converted to pixels with the same truncating
         // int cast as the stroke width.
         garveTorView.cardElevation = (int) DisplayUtils.dpToPx(4.0F, this);
         garveTorView.rowCount = (int) DisplayUtils.dpToPx(10.0F, this);
         GarveTorDestinationView destinationView = new GarveTorDestinationView(garveTorView.getContext());
         // The pattern "0.0" always prints one decimal. DecimalFormat rounds half-even by default,
         // so 3.14159 becomes "3.1" and 2.25 becomes "2.2".
         destinationView.distanceFormat = new DecimalFormat("0.0");
         destinationView.initViews();
         garveTorView.destinationView = destinationView;
         garveTorView.addView(destinationView);
         garveTorView.setCardBackgroundColor(-1);
         // With compat padding, CardView reserves padding for its shadow on every API level, so
         // the card's size does not change between platform versions.
         garveTorView.setUseCompatPadding(true);
         garveTorView.setCardElevation(garveTorView.cardElevation);
         // The same OwnerClickListener class handles both cards' inner views. The int argument, 17
         // here and 16 for the BriviMex card, selects its behaviour.
         garveTorView.destinationView.setOnClickListener(new androidx.appcompat.app.OwnerClickListener(garveTorView, 17));
         // The selection menu object is both the view's filterControls and the click listener of
         // its menuButton child. The lookup runs after the destination view is added, so that
         // child can be found.
         garveTorView.filterControls = new GarveTorSelectionMenu(this, garveTorView);
         garveTorView.findViewById(R.id.menuButton).setOnClickListener(garveTorView.filterControls);

         // Built the same way as the GarveTor card, but with its own trip view, click code and
         // bottom menu.
         briviMexSelectionView = new BriviMexSelectionView(this, null);
         briviMexSelectionView.setVisibility(View.GONE);
         BriviMexSelectionView briviMexView = briviMexSelectionView;
         LayerCatalog briviMexModel = mapModel;
         PoiController dataSource = briviMexModel.pointStore;
         PoiFormActionHandler tripSelector = briviMexModel.locationTracker;
         briviMexView.activity = this;
         briviMexView.tripSelector = tripSelector;
         briviMexView.dataSource = dataSource;
         briviMexView.cardElevation = (int) DisplayUtils.dpToPx(4.0F, this);
         briviMexView.rowCount = (int) DisplayUtils.dpToPx(10.0F, this);
         BriviMexTripView tripView = new BriviMexTripView(briviMexView.getContext());
         tripView.distanceFormat = new DecimalFormat("0.0");
         tripView.initViews();
         briviMexView.tripView = tripView;
         briviMexView.addView(tripView);
         briviMexView.setCardBackgroundColor(-1);
         briviMexView.setUseCompatPadding(true);
         briviMexView.setCardElevation(briviMexView.cardElevation);
         briviMexView.tripView.setOnClickListener(new androidx.appcompat.app.OwnerClickListener(briviMexView, 16));
         briviMexView.bottomPanel = new BriviMexSelectionMenu(this, briviMexView);
         briviMexView.findViewById(R.id.menuButton).setOnClickListener(briviMexView.bottomPanel);
         // Both views are inserted at index 0, so BriviMex ends up first and GarveTor second, ahead
         // of the layout's existing children. Children with a lower index are drawn first and
         // appear underneath.
         selectionTopLayout.addView(garveTorSelectionView, 0);
         selectionTopLayout.addView(briviMexSelectionView, 0);
      }

      // Start listening for dynamic links
      FirebaseDynamicLinks dynamicLinks;
      // Only the singleton lookup is inside the lock. The calls made on the returned instance
      // below run outside it.
      synchronized (FirebaseDynamicLinks.class) {
         dynamicLinks = FirebaseDynamicLinks.getInstance();
      }
      Intent intent = getIntent();
      String dataString = intent.getDataString();
      Uri linkCall = intent.getData();
      // Asks the dynamic-links library to resolve the intent's data URI. The task completes
      // asynchronously, and it may be replaced below.
      Task linkTask = dynamicLinks.getDynamicLink(linkCall);
      Parcelable.Creator<DynamicLinkData> creator = DynamicLinkData.CREATOR;
      byte[] linkBytes = intent.getByteArrayExtra("com.google.firebase.dynamiclinks.DYNAMIC_LINK_DATA");
      SafeParcelable parcelable;
      // Without the extra, no link data is decoded, and the resolution task from the library stays
      // in use.
      if (linkBytes == null) {
         parcelable = null;
      } else {
         com.google.android.gms.common.internal.Preconditions.checkNotNull(creator);
         Parcel parcel = Parcel.obtain();
         // unmarshall leaves the parcel position at the end of the data, so it is reset to 0
         // before reading. recycle then returns the parcel to the pool once the object has been
         // created.
         parcel.unmarshall(linkBytes, 0, linkBytes.length);
         parcel.setDataPosition(0);
         parcelable = creator.createFromParcel(parcel);
         parcel.recycle();
      }
      DynamicLinkData dynamicLinkData = (DynamicLinkData) parcelable;
      if (dynamicLinkData != null) {
         pendingLink = new DynamicLinkHolder(dynamicLinkData);
      }
      // When the intent already carried link data, an already-completed task holding that data
      // replaces the lookup task. The handler then receives the holder directly without waiting
      // for resolution.
      if (pendingLink != null) {
         linkTask = Tasks.forResult(pendingLink);
      }
      DynamicLinkHandler linkHandler = new DynamicLinkHandler(this);
      // Both listeners run on the main thread and are dropped when this activity stops.
      linkTask.addOnSuccessListener(this, linkHandler);
      // Failures go to a DialogPositiveListener with code 0, and successes go to the
      // DynamicLinkHandler.
      DialogPositiveListener failureHandler = new DialogPositiveListener(this, 0);
      linkTask.addOnFailureListener(this, failureHandler);
   }

   /**
    * This method is called when the activity is destroyed.
    */
   @Override
   public final void onDestroy() {
      // The back-references from both selection views to this activity and its models are cleared,
      // so the detached views stop holding them. The mapReady guard matches the one under which
      // the views were created.
      if (mapReady) {
         garveTorSelectionView.activity = null;
         garveTorSelectionView.selectionModel = null;
         garveTorSelectionView.formSource = null;
         garveTorSelectionView = null;
         briviMexSelectionView.activity = null;
         briviMexSelectionView.tripSelector = null;
         briviMexSelectionView.dataSource = null;
         briviMexSelectionView = null;
      }
      // The base onDestroy runs last, after this class has cleared the views it owns.
      super.onDestroy();
   }

   /**
    * Catch callbacks from menu items
    */
   @Override
   public final boolean onMenuItemClick(MenuItem item) {
      // The rotation item flips the stored flag, which defaults to true, and mirrors the new value
      // in the check mark. For example, with nothing stored it reads true, stores false, unchecks
      // the item, and calls setFreeRotation(false).
      if (item.getItemId() == R.id.manual_map_rotation_menu) {
         if (ApplicationController.instance.preferences.getBoolean("freeRotation", true)) {
            ApplicationController.instance.preferences.edit().putBoolean("freeRotation", false).commit();
            item.setChecked(false);
         } else {
            ApplicationController.instance.preferences.edit().putBoolean("freeRotation", true).commit();
            item.setChecked(true);
         }
         mapView.setFreeRotation(item.isChecked());
      } else if (item.getItemId() == R.id.upload_menu) {
         showUploadDialog();
      } else if (item.getItemId() == R.id.download_map_menu) {
         showDownloadMapDialog();
      } else if (item.getItemId() == R.id.download_menu || item.getItemId() == R.id.download_area_menu) {
         // Both download items open the export dialog. Only the area item sets loadArea, which is
         // passed on to the dialog.
         boolean loadArea = item.getItemId() == R.id.download_area_menu;
         showExportDialog(loadArea);
      }
      // The base handler also runs for every item, including the ones handled above. This method
      // always reports the click as consumed.
      super.onMenuItemClick(item);
      return true;
   }

   /**
    * Called when the activity is visible, but not active
    */
   @Override
   public final void onPause() {
      super.onPause();
      // Removes exactly the three listeners that onResume adds, under the same mapReady guard, so
      // a pause/resume cycle never registers any of them twice.
      if (mapReady) {
         garveTorSelectionView.formSource.removeListener(garveTorSelectionView.selectionListener);
         briviMexSelectionView.dataSource.removeListener(briviMexSelectionView.callback);
         mapModel.trackerModel.removeObserver(mapEventListener);
      }
   }

   /**
    * Called when the activity returns
    */
   @Override
   public final void onResume() {
      super.onResume();
      if (mapReady) {
         // The rotation check mark is synced with the stored preference on each resume, using the
         // same default of true as the menu handler.
         Menu menu = actionToolbar.getMenu();
         menu.findItem(R.id.manual_map_rotation_menu)
            .setChecked(ApplicationController.instance.preferences.getBoolean("freeRotation", true));
         // Hide the download area menu item for layer configurations
         MenuItem download_area = menu.findItem(R.id.download_area_menu);
         // The area download item may be absent from the menu. When present, it is hidden while
         // the model's syncState is a LayerConfig and shown otherwise.
         if (download_area != null) {
            MapLayerHelper current = mapModel.syncState;
            download_area.setVisible(!(current instanceof LayerConfig));
         }
         // refresh token at most once per hour, if needed
         long refresh_time = ApplicationController.instance.preferences.getLong("tokenRefreshedTime", 0);
         // Throttled to once per 3,600,000 ms. If nothing is stored the value is 0, so the first
         // resume always refreshes. The timestamp is saved before the refresh call, so a failed
         // refresh still waits a full hour before the next try.
         if (System.currentTimeMillis() - refresh_time > 3600 * 1000) {
            ApplicationController.instance.preferences.edit().putLong("tokenRefreshedTime", System.currentTimeMillis()).commit();
            ApplicationController.instance.getSignInHelper().refreshAccountAndToken(true);
         }
         // Adds the listeners that onPause removed, so the selection cards and the tracker
         // observer are active only while the activity is resumed.
         garveTorSelectionView.formSource.addListener(garveTorSelectionView.selectionListener);
         briviMexSelectionView.dataSource.addListener(briviMexSelectionView.callback);
         // A static counter on GarveTorCheckInUtility is reset to 0 on every resume.
         GarveTorCheckInUtility.largeTimeDiffCount = 0;
         mapModel.trackerModel.addObserver(mapEventListener);

         // Handles the request recorded by onActivityResult. The capture dialog receives the
         // current requested orientation, so it can restore it, and hasVideo false. The flag is
         // cleared whatever code was stored, so each result is acted on once.
         if (hasActivityResult) {
            if (activityResultCode == 20001L || activityResultCode == 20002L) {
               ImageCaptureFragment captureMediaDialog = new ImageCaptureFragment();
               Bundle args = new Bundle();
               int initialOrientation = getRequestedOrientation();
               args.putInt("originalRequestedOrientation", initialOrientation);
               args.putBoolean("hasVideo", false);
               captureMediaDialog.setArguments(args);
               captureMediaDialog.show(getSupportFragmentManager(), "CaptureMediaDialogFrgm");
            }
            hasActivityResult = false;
         }
         String load_tag = "garvetor_has_been_loaded";
         // The key's presence matters, not just its value. If the key is missing, a background
         // runnable of kind 21 runs on AsyncTask's executor. If it is present, its stored boolean
         // is copied into mapModel.hasLocation.
         if (!ApplicationController.instance.preferences.contains(load_tag)) {
            AsyncTask.execute(new ActivityRunnable(this, 21));
         } else {
            mapModel.hasLocation = ApplicationController.instance.preferences.getBoolean(load_tag, false);
         }
         mapModel.getBillingClient(new DynamicLinkHandler(this));
         // Check if there is a GarveTorPending that needs confirmation
         long lastPerformedMs = ApplicationController.instance.preferences.getLong("last_time_pending_handled", 0);
         GarveTorPendingDao garvetor_pending = GarveTorPendingDao.getInstance();
         // The cutoff is now minus 86,400,000 ms. For example, at now = 1,000,000,000 the query
         // keeps rows with succeeded 0 and visitedtime at or after 913,600,000.
         String whereExpr = "succeeded = 0 AND visitedtime >= "
            + (System.currentTimeMillis() - 86400000L); // Only pending from the last 24 hours are interesting
         boolean hasPending = garvetor_pending.queryPending(whereExpr).size() > 0;
         // The pending dialog needs all three: at least one matching row, a network connection,
         // and more than 60,000 ms since the last handling. The timestamp is stored before the
         // dialog is shown.
         if (hasPending && AppUtil.hasNetworkConnection() && (System.currentTimeMillis() - lastPerformedMs) > 60 * 1000) {
            // handle only at most once per minute
            ApplicationController.instance.preferences.edit().putLong("last_time_pending_handled", System.currentTimeMillis()).commit();
            GarveTorPendingCheckInDialog dialog = new GarveTorPendingCheckInDialog();
            dialog.show(getSupportFragmentManager(), "GarvetorPendingCheckInDialog");
         } else {
            try {
               // Reached only when the pending dialog is not shown, so the two never appear on the
               // same resume. Any exception from the warning is logged and does not stop the rest
               // of onResume.
               DisplayUtils.showLastThursdayWarning();
            } catch (Exception e) {
               Log.e(DEBUG_TAG, "Could not display Info text dialog for last thursday in month warning", e);
            }
         }
         // Check for an ongoing app update
         if (appUpdateManager != null) {
            Task appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
            AppUpdateListener infoListener = new AppUpdateListener(this, 0);
            appUpdateInfoTask.addOnSuccessListener(infoListener);
         }
         // A paused tracker triggers a non-cancelable dialog with resume and cancel actions. The
         // message text depends on whether the API level is below 29.
         if (TrackerModel.getInstance().paused) {
            // Tracking needs a restart
            int messageId = Build.VERSION.SDK_INT < 29
               ? R.string.tracking_needs_restart_description_pre29
               : R.string.tracking_needs_restart_description;
            AlertDialogBuilder alert = new AlertDialogBuilder(this);
            alert.title(R.string.tracking_need_restart_title);
            alert.content(messageId);
            alert.cancelable = false;
            alert.canceledOnTouchOutside = false;
            alert.positiveText(R.string.resume_tracking);
            alert.negativeText(R.string.cancel);
            // Set text color
            alert.negativeColor(getResources().getColor(R.color.black));
            // The two buttons use distinct listener classes that share code 2, and each button
            // runs only its own.
            alert.onNegative = new DialogPositiveListener(this, 2);
            alert.onPositive = new DialogNegativeListener(this, 2);
            alert.show();
         }
      }
   }

   /**
    * Checks for app updates when enabled.
    */
   @Override
   public final void onStart() {
      super.onStart();
      // The manager is created only when the remote config enables update checks, so
      // appUpdateManager stays null otherwise.
      if (ApplicationController.instance.getRemoteConfig().checkForUpdates) {
         // The factory builds its component lazily once per process and then reuses it. The
         // application context is preferred; the activity is used only if it is null.
         Context applicationContext = getApplicationContext();
         // The factory prefers the application context, and the activity is used only when it is
         // null.
         appUpdateManager = AppUpdateManagerFactory.create(applicationContext == null ? this : applicationContext);
         Task appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
         AppUpdateListener infoListener = new AppUpdateListener(this, 1);
         appUpdateInfoTask.addOnSuccessListener(infoListener);
      }
   }

   /**
    * Stops listening for the install state of app updates.
    */
   @Override
   public final void onStop() {
      // The field is copied to a local variable before the null check, and unregistering happens
      // while holding the manager's monitor.
      AppUpdateManager updateManager = appUpdateManager;
      if (updateManager != null) {
         InstallStateListener listener = appUpdateListener;
         synchronized (updateManager) {
            updateManager.unregisterListener(listener);
         }
      }
      // The base onStop runs after the install-state listener is removed from the manager.
      super.onStop();
   }

   // Free caches when memory runs low
   @Override
   public final void onTrimMemory(int level) {
      super.onTrimMemory(level);
      Log.d(DEBUG_TAG, "Received trim memory event with level " + level);
      // TRIM_MEMORY_RUNNING_LOW is 10, so this branch also runs for 15, 20, 40, 60 and 80. A level
      // of 5 only logs. The branch evicts the whole map source cache and clears the tile loader
      // queues.
      if (level >= TRIM_MEMORY_RUNNING_LOW) {
         ApplicationController.instance.getMapSources().cache.evictAll();
         TileLoader.getInstance().clearQueues();
      }
   }

   /**
    * Shows the export dialog
    */
   public final void showExportDialog(boolean loadArea) {
      // Three gates are checked in order: a subscription or license, then a signed-in user or a
      // license, then an online check. For example, a license holder with no session user passes
      // the second gate, while a user with no plan gets a toast and the subscription list.
      boolean hasProSubscription = ApplicationController.hasProSubscription();
      FragmentManager fragment_mngr = getSupportFragmentManager();
      if (hasProSubscription || ApplicationController.hasPremiumSubscription() || ApplicationController.hasBusinessSubscription() || ApplicationController.hasLicense()) {
         // The session user is cast to String, and a null user counts as not signed in unless a
         // license exists.
         String user = (String) ApplicationController.instance.getSession().user;
         if (user != null || ApplicationController.hasLicense()) {
            if (AppUtil.isOnline()) {
               ExportStatusFragment exportDialog = new ExportStatusFragment();
               Bundle args = new Bundle();
               // The loadArea choice travels in the dialog's arguments, so it survives recreation
               // of the dialog.
               args.putBoolean("loadArea", loadArea);
               exportDialog.setArguments(args);
               exportDialog.show(fragment_mngr, "ExportStatusDialogFrg");
            } else {
               StringUtils.showMessage(this, R.string.no_internet, Toast.LENGTH_LONG);
            }
         } else {
            Toast.makeText(this, R.string.sign_in_required, Toast.LENGTH_LONG).show();
         }
      } else {
         // Inform user that pro is required
         Toast.makeText(ApplicationController.instance.getApplicationContext(), R.string.pro_subscription_required, Toast.LENGTH_LONG).show();
         SubscriptionListFragment fragment = SubscriptionListFragment.newInstance();
         fragment.show(fragment_mngr, "SubscriptionListFrg");
      }
   }

   /**
    * Shows the dialog for downloading the map area
    */
   public final void showDownloadMapDialog() {
      // Checks only the subscription gate, with no sign-in or online check, unlike export and
      // upload.
      if (ApplicationController.hasProSubscription() || ApplicationController.hasPremiumSubscription() || ApplicationController.hasBusinessSubscription() || ApplicationController.hasLicense()) {
         final MapLayer current = LayerManager.getInstance().selectedLayer;
         // Only a selected layer with isNew set can be downloaded. If the download service is
         // already running, the user first confirms through a dialog. Otherwise the download
         // starts at once with the layer's key.
         if (current.isNew) {
            if (TileDownloadService.isRunning()) {
               AlertDialogBuilder alert = new AlertDialogBuilder(this);
               alert.title(R.string.tiles_being_downloaded_title);
               alert.content(R.string.tiles_being_downloaded_info);
               alert.positiveText(R.string.continue_next_step);
               alert.onPositive = new DialogNegativeListener(this, 0);
               alert.negativeText(R.string.cancel);
               alert.show();
            } else {
               downloadArea(current.key);
            }
         } else {
            StringUtils.showMessage(this, R.string.load_area_not_available, Toast.LENGTH_LONG);
         }
      } else {
         // Inform user that pro is required
         Toast.makeText(ApplicationController.instance.getApplicationContext(), R.string.pro_subscription_required, Toast.LENGTH_LONG).show();
         SubscriptionListFragment fragment = SubscriptionListFragment.newInstance();
         fragment.show(getSupportFragmentManager(), "SubscriptionListFrg");
      }
   }

   /**
    * Shows the upload dialog
    */
   public final void showUploadDialog() {
      boolean hasProSubscription = ApplicationController.hasProSubscription();
      FragmentManager fragment_mngr = getSupportFragmentManager();
      // Uses the same three gates and the same fallback as showExportDialog, but opens the theme
      // export dialog, which takes no arguments.
      if (hasProSubscription || ApplicationController.hasPremiumSubscription() || ApplicationController.hasBusinessSubscription() || ApplicationController.hasLicense()) {
         String user = (String) ApplicationController.instance.getSession().user;
         if (user != null || ApplicationController.hasLicense()) {
            if (AppUtil.isOnline()) {
               ExportDigthemeDialog syncDialog = new ExportDigthemeDialog();
               syncDialog.show(fragment_mngr, "ExportDigthemeDF");
            } else {
               StringUtils.showMessage(this, R.string.no_internet, Toast.LENGTH_LONG);
            }
         } else {
            Toast.makeText(this, R.string.sign_in_required, Toast.LENGTH_LONG).show();
         }
      } else {
         // Inform user that pro is required
         Toast.makeText(ApplicationController.instance.getApplicationContext(), R.string.pro_subscription_required, Toast.LENGTH_LONG).show();
         SubscriptionListFragment fragment = SubscriptionListFragment.newInstance();
         fragment.show(fragment_mngr, "SubscriptionListFrg");
      }
   }

   // show the update has been downloaded snackbar with a restart action
   public final void showUpdateSnackbar() {
      View container = findViewById(R.id.mainLayout);
      int[] snackbarAttrs = {com.google.android.material.R.attr.snackbarButtonStyle, com.google.android.material.R.attr.snackbarTextViewStyle};
      CharSequence text = container.getResources().getText(R.string.update_has_been_downloaded);
      ViewGroup target = null;
      ViewGroup originalTarget = null;
      View tmpView = container;
      // Walks up the ancestors of mainLayout. A CoordinatorLayout ends the walk, and so does the
      // content FrameLayout. Any other FrameLayout passed on the way becomes the fallback, and
      // each later one replaces it, so the fallback is the last such frame seen.
      do {
         if (tmpView instanceof CoordinatorLayout) {
            // We've found a CoordinatorLayout, use it
            target = (ViewGroup) tmpView;
            break;
         } else if (tmpView instanceof FrameLayout) {
            if (tmpView.getId() == android.R.id.content) {
               // If we've hit the decor content view, then we didn't find a CoL in the
               // hierarchy, so use it.
               target = (ViewGroup) tmpView;
               break;
            } else {
               // It's not the content view but we'll use it as our fallback
               originalTarget = (ViewGroup) tmpView;
            }
         }

         if (tmpView != null) {
            final ViewParent parent = tmpView.getParent();
            tmpView = parent instanceof View ? (View) parent : null;
         }
      } while (tmpView != null);

      target = target == null ? originalTarget : target;
      // When the walk finds neither a CoordinatorLayout nor any FrameLayout, this throws
      // IllegalArgumentException and no snackbar is shown.
      if (target == null) {
         throw new IllegalArgumentException(
            "No suitable parent found from the given view. Please provide a valid view.");
      }
      final Context context = target.getContext();
      final LayoutInflater inflater = LayoutInflater.from(context);
      // getResourceId returns -1 for an attribute the theme does not define. The Material layout
      // is chosen only when both attributes resolve, and the design layout otherwise.
      TypedArray a = context.obtainStyledAttributes(snackbarAttrs);
      int snackbarLayoutId = a.getResourceId(0, -1);
      int snackbarButtonStyleId = a.getResourceId(1, -1);
      a.recycle();
      if (!(snackbarLayoutId == -1 || snackbarButtonStyleId == -1)) {
         snackbarLayoutId = R.layout.mtrl_layout_snackbar_include;
      } else {
         snackbarLayoutId = R.layout.design_layout_snackbar_include;
      }
      SnackbarContentLayout contentLayout =
         (SnackbarContentLayout) inflater.inflate(snackbarLayoutId, target, false);
      // Create the Snackbar
      com.google.android.material.snackbar.Snackbar snackbar = com.google.android.material.snackbar.Snackbar.make(target, text, -2);

      // set the text in TextView
      ((SnackbarContentLayout) ((ViewGroup) snackbar.getView()).getChildAt(0)).getMessageView().setText(text);

      // set the duration to indefinite
      int duration = -2;
      snackbar.setDuration(-2);
      // set button action
      MapScreenClickListener restartListener = new MapScreenClickListener(this, 4);
      {
         final CharSequence text2 = context.getText(R.string.restart);
         final Button actionView = ((SnackbarContentLayout) ((ViewGroup) snackbar.getView()).getChildAt(0)).getActionView();
         // With a non-empty label, the restart action is attached and shown. An empty label hides
         // the action view and removes its listener, leaving a message-only snackbar.
         if (!TextUtils.isEmpty(text2)) {
            snackbar.setAction(text2, restartListener);
            actionView.setVisibility(View.VISIBLE);
            actionView.setText(text2);
         } else {
            actionView.setVisibility(View.GONE);
            actionView.setOnClickListener(null);
            snackbar.setAction(text2, null);
         }
      }
      // set button color
      int buttonColor = getResources().getColor(R.color.theme_accent);
      ((SnackbarContentLayout) ((ViewGroup) snackbar.getView()).getChildAt(0)).getActionView().setTextColor(buttonColor);

      // Now show the Snackbar
      int requestedDuration = snackbar.getDuration();
      if (requestedDuration != -2) {
         int sdkInt = Build.VERSION.SDK_INT;
         AccessibilityManager accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
         if (sdkInt >= 29) {
            duration = accessibilityManager.getRecommendedTimeoutMillis(requestedDuration, (((SnackbarContentLayout) ((ViewGroup) snackbar.getView()).getChildAt(0)).getActionView().getVisibility() == View.VISIBLE ? 4 : 0) | 3);
         } else if (((SnackbarContentLayout) ((ViewGroup) snackbar.getView()).getChildAt(0)).getActionView().getVisibility() != View.VISIBLE || !accessibilityManager.isTouchExplorationEnabled()) {
            duration = requestedDuration;
         }
      }

      // Shows the snackbar in the chosen parent with the indefinite duration set above.
      snackbar.show();
   }

   @Override
   public final void onPanelAttached(ControlPanel panel, int buttonSize) {}

   @Override
   public final void createFloatingButtons(ControlPanel panel, int buttonSize) {
      // Each panel is looked up by name in buttonPanels and created from its layout only if
      // missing, so a repeated call reuses the same panels. Buttons, however, are created and
      // added anew on every call.
      Hashtable panels = buttonPanels;
      ControlPanel searchPanel = (ControlPanel) panels.get("Top");
      if (searchPanel == null) {
         LinearLayout searchLayout = (LinearLayout) findViewById(R.id.topButtonLayout);
         searchPanel = new ControlPanel(searchLayout);
         panels.put("Top", searchPanel);
      }
      ControlPanel filePanel = (ControlPanel) panels.get("TopRight");
      if (filePanel == null) {
         LinearLayout fileLayout = (LinearLayout) findViewById(R.id.topRightButtonLayout);
         filePanel = new ControlPanel(fileLayout);
         panels.put("TopRight", filePanel);
      }
      ControlPanel panel2 = (ControlPanel) panels.get("Bottom");
      if (panel2 == null) {
         LinearLayout toolsLayout = (LinearLayout) findViewById(R.id.bottomRowButtonLayout);
         panel2 = new ControlPanel(toolsLayout);
         panels.put("Bottom", panel2);
      }
      ControlPanel orientationPanel = (ControlPanel) panels.get("BottomLeft");
      if (orientationPanel == null) {
         LinearLayout orientationLayout = (LinearLayout) findViewById(R.id.bottomLeftButtonLayout);
         orientationPanel = new ControlPanel(orientationLayout);
         panels.put("BottomLeft", orientationPanel);
      }
      // The TopCenter panel is created and registered, but this method adds no button to it.
      if (panels.get("TopCenter") == null) {
         LinearLayout topCenterLayout = (LinearLayout) findViewById(R.id.topCenterLayout);
         panels.put("TopCenter", new ControlPanel(topCenterLayout));
      }
      ControlPanel actionPanel = (ControlPanel) panels.get("Digitize");
      if (actionPanel == null) {
         LinearLayout actionLayout = (LinearLayout) findViewById(R.id.digitizeButtonLayout);
         actionPanel = new ControlPanel(actionLayout);
         panels.put("Digitize", actionPanel);
      }
      // Settings button
      SettingsButton settingsFab = new SettingsButton(this);
      settingsFab.controller = filePanel;
      settingsFab.setLayoutParams(new RelativeLayout.LayoutParams(buttonSize, buttonSize));
      settingsFab.setOnClickListener(new androidx.appcompat.widget.c_2(5, settingsFab, this));
      settingsFab.setVisibility(View.GONE);
      // The mini type is reused by every small button below. The record, search and display
      // buttons use the default size instead.
      Type miniSize = Type.MINI;
      settingsFab.setType(miniSize);
      settingsFab.setButtonColorPressed(getResources().getColor(R.color.md_grey_200));
      settingsFab.setButtonColor(getResources().getColor(R.color.md_grey_50));
      settingsFab.setImageResource(R.drawable.settings);
      filePanel.addChild(settingsFab);
      ControlPanel.setVisible(settingsFab, true);
      // Opacity and scaling button
      ScaleMapButton layersScaleButton = new ScaleMapButton(this);
      layersScaleButton.mapActivity = this;
      layersScaleButton.setImageResource(R.drawable.tune);
      layersScaleButton.setType(miniSize);
      layersScaleButton.setButtonColorPressed(getResources().getColor(R.color.md_grey_200));
      layersScaleButton.setButtonColor(getResources().getColor(R.color.md_grey_50));
      Animations scaleUp = Animations.SCALE_UP;
      layersScaleButton.setShowAnimation(scaleUp);
      Animations scaleDown = Animations.SCALE_DOWN;
      layersScaleButton.setHideAnimation(scaleDown);
      filePanel.addChild(layersScaleButton);
      // The opacity and scaling entries are added in that order. The button is both the menu's
      // origin and its listener, and the CallbackDispatcher with code 5 receives the menu's state
      // changes.
      FloatingActionMenu scaleMenu = new FloatingActionMenu(this);
      layersScaleButton.scaleMenu = scaleMenu;
      scaleMenu.setOrigin(layersScaleButton);
      scaleMenu.setListener(layersScaleButton);
      scaleMenu.addButton(R.drawable.opacity, R.string.opacity);
      scaleMenu.addButton(R.drawable.scale, R.string.scaling);
      scaleMenu.setStateChangeListener(new CallbackDispatcher(5, layersScaleButton, this));
      layersScaleButton.setOnClickListener(new MapScreenClickListener(layersScaleButton, 7));
      layersScaleButton.animated = true;
      // Upload/download button
      MapMenuButton packButton = new MapMenuButton(this);
      packButton.hidden = false;
      packButton.mapActivity = this;
      packButton.setImageResource(R.drawable.ic_swap_vertical);
      packButton.setType(miniSize);
      packButton.setButtonColorPressed(getResources().getColor(R.color.md_grey_200));
      packButton.setButtonColor(getResources().getColor(R.color.md_grey_50));
      filePanel.addChild(packButton);
      FloatingActionMenu packMenu = new FloatingActionMenu(this);
      packButton.menu = packMenu;
      packMenu.setOrigin(packButton);
      packMenu.setListener(packButton);
      packMenu.addButton(R.drawable.upload, R.string.menu_title_upload_adaptive);
      packMenu.addButton(R.drawable.download, R.string.menu_title_download_adaptive);
      packMenu.addButton(R.drawable.map, R.string.menu_title_download_map_area);
      packMenu.setStateChangeListener(new CallbackDispatcher(4, packButton, this));
      packButton.setOnClickListener(new MapScreenClickListener(packButton, 6));
      packButton.animated = true;
      swapButton = packButton;
      // Start layers button
      MyRegistrationsButton layerToggle = new MyRegistrationsButton(this);
      layerToggle.hidden = false;
      layerToggle.controller = filePanel;
      layerToggle.setLayoutParams(new RelativeLayout.LayoutParams(buttonSize, buttonSize));
      layerToggle.setOnClickListener(new androidx.appcompat.widget.c_2(4, layerToggle, this));
      layerToggle.setVisibility(View.GONE);
      layerToggle.setType(miniSize);
      layerToggle.setButtonColorPressed(getResources().getColor(R.color.md_grey_200));
      layerToggle.setButtonColor(getResources().getColor(R.color.md_grey_50));
      layerToggle.setImageResource(R.drawable.note_stack);
      filePanel.addChild(layerToggle);
      ControlPanel.setVisible(layerToggle, true);
      layerToggleButton = layerToggle;
      // Start Garvetor button
      GarveTorMapButton garveTorToggle = new GarveTorMapButton(this);
      garveTorToggle.registrationsDisabled = false;
      garveTorToggle.controller = filePanel;
      garveTorToggle.setLayoutParams(new RelativeLayout.LayoutParams(buttonSize, buttonSize));
      garveTorToggle.setOnClickListener(new androidx.appcompat.widget.c_2(6, garveTorToggle, this));
      garveTorToggle.setVisibility(View.GONE);
      garveTorToggle.setType(miniSize);
      garveTorToggle.setButtonColorPressed(getResources().getColor(R.color.md_grey_200));
      garveTorToggle.setButtonColor(getResources().getColor(R.color.md_grey_50));
      garveTorToggle.setImageResource(R.drawable.garvetor_grey);
      filePanel.addChild(garveTorToggle);
      ControlPanel.setVisible(garveTorToggle, true);
      garveTorButton = garveTorToggle;
      // Zoom button
      ZoomToggleFab zoomToggle = new ZoomToggleFab(this);
      zoomToggle.locked = false;
      zoomToggle.owner = filePanel;
      zoomToggle.setLayoutParams(new RelativeLayout.LayoutParams(buttonSize, buttonSize));
      zoomToggle.setButtonColorPressed(getResources().getColor(R.color.md_grey_200));
      zoomToggle.setButtonColor(getResources().getColor(R.color.md_grey_50));
      zoomToggle.setType(miniSize);
      ZoomToggleClickListener zoomToggleListener = new ZoomToggleClickListener();
      zoomToggleListener.button = zoomToggle;
      zoomToggleListener.iconRes = -1;
      zoomToggleListener.activity = this;
      MapView view = mapView;
      zoomToggleListener.mapView = view;
      // Picks the icon and mode from the current zoom: at the minimum it zooms in with mode 1, at
      // the maximum it zooms out with mode 2, and anywhere else it zooms in with mode 1. For
      // example, with limits 3 and 18 at zoom 18, it takes mode 2. If both limits are equal, the
      // first branch wins.
      if (view.getZoom() == view.getMinZoomLevel()) {
         zoomToggleListener.setIcon(R.drawable.zoom_in_map);
         zoomToggleListener.mode = 1;
      } else if (view.getZoom() == view.getMaxZoomLevel()) {
         zoomToggleListener.setIcon(R.drawable.zoom_out_map);
         zoomToggleListener.mode = 2;
      } else {
         zoomToggleListener.setIcon(R.drawable.zoom_in_map);
         zoomToggleListener.mode = 1;
      }
      zoomToggle.setOnClickListener(zoomToggleListener);
      zoomToggle.setVisibility(View.GONE);
      filePanel.addChild(zoomToggle);
      zoomButton = zoomToggle;
      // Directions button
      CompassController compass = compassController;
      CompassFab directionFab = new CompassFab(this);
      // Starts in state 1 and registers in the compass's modeListeners to follow mode changes.
      // ControlPanel.setVisible is called with false, so it starts hidden, and setReadOnlyMode
      // shows it only in state 4.
      directionFab.state = 1;
      directionFab.hidden = false;
      directionFab.compassSensor = compass;
      directionFab.setLayoutParams(new RelativeLayout.LayoutParams(buttonSize, buttonSize));
      directionFab.setOnClickListener(new androidx.appcompat.widget.c_2(21, directionFab, compass));
      directionFab.setType(miniSize);
      directionFab.setButtonColorPressed(getResources().getColor(R.color.md_grey_200));
      directionFab.setButtonColor(getResources().getColor(R.color.md_grey_50));
      directionFab.setImageResource(R.drawable.ic_map_direction);
      filePanel.addChild(directionFab);
      ControlPanel.setVisible(directionFab, false);
      compass.modeListeners.add(directionFab);
      directionButton = directionFab;
      // InfoMapButton receives the top panel, button size and map view in its constructor, and is
      // kept for setReadOnlyMode.
      mapPanelHelper = new InfoMapButton(this, searchPanel, buttonSize, mapView);
      LivePointsFab livePointsFab = new LivePointsFab(this);
      // The live points button starts with no interval, no live service and not paused, and is
      // added GONE. setReadOnlyMode later changes its paused flag and calls scheduleRefresh.
      livePointsFab.rotationAngle = 0.0F;
      livePointsFab.refreshIntervalMs = 0L;
      livePointsFab.hasLiveService = false;
      livePointsFab.isRefreshing = false;
      livePointsFab.paused = false;
      livePointsFab.owner = searchPanel;
      livePointsFab.setLayoutParams(new RelativeLayout.LayoutParams(buttonSize, buttonSize));
      livePointsFab.setButtonColorPressed(livePointsFab.getResources().getColor(R.color.md_grey_200));
      livePointsFab.setButtonColor(livePointsFab.getResources().getColor(R.color.md_grey_50));
      livePointsFab.setType(miniSize);
      livePointsFab.setImageResource(R.drawable.sync);
      livePointsFab.setOnClickListener(new ClickAction(livePointsFab, 5));
      livePointsFab.setVisibility(View.GONE);
      searchPanel.addChild(livePointsFab);
      syncButton = livePointsFab;
      // The registrations, tool and layers buttons share the same pattern: an event adapter, the
      // top panel as controller, a lighter grey colour, and updateVisibility before being added.
      RegistrationButton registrationsButton = new RegistrationButton(this);
      registrationsButton.listener = new MapEventListener(registrationsButton);
      registrationsButton.selectionListener = new SelectionListener(registrationsButton);
      registrationsButton.mapActivity = this;
      registrationsButton.controller = searchPanel;
      registrationsButton.setLayoutParams(new RelativeLayout.LayoutParams(buttonSize, buttonSize));
      registrationsButton.setImageResource(R.drawable.ic_registrations);
      registrationsButton.setOnClickListener(new androidx.appcompat.app.OwnerClickListener(registrationsButton));
      registrationsButton.setButtonColorPressed(getResources().getColor(R.color.md_grey_300));
      registrationsButton.setButtonColor(getResources().getColor(R.color.md_grey_100));
      registrationsButton.setType(miniSize);
      registrationsButton.updateVisibility();
      searchPanel.addChild(registrationsButton);
      ToolButton toolButton = new ToolButton(this);
      toolButton.listener = new MapEventListener(toolButton);
      toolButton.locationEvent = null;
      toolButton.controller = searchPanel;
      toolButton.mapActivity = this;
      toolButton.setLayoutParams(new RelativeLayout.LayoutParams(buttonSize, buttonSize));
      toolButton.setImageResource(R.drawable.ic_tools);
      toolButton.setOnClickListener(new androidx.appcompat.app.OwnerClickListener(toolButton));
      toolButton.setButtonColorPressed(getResources().getColor(R.color.md_grey_300));
      toolButton.setButtonColor(getResources().getColor(R.color.md_grey_100));
      toolButton.setType(miniSize);
      toolButton.updateVisibility();
      searchPanel.addChild(toolButton);
      LayerButton layersButton = new LayerButton(this);
      layersButton.listener = new MapEventListener(layersButton);
      layersButton.controller = searchPanel;
      layersButton.mapActivity = this;
      layersButton.setLayoutParams(new RelativeLayout.LayoutParams(buttonSize, buttonSize));
      layersButton.setImageResource(R.drawable.infratek_owner_only);
      layersButton.setOnClickListener(new androidx.appcompat.app.OwnerClickListener(layersButton));
      layersButton.setButtonColorPressed(getResources().getColor(R.color.md_grey_300));
      layersButton.setButtonColor(getResources().getColor(R.color.md_grey_100));
      layersButton.setType(miniSize);
      layersButton.updateVisibility();
      searchPanel.addChild(layersButton);
      // Track recording button
      TrackerModel trackerModel = TrackerModel.getInstance();
      RecordFab recordFab = new RecordFab(this);
      recordFab.suspended = false;
      recordFab.hidden = false;
      recordFab.recorder = trackerModel;
      recordFab.mapActivity = this;
      recordFab.setImageResource(R.drawable.ic_record_fab);
      Type defaultSize = Type.DEFAULT;
      recordFab.setType(defaultSize);
      recordFab.setShowAnimation(scaleUp);
      recordFab.setHideAnimation(scaleDown);
      panel2.addChild(recordFab);
      FloatingActionMenu trackMenu = new FloatingActionMenu(this);
      recordFab.menu = trackMenu;
      trackMenu.setOrigin(recordFab);
      trackMenu.setListener(recordFab);
      trackMenu.addButton(R.drawable.ic_track_record, R.string.record_track_resume);
      trackMenu.addButton(R.drawable.ic_track_pause, R.string.record_track_pause);
      trackMenu.addButton(R.drawable.ic_track_save, R.string.record_track_save);
      trackMenu.addButton(R.drawable.ic_track_discard, R.string.record_track_discard);
      recordFab.setOnClickListener(new MapMenuToggleListener(recordFab, this, trackerModel));
      recordFab.animated = true;
      recordFab.setVisibility(View.GONE);
      // Main tool button
      TrackManager trackManager = TrackManager.getInstance();
      PoiController poiController = PoiController.getInstance();
      TrackerModel trackerModel2 = TrackerModel.getInstance();
      MapActionButton tool = new MapActionButton(this);
      // Every action id is -1 until addButton returns an id. The polygon entry is always added,
      // with only its label depending on the plan, so the seven entries keep the same order for
      // every user.
      tool.centerAction = -1;
      tool.routeAction = -1;
      tool.areaAction = -1;
      tool.trackingAction = -1;
      tool.mediaAction = -1;
      tool.newRegistrationAction = -1;
      tool.newRegistrationFromMapAction = -1;
      tool.expanded = false;
      tool.rotation = 0.0F;
      tool.trackManager = trackManager;
      tool.poiController = poiController;
      tool.trackerModel = trackerModel2;
      tool.mapActivity = this;
      tool.setButtonColorPressed(tool.getResources().getColor(R.color.theme_accent_light));
      tool.setButtonColor(tool.getResources().getColor(R.color.theme_accent));
      tool.setImageResource(R.drawable.ic_add);
      panel2.addChild(tool);
      tool.updateVisibility();
      FloatingActionMenu toolMenu = new FloatingActionMenu(this);
      tool.menu = toolMenu;
      toolMenu.setOrigin(tool);
      toolMenu.setListener(tool);
      toolMenu.setStateChangeListener(tool);
      tool.centerAction = toolMenu.addButton(R.drawable.ic_poi_add, R.string.tool_poi);
      tool.routeAction = toolMenu.addButton(R.drawable.ic_action_route_light, R.string.tool_make_route);
      if (ApplicationController.hasPremiumSubscription() || ApplicationController.hasBusinessSubscription()) {
         tool.areaAction = toolMenu.addButton(R.drawable.ic_format_shapes_24px, R.string.tool_make_polygon);
      } else {
         tool.areaAction = toolMenu.addButton(R.drawable.ic_format_shapes_24px, R.string.tool_make_polygon_not_subscribed);
      }
      tool.trackingAction = toolMenu.addButton(R.drawable.ic_tool_record_track, R.string.tool_record_track);
      tool.mediaAction = toolMenu.addButton(R.drawable.ic_camera, R.string.tool_image_video);
      tool.newRegistrationAction = toolMenu.addButton(R.drawable.ic_form, R.string.tool_forms);
      tool.newRegistrationFromMapAction = toolMenu.addButton(R.drawable.ic_form, R.string.tool_child_forms);
      tool.setOnClickListener(new androidx.appcompat.widget.c_2(18, tool, this));
      tool.animated = true;
      // Map rotation and pan lock button
      CompassController directionCompass = compassController;
      LocationModeButton locationScaleButton = new LocationModeButton(this);
      // An EventHolder wrapping this button is added to the map view's lockListeners, so lock
      // changes reach the button. The button is also its own click, menu and state listener.
      EventHolder evt = new EventHolder(locationScaleButton);
      locationScaleButton.compassAction = -1;
      locationScaleButton.northUpAction = -1;
      locationScaleButton.courseAction = -1;
      locationScaleButton.northUpLockedAction = -1;
      locationScaleButton.rotationLockedAction = -1;
      locationScaleButton.rotationUnlockedAction = -1;
      locationScaleButton.mapActivity = this;
      locationScaleButton.compass = directionCompass;
      locationScaleButton.setLayoutParams(new RelativeLayout.LayoutParams(buttonSize, buttonSize));
      locationScaleButton.setOnClickListener(locationScaleButton);
      locationScaleButton.setVisibility(View.GONE);
      locationScaleButton.setButtonColorPressed(locationScaleButton.getResources().getColor(R.color.theme_primary_color));
      locationScaleButton.setButtonColor(locationScaleButton.getResources().getColor(R.color.theme_primary_dark_color));
      panel2.addChild(locationScaleButton);
      ControlPanel.setVisible(locationScaleButton, true);
      mapView.lockListeners.add(evt);
      locationScaleButton.updateIcon();
      locationScaleButton.updateIcon();
      locationScaleButton.updateIcon();
      FloatingActionMenu directionMenu = new FloatingActionMenu(this);
      locationScaleButton.menu = directionMenu;
      directionMenu.setOrigin(locationScaleButton);
      directionMenu.setListener(locationScaleButton);
      directionMenu.setStateChangeListener(locationScaleButton);
      // Six menu entries in three pairs, covering compass rotation, course rotation and pan lock.
      // Each pair shares a label but has its own icon and id.
      locationScaleButton.compassAction = directionMenu.addButton(R.drawable.ic_rotate_compass, R.string.rotate_compass);
      locationScaleButton.northUpAction = directionMenu.addButton(R.drawable.ic_rotate_compass_on, R.string.rotate_compass);
      locationScaleButton.courseAction = directionMenu.addButton(R.drawable.ic_rotate_course, R.string.rotate_gps);
      locationScaleButton.northUpLockedAction = directionMenu.addButton(R.drawable.ic_rotate_course_on, R.string.rotate_gps);
      locationScaleButton.rotationLockedAction = directionMenu.addButton(R.drawable.ic_outline_lock_24px, R.string.lock_pan);
      locationScaleButton.rotationUnlockedAction = directionMenu.addButton(R.drawable.ic_outline_lock_on_24px, R.string.lock_pan);
      // Search button
      StatusButton statusButton = new StatusButton(this);
      statusButton.loggedIn = false;
      statusButton.setImageResource(R.drawable.ic_search);
      statusButton.setType(defaultSize);
      statusButton.setButtonColorPressed(getResources().getColor(R.color.md_grey_200));
      statusButton.setButtonColor(getResources().getColor(R.color.md_grey_50));
      statusButton.setShowAnimation(scaleUp);
      statusButton.setHideAnimation(scaleDown);
      orientationPanel.addChild(statusButton);
      statusButton.setOnClickListener(new MapScreenClickListener(this, 5));
      statusButton.animated = true;
      // Display button
      DisplayMapButton displayButton = new DisplayMapButton(this);
      displayButton.listener = orientationPanel;
      displayButton.setLayoutParams(new RelativeLayout.LayoutParams(buttonSize, buttonSize));
      displayButton.setOnClickListener(new androidx.appcompat.widget.c_2(20, displayButton, this));
      displayButton.setVisibility(View.GONE);
      displayButton.setType(defaultSize);
      displayButton.setButtonColorPressed(getResources().getColor(R.color.md_grey_200));
      displayButton.setButtonColor(getResources().getColor(R.color.md_grey_50));
      displayButton.setImageResource(R.drawable.ic_layers_24px);
      orientationPanel.addChild(displayButton);
      ControlPanel.setVisible(displayButton, true);
      // Digitize buttons
      new TrackFormButton(this, actionPanel, mapView, TrackManager.getInstance());
      new UndoPointButton(this, actionPanel, TrackManager.getInstance());
      new MoveModeButton(this, actionPanel, TrackManager.getInstance());
      // The clear button exists only in extended mode. refreshClearButton runs after it is added
      // to the panel.
      if (AppUtil.isExtendedModeEnabled()) {
         TrackManager clearTrackManager = TrackManager.getInstance();
         TrackClearButton trackClear = new TrackClearButton(this);
         trackClear.session = clearTrackManager;
         trackClear.visibilityHelper = actionPanel;
         trackClear.setLayoutParams(new RelativeLayout.LayoutParams(buttonSize, buttonSize));
         trackClear.setButtonColorPressed(getResources().getColor(R.color.md_grey_300));
         trackClear.setButtonColor(getResources().getColor(R.color.md_grey_100));
         trackClear.setImageResource(R.drawable.ic_track_clear);
         trackClear.setType(miniSize);
         trackClear.setOnClickListener(new ClickAction(trackClear));
         actionPanel.addChild(trackClear);
         trackClear.refreshClearButton();
      }
   }
}
