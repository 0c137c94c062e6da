/*
 * Draws a tiled map with its overlays on an Android view and turns touch input into panning,
 * flinging, double-tap and pinch zoom, rotation and dragging of a rectangular selection. The map
 * centre is kept as a world-pixel coordinate at the current zoom level, and screenToWorld and
 * worldToScreen convert between that and view pixels through the current zoom transform. Gesture
 * callbacks move the centre or change the zoom and then invalidate. onDraw then rebuilds the
 * visible tile grid and the quad-key maps that overlays read, and draws the map. The base overlay,
 * compass and position provider are set from outside and used without null checks.
 */
package no.soldetec.ui.views.map;

import app.selection.AlertDialogBuilder;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.map.gesture.LocationInfoTask;
import app.map.gesture.MapRepaintListener;
import app.map.gesture.MapStateListener;
import app.map.gesture.MapZoomController;
import app.map.gesture.MenuActionListener;
import app.map.gesture.PanAnimator;
import app.map.gesture.ValueChangeListener;
import app.map.gesture.ViewTagHolder;
import app.map.gesture.ViewTagListener;
import app.map.gesture.ZoomAnimator;

import app.map.GeoPoint;
import app.map.LayerManager;
import app.map.MapLayer;
import app.map.MidpointCalculator;
import app.map.area.AreaViewController;
import projection.Projection;

import app.geometry.Coordinate;

import com.bumptech.glide.ZoomTransform;
import com.google.android.material.internal.OwnerDialogCallback;

import map.orientation.CompassController;
import map.orientation.RotationModeListener;
import map.orientation.LocationObserver;

import app.dialogs.DialogCallback;

import app.search.MapActivityHolder;
import app.search.ViewValueCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Timer;
import java.util.Vector;

import app.ui.gesture.GestureCallback;
import app.ui.gesture.RotationGestureDetector;

import app.touch.TouchGestureDetector;
import app.touchimpl.GestureDetectorImpl;

import no.soldetec.ApplicationController;
import no.soldetec.ui.activities.MapActivity;
import no.soldetec.ui.fragments.registration.RegistrationFragment;

import app.callback2.CallbackDispatcher;
import app.callback2.PositionProvider;

import app.map.overlay.FeatureHit;
import app.map.overlay.MapEventListener;
import app.map.overlay.Overlay;
import app.map.overlay.TileOverlay;

import app.markers.Poi;
import app.markers.PoiController;

import app.sync.SyncRecord;

import app.track.TrackManager;

import app.mapbuttons.EventHolder;

import db.MessageListener;

import w7.DisplayUtils;

/**
 * View displaying map tiles and overlays.
 */
public class MapView extends View
        implements GestureCallback, GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener, app.ui.gesture.OnRotationListener {

    public static final int INITIAL_MODE = 0;
    /**
     * Created on every ACTION_DOWN to run a LocationInfoTask after 1000 ms. It is cancelled on
     * ACTION_UP, in onPause, and once a scroll has moved the centre more than 2 world units from
     * where the scroll started.
     */
    public Timer longPressTimer;
    /**
     * Supplies the rotation used to un-rotate taps and pan or fling vectors; onRotation switches
     * it to mode 4, and onScroll and onFling rotate their deltas only when the mode is 4.
     */
    public CompassController compass;
    /**
     * Screen position of the first event of the current scroll; every later scroll event measures
     * its total offset from here rather than from the previous event.
     */
    public Point scrollStartPoint;
    /**
     * Zoom transform in use for drawing and hit-testing; this view reads its f field as a Float
     * scale, g as a translation Point and h as the Matrix passed to mapPoints.
     */
    public ZoomTransform currentTransform;
    /**
     * Last screen point of a selection-corner drag; each move applies the world delta between it
     * and the new point, then replaces it.
     */
    public Point lastTouchPoint;
    /**
     * When false, a confirmed single tap shows a warning toast instead of being hit-tested.
     */
    public boolean clicksEnabled = true;
    /**
     * Tile zoom level; mapCenterWP, the selection corners and every projection call in this view
     * use coordinates scaled for this level.
     */
    public int zoom = 13;
    /**
     * Set once by zoomIn when level 19 is reached on a layer cached only up to 19; the map is then
     * scaled up instead of loading a deeper level, and onDraw's zoom text shows one level more.
     */
    public boolean overZoomed = false;
    public int previousZoom = 13;
    /**
     * Level that zoomIn is heading for, set before the animated or immediate zoom begins.
     */
    public int destinationZoom = 13;
    public boolean zoomEnabled = true;
    /**
     * Cached centre in latitude and longitude; onScroll sets it to null, and getMapCenterLatLon
     * then derives the value from mapCenterWP.
     */
    public GeoPoint mapCenterLatLon = new GeoPoint(0.0, 0.0);
    /**
     * Map centre in world pixels at the current zoom; screenToWorld and worldToScreen both measure
     * offsets from this point.
     */
    public Coordinate mapCenterWP = new Coordinate(0.0, 0.0, 0.0);
    /**
     * Copy of the centre taken when a scroll begins; each scroll event subtracts the whole finger
     * offset from it, so rounding does not build up across events.
     */
    public final Coordinate panStartWP = new Coordinate(0.0, 0.0, 0.0);
    /**
     * Drawn before the other overlays and hit-tested only when feature info is wanted; onDraw,
     * onTapAt and onPause use it without a null check.
     */
    public TileOverlay baseMapOverlay = null;
    /**
     * Drawn above the base map in insertion order and hit-tested on every tap.
     */
    public final Vector<Overlay> overlays = new Vector<>();
    /**
     * The activity of each holder receives the hits of every tap.
     */
    public final Vector<MapActivityHolder> tapListeners = new Vector<>();
    public final Vector<MapStateListener> mapStateListeners = new Vector<>();
    public final Vector<ValueChangeListener> scaleListeners = new Vector<>();
    /**
     * Refreshed whenever the pan lock or the follow-position flag changes.
     */
    public final Vector<EventHolder> lockListeners;
    /**
     * onDraw casts each entry to ViewTagListener and updates its view by kind whenever the visible
     * map moved.
     */
    public final Vector<ViewTagHolder> moveListeners;
    public MenuActionListener menuActionListener;
    public final OwnerDialogCallback serviceListener;
    /**
     * True once the zoom controller has been involved in the current touch sequence; it keeps
     * onScroll from panning while a pinch is going on.
     */
    public boolean zoomGestureStarted;
    public boolean scrolling;
    public boolean flinging;
    /**
     * Blocks scrolling and flinging; setPanLock also freezes the zoom controller.
     */
    public boolean panLocked;
    /**
     * When true, onDraw moves the centre to the provider's current position on every frame, and
     * the centre mark is hidden unless track cards are visible.
     */
    public boolean slaveToPosition;
    /**
     * Bound to the thread that builds the view; it runs the pan animator for flings.
     */
    public final Handler handler;
    public final PanAnimator panAnimator;
    /**
     * Tiles that entered the view during the last tile rebuild, with their quad keys; cleared at
     * the start of every onDraw.
     */
    public final LinkedHashMap<Point, String> newQuadKeys;
    /**
     * Tiles that left the view during the last tile rebuild; addTilePoint takes back the entries
     * still visible, so only departed tiles stay.
     */
    public final LinkedHashMap<Point, String> removedQuadKeys;
    /**
     * Visible tiles with the centre tile in the last slot; null until the first tile rebuild, and
     * replaced while holding the view's lock.
     */
    public Point[] tilePoints;
    /**
     * Every currently visible tile mapped to its quad key; it carries keys over between rebuilds
     * so they are not recomputed.
     */
    public final LinkedHashMap<Point, String> screenQuadKeys;
    /**
     * Tile bounds from the last rebuild; when a new rebuild finds the same bounds, the tile array
     * is kept as it is.
     */
    public Point topLeftTile;
    public Point bottomRightTile;
    public TextView currentZoomTextView;
    /**
     * Centre at the last draw, used for the pixel offset overlays receive; it starts at (-1, -1)
     * so the first draw reports no offset.
     */
    public Coordinate previousCenterWP;
    /**
     * Starts at -1 so the first draw always counts as a zoom change and sets up the origin.
     */
    public int previousDrawnZoom;
    /**
     * Refreshed from getDrawingRect on every draw and used as the view's pixel bounds everywhere
     * else.
     */
    public final Rect visibleRect;
    public final Paint zoomTextPaint;
    public final Paint areaFillPaint;
    public final Paint areaStrokePaint;
    public Paint centerMarkPaint;
    /**
     * Set by setPermanentScaleFactor so the next draw treats the view as changed once.
     */
    public boolean scaleChanged;
    /**
     * Forces the next draw to rebuild the tile grid; cleared after the rebuild.
     */
    public boolean tilesInvalid;
    public int minZoomLevel;
    public int maxZoomLevel;
    public final MapRepaintListener repaintListener;
    public final LocationObserver positionListener;
    public PositionProvider positionProvider;
    /**
     * The four selection corners in world pixels; a null topLeftWP means no selection is active,
     * and the touch, draw and area methods branch on that.
     */
    public Coordinate topLeftWP;
    public Coordinate bottomRightWP;
    public Coordinate topRightWP;
    public Coordinate bottomLeftWP;
    /**
     * The selection corners converted to latitude and longitude by updateIndicatorLatLon after
     * every change.
     */
    public GeoPoint topLeftLatLon;
    public GeoPoint bottomRightLatLon;
    public GeoPoint topRightLatLon;
    public GeoPoint bottomLeftLatLon;
    /**
     * Corner picked on touch-down; the if-else chain in onIndicatorTouch sets at most one, and
     * ACTION_UP clears them all.
     */
    public boolean draggingTopLeft;
    public boolean draggingTopRight;
    public boolean draggingBottomLeft;
    public boolean draggingBottomRight;
    /**
     * Notified when a selection starts and when getIndicatedArea ends it.
     */
    public final Vector<MessageListener> areaListeners;
    public final MapEventListener compassListener;
    public Projection projection;
    /**
     * World point reset to the centre on the first draw and on each zoom change; overlays draw
     * relative to it, which keeps their numbers small.
     */
    public Coordinate origoWorldPoint;
    /**
     * Visible area relative to origoWorldPoint, rebuilt on every draw from the centre and half the
     * view size.
     */
    public Rect visibleRectOWP;
    /**
     * True only during the draw in which the origin was reset, so overlays can reproject; cleared
     * after they have drawn.
     */
    public boolean projectionNeeded;
    /**
     * When set, the next draw centres the map on the record's bounds and then clears it.
     */
    public SyncRecord pendingRecord;
    /**
     * Makes the next rebuild report changed tiles to the overlays even when the view did not move.
     */
    public boolean forceTileUpdate;
    /** Opacity in percent of the lines, areas and vector tiles drawn over the map (OpacityView). */
    public int overlayOpacity = 100;
    public boolean centerMarkEnabled;
    /**
     * When false, touches are not passed to the rotation detector.
     */
    public boolean freeRotation;
    public int touchTolerance;
    public MapActivity mapActivity;
    public MapZoomController zoomController;
    /**
     * Pixel sizes derived from dp in the constructor; at density 2 they are 8, 20, 40 and 60
     * pixels.
     */
    public int centerMarkOffset;
    public int handleRadius;
    public int handleTouchRadius;
    public int zoomTextOffset;
    public TouchGestureDetector gestureDetector;
    public RotationGestureDetector rotationDetector;
    public RectF centerDotRect;
    public RectF centerArrowRect;

    /**
     * Sets field defaults for every context, but builds the zoom controller, the gesture
     * detectors, the paints and the pixel sizes only when the context is a MapActivity.
     */
    public MapView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        new Vector<>();
        lockListeners = new Vector<>();
        moveListeners = new Vector<>();
        menuActionListener = null;
        serviceListener = new OwnerDialogCallback(this);
        zoomGestureStarted = false;
        scrolling = false;
        flinging = false;
        panLocked = false;
        slaveToPosition = false;
        handler = new Handler();
        panAnimator = new PanAnimator(this);
        newQuadKeys = new LinkedHashMap<>();
        removedQuadKeys = new LinkedHashMap<>();
        tilePoints = null;
        screenQuadKeys = new LinkedHashMap<>();
        topLeftTile = new Point(0, 0);
        bottomRightTile = new Point(0, 0);
        currentZoomTextView = null;
        previousCenterWP = new Coordinate(-1.0, -1.0);
        previousDrawnZoom = -1;
        visibleRect = new Rect();
        Paint gridPaint = new Paint();
        zoomTextPaint = new Paint();
        areaFillPaint = new Paint();
        areaStrokePaint = new Paint();
        Paint borderPaint = new Paint();
        Paint trackPaint = new Paint();
        centerMarkPaint = new Paint();
        new Paint();
        int tan = Color.rgb(210, 180, 140);
        scaleChanged = false;
        tilesInvalid = false;
        minZoomLevel = 4;
        maxZoomLevel = 18;
        repaintListener = new MapRepaintListener(this);
        positionListener = new LocationObserver(this);
        positionProvider = null;
        topLeftWP = null;
        bottomRightWP = null;
        topRightWP = null;
        bottomLeftWP = null;
        topLeftLatLon = null;
        bottomRightLatLon = null;
        topRightLatLon = null;
        bottomLeftLatLon = null;
        draggingTopLeft = false;
        draggingTopRight = false;
        draggingBottomLeft = false;
        draggingBottomRight = false;
        areaListeners = new Vector<>();
        compassListener = new MapEventListener(this);
        projection = null;
        origoWorldPoint = null;
        visibleRectOWP = null;
        projectionNeeded = false;
        pendingRecord = null;
        forceTileUpdate = false;
        centerMarkEnabled = true;
        freeRotation = true;
        touchTolerance = 100;

        // Renders this view in software instead of through a hardware layer.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // With any other context, mapActivity stays null, so onDraw returns before drawing
        // anything.
        if (context instanceof MapActivity) {
            this.mapActivity = (MapActivity) context;

            com.google.android.material.navigation.j_2 updateCallback =
                    new com.google.android.material.navigation.j_2(this);
            MapZoomController controller = new MapZoomController();
            Float scale = 1.0F;
            Point point = new Point(0, 0);
            Matrix matrix = new Matrix();
            controller.currentTransform = new ZoomTransform(scale, point, matrix);
            Point point1 = new Point(0, 0);
            Matrix matrix1 = new Matrix();
            controller.pendingTransform = new ZoomTransform(scale, point1, matrix1);
            controller.startSpan = 0.0F;
            controller.lastSpan = 0.0F;
            controller.center = null;
            controller.scale = 1.0F;
            controller.unitScale = 1.0F;
            controller.zoomFactor = 1.0F;
            controller.densityScale = 1.0F;
            controller.baseScale = 1.0F;
            controller.handler = null;
            controller.handlerThread = null;
            controller.animator = new ZoomAnimator(controller);
            controller.frozen = false;
            controller.animating = false;
            controller.lastSpanChecked = 0.0F;
            controller.firstPoint = new PointF(0.0F, 0.0F);
            controller.secondPoint = new PointF(0.0F, 0.0F);
            controller.savedFirstPoint = new PointF(0.0F, 0.0F);
            controller.savedSecondPoint = new PointF(0.0F, 0.0F);
            controller.tempFirstPoint = new PointF();
            controller.tempSecondPoint = new PointF();
            controller.lockedTop = false;
            controller.lockedBottom = false;
            controller.lockedLeft = false;
            controller.lockedRight = false;
            controller.edgeLocked = false;
            controller.state = 1;
            controller.uiUpdater = updateCallback;
            controller.mapView = this;
            // The pinch threshold is 10 dp in pixels, and densityScale is its whole number of
            // tens, at least 1. At density 2.75 that is 27 px, floor(2.7) gives 2, and baseScale
            // becomes 2 × 1 × 1 = 2.
            controller.pinchThreshold = (int) DisplayUtils.dpToPx(10.0F,
                    ApplicationController.instance.getApplicationContext());
            controller.densityScale = (float) Math.max(1.0, Math.floor(controller.pinchThreshold / 10.0));
            controller.baseScale = controller.densityScale * controller.unitScale
                    * controller.zoomFactor;
            this.zoomController = controller;

            borderPaint.setColor(Color.RED);
            borderPaint.setStyle(Paint.Style.STROKE);
            gridPaint.setColor(-7829368);
            gridPaint.setStyle(Paint.Style.FILL);
            trackPaint.setColor(tan);
            trackPaint.setStyle(Paint.Style.STROKE);
            trackPaint.setStrokeWidth(20.0f);
            // Semi-transparent text for the zoom level number drawn above the centre while a pinch
            // is running.
            zoomTextPaint.setColor(Color.BLACK);
            zoomTextPaint.setAlpha(175);
            zoomTextPaint.setTextSize(100.0F);
            zoomTextPaint.setTextAlign(Paint.Align.CENTER);
            // Fill for the selection rectangle; areaStrokePaint outlines its corner handles.
            areaFillPaint.setColor(-16711681);
            areaFillPaint.setStyle(Paint.Style.FILL);
            areaFillPaint.setAlpha(100);
            areaStrokePaint.setColor(-16776961);
            areaStrokePaint.setStyle(Paint.Style.STROKE);
            areaStrokePaint.setStrokeWidth(2.0f);

            // Handles are drawn with handleRadius but grabbed within twice that distance, and the
            // zoom text sits the sum of both above the centre.
            this.centerMarkOffset = (int) DisplayUtils.dpToPx(4.0F, this.mapActivity);
            this.handleRadius = (int) DisplayUtils.dpToPx(10.0F, this.mapActivity);
            this.handleTouchRadius = this.handleRadius * 2;
            this.zoomTextOffset = this.handleRadius + this.handleTouchRadius;

            // Long press starts disabled here; onDraw switches it on or off on every frame
            // depending on whether track cards are visible.
            this.gestureDetector = new TouchGestureDetector(context, this);
            this.gestureDetector.impl.setOnDoubleTapListener(this);
            this.gestureDetector.impl.setIsLongpressEnabled(false);

            // Pointer ids of -1 mean no pointers are being tracked yet.
            RotationGestureDetector detector = new RotationGestureDetector();
            detector.rotating = false;
            detector.initialZoom = 0.0F;
            detector.listener = this;
            detector.mapActivity = this.mapActivity;
            detector.ptrID1 = -1;
            detector.ptrID2 = -1;
            this.rotationDetector = detector;

            // The dot is a fifth of the 10 dp arrow radius: at density 2 the radius is 20 px, the
            // dot's 4 px.
            int radius = Math.round(DisplayUtils.dpToPx(10.0F, context));
            int dotRadius = radius / 5;
            this.centerDotRect = new RectF(-dotRadius, -dotRadius, dotRadius, dotRadius);
            this.centerArrowRect = new RectF(-radius, -radius, radius, radius);

            this.centerMarkPaint = new Paint();
            this.centerMarkPaint.setColor(Color.RED);
            this.centerMarkPaint.setAntiAlias(true);
            this.centerMarkPaint.setAlpha(100);
        }
    }

    /**
     * Stores the centre as whole microdegrees, truncated toward zero, under the same keys
     * saveState uses: a latitude of 59.9139 is stored as 59913900. Latitude comes from y and
     * longitude from x.
     */
    public static void saveMapCenter(GeoPoint point) {
        SharedPreferences.Editor editor = ApplicationController.instance.preferences.edit();
        editor.putInt("latitude", (int) (point.coordinate.y * 1E06));
        editor.putInt("longitude", (int) (point.coordinate.x * 1E06));
        editor.apply();
    }

    /**
     * Switches the compass to free rotation and applies the rotation gesture's heading.
     */
    public final void onRotation(RotationGestureDetector detector) {
        // The heading is applied only when the zoom controller is idle or its zoom-around-centre
        // flag is set. It is the gesture's rotation delta added to the detector's starting value,
        // and every mode listener is told about mode 4.
        MapZoomController controller = this.zoomController;
        if (!controller.isBusy() || controller.animating) {
            CompassController compass = this.compass;
            float heading = detector.rotationDelta + detector.initialZoom;
            compass.mode = 4;
            compass.heading = heading;
            for (RotationModeListener listener : compass.modeListeners) {
                listener.onModeChanged(compass.mode, false);
            }
        }
    }

    public final void addOverlay(Overlay overlay) {
        this.overlays.add(overlay);
    }

    public final void addMapStateListener(MapStateListener listener) {
        this.mapStateListeners.add(listener);
    }

    /**
     * Stores the tile at slot i and gives it a quad key. A key in removedQuadKeys means the tile
     * was on screen before, so the key is reused and taken out of the removed set. Otherwise the
     * projection computes it and the tile is recorded as new. Returns false, storing nothing, when
     * i is past the end of the array.
     */
    protected final boolean addTilePoint(Point point, Point[] pointArray, int i) {
        if (i >= pointArray.length) {
            Log.e("MapView", "addTilePoint => index out of range!!!");
            return false;
        }
        pointArray[i] = point;
        String key = this.removedQuadKeys.remove(point);
        if (key == null) {
            key = this.projection.getQuadKey(point, this.zoom);
            this.newQuadKeys.put(point, key);
        }
        this.screenQuadKeys.put(point, key);
        return true;
    }

    /**
     * Hit-tests a tap against the overlays and, when z is set or feature info was asked for, the
     * map tiles too. The result goes to every tap listener.
     */
    public final void onTapAt(Point point, boolean z) {
        // The rotation is undone around the centre of visibleRect, not around the view's own
        // origin.
        Rect h = this.visibleRect;
        Point p = new Point(h.centerX(), h.centerY());
        float rotation = this.compass.getRotation();

        // Undo the map rotation around the view centre to find the tapped map position
        double pi2 = point.x - p.x;
        double pi3 = point.y - p.y;
        double d2 = Math.sqrt((pi3 * pi3) + (pi2 * pi2));

        // The tap's angle from the centre is shifted by the compass rotation in radians. With a
        // rotation of 90° and a tap 100 px right of centre, the angle becomes π/2, so the map
        // point used lies 100 px below the centre.
        double atan2 = rotation * 0.017453292519943295d + Math.atan2(pi3, pi2);
        int rotatedX = (int) Math.round(Math.cos(atan2) * d2 + p.x);
        int rotatedY = (int) Math.round(Math.sin(atan2) * d2 + p.y);
        Point point2 = new Point(rotatedX, rotatedY);

        // The overlays get the un-rotated world point for matching and the raw screen point as
        // tapped.
        Coordinate screenPoint = this.screenToWorld(point2.x, point2.y, h.width(), h.height(), this.currentTransform);
        GeoPoint point1 = this.projection.toLatLon(screenPoint, this.zoom);

        Vector<Object> hits = new Vector<>();
        for (Overlay mapOverlay2 : this.overlays) {
            mapOverlay2.findHits(screenPoint, point, hits, this.zoom);
        }
        // A tap asked for feature info also looks at the map layers' tiles.
        boolean layers = z;
        // A listener can keep requesting feature info until a tap arrives; any such request widens
        // this tap to the base map.
        for (MapActivityHolder holder : this.tapListeners) {
            layers |= holder.activity.featureInfoRequested;
        }
        if (layers) {
            this.baseMapOverlay.findHits(screenPoint, point, hits, this.zoom);
        }
        // The request flag is cleared before handling, so it is used up by one tap. No feature
        // hits gives a toast, one hit is shown at once, and several open a dialog listing each
        // hit's layer name.
        for (MapActivityHolder holder : this.tapListeners) {
            MapActivity activity = holder.activity;
            if (activity.featureInfoRequested) {
                activity.featureInfoRequested = false;

                ArrayList<Object> names = new ArrayList<>();
                ArrayList<FeatureHit> featureHits = new ArrayList<>();
                for (Object obj : hits) {
                    if (obj instanceof FeatureHit) {
                        FeatureHit featureHit = (FeatureHit) obj;
                        names.add(featureHit.layer.name);
                        featureHits.add(featureHit);
                    }
                }
                if (featureHits.isEmpty()) {
                    Toast.makeText(activity.getApplicationContext(),
                            no.soldetec.norgeskart.R.string.no_wms_graphics_getfeatureinfo, Toast.LENGTH_LONG).show();
                } else if (featureHits.size() == 1) {
                    activity.featureInfoHandler.show(featureHits.get(0), activity);
                } else {
                    AlertDialogBuilder b = new AlertDialogBuilder(activity);
                    b.title(no.soldetec.norgeskart.R.string.choose_layer);
                    if (names.size() > 0) {
                        CharSequence[] charSequenceArr = new CharSequence[names.size()];
                        int i = 0;
                        Iterator<Object> it = names.iterator();
                        while (it.hasNext()) {
                            charSequenceArr[i] = it.next().toString();
                            i++;
                        }
                        b.items(charSequenceArr);
                    } else if (names.size() == 0) {
                        b.itemList = new ArrayList<>();
                    }
                    b.negativeText(no.soldetec.norgeskart.R.string.cancel);
                    b.itemsCallback(new CallbackDispatcher(13, activity, featureHits));
                    b.show();
                }
            } else if (hits.size() != 0 || !(activity.getCurrentFragment() instanceof RegistrationFragment)) {
                androidx.fragment.app.Fragment fragment = activity.getCurrentFragment();

                if (!(fragment instanceof RegistrationFragment)) {
                    activity.onMapTap(hits, point1);
                } else {
                    RegistrationFragment registrationFragment = (RegistrationFragment) fragment;
                    if (!registrationFragment.hasUnsavedChanges()) {
                        registrationFragment.closeRegistration();
                        activity.onMapTap(hits, point1);
                    } else {
                        AlertDialogBuilder b2 = new AlertDialogBuilder(activity);
                        b2.content(no.soldetec.norgeskart.R.string.cancel_registration_warning);
                        b2.positiveText(no.soldetec.norgeskart.R.string.ok);
                        b2.negativeText(no.soldetec.norgeskart.R.string.cancel);
                        b2.cancelable = true;
                        b2.canceledOnTouchOutside = true;
                        b2.onPositiveCallback = new DialogCallback(activity, registrationFragment, hits, point1, 10);
                        b2.show();
                    }
                }
            }
        }
    }

    /**
     * The width and height only fix the screen centre used by screenToWorld; rotation is not
     * undone here.
     */
    public final GeoPoint getLatLonForRect(int x, int y, int width, int height, ZoomTransform transform) {
        Coordinate worldPoint = this.screenToWorld(x, y, width, height, transform);
        return this.projection.toLatLon(worldPoint, this.zoom);
    }

    /**
     * Returns false whenever no selection is active, so all other gesture handling goes on. Action
     * 0 is ACTION_DOWN and 2 is ACTION_MOVE; the down event returns false even after a handle is
     * picked.
     */
    protected final boolean onIndicatorTouch(MotionEvent motionEvent) {
        if (this.topLeftWP == null) {
            return false;
        }

        int action = motionEvent.getAction();

        Rect h = this.visibleRect;
        if (action == 0) {
            this.lastTouchPoint = new Point((int) motionEvent.getX(), (int) motionEvent.getY());
            Point point = new Point();
            Point point2 = new Point();
            Point point3 = new Point();
            Point point4 = new Point();

            // Corners are located through the current transform, so the handles follow the scale
            // the user sees.
            this.worldToScreen(h, this.topLeftWP, this.currentTransform, point);
            this.worldToScreen(h, this.bottomRightWP, this.currentTransform, point2);
            this.worldToScreen(h, this.topRightWP, this.currentTransform, point3);
            this.worldToScreen(h, this.bottomLeftWP, this.currentTransform, point4);

            // A handle is hit when the touch lies within handleTouchRadius of it on both axes, a
            // square around it. The checks are tried in order, so only the first match is flagged.
            float abs = Math.abs(((float) point.x) - motionEvent.getX());
            int i = this.handleTouchRadius;
            if (abs < i && Math.abs(((float) point.y) - motionEvent.getY()) < i) {
                this.draggingTopLeft = true;
            } else if (Math.abs(((float) point.x) - motionEvent.getX()) < ((float) i) && Math.abs(((float) point2.y) - motionEvent.getY()) < ((float) i)) {
                this.draggingBottomLeft = true;
            } else if (Math.abs(((float) point2.x) - motionEvent.getX()) < ((float) i) && Math.abs(((float) point.y) - motionEvent.getY()) < ((float) i)) {
                this.draggingTopRight = true;
            } else if (Math.abs(((float) point2.x) - motionEvent.getX()) < ((float) i) && Math.abs(((float) point2.y) - motionEvent.getY()) < ((float) i)) {
                this.draggingBottomRight = true;
            }
        } else {
            if (motionEvent.getAction() != 2) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    this.draggingBottomLeft = false;
                    this.draggingBottomRight = false;
                    this.draggingTopLeft = false;
                    this.draggingTopRight = false;
                }
            } else if (this.draggingTopLeft || this.draggingTopRight || this.draggingBottomLeft || this.draggingBottomRight) {
                // Both the new and the last touch points are converted, and the corner moves by
                // their difference. At scale 2, a finger moving 40 px right gives a delta of -20,
                // so the corner's x grows by 20.
                Point point5 = new Point((int) motionEvent.getX(), (int) motionEvent.getY());
                Coordinate screenPoint1 = this.screenToWorld((int) motionEvent.getX(), (int) motionEvent.getY(), h.width(), h.height(), this.currentTransform);
                Point point6 = this.lastTouchPoint;
                Coordinate screenPoint2 = this.screenToWorld(point6.x, point6.y, h.width(), h.height(), this.currentTransform);
                if (this.draggingTopLeft) {
                    Coordinate screenPoint3 = this.topLeftWP;

                    screenPoint3.x -= screenPoint2.x - screenPoint1.x;
                    screenPoint3.y -= screenPoint2.y - screenPoint1.y;
                    // The corners sharing an x or y with the dragged one move along with it, so
                    // the four corners keep forming an axis-aligned rectangle.
                    this.topRightWP.y -= screenPoint2.y - screenPoint1.y;
                    this.bottomLeftWP.x -= screenPoint2.x - screenPoint1.x;
                    this.lastTouchPoint = point5;
                    this.updateIndicatorLatLon();
                    invalidate();
                } else if (this.draggingTopRight) {
                    this.bottomRightWP.x -= screenPoint2.x - screenPoint1.x;
                    this.topLeftWP.y -= screenPoint2.y - screenPoint1.y;
                    Coordinate p45 = this.topRightWP;

                    p45.y -= screenPoint2.y - screenPoint1.y;
                    p45.x -= screenPoint2.x - screenPoint1.x;
                    this.lastTouchPoint = point5;
                    this.updateIndicatorLatLon();
                    invalidate();
                } else if (this.draggingBottomLeft) {
                    this.topLeftWP.x -= screenPoint2.x - screenPoint1.x;
                    this.bottomRightWP.y -= screenPoint2.y - screenPoint1.y;
                    Coordinate p46 = this.bottomLeftWP;

                    p46.y -= screenPoint2.y - screenPoint1.y;
                    p46.x -= screenPoint2.x - screenPoint1.x;
                    this.lastTouchPoint = point5;
                    this.updateIndicatorLatLon();
                    invalidate();
                } else {
                    Coordinate p47 = this.bottomRightWP;

                    p47.x -= screenPoint2.x - screenPoint1.x;
                    p47.y -= screenPoint2.y - screenPoint1.y;
                    this.topRightWP.x -= screenPoint2.x - screenPoint1.x;
                    this.bottomLeftWP.y -= screenPoint2.y - screenPoint1.y;
                    this.lastTouchPoint = point5;
                    this.updateIndicatorLatLon();
                    invalidate();
                }
                // Moves are consumed only while a corner is being dragged; other moves fall
                // through to the gesture detectors.
                return true;
            }
        }
        return false;
    }

    public Point getCenterTilePoint() {
        // Relies on onDraw placing the centre tile in the last slot; tilePoints is null before the
        // first tile rebuild.
        return this.tilePoints[this.tilePoints.length - 1];
    }

    public double getFactor() {
        // World pixels per pixel at the current zoom relative to level 19: zoom 13 gives 2^6 = 64,
        // 19 gives 1, and 20 gives 0.5.
        return Math.pow(2.0d, 19 - this.zoom);
    }

    /**
     * Ends the selection and returns its area. A selection returns four corners clockwise from the
     * top-left. Without one, it returns just two points: the top-left and bottom-right corners of
     * the view. In both cases the selection, its listener and its corners are cleared and the area
     * listeners are notified.
     */
    public GeoPoint[] getIndicatedArea() {
        GeoPoint[] geoPoints;
        if (this.topLeftWP != null) {
            Coordinate topLeft = this.topLeftLatLon.coordinate;
            Coordinate bottomRight = this.bottomRightLatLon.coordinate;
            // If dragging left the top-left corner south or east of the bottom-right, those two
            // points are rebuilt from the max and min of each axis. A top-left latitude of 59
            // against 60 becomes 60. The other two corners are kept as they are.
            if (!(topLeft.y < bottomRight.y) && !(topLeft.x > bottomRight.x)) {
                geoPoints = new GeoPoint[]
                        {
                                this.topLeftLatLon,
                                this.topRightLatLon,
                                this.bottomRightLatLon,
                                this.bottomLeftLatLon
                        };
            } else {
                GeoPoint geoPointTopLeft = new GeoPoint(Math.max(this.topLeftLatLon.coordinate.y, this.bottomRightLatLon.coordinate.y), Math.min(this.topLeftLatLon.coordinate.x, this.bottomRightLatLon.coordinate.x));
                GeoPoint geoPointBottomRight = new GeoPoint(Math.min(this.topLeftLatLon.coordinate.y, this.bottomRightLatLon.coordinate.y), Math.max(this.topLeftLatLon.coordinate.x, this.bottomRightLatLon.coordinate.x));
                geoPoints = new GeoPoint[]
                        {
                                geoPointTopLeft,
                                this.topRightLatLon,
                                geoPointBottomRight,
                                this.bottomLeftLatLon
                        };
            }
        } else {
            Rect h = this.visibleRect;
            geoPoints =
                    new GeoPoint[]
                            {
                                    this.getLatLonForRect(h.left, h.top, h.width(), h.height(), this.currentTransform),
                                    this.getLatLonForRect(h.right, h.bottom, h.width(), h.height(), this.currentTransform),
                            };
        }
        this.topLeftWP = null;
        this.bottomRightWP = null;
        this.topRightWP = null;
        this.bottomLeftWP = null;
        this.menuActionListener = null;
        for (MessageListener listener : this.areaListeners) {
            listener.onAreaChanged();
        }
        return geoPoints;
    }

    /**
     * The cached value is returned while set; once a scroll has cleared it, the value is computed
     * again from mapCenterWP on each call.
     */
    public GeoPoint getMapCenterLatLon() {
        GeoPoint latLon;
        if (this.mapCenterLatLon == null) {
            latLon = this.projection.toLatLon(this.mapCenterWP, this.zoom);
        } else {
            latLon = this.mapCenterLatLon;
        }
        return latLon;
    }

    public Coordinate getMapCenterWP() {
        return this.mapCenterWP;
    }

    public Coordinate getOrigoWorldPoint() {
        return this.origoWorldPoint;
    }

    public Float getPermanentScaleFactor() {
        return this.zoomController.unitScale;
    }

    /**
     * @return The projection
     */
    public Projection getProjection() {
        return this.projection;
    }

    /**
     * Starts a selection over the middle half of the view on each axis. A 1080 × 1920 view with a
     * zero origin gets corners at (270, 480) and (810, 1440). These are stored in world pixels so
     * they stay fixed to the map.
     */
    public final void startIndicatedArea(MenuActionListener listener) {
        this.menuActionListener = listener;
        Rect h = this.visibleRect;
        int hQuarter = h.width() / 4;
        int vQuarter = h.height() / 4;
        int topLeftX = h.centerX() - hQuarter;
        int topLeftY = h.centerY() - vQuarter;
        int bottomRightX = h.centerX() + hQuarter;
        int bottomRightY = h.centerY() + vQuarter;
        this.topLeftWP = this.screenToWorld(topLeftX, topLeftY, h.width(), h.height(), this.currentTransform);
        this.bottomRightWP = this.screenToWorld(bottomRightX, bottomRightY, h.width(), h.height(), this.currentTransform);
        this.topRightWP = this.screenToWorld(bottomRightX, topLeftY, h.width(), h.height(), this.currentTransform);
        this.bottomLeftWP = this.screenToWorld(topLeftX, bottomRightY, h.width(), h.height(), this.currentTransform);
        this.updateIndicatorLatLon();
        for (MessageListener areaListener : this.areaListeners) {
            areaListener.onAreaChanged();
        }
        postInvalidate();
    }

    /**
     * Returns true when the point lies inside the allowed map area; otherwise moves it
     * back towards the area and returns false.
     */
    public final boolean constrainCenter(Coordinate geoPoint, boolean recenter) {
        // The allowed area comes from the selected layer's source: start and end are both null
        // when no layer or source is selected.
        AreaViewController areaViewController = ApplicationController.instance.getServiceRegistry().areaController;
        MapLayer selectedLayer = LayerManager.getCurrent().selectedLayer;
        GeoPoint end = null;
        GeoPoint start;
        MidpointCalculator extent;
        if (selectedLayer != null && (extent = selectedLayer.parentSource) != null) {
            start = extent.start;
        } else {
            start = null;
        }
        if (selectedLayer != null) {
            MidpointCalculator layerExtent = selectedLayer.parentSource;
            if (layerExtent != null) {
                end = layerExtent.end;
            }
        }

        // The world point is truncated to whole pixels for the test.
        if (areaViewController.isInsideArea(start, end, this.projection, this.zoom, (int) geoPoint.x, (int) geoPoint.y)) {
            return true;
        }

        // Recentre mode jumps to the area controller's default centre, or else to the midpoint of
        // the layer's extent. If neither exists, the point is left as it was.
        if (recenter) {
            GeoPoint defaultCenter = areaViewController.defaultCenter;
            if (defaultCenter != null) {
                this.projection.toWorldPoint(defaultCenter, this.zoom, geoPoint);
            } else if (selectedLayer != null) {
                MidpointCalculator layerExtent = selectedLayer.parentSource;
                if (layerExtent != null) {
                    this.projection.toWorldPoint(layerExtent.midpoint(), this.zoom, geoPoint);
                }
            }
        } else if (start != null && end != null) {
            Coordinate geoPoint2 = new Coordinate();
            this.projection.toWorldPoint(start, this.zoom, geoPoint2);

            Coordinate geoPoint3 = new Coordinate();
            this.projection.toWorldPoint(end, this.zoom, geoPoint3);

            if (geoPoint.x < geoPoint2.x) {
                geoPoint.x = geoPoint2.x;
            } else if (geoPoint.x >= geoPoint3.x) {
                geoPoint.x = geoPoint3.x;
            }

            if (geoPoint.y < geoPoint3.y) {
                geoPoint.y = geoPoint3.y;
            } else if (geoPoint.y >= geoPoint2.y) {
                geoPoint.y = geoPoint2.y;
            }
        }
        return false;
    }

    protected final void clampPoint(Point point2) {
        // The limit is 2^zoom times the tile size: at zoom 13 with 256-pixel tiles, x is held
        // within 0 to 2,097,151.
        int pow = (int) Math.pow(2.0d, this.zoom) * this.projection.tileWidth;
        int pow2 = (int) Math.pow(2.0d, this.zoom) * this.projection.tileHeight;
        int i31 = point2.x;
        if (i31 < 0) {
            point2.x = 0;
        } else if (i31 >= pow) {
            point2.x = pow - 1;
        }
        int i32 = point2.y;
        if (i32 < 0) {
            point2.y = 0;
        } else if (i32 >= pow2) {
            point2.y = pow2 - 1;
        }
    }

    /**
     * Each overlay is disposed in its own try block, so a failure is logged and the rest are still
     * released. The zoom controller's handler thread is quit only when it has one.
     */
    public final void onPause() {
        Timer timer = this.longPressTimer;
        if (timer != null) {
            timer.cancel();
        }
        MapZoomController controller = this.zoomController;
        controller.animator.running = true;

        Handler controllerHandler = controller.handler;
        if (controllerHandler != null) {
            controllerHandler.removeCallbacksAndMessages(null);
            controller.handlerThread.quit();
        }

        ApplicationController.instance.getServiceRegistry().listeners.remove(this.serviceListener);

        this.positionProvider.removeListener(this.positionListener);
        try {
            this.baseMapOverlay.dispose();
        } catch (Exception e) {
            Log.e("MapView", "baseMapOverlay.onPause", e);
        }
        for (Overlay overlay : this.overlays) {
            try {
                overlay.dispose();
            } catch (Exception e2) {
                Log.e("MapView", "overlay.onPause", e2);
            }
        }

        this.compass.modeListeners.remove(this.compassListener);

        PoiController.getInstance().listeners.remove(this.repaintListener);
        TrackManager.getInstance().removeListener(this.repaintListener);

        LayerManager.getCurrent().layerList.remove(this);
    }

    public final void saveState(SharedPreferences.Editor editor) {
        // Writes the same microdegree keys as saveMapCenter, along with the zoom-around-centre
        // flag and the permanent scale.
        GeoPoint latLon = getMapCenterLatLon();
        editor.putInt("latitude", (int) (latLon.coordinate.y * 1E6));
        editor.putInt("longitude", (int) (latLon.coordinate.x * 1E6));

        MapZoomController controller = this.zoomController;
        // This flag is the same controller field that setZoomAroundCenter writes.
        editor.putBoolean("isZoomAroundCenter", controller.animating);

        editor.putFloat("PermanentScaleFactor", controller.unitScale);
    }

    /**
     * All four world corners must be set, and they are converted at the current zoom.
     */
    protected void updateIndicatorLatLon() {
        topLeftLatLon = this.projection.toLatLon(this.topLeftWP, this.zoom);
        bottomRightLatLon = this.projection.toLatLon(this.bottomRightWP, this.zoom);
        topRightLatLon = this.projection.toLatLon(this.topRightWP, this.zoom);
        bottomLeftLatLon = this.projection.toLatLon(this.bottomLeftWP, this.zoom);
    }

    /** Moves the map so that the screen point becomes its centre. */
    public final void panTo(Point point, boolean redraw) {
        // The screen point is converted without undoing the map rotation, and listeners are told
        // that a scroll happened.
        setMapCenter(getLatLonForRect(point.x, point.y, this.visibleRect.width(), this.visibleRect.height(), this.currentTransform), redraw, true);
    }

    public void setMapCenter(GeoPoint point, boolean redraw, boolean notifyScroll) {
        // The request is ignored while rotating, while zooming or when the point is null.
        if (!this.rotationDetector.rotating && !this.zoomController.isBusy() && point != null) {
            this.mapCenterLatLon = point;
            this.projection.toWorldPoint(this.mapCenterLatLon, this.zoom, this.mapCenterWP);

            // Recentring can change mapCenterWP in place, while mapCenterLatLon keeps the
            // requested point.
            constrainCenter(this.mapCenterWP, true);

            if (redraw) postInvalidate();

            if (notifyScroll) {
                new Point(this.visibleRect.centerX(), this.visibleRect.centerY());
                // Each listener gets a start and an end back to back, as if a scroll had finished
                // at once.
                for (MapStateListener mapStateListener : this.mapStateListeners) {
                    mapStateListener.onAnimationStart();
                    mapStateListener.onAnimationEnd();
                }
            }
        }
    }

    @Override
    public final boolean onDoubleTap(MotionEvent motionEvent) {
        // Returning false leaves the double tap unconsumed at the top zoom level or while track
        // cards are visible.
        if (this.zoom >= this.maxZoomLevel || TrackManager.getInstance().cardsVisible) {
            return false;
        }

        System.currentTimeMillis();
        zoomIn(true);

        // The event itself is turned into a cancel and fed to the inner detector, which ends the
        // tap sequence that started the zoom.
        motionEvent.setAction(MotionEvent.ACTION_CANCEL);
        (this.gestureDetector.impl).detector.onTouchEvent(motionEvent);

        return true;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        TouchGestureDetector detector = this.gestureDetector;
        // Long press is recomputed on every frame and is on only while track cards are hidden.
        boolean longPressEnabled = !TrackManager.getInstance().cardsVisible;
        if (detector != null) {
            detector.impl.setIsLongpressEnabled(longPressEnabled);
        }

        if (this.mapActivity == null || this.projection == null) {
            return;
        }
        // The position is compared by reference. Recentring is done without a redraw or listener
        // calls, and setMapCenter skips it during rotation or zoom.
        if (this.slaveToPosition && this.mapCenterLatLon != this.positionProvider.getCurrentPosition()) {
            setMapCenter(this.positionProvider.getCurrentPosition(), false, false);
        }

        // The record's bounds are relative to origoWorldPoint, so adding the origin gives world
        // pixels before converting to latitude and longitude.
        if (this.pendingRecord != null) {
            int centerX = this.pendingRecord.getBounds().centerX();
            int centerY = this.pendingRecord.getBounds().centerY();

            Coordinate geoPoint = new Coordinate(centerX + this.origoWorldPoint.x, centerY + this.origoWorldPoint.y);

            setMapCenter(this.projection.toLatLon(geoPoint, this.zoom), false, false);
            this.pendingRecord = null;
        }
        // The width is read before visibleRect is refreshed. A change, such as the first layout or
        // a new orientation, reapplies the base scale and marks the view as changed.
        int visibleRectWidth = this.visibleRect.width();

        this.getDrawingRect(this.visibleRect);

        boolean viewChanged;
        if (visibleRectWidth != this.visibleRect.width()) {
            this.currentTransform = this.zoomController.applyScale(this.zoomController.baseScale);
            viewChanged = true;
        } else {
            viewChanged = false;
        }

        // The origin is moved to the centre on the first draw and after a zoom, which keeps
        // origin-relative numbers small at the new level.
        boolean zoomChanged = this.previousDrawnZoom != this.zoom;
        if (this.origoWorldPoint == null || zoomChanged) {
            this.origoWorldPoint = new Coordinate(this.mapCenterWP.x, this.mapCenterWP.y, this.mapCenterWP.getZ());

            this.setProjectionNeeded(true);
        }

        // The centre ± half the view size, made relative to the origin. With centre (1000, 2000),
        // origin (900, 1900) and a 1080 × 1920 view, this is (-440, -860) to (640, 1060).
        this.visibleRectOWP = new Rect((int) (this.mapCenterWP.x - this.visibleRect.centerX() - this.origoWorldPoint.x), (int) (this.mapCenterWP.y - this.visibleRect.centerY() - this.origoWorldPoint.y),
                (int) (this.mapCenterWP.x + this.visibleRect.centerX() - this.origoWorldPoint.x), (int) (this.mapCenterWP.y + this.visibleRect.centerY() - this.origoWorldPoint.y));

        int xDiff = 0;
        int yDiff = 0;

        // The pixel shift since the last draw is used only when the zoom is unchanged and the
        // stored centre is valid; the initial (-1, -1) rules out the first draw.
        if (!zoomChanged) {
            Coordinate geoPoint = this.previousCenterWP;

            if (geoPoint.x >= 0.0 && geoPoint.y >= 0.0) {
                xDiff = (int) (this.mapCenterWP.x - geoPoint.x);
                yDiff = (int) (this.mapCenterWP.y - geoPoint.y);
                if (!viewChanged) {
                    viewChanged = xDiff != 0 || yDiff != 0;
                }
            }
        }

        if (this.scaleChanged) {
            this.scaleChanged = false;
            viewChanged = true;
        }

        if (viewChanged) {
            GeoPoint latLon = this.getMapCenterLatLon();
            for (ViewTagHolder holder : this.moveListeners) {
                ViewTagListener listener = (ViewTagListener) holder;
                int type = listener.kind;
                View view = listener.view;
                // Listeners are dispatched by kind: 0 updates area lengths, 2 the location info
                // panel and 3 redraws its view. Kind 4 rescales the resolution indicator once the
                // latitude drifts more than 0.2°, and any other kind updates route lengths.
                switch (type) {
                    case 0:
                        AreaView.updateLapLengths((AreaView) view);
                        continue;
                    case 1: {
                        CultureSelectionView cultureView = (CultureSelectionView) view;
                        Poi culture = cultureView.currentForm;
                        Coordinate center = latLon.coordinate;
                        Coordinate location = culture.locationInfo.coordinate;
                        Location.distanceBetween(center.y, center.x, location.y, location.x, cultureView.pointBuffer);
                        float bearing = cultureView.pointBuffer[1];
                        throw null;
                    }
                    case 2: {
                        LocationInfoViewOpaque infoView = (LocationInfoViewOpaque) view;
                        MapView mapView = infoView.mapView;
                        if (mapView != null) {
                            Location location = infoView.mapLayer.lastLocation;
                            // The panel switches mode when its follow flag and the map disagree.
                            // Losing follow shows crosshair values in red; regaining it shows
                            // speed, altitude and bearing in black.
                            boolean following = infoView.isMapCentered;
                            if (following && !mapView.slaveToPosition) {
                                infoView.isMapCentered = false;
                                infoView.speedView.setVisibility(View.GONE);
                                infoView.altitudeView.setVisibility(View.GONE);
                                infoView.bearingView.setVisibility(View.GONE);
                                infoView.coordinateView.setTextColor(Color.RED);
                                infoView.coordinateSecondView.setTextColor(Color.RED);
                                if (infoView.crosshairDistanceEnabled) {
                                    infoView.crosshairDistanceView.setVisibility(View.VISIBLE);
                                    LocationInfoViewOpaque.updateCrosshairDistance(infoView, location);
                                }
                                if (infoView.crosshairBearingEnabled) {
                                    infoView.crosshairBearingView.setVisibility(View.VISIBLE);
                                    LocationInfoViewOpaque.updateCrosshairBearing(infoView, location);
                                }
                            } else if (!following && mapView.slaveToPosition) {
                                infoView.isMapCentered = true;
                                infoView.crosshairDistanceView.setVisibility(View.GONE);
                                infoView.crosshairBearingView.setVisibility(View.GONE);
                                infoView.coordinateView.setTextColor(Color.BLACK);
                                infoView.coordinateSecondView.setTextColor(Color.BLACK);
                                LocationInfoViewOpaque.updateSpeed(infoView, location);
                                LocationInfoViewOpaque.updateAltitude(infoView, location);
                                LocationInfoViewOpaque.updateBearing(infoView, location);
                            }
                            // Crosshair distance and bearing are refreshed on every move, but the
                            // coordinate text shows the crosshair position only while not
                            // following.
                            LocationInfoViewOpaque.updateCrosshairDistance(infoView, location);
                            LocationInfoViewOpaque.updateCrosshairBearing(infoView, location);
                            if (!infoView.isMapCentered) infoView.updateCoordinateText(latLon);
                            continue;
                        }
                        // Without a map view, every coordinate and crosshair field of the panel is
                        // hidden.
                        infoView.placeholderView.setVisibility(View.GONE);
                        infoView.crosshairCoordinateView.setVisibility(View.GONE);
                        infoView.crosshairDistanceView.setVisibility(View.GONE);
                        infoView.crosshairBearingView.setVisibility(View.GONE);
                        infoView.coordinateSecondView.setVisibility(View.GONE);
                        infoView.coordinateView.setVisibility(View.GONE);
                        continue;
                    }
                    case 3:
                        ((MyLocationFullScreenView) view).invalidate();
                        continue;
                    case 4: {
                        ResolutionIndicatorView resolutionIndicatorView = (ResolutionIndicatorView) view;
                        if (Math.abs(resolutionIndicatorView.centerLatitude - latLon.coordinate.y) > 0.2) {
                            resolutionIndicatorView.updateScale(resolutionIndicatorView.zoom);
                        }
                        continue;
                    }
                    default:
                        RouteView.updateLengthViews((RouteView) view, TrackManager.getInstance().distance);
                        continue;
                }
            }
        }

        // Cleared on every frame, so overlays only ever see the tile changes of the current draw.
        this.newQuadKeys.clear();
        this.removedQuadKeys.clear();
        boolean tilesChanged;
        // The grid is rebuilt when marked invalid, forced, after a zoom, or when the view moved or
        // changed size.
        if (this.tilesInvalid || viewChanged || this.forceTileUpdate || zoomChanged) {
            int width = this.visibleRect.width();
            int height = this.visibleRect.height();
            int widthHalf = this.visibleRect.centerX();
            int heightHalf = this.visibleRect.centerY();

            int areaLeft;
            int areaTop;
            int areaRight;
            int areaBottom;
            if (this.compass != null && !this.compass.isNorthUp()) {
                // Rotated map: cover the whole circle the view can sweep
                int doubleTheExtra = Math.max(width, height) / 2 + (((Float) this.currentTransform.f).intValue() * 50);
                // Half the side is half the longer view edge plus 50 per whole unit of scale: a
                // 1080 × 1920 view at scale 1 spans 1010 px each way from the centre.
                areaRight = widthHalf + doubleTheExtra;
                areaBottom = heightHalf + doubleTheExtra;
                areaLeft = widthHalf - doubleTheExtra;
                areaTop = heightHalf - doubleTheExtra;
            } else if (((Float) this.currentTransform.f).floatValue() >= 1.5) {
                areaLeft = this.visibleRect.left - 256;
                areaRight = this.visibleRect.right + 256;
                areaTop = this.visibleRect.top - 256;
                areaBottom = this.visibleRect.bottom + 256;
            } else {
                areaLeft = this.visibleRect.left;
                areaRight = this.visibleRect.right;
                areaTop = this.visibleRect.top;
                areaBottom = this.visibleRect.bottom;
            }

            // Screen corners are converted to world pixels, then to tile indices, and clamped.
            Point topLeft = Projection.toTilePoint(this.screenToWorld(areaLeft, areaTop, width, height, this.currentTransform));
            this.clampPoint(topLeft);

            Point bottomRight = Projection.toTilePoint(this.screenToWorld(areaRight, areaBottom, width, height, this.currentTransform));
            this.clampPoint(bottomRight);

            Point point = this.topLeftTile;
            // Identical bounds keep the existing array and key maps. The true set here is
            // overwritten below unless a tile update was forced.
            if (point.x == topLeft.x && point.y == topLeft.y && this.bottomRightTile.x == bottomRight.x && this.bottomRightTile.y == bottomRight.y) {
                tilesChanged = true;
            } else {
                this.topLeftTile = topLeft;
                this.bottomRightTile = bottomRight;

                Point centerTile = Projection.toTilePoint(this.mapCenterWP);
                // Tiles spanning x 10–14 and y 20–23 give 5 × 4 = 20 slots, the last one kept for
                // the centre tile.
                int i7 = (bottomRight.x - topLeft.x) + 1;
                int i8 = (bottomRight.y - topLeft.y) + 1;
                int i9 = i7 * i8;

                Point[] pointArr = new Point[i9];
                // Every visible tile is first treated as removed; addTilePoint then takes back
                // those still visible, leaving only the tiles that left.
                this.removedQuadKeys.clear();
                this.removedQuadKeys.putAll(this.screenQuadKeys);
                this.screenQuadKeys.clear();
                if (!zoomChanged) {
                    // Rows above the centre row, rows below it, then the centre row itself
                    int i11 = 0;
                    // The centre row is filled last and skips the centre tile itself, so slots 0
                    // to count-2 are filled when the centre tile lies inside the bounds.
                    for (int i10 = centerTile.y - 1; i10 >= topLeft.y; i10--) {
                        for (int i12 = topLeft.x; i12 <= bottomRight.x; i12++) {
                            this.addTilePoint(new Point(i12, i10), pointArr, i11);
                            i11++;
                        }
                    }
                    for (int i13 = centerTile.y + 1; i13 <= bottomRight.y; i13++) {
                        for (int i15 = topLeft.x; i15 <= bottomRight.x; i15++) {
                            this.addTilePoint(new Point(i15, i13), pointArr, i11);
                            i11++;
                        }
                    }
                    for (int i17 = topLeft.x; i17 <= bottomRight.x; i17++) {
                        if (i17 != centerTile.x) {
                            this.addTilePoint(new Point(i17, centerTile.y), pointArr, i11);
                            i11++;
                        }
                    }
                } else {
                    // Rings around the centre tile, outermost ring first
                    int i21 = 0;
                    // Each ring goes left column bottom-up, top row left to right, right column
                    // top-down, then bottom row right to left, clipped to the bounds. For x 10–14,
                    // y 20–23 and centre (12, 21), ring 3 adds nothing, ring 2 adds 11 tiles and
                    // ring 1 adds 8: 19 in all.
                    for (int i20 = (Math.max(i7, i8) - 1) / 2 + 1; i20 >= 1; i20--) {
                        int i22 = centerTile.x - i20;
                        int i23 = centerTile.x + i20;
                        int i24 = centerTile.y + i20;
                        int i25 = centerTile.y - i20;
                        int max2 = Math.max(topLeft.y, i25);
                        int min = Math.min(bottomRight.y, i24);
                        int max3 = Math.max(topLeft.x, i22);
                        int min2 = Math.min(bottomRight.x, i23);
                        if (i22 >= max3) {
                            for (int i26 = min; i26 >= max2; i26--) {
                                if (!this.addTilePoint(new Point(i22, i26), pointArr, i21)) {
                                    Log.e("MapView", "Add tile point failed for index " + i21 + " x " + i22 + " y " + i26);
                                }
                                i21++;
                            }
                        }
                        if (i25 >= max2) {
                            int max4 = Math.max(max3, i22 + 1);
                            int min3 = Math.min(min2, i23 - 1);
                            for (; max4 <= min3; max4++) {
                                if (!this.addTilePoint(new Point(max4, i25), pointArr, i21)) {
                                    Log.e("MapView", "Add tile point failed for index " + i21 + " x " + max4 + " y " + i25);
                                }
                                i21++;
                            }
                        }
                        if (i23 <= min2) {
                            for (int i30 = max2; i30 <= min; i30++) {
                                if (!this.addTilePoint(new Point(i23, i30), pointArr, i21)) {
                                    Log.e("MapView", "Add tile point failed for index " + i21 + " x " + i23 + " y " + i30);
                                }
                                i21++;
                            }
                        }
                        if (i24 <= min) {
                            int min4 = Math.min(min2, i23 - 1);
                            int max5 = Math.max(max3, i22 + 1);
                            for (; min4 >= max5; min4--) {
                                if (!this.addTilePoint(new Point(min4, i24), pointArr, i21)) {
                                    Log.e("MapView", "Add tile point failed for index " + i21 + " x " + min4 + " y " + i24);
                                }
                                i21++;
                            }
                        }
                    }
                }
                tilesChanged = true;
                // The centre tile always goes in the final slot, after the ordered tiles;
                // getCenterTilePoint depends on this.
                this.addTilePoint(centerTile, pointArr, i9 - 1);
                // The swap holds the same monitor as onTouchEvent.
                synchronized (this) {
                    this.tilePoints = pointArr;
                }
            }
            // After a rebuild, overlays are told that tiles changed only when the update was
            // forced; otherwise the flag equals viewChanged.
            this.tilesInvalid = false;
            if (this.forceTileUpdate) {
                this.forceTileUpdate = false;
            } else {
                tilesChanged = viewChanged;
            }
        } else {
            tilesChanged = viewChanged;
        }

        long time = System.currentTimeMillis();
        // The same timestamp and scale factor are passed to every overlay in this frame.
        double factor = getFactor();

        this.baseMapOverlay.draw(canvas, this.visibleRect, this, tilesChanged, zoomChanged, false, xDiff, yDiff, this.currentTransform, time, factor);
        for (Overlay mapOverlay2 : this.overlays) {
            mapOverlay2.draw(canvas, this.visibleRect, this, tilesChanged, zoomChanged, false, xDiff, yDiff, this.currentTransform, time, factor);
        }

        if (this.zoomController.isBusy()) {
            // While pinching, the level being approached is drawn above the centre, and -1 means
            // no level. When over-zoomed, one level is added for display unless the level is 20.
            int c1 = this.zoomController.computeZoomLevel();
            if (c1 != -1) {
                String text = "" + (this.overZoomed && c1 != 20 ? c1 + 1 : c1);
                canvas.drawText(text, this.visibleRect.centerX(), this.visibleRect.centerY() - this.zoomTextOffset, this.zoomTextPaint);
            }
        }
        this.setProjectionNeeded(false);

        // The centre is copied by value, because mapCenterWP can be replaced or changed in place
        // before the next draw.
        this.previousDrawnZoom = this.zoom;
        Coordinate geoPoint3 = this.previousCenterWP;
        Coordinate geoPoint4 = this.mapCenterWP;
        geoPoint3.x = geoPoint4.x;
        geoPoint3.y = geoPoint4.y;

        // The selection is filled between its top-left and bottom-right world corners. Corner
        // handles are drawn only while no zoom is running.
        if (this.topLeftWP != null) {
            canvas.save();
            Point topLeft = new Point();
            Point bottomRight = new Point();
            this.worldToScreen(this.visibleRect, this.topLeftWP, this.currentTransform, topLeft);
            this.worldToScreen(this.visibleRect, this.bottomRightWP, this.currentTransform, bottomRight);
            canvas.drawRect(topLeft.x, topLeft.y, bottomRight.x, bottomRight.y, this.areaFillPaint);
            if (!this.zoomController.isBusy()) {
                canvas.drawCircle(topLeft.x, topLeft.y, this.handleRadius, this.areaStrokePaint);
                canvas.drawCircle(bottomRight.x, topLeft.y, this.handleRadius, this.areaStrokePaint);
                canvas.drawCircle(topLeft.x, bottomRight.y, this.handleRadius, this.areaStrokePaint);
                canvas.drawCircle(bottomRight.x, bottomRight.y, this.handleRadius, this.areaStrokePaint);
            }
            canvas.restore();
        }
        // Java precedence makes this: cards visible, or (the mark enabled or a scroll running)
        // while not following the position.
        if (TrackManager.getInstance().cardsVisible || (this.centerMarkEnabled || this.scrolling) && !this.slaveToPosition) {
            // Centre marker: a dot with four small arrow heads around it
            canvas.save();
            // A full-circle dot comes first, then four 20° wedges of the larger rectangle,
            // spanning 350° to 10°. Each wedge is pushed centerMarkOffset out and rotated by 0°,
            // 90°, 180° and 270°.
            canvas.translate(getVisibleRect().centerX(), getVisibleRect().centerY());
            canvas.drawArc(this.centerDotRect, 0.0f, 360.0f, true, this.centerMarkPaint);
            canvas.translate(this.centerMarkOffset, 0.0f);

            canvas.drawArc(this.centerArrowRect, 350.0f, 20.0f, true, this.centerMarkPaint);
            canvas.restore();

            canvas.save();
            canvas.translate(getVisibleRect().centerX(), getVisibleRect().centerY() + this.centerMarkOffset);
            canvas.rotate(90.0f);
            canvas.drawArc(this.centerArrowRect, 350.0f, 20.0f, true, this.centerMarkPaint);
            canvas.restore();

            canvas.save();
            canvas.translate(getVisibleRect().centerX() - this.centerMarkOffset, getVisibleRect().centerY());
            canvas.rotate(180.0f);
            canvas.drawArc(this.centerArrowRect, 350.0f, 20.0f, true, this.centerMarkPaint);
            canvas.restore();

            canvas.save();
            canvas.translate(getVisibleRect().centerX(), getVisibleRect().centerY() - this.centerMarkOffset);
            canvas.rotate(270.0f);
            canvas.drawArc(this.centerArrowRect, 350.0f, 20.0f, true, this.centerMarkPaint);
            canvas.restore();
        }
        // Until the layers are ready, the map is covered with a nearly opaque white layer.
        if (LayerManager.getCurrent().ready) {
            return;
        }

        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAlpha(225);
        canvas.drawRect(0.0F, 0.0F, this.getWidth(), this.getHeight(), paint);
        this.visibleRect.centerY();
    }

    @Override
    public final boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
        // Flings are ignored during zoom or rotation, before layers are ready, and for
        // multi-pointer events.
        if (event1 != null && event2 != null && !this.zoomController.isBusy() && LayerManager.getCurrent().ready
                && !this.rotationDetector.rotating && event1.getPointerCount() <= 1 && event2.getPointerCount() <= 1) {
            float dx = Math.abs(event1.getRawX() - event2.getRawX());
            float dy = Math.abs(event1.getRawY() - event2.getRawY());
            double distance = Math.sqrt(dy * dy + dx * dx);
            long duration = event2.getEventTime() - event2.getDownTime();
            // Only a movement of over 100 raw pixels within 500 ms of the down event counts as a
            // fling.
            if (distance > 100.0D && duration < 500L) {
                // Speed in px/s becomes world pixels per millisecond, divided by the scale and
                // negated because the map moves against the finger. At 2000 px/s and scale 2, the
                // value is -1.0.
                float speedX = -velocityX / 1000.0F / (Float) this.currentTransform.f;
                float speedY = -velocityY / 1000.0F / (Float) this.currentTransform.f;
                CompassController compass = this.compass;
                // With the compass in mode 4, the vector is rotated by the compass angle so it
                // follows the rotated map.
                if (compass.mode == 4) {
                    double radians = Math.toRadians(compass.getRotation());
                    float sin = (float) Math.sin(radians);
                    float cos = (float) Math.cos(radians);
                    float rotatedX = speedX * cos - speedY * sin;
                    speedY = speedY * cos + speedX * sin;
                    speedX = rotatedX;
                }

                double animX = speedX;
                double animY = speedY;

                PanAnimator animator = this.panAnimator;
                MapView view = animator.mapView;
                // The animator runs first after 30 ms; a lock, zoom or rotation instead resets
                // both scroll flags.
                if (!view.panLocked && !view.zoomController.isBusy() && !view.rotationDetector.rotating) {
                    view.flinging = true;
                    animator.velocityX = animX;
                    animator.velocityY = animY;
                    animator.lastTime = animator.startTime = System.currentTimeMillis();
                    view.handler.postDelayed(animator, 30L);
                } else {
                    view.scrolling = false;
                    view.flinging = false;
                }
            }
        }
        return false;
    }

    @Override
    public final void onLongPress(MotionEvent motionEvent) {
        // A copy of the event is turned into a cancel, which ends the detector's gesture without
        // changing the caller's event.
        MotionEvent cancelEvent = MotionEvent.obtain(motionEvent);
        cancelEvent.setAction(3);
        (this.gestureDetector.impl).detector.onTouchEvent(cancelEvent);
    }

    @Override
    public final boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float distanceX, float distanceY) {
        if (!LayerManager.getCurrent().ready) {
            return false;
        }

        if (!this.panLocked) {
            MapZoomController controller = this.zoomController;
            if (!controller.isBusy() && !this.zoomGestureStarted) {
                RotationGestureDetector detector = this.rotationDetector;
                if (!detector.rotating) {
                    Coordinate geoPoint = this.panStartWP;
                    // The first scroll event only records the starting centre and point and tells
                    // listeners a move has started.
                    if (!this.scrolling) {
                        geoPoint.x = this.mapCenterWP.x;
                        geoPoint.y = this.mapCenterWP.y;
                        this.scrolling = true;
                        this.scrollStartPoint = new Point((int) motionEvent2.getX(), (int) motionEvent2.getY());
                        for (MapStateListener listener : this.mapStateListeners) {
                            listener.onAnimationStart();
                        }
                    } else {
                        Point point = new Point((int) motionEvent2.getX(), (int) motionEvent2.getY());
                        Point point2 = this.scrollStartPoint;
                        if (!this.panLocked && !controller.isBusy() && !detector.rotating) {
                            // The offset is the total distance from where the scroll began,
                            // rotated in mode 4. It is divided by the scale and truncated. A 100
                            // px drag right at scale 2 moves the centre's x 50 world pixels west
                            // of the starting centre.
                            float x = (float) (point.x - point2.x);
                            float y = (float) (point.y - point2.y);

                            CompassController compass = this.compass;
                            if (compass.mode == 4) {
                                double radians = Math.toRadians(compass.getRotation());
                                float sin = (float) Math.sin(radians);
                                float cos = (float) Math.cos(radians);
                                float v2x = x * cos - y * sin;
                                y = y * cos + x * sin;
                                x = v2x;
                            }
                            if (this.currentTransform != null) {
                                x = (float) ((int) (x / (Float) this.currentTransform.f));
                                y = (float) ((int) (y / (Float) this.currentTransform.f));
                            }
                            // Clearing the cached position makes later reads derive it from the
                            // new world centre.
                            this.mapCenterLatLon = null;
                            Coordinate geoPoint2 = new Coordinate(geoPoint.x - x, geoPoint.y - y);
                            // A centre outside the allowed area is discarded, so the map stays
                            // where it was and the touch point is not updated.
                            if (!constrainCenter(geoPoint2, false)) {
                                Log.e("MapView", "Panned outside map (2), ignore...");
                            } else {
                                this.mapCenterWP = geoPoint2;
                                this.lastTouchPoint = point;
                            }
                            invalidate(this.getVisibleRect());
                        }
                        for (MapStateListener listener : this.mapStateListeners) {
                            listener.onMapChanged();
                        }
                        // The long-press timer is cancelled once the centre is more than 2 world
                        // units from where the scroll began.
                        if (geoPoint.distanceTo(this.mapCenterWP) > 2.0d) {
                            Timer timer = this.longPressTimer;
                            if (timer != null) {
                                timer.cancel();
                            }
                        }
                    }
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public final boolean onSingleTapConfirmed(MotionEvent motionEvent) {

        // Confirmed taps are handled only while track cards are hidden; onSingleTapUp handles the
        // other case, so each tap is processed once.
        if (TrackManager.getInstance().cardsVisible) {
            return false;
        }

        motionEvent.getEventTime();
        PointF pointF = new PointF(motionEvent.getX(), motionEvent.getY());

        if (this.clicksEnabled) {
            onTapAt(new Point((int) pointF.x, (int) pointF.y), false);
        } else {
            Toast.makeText(ApplicationController.instance, no.soldetec.norgeskart.R.string.clicksDisabledWarning, Toast.LENGTH_LONG).show();
        }

        return true;
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent motionEvent) {
        // Only while track cards are visible; the tap is then handled right away without waiting
        // for a possible double tap.
        if (!TrackManager.getInstance().cardsVisible) {
            return false;
        }

        motionEvent.getEventTime();
        PointF pointF = new PointF(motionEvent.getX(), motionEvent.getY());

        if (this.clicksEnabled) {
            onTapAt(new Point((int) pointF.x, (int) pointF.y), false);
        } else {
            Toast.makeText(ApplicationController.instance, no.soldetec.norgeskart.R.string.clicksDisabledWarning, Toast.LENGTH_LONG).show();
        }

        return true;
    }

    @Override
    public final synchronized boolean onTouchEvent(MotionEvent motionEvent) {
        // A selection-corner drag takes the event before rotation, zoom and the gesture detector
        // see it.
        if (onIndicatorTouch(motionEvent)) {
            return true;
        }
        if (this.freeRotation) {
            this.rotationDetector.onTouchEvent(motionEvent);
        }
        // A new long-press timer replaces any earlier one on each down, and ACTION_UP cancels it.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            if (this.longPressTimer != null) {
                this.longPressTimer.cancel();
            }
            (this.longPressTimer = new Timer()).schedule(new LocationInfoTask(this, motionEvent), 1000L);
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            Timer timer = this.longPressTimer;
            if (timer != null) {
                timer.cancel();
            }
        }
        // The zoom controller gets events unless a rotation is running with no zoom in progress.
        // Whether a zoom was already busy at ACTION_DOWN decides zoomGestureStarted.
        if (this.zoomController.isBusy() || !this.rotationDetector.rotating) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                this.zoomGestureStarted = this.zoomController.isBusy();
            }
            this.zoomController.onTouchEvent(motionEvent);
        }
        // A rotation without a zoom consumes the event here, so no pan or tap is detected during
        // it.
        if (!this.zoomController.isBusy()) {
            if (this.rotationDetector.rotating) {
                return true;
            }
        } else {
            this.zoomGestureStarted = true;
        }
        // While busy in any state other than 5, the zoom controller keeps events from the gesture
        // detector. Events the detector does not consume fall through to the end-of-scroll
        // handling.
        if (this.zoomController.isBusy() && this.zoomController.state != 5
                || !(this.gestureDetector.impl).detector.onTouchEvent(motionEvent)) {
            // Ending a scroll saves the centre and notifies listeners, unless a fling keeps the
            // map moving.
            if (motionEvent.getAction() == MotionEvent.ACTION_UP && this.scrolling) {
                this.scrolling = false;
                if (!this.flinging) {
                    saveMapCenter(getMapCenterLatLon());
                    for (MapStateListener listener : this.mapStateListeners) {
                        listener.onAnimationEnd();
                    }
                }
                postInvalidate();
            }
            return super.onTouchEvent(motionEvent);
        }
        return true;
    }

    /**
     * The new level is stored and the registry notified first. The map itself changes in a
     * MapViewTask, run at once on the main thread or posted there from another thread.
     */
    public void setZoomLevel(int i) {
        SharedPreferences.Editor edit = ApplicationController.instance.preferences.edit();
        edit.putInt("zoom", i);
        edit.apply();

        ApplicationController.instance.getServiceRegistry().onZoomChanged();
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            new androidx.viewpager2.widget.MapViewTask(this, i, 4).run();
        } else {
            this.mapActivity.runOnUiThread(new androidx.viewpager2.widget.MapViewTask(this, i, 4));
        }
    }

    public void worldToScreen(Rect rect, Coordinate geoPoint, ZoomTransform transform, Point point) {
        // World offsets from the centre are truncated to whole pixels. With point (1100, 2050),
        // centre (1000, 2000) and rect centre (540, 960), the result at scale 1 is (640, 1010).
        // Map rotation is not applied.
        int dv0 = (int) (geoPoint.x - this.mapCenterWP.x);
        int dv1 = (int) (geoPoint.y - this.mapCenterWP.y);

        // With no transform or a scale of exactly 1 the matrix is skipped; otherwise the matrix
        // maps the unscaled screen point.
        if (transform == null || ((Float) transform.f).floatValue() == 1.0F) {
            point.x = rect.centerX() + dv0;
            point.y = rect.centerY() + dv1;
        } else {
            float[] fArr = {(float) (rect.centerX() + dv0), (float) (rect.centerY() + dv1)};
            ((Matrix) transform.h).mapPoints(fArr);
            point.x = (int) fArr[0];
            point.y = (int) fArr[1];
        }
    }

    public void applyCanvasTransform(Canvas canvas) {
        // Order matters: translation, scale about the origin, rotation about the view centre when
        // not north-up, and finally a shift. The shift puts origin-relative points on screen, with
        // mapCenterWP at the view centre.
        Point translationPoint = (Point) this.currentTransform.g;
        canvas.translate((float) translationPoint.x, (float) translationPoint.y);
        canvas.scale(((Float) this.currentTransform.f).floatValue(), ((Float) this.currentTransform.f).floatValue(), 0.0f, 0.0f);
        boolean northUp = this.compass.isNorthUp();
        Rect h = this.visibleRect;
        if (!northUp) {
            canvas.rotate(-this.compass.getRotation(), h.centerX(), h.centerY());
        }
        canvas.translate((float) (-this.mapCenterWP.x + h.centerX() + this.origoWorldPoint.x),
                (float) (-this.mapCenterWP.y + h.centerY() + this.origoWorldPoint.y));
    }

    /**
     * The inverse of worldToScreen for an unrotated map, measured from width / 2 and height / 2.
     * At x = 740 with width 1080 and scale 2, the offset 200 becomes 100 world pixels. The
     * result's z is 0.
     */
    public Coordinate screenToWorld(int x, int y, int width, int height, ZoomTransform transform) {
        int xOffset = x - width / 2;
        int yOffset = y - height / 2;
        if (transform != null && ((Float) transform.f).floatValue() != 1.0F) {
            xOffset = (int) (xOffset / (Float) transform.f);
            yOffset = (int) (yOffset / (Float) transform.f);
        }
        Coordinate geoPoint = this.mapCenterWP;
        return new Coordinate(geoPoint.x + xOffset, geoPoint.y + yOffset, 0.0);
    }

    public void setBaseMapOverlay(TileOverlay base) {
        this.baseMapOverlay = base;
    }

    public void setCompass(CompassController compass) {
        this.compass = compass;
    }

    public void setCurrentZoomTextView(TextView textView) {
        this.currentZoomTextView = textView;
        if (textView != null) {
            // Shows the current level at once, so the view does not wait for the next zoom change.
            textView.setText("" + this.zoom);
            textView.postInvalidate();
        }
    }

    public void setOrigoWorldPoint(Coordinate geoPoint) {
        this.origoWorldPoint = geoPoint;
    }

    /**
     * The lock also freezes the zoom controller, is saved under "isPanLocked" and refreshes every
     * lock listener.
     */
    public void setPanLock(boolean z) {
        this.panLocked = z;
        this.zoomController.frozen = z;

        SharedPreferences.Editor edit = ApplicationController.instance.preferences.edit();
        edit.putBoolean("isPanLocked", z);
        edit.apply();

        for (EventHolder holder : this.lockListeners) {
            holder.event.refresh();
        }
    }

    /**
     * The base scale becomes density × unit × zoom factor, so unit 1.5 at density scale 2 gives
     * 3.0. That scale is applied at once, and the next draw treats the view as changed.
     */
    public void setPermanentScaleFactor(Float scaleFactor) {
        float floatValue = scaleFactor;
        MapZoomController controller = this.zoomController;
        controller.unitScale = floatValue;
        this.currentTransform = controller.applyScale(
                controller.baseScale = controller.densityScale * floatValue * controller.zoomFactor);
        this.scaleChanged = true;
        postInvalidate();

        for (ValueChangeListener holder : this.scaleListeners) {
            float value = scaleFactor;
            ViewValueCallback callback = (ViewValueCallback) holder;
            int type = callback.kind;
            KeyEvent.Callback view = callback.target;
            // Kind 2 shows the new factor as text such as "1.5x". Kinds 0, 1 and 3 ignore it, and
            // any other kind rescales its resolution indicator once it knows a level, i.e. the
            // level is above -1.
            switch (type) {
                case 0:
                case 1:
                case 3:
                    continue;
                case 2: {
                    MapScalerView scalerView = (MapScalerView) view;
                    scalerView.scalingText.setText(scalerView.getResources().getString(no.soldetec.norgeskart.R.string.scaling) + " "
                            + value + "x");
                    continue;
                }
                default: {
                    ResolutionIndicatorView indicatorView = (ResolutionIndicatorView) view;
                    int zoom = indicatorView.zoom;
                    if (zoom > -1) {
                        indicatorView.updateScale(zoom);
                    }
                    continue;
                }
            }
        }
    }

    /**
     * The flag is saved under "slaveToPosition", and every lock listener is refreshed. Turning it
     * on also clears the fling flag.
     */
    public void setSlaveToPosition(boolean z) {
        this.slaveToPosition = z;
        SharedPreferences.Editor edit = ApplicationController.instance.preferences.edit();
        edit.putBoolean("slaveToPosition", this.slaveToPosition);
        edit.apply();
        if (z) {
            this.flinging = false;
        }
        for (EventHolder holder : this.lockListeners) {
            holder.event.refresh();
        }
    }

    public void setZoomAroundCenter(boolean zoomAroundCenter) {
        // Stored in the controller field that onRotation and saveState also read.
        this.zoomController.animating = zoomAroundCenter;
    }

    /**
     * dest is left unchanged when the source or the origin is null.
     */
    public final void toOrigoRelative(Coordinate source, Coordinate dest) {
        if (source != null) {
            Coordinate geoPoint = this.origoWorldPoint;
            if (geoPoint != null) {
                dest.x = source.x - geoPoint.x;
                dest.y = source.y - geoPoint.y;
            }
        }
    }

    public void zoomIn(boolean animated) {
        int zoom = this.zoom;
        int maxZoom = this.maxZoomLevel;
        MapZoomController controller = this.zoomController;
        // A normal step needs the level to be below both the view's maximum and the selected
        // layer's cache maximum. The target is recorded before zooming animated or at once.
        if (zoom < maxZoom && zoom < LayerManager.getCurrent().selectedLayer.cacheMaxZoom) {
            int nextZoom = this.destinationZoom = this.zoom + 1;
            if (animated) {
                controller.zoomIn();
            } else {
                this.setZoomLevel(nextZoom);
            }
            return;
        }

        // Beyond the last cached level the map is scaled up instead
        if (!this.overZoomed && this.zoom == 19 && LayerManager.getCurrent().selectedLayer.cacheMaxZoom == 19) {
            // The flag is set once, so a further zoomIn falls through to the checks below. Without
            // animation, the transform is scaled by 2 and each scale listener is told level 19.
            this.overZoomed = true;
            if (animated) {
                controller.zoomIn();
            } else {
                this.currentTransform = controller.applyZoomFactor(2.0f);
                this.invalidate();
                for (ValueChangeListener holder : this.scaleListeners) {
                    ((ViewValueCallback) holder).onValueChanged(19);
                }
            }
        } else if (LayerManager.getCurrent().selectedLayer.key.equals("topowebsverige")) {
            // One layer key gets a warning dialog when no more zoom is possible; for other layers
            // the call does nothing.
            AlertDialogBuilder builder = new AlertDialogBuilder(this.mapActivity);
            builder.content(no.soldetec.norgeskart.R.string.swedishZoomWarning);
            builder.positiveText(no.soldetec.norgeskart.R.string.ok);
            builder.show();
        }
    }

    public int getDestinationZoom() {
        return this.destinationZoom;
    }

    public int getMaxZoomLevel() {
        return this.maxZoomLevel;
    }

    public int getMinZoomLevel() {
        return this.minZoomLevel;
    }

    /**
     * The key maps describe the draw just done and are cleared or rebuilt by the next onDraw.
     */
    public LinkedHashMap<Point, String> getNewQuadKeys() {
        return this.newQuadKeys;
    }

    public Point getPressPoint() {
        return null;
    }

    public int getPreviousZoom() {
        return this.previousZoom;
    }

    public LinkedHashMap<Point, String> getRemovedQuadKeys() {
        return this.removedQuadKeys;
    }

    public LinkedHashMap<Point, String> getScreenQuadKeys() {
        return this.screenQuadKeys;
    }

    public Rect getVisibleRect() {
        return this.visibleRect;
    }

    /**
     * Rebuilt on each draw from the current centre and origin.
     */
    public Rect getVisibleRectOWP() {
        return this.visibleRectOWP;
    }

    public int getZoom() {
        return this.zoom;
    }

    @Override
    public final boolean onDoubleTapEvent(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public final boolean onDown(MotionEvent motionEvent) {
        // Any new touch clears the fling flag; returning false lets the gesture detector go on
        // with the sequence.
        if (this.flinging) {
            this.flinging = false;
        }
        return false;
    }

    @Override
    public final void onShowPress(MotionEvent motionEvent) {

    }

    public void setFreeRotation(boolean freeRotation) {
        this.freeRotation = freeRotation;
    }

    public void setLongPanEnabled(boolean b) {

    }

    public void setMaxZoomLevel(int i) {
        this.maxZoomLevel = i;
    }

    public void setMinZoomLevel(int i) {
        // Levels below 1 are raised to 1, so 0 becomes 1; no upper bound is checked.
        if (i < 1) {
            this.minZoomLevel = 1;
        } else {
            this.minZoomLevel = i;
        }
    }

    public void setProjectionNeeded(boolean z) {
        this.projectionNeeded = z;
    }

    public void setVisibleRectOWP(Rect rect) {
        this.visibleRectOWP = rect;
    }

    public void setZoomEnabled(boolean enabled) {
        this.zoomEnabled = enabled;
    }
}
