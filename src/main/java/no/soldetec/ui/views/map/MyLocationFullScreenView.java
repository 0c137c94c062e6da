/*
 * Draws the device's location marker over a MapView as a full-screen overlay: an accuracy circle,
 * a dot whose colour shows the fix's age and provider, and optional heading, course and
 * waypoint-navigation arrows with their lines. initResources builds the paints and drawables from
 * dp sizes, and loadPreferences turns each element on or off from default shared preferences and
 * requests a redraw. onDraw projects position to world coordinates, applies the map's canvas
 * transform and draws every element relative to that point, scaling pixel sizes by the transform.
 * mapView, mapModel, navigationState and locationManager are public fields set by outside code;
 * unregisterListeners needs the last three to be non-null.
 */
package no.soldetec.ui.views.map;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;

import app.map.gesture.LocationHeadingListener;

import app.map.GeoPoint;

import app.map.buttons.MapEventListener;

import app.markers.Poi;
import app.markers.PoiController;

import app.callback2.TrackerModel;

import com.bumptech.glide.ZoomTransform;

import app.geometry.Coordinate;

import no.soldetec.norgeskart.R;

import map.orientation.CompassController;
import map.orientation.LocationObserver;
import map.orientation.RotationModeListener;

import w7.DisplayUtils;

import java.text.DecimalFormat;

public class MyLocationFullScreenView extends View implements RotationModeListener {
    /**
     * Nothing is drawn while this is null; onDraw checks it first.
     */
    public MapView mapView;
    /**
     * Source of the device heading that rotates the dot and places the heading arrow;
     * unregisterListeners removes headingListener and this view from its listener lists.
     */
    public CompassController mapModel;
    public final LocationObserver listener = new LocationObserver(this);
    /**
     * Geographic point that is projected on each frame; drawing happens only when both this and
     * lastFix are non-null.
     */
    public GeoPoint position = null;

    public final Paint outlinePaint = new Paint();
    public final Paint circlePaint = new Paint();
    public final Paint accuracyPaint = new Paint();
    public final Paint bearingLinePaint = new Paint();
    public final Paint headingLinePaint = new Paint();
    public final Paint greenLinePaint = new Paint();
    public final Paint accuracyBackgroundPaint = new Paint();
    public Paint whiteTextPaint = new Paint();
    public Paint blackTextPaint = new Paint();

    /**
     * The four sizes below are whole device pixels derived from dp in initResources, and onDraw
     * divides each by the transform's f before drawing on the transformed canvas.
     */
    public int strokeWidth;
    public int circleStrokeWidth;
    public int dotRadius;
    public int arrowSize;

    public Drawable compassArrow;
    public Drawable courseArrow;
    public Drawable navigationArrow;
    public TrackerModel locationManager;
    public PoiController navigationState;
    /**
     * Radius in meters of the accuracy circle, converted to pixels with metersToPixels at the
     * map's current zoom.
     */
    public float accuracy = 0;
    /**
     * Chooses the dot colour: null gives grey and suppresses the accuracy circle, NETWORK_PROVIDER
     * gives cyan, and any other value gives accentColor.
     */
    public String provider;
    /**
     * Its time decides whether the fix counts as fresh, and its bearing, when present, places the
     * course arrow.
     */
    public Location lastFix = null;
    /**
     * Only tested for non-null, as one of the conditions for drawing the waypoint arrow.
     */
    public Location location;

    public final DecimalFormat distanceFormat = new DecimalFormat();
    public int accentColor;
    public final int accuracyColor = Color.parseColor("#CCCCCCCC");

    /**
     * These defaults apply until loadPreferences runs, and its defaults differ for heading and
     * course, so calling it enables both.
     */
    public boolean showAccuracy = true;
    public boolean showHeading = false;
    public boolean showCourse = false;
    public boolean showCourseLine = false;
    public boolean showHeadingLine = false;
    public boolean showWaypointNavigation = false;
    public boolean showWaypointNavigationLine = false;
    /**
     * Angle in degrees, clockwise from screen-up, that places and rotates the navigation arrow and
     * its line.
     */
    public float targetBearing = 0;

    public final LocationHeadingListener headingListener = new LocationHeadingListener(this);
    /**
     * Starts true and is set true again by unregisterListeners.
     */
    public boolean detached = true;

    /**
     * Zero means not yet computed; onDraw fills it in once, the first time a mapView is present.
     */
    public int lineLength = 0;
    public final Point centerPoint =  new Point(0, 0);
    public final Point locationPoint = new Point(0, 0);
    public final Point waypointPoint = new Point();
    public final MapEventListener mapEventListener = new MapEventListener(this);

    /**
     * Bound to the main looper; unregisterListeners clears every pending callback and message on
     * it.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    // reusable points
    public final Coordinate waypointCoords = new Coordinate();
    /**
     * Filled on each frame with the location's world coordinates, then reused as the start point
     * when measuring the distance to the waypoint.
     */
    public final Coordinate locationCoords = new Coordinate();
    public final Coordinate screenCoords = new Coordinate();

    public MyLocationFullScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initResources(context);
    }

    public MyLocationFullScreenView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initResources(context);
    }

    /**
     * Runs from both constructors, so every paint, drawable and size is ready before the first
     * onDraw.
     */
    @SuppressWarnings("deprecation")
    public final void initResources(Context context) {
        accentColor = getResources().getColor(R.color.md_blue_A700);

        Drawable arrow = getResources().getDrawable(R.drawable.compass_arrow, null);
        compassArrow = arrow;

        Drawable courseArrow = getResources().getDrawable(R.drawable.course_arrow, null);
        this.courseArrow = courseArrow;

        Drawable navigationArrow = getResources().getDrawable(R.drawable.navigation_arrow, null);
        this.navigationArrow = navigationArrow;

        // The dp values become rounded pixel counts; at a density of 2, for example, 9 dp gives a
        // dotRadius of 18 px.
        strokeWidth = Math.round(DisplayUtils.dpToPx(2, context));
        circleStrokeWidth = Math.round(DisplayUtils.dpToPx(3, context));
        dotRadius = Math.round(DisplayUtils.dpToPx(9, context));
        arrowSize = Math.round(DisplayUtils.dpToPx(10, context));

        // Exactly one fractional digit, so 12.345 formats as "12.3" and 5 as "5.0".
        distanceFormat.setMinimumFractionDigits(1);
        distanceFormat.setMaximumFractionDigits(1);

        accuracyPaint.setColor(Color.BLUE);

        outlinePaint.setAntiAlias(true);
        outlinePaint.setColor(Color.BLACK);
        outlinePaint.setStyle(Paint.Style.STROKE);

        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.STROKE);

        bearingLinePaint.setColor(Color.BLACK);
        bearingLinePaint.setStyle(Paint.Style.STROKE);
        bearingLinePaint.setAntiAlias(true);
        bearingLinePaint.setStrokeWidth(strokeWidth);

        headingLinePaint.setColor(accentColor);
        headingLinePaint.setStyle(Paint.Style.STROKE);
        headingLinePaint.setAntiAlias(true);
        headingLinePaint.setStrokeWidth(strokeWidth);

        int green = getResources().getColor(R.color.md_green_700);

        greenLinePaint.setColor(green);
        greenLinePaint.setAntiAlias(true);
        greenLinePaint.setStrokeWidth(strokeWidth);
        greenLinePaint.setStyle(Paint.Style.STROKE);

        accuracyBackgroundPaint.setColor(accuracyColor);

        // Text size is twice arrowSize; with arrowSize 20 px the text is 40 px tall.
        whiteTextPaint = new Paint();
        whiteTextPaint.setColor(Color.WHITE);
        whiteTextPaint.setTextAlign(Paint.Align.RIGHT);
        whiteTextPaint.setTextSize(arrowSize*2);
        whiteTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        whiteTextPaint.setStyle(Paint.Style.STROKE);
        whiteTextPaint.setStrokeWidth(2);

        blackTextPaint = new Paint();
        blackTextPaint.setColor(Color.BLACK);
        blackTextPaint.setTextAlign(Paint.Align.RIGHT);
        blackTextPaint.setTextSize(arrowSize*2);
        blackTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        blackTextPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Marks the view detached, then unhooks it from the compass model, the navigation state and
     * the tracker, and drops queued main-thread work so nothing runs for the view afterwards.
     */
    public final void unregisterListeners() {
        detached = true;

        mapModel.headingListeners.remove(headingListener);
        mapModel.modeListeners.remove(this);
        navigationState.removeListener(mapEventListener);
        locationManager.removeObserver(listener);

        mainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Uses postInvalidate rather than invalidate, so a redraw is scheduled even when this is
     * called off the UI thread.
     */
    public final void loadPreferences(Activity context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

        showAccuracy = settings.getBoolean("displayLocationAccuracy", true);
        showWaypointNavigation = settings.getBoolean("displayWaypointNavigation", true);
        showWaypointNavigationLine = settings.getBoolean("displayWaypointNavigationLine", true);
        showCourse = settings.getBoolean("displayCourse", true);
        showCourseLine = settings.getBoolean("displayCourseLine", false);
        showHeadingLine = settings.getBoolean("displayHeadingLine", false);
        showHeading = settings.getBoolean("displayHeading", true);
        postInvalidate();
    }

    public GeoPoint getPosition() {
        return position;
    }

    @Override
    public final void onModeChanged(int rotationMode, boolean animate) {
        invalidate();
    }

    @Override
    public final void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        if (mapView == null) {
            return;
        }

        // Set to 80% of the larger half-dimension of the visible map area; for a visible rect
        // centred at (540, 960) this is 768.
        if (lineLength == 0) {
            lineLength = (int) (Math.max(mapView.getVisibleRect().centerX(), mapView.getVisibleRect().centerY()) * 0.8);
        }

        int w = getMeasuredWidth();
        int h = getMeasuredHeight();

        centerPoint.x = w / 2;
        centerPoint.y = h / 2;

        if (position != null && lastFix != null)
        {
            // Converts the location to world pixels at the current zoom, then to coordinates
            // relative to the map origin; screenX and screenY become the drawing origin once the
            // map transform is applied.
            mapView.projection.toWorldPoint(this.position, mapView.zoom, locationCoords);
            mapView.toOrigoRelative(locationCoords, screenCoords);

            if (screenCoords == null) {
                return;
            }

            int screenX = (int) screenCoords.x;
            int screenY = (int) screenCoords.y;

            if (mapView == null || mapView.currentTransform == null || mapView.getOrigoWorldPoint() == null) {
                return;
            }

            // Paired with the restore in the outer finally, so the map transform never carries
            // over to later drawing even if a step throws.
            canvas.save();

            try {
                mapView.applyCanvasTransform(canvas);

                if (position != null && lastFix != null) {
                    // Dividing by the transform's f offsets the canvas scaling; with f = 2 a 3 px
                    // circle stroke becomes 1.5 units and the 9 px dot radius 4.5 units.
                    final float pen = strokeWidth / (Float) mapView.currentTransform.f;
                    final float lpen = circleStrokeWidth / (Float) mapView.currentTransform.f;
                    final float dotRad = dotRadius / (Float) mapView.currentTransform.f;
                    final float arrow = arrowSize / (Float) mapView.currentTransform.f;

                    final Location l = lastFix;

                    Rect visibleRect2 = mapView.getVisibleRect();
                    GeoPoint position = this.position;
                    ZoomTransform scale = mapView.currentTransform;
                    Point locationPoint = this.locationPoint;

                    Coordinate point = new Coordinate(0, 0, 0);

                    // Fills this.locationPoint with the screen point of the same position, reusing
                    // one field instead of allocating a Point on each frame.
                    mapView.projection.toWorldPoint(position, mapView.zoom, point);
                    mapView.worldToScreen(visibleRect2, point, scale, locationPoint);

                    if (showAccuracy && this.provider != null) {
                        // metersToPixels gives the radius in world pixels at this zoom;
                        // applyCanvasTransform already scales it by the pinch scale.
                        int pixelsPerMeter = mapView.getProjection().metersToPixels(accuracy, mapView.getZoom());

                        // An alpha of 30 out of 255 gives a faint filled disc, since accuracyPaint
                        // keeps the default fill style.
                        accuracyPaint.setAlpha(30);
                        canvas.drawCircle(screenX, screenY, pixelsPerMeter, accuracyPaint);
                    }

                    circlePaint.setColor(Color.BLACK);
                    circlePaint.setStrokeWidth(lpen);

                    // A fix counts as fresh for 60 000 ms; one 75 seconds old is grey whatever its
                    // provider.
                    if (System.currentTimeMillis() - l.getTime() <= 60000) {
                        if (this.provider != null) {
                            if (this.provider.equals(LocationManager.NETWORK_PROVIDER)) {
                                circlePaint.setColor(Color.CYAN);
                            } else {
                                circlePaint.setColor(accentColor);
                            }
                        } else {
                            circlePaint.setColor(Color.GRAY);
                        }
                    } else {
                        circlePaint.setColor(Color.GRAY);
                    }

                    canvas.save();
                    try {
                        // Moves the origin to the location so the crosshair, the dot and the
                        // rotation below are all centred on it; the outer save keeps the
                        // translation from affecting the arrows.
                        canvas.translate(screenX, screenY);
                        canvas.drawLine(-lpen, 0, lpen, 0, outlinePaint);
                        canvas.drawLine(0, -lpen, 0, lpen, outlinePaint);

                        canvas.rotate(mapModel.heading);

                        canvas.drawCircle(0, 0, dotRad, circlePaint);
                    } finally {
                        canvas.restore();
                    }

                    // The arrow's base is pushed out from the dot by one arrow length along the
                    // heading; at 90° with arrow 10, headingX is 10 and headingY about 0, so the
                    // base sits 10 units to the right.
                    if (showHeading || showHeadingLine) {
                        float direction = mapModel.heading;
                        double headingX = arrow * Math.sin(Math.toRadians(direction));
                        double headingY = -arrow * Math.cos(Math.toRadians(direction));
                        int arrowX = screenX + (int) headingX;
                        int arrowY = screenY + (int) headingY;

                        canvas.save();
                        try {
                            canvas.translate(arrowX, arrowY);
                            canvas.rotate(direction, 0, 0);

                            if (showHeadingLine) {
                                headingLinePaint.setStrokeWidth(pen);
                                canvas.drawLine(0, 0, 0, -lineLength, headingLinePaint);
                            }

                            if (showHeading) {
                                // Bounds run from -2 × arrow to 0 on the rotated y axis, so the
                                // drawable points outward along the heading and is 2 × dotRad
                                // wide; the cast applies to -arrow before doubling.
                                compassArrow.setBounds((int) -dotRad, (int) -arrow * 2, (int) dotRad, 0);
                                compassArrow.draw(canvas);
                            }
                        } finally {
                            canvas.restore();
                        }
                    }

                    // Course is drawn only when the fix reports a bearing; it uses the same
                    // offset-and-rotate layout as the heading arrow.
                    if (l.hasBearing() && (showCourse || showCourseLine)) {
                        float direction = l.getBearing();
                        double rotX = arrow * Math.sin(Math.toRadians(direction));
                        double rotY = -arrow * Math.cos(Math.toRadians(direction));
                        int arrowX = screenX + (int) rotX;
                        int arrowY = screenY + (int) rotY;
                        canvas.save();
                        try {
                            canvas.translate(arrowX, arrowY);

                            canvas.rotate(direction, 0, 0);

                            if (showCourseLine) {
                                bearingLinePaint.setStrokeWidth(pen);
                                canvas.drawLine(0, 0, 0, -lineLength, bearingLinePaint);
                            }

                            if (showCourse) {
                                courseArrow.setBounds((int) -dotRad, (int) -arrow * 2, (int) dotRad, 0);
                                courseArrow.draw(canvas);
                            }
                        } finally {
                            canvas.restore();
                        }
                    }

                    // The waypoint arrow needs a target poi; while navigatePoi is null only the
                    // dot and the heading and course elements are drawn.
                    Poi navigatePoi = navigationState.navigatePoi;

                    if (location != null && showWaypointNavigation && navigatePoi != null) {
                        float direction = targetBearing;
                        double rotX = arrow * Math.sin(Math.toRadians(direction));
                        double rotY = -arrow * Math.cos(Math.toRadians(direction));
                        int arrowX = screenX + (int) rotX;
                        int arrowY = screenY + (int) rotY;
                        canvas.save();
                        try {
                            canvas.translate(arrowX, arrowY);
                            canvas.rotate(direction, 0, 0);
                            navigationArrow.setBounds((int) -dotRad, (int) -arrow * 2, (int) dotRad, 0);
                            navigationArrow.draw(canvas);

                            // Projects the waypoint to screen coordinates in waypointPoint, then
                            // measures the world distance that sets the length of the line.
                            if (showWaypointNavigationLine) {
                                Rect visibleRect = mapView.getVisibleRect();
                                GeoPoint waypointPosition = navigatePoi.locationInfo;
                                ZoomTransform waypointScale = mapView.currentTransform;
                                Point waypointScreenPoint = waypointPoint;

                                Coordinate waypointWorld = new Coordinate(0, 0, 0);

                                mapView.projection.toWorldPoint(waypointPosition, mapView.zoom, waypointWorld);
                                mapView.worldToScreen(visibleRect, waypointWorld, waypointScale, waypointScreenPoint);

                                // line length is the world distance from the location to the waypoint, minus the arrow
                                mapView.projection.toWorldPoint(navigatePoi.locationInfo, mapView.zoom, waypointCoords);
                                // Distance in world pixels at the current zoom; with a distance of
                                // 200 and an arrow of 10, usedPixels is 190, which covers the gap
                                // left by the arrow's offset base.
                                double distance = locationCoords.distanceTo(waypointCoords);

                                int usedPixels = (int) (distance - arrow);

                                greenLinePaint.setStrokeWidth(pen);
                                // The line follows targetBearing in the rotated frame rather than
                                // aiming at waypointPoint; when usedPixels is negative it extends
                                // the opposite way.
                                canvas.drawLine(0, 0, 0, -usedPixels, greenLinePaint);
                            }
                        } finally {
                            canvas.restore();
                        }
                    }
                }
            } finally {
                // Undoes the map transform applied after the outer save.
                canvas.restore();
            }
        }
    }
}
