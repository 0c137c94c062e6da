/*
 * Shows live position details in a rounded card over the map: speed, bearing, altitude, the
 * bearing and distance to a navigation point and to the map crosshair, coordinates in several grid
 * formats, and a placeholder line. The constructor builds a vertical stack of rows once, and the
 * static update methods then show or hide each TextView from its enable flag, whether the map is
 * centered and the given Location. A single static HandlerThread serves every instance and runs
 * the delayed requests queued by updateHeightRequest. The listener fields hold this view and are
 * detached in unbindFromMap, which also clears the map references.
 */
package no.soldetec.ui.views.map;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.media.Api23Impl;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import app.callback2.TrackerModel;
import app.category.UiTaskRunnable;
import app.map.GeoPoint;
import app.map.buttons.MapEventListener;
import app.map.gesture.LocationInfoFader;
import app.map.gesture.LocationInfoTimerTask;
import app.map.gesture.LocationObserver;
import app.map.gesture.ScaleBarUpdater;
import app.map.gesture.ViewTagListener;
import app.mapbuttons.MapToggleEvent;
import app.markers.Poi;
import app.markers.PoiController;
import app.search.ViewValueCallback;
import app.theme2.MapColors;
import com.squareup.otto.Subscribe;
import app.track.TrackManager;

import compat.reflect.DisplayRotationCompat;

import geo.utm.GridConverter;
import geo.utm.UtmCoordinate;

import app.upload.UploadLogger;

import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.activities.MapActivity;

import util.CategoryUtil;

import app.callbacks.SnackbarHandlerCallback;

import w7.DisplayUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Timer;

public class LocationInfoViewOpaque extends CardView {
    public MapView mapView;
    /**
     * Vertical stack that holds every row; rows must be added through addRowView so they get the
     * same centering and top margin.
     */
    public final LinearLayout rowContainer;
    /**
     * In the shown code this holds only placeholderView.
     */
    public final ArrayList childViews = new ArrayList();

    public final TextView placeholderView;
    public final TextView altitudeView;
    public final TextView bearingView;
    public final TextView speedView;
    public final TextView speedLabel;
    public final TextView speedValue;
    public final TextView navigationBearingView;
    public final TextView navigationDistanceView;
    public final TextView crosshairBearingView;
    public final TextView crosshairDistanceView;
    public final TextView coordinateView;
    public final TextView coordinateSecondView;
    public final TextView crosshairCoordinateView;

    /**
     * Selects the speed text in updateSpeed: 0 is km/h, 1 is knots, and any other value is m/s.
     */
    public int speedUnit = 0;
    /**
     * 0 gives metres and kilometres in the distance methods; any other value gives nautical miles.
     */
    public int distanceUnit = 0;
    /**
     * Values 0 to 2 use GeoPoint.format, 3 and 4 use UTM, and any larger value uses the toMgrs
     * result; see updateCoordinateText.
     */
    public int coordinateFormat = 0;
    /**
     * Set to exactly one fraction digit in the constructor, so 12.345 is shown as 12.3.
     */
    public final DecimalFormat numberFormat = new DecimalFormat();

    public final String altitudeUnit;
    public final String kilometerPerHourUnit;
    public final String knotsUnit;
    public final String nauticalMileUnit;

    public boolean active = false;
    public boolean navigationEnabled = false;
    public boolean navigationDistanceEnabled = false;
    public boolean speedEnabled = false;
    public boolean altitudeEnabled = false;
    public boolean coordinateEnabled = false;
    public boolean bearingEnabled = false;
    public boolean crosshairBearingEnabled = false;
    public boolean crosshairDistanceEnabled = false;
    public boolean crosshairCoordinateEnabled = false;
    public boolean placeholderEnabled = false;
    
    /**
     * Each listener field below is built around this view; unbindFromMap removes each one from the
     * object that holds it.
     */
    public final MapEventListener mapCenterListener = new MapEventListener(this);
    public final LocationObserver locationListener = new LocationObserver(this);
    public final ViewTagListener mapMoveListener = new ViewTagListener(this);
    public final LocationInfoFader mapZoomListener = new LocationInfoFader(this);
    /**
     * Separate instance built with a null second argument; it is removed from
     * mapLayer.recordingNotifier, not through removeObserver.
     */
    public final LocationObserver compassObserver = new LocationObserver(this, null);
    public final ViewValueCallback mapCameraListener = new ViewValueCallback(this);
    public final ScaleBarUpdater gpsStateListener = new ScaleBarUpdater(this);
    public TrackerModel mapLayer;
    public PoiController mapController;
    public boolean isMapCentered = true;
    /**
     * Output buffer for Location.distanceBetween, reused by both distance methods, so those calls
     * must not overlap across threads.
     */
    public final float[] distanceResult = new float[1];
    public Poi navigationPoi = null;

    public Timer heightTimer = null;
    public LocationInfoTimerTask heightTimerTask = null;

    public boolean isVisibleFlag = true;
    public final DecimalFormat shortDecimalFormat = new DecimalFormat("#.##");
    public final DecimalFormat preciseDecimalFormat = new DecimalFormat("#.####");
    /**
     * Holds 2 dp converted to pixels, used as row spacing and in the placeholder width; it is not
     * the screen density.
     */
    public final int density;
    /**
     * Static, so it is started once by the first instance and shared by every later one; it is
     * never quit in the shown code.
     */
    public static HandlerThread heightRequestThread;
    public Handler heightHandler = null;
    /**
     * Only compared in updateHeightRequest; when it equals the current map center, no new request
     * is queued.
     */
    public GeoPoint lastMapCenter = null;
    public long lastUpdateTime = 0;
    /**
     * Last known GPS bearing and altitude; they stay on screen in gray when a fix stops providing
     * them.
     */
    public double bearing = 0;
    public int altitude = 0;
    public int lastAltitude = 0;
    public String placeholderText = null;
    /**
     * Set from MapToggleEvent.expanded in portrait only, and read by updateVisibility.
     */
    public boolean isHidden = false;

    public LocationInfoViewOpaque(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The thread is created lazily the first time any instance is built; the Handler below is
        // bound to its looper.
        if (heightRequestThread == null) {
            heightRequestThread = new HandlerThread("HeightRequestHandler", 1);
            heightRequestThread.start();
        }
        heightHandler = new Handler(heightRequestThread.getLooper());

            nauticalMileUnit = " " +
                    getContext().getResources().getString(R.string.nautical_mile_unit);
            // The card draws nothing of its own; the child TextViews draw all content.
            setWillNotDraw(true);

            // Layout
            density = (int) DisplayUtils.dpToPx(2, getContext());
            final int padding = (int) DisplayUtils.dpToPx(8, getContext());
            setRadius(20);
            setCardElevation(6);

            // The top padding is reduced by the same 2 dp that addRowView adds as a top margin, so
            // the first row sits padding pixels from the edge.
            setContentPadding(padding, padding - density, padding, padding);

            rowContainer = new LinearLayout(getContext());
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            rowContainer.setLayoutParams(layoutParams);
            addView(rowContainer);
            rowContainer.setOrientation(LinearLayout.VERTICAL);

            numberFormat.setMinimumFractionDigits(1);
            numberFormat.setMaximumFractionDigits(1);

            altitudeUnit = " " + getContext().getString(R.string.meter_above_sea_unit);
            knotsUnit = " " + getContext().getString(R.string.speed_knots);
            kilometerPerHourUnit = " " + getContext().getString(R.string.speed_kilometer_hour);

            placeholderView = new TextView(getContext());
            placeholderView.setTypeface(placeholderView.getTypeface(), Typeface.BOLD_ITALIC);
            placeholderView.setTextColor(MapColors.darkBlue);
            placeholderView.setSingleLine(false);
            placeholderView.setHorizontallyScrolling(false);
            placeholderView.setEllipsize(null);
            placeholderView.setGravity(Gravity.CENTER_HORIZONTAL);
            // Limits the placeholder to about the width of a one-line latitude plus 20 dp, so
            // longer text wraps onto several centered lines.
            placeholderView.setMaxWidth(density * 10 + (int) placeholderView.getPaint().measureText("60.000000  N"));
            // The balanced break strategy exists only from API 23, so older devices keep the
            // default line breaking.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Api23Impl.setBalancedBreakStrategy(placeholderView);
            }
            childViews.add(placeholderView);
            placeholderView.setVisibility(View.GONE);
            addRowView(placeholderView);

            // Until the locationInfoPressed preference is true, the placeholder shows the press_me
            // prompt; after that it shows a dash.
            if (!ApplicationController.instance.preferences.getBoolean("locationInfoPressed", false)) {
                placeholderView.setText(R.string.press_me);
                // Keeps the string actually shown, since the resource text is only known after it
                // is resolved.
                placeholderText = placeholderView.getText().toString();
            }
            else {
                placeholderView.setText("-");
                placeholderText = "-";
            }

            // Row two: speed label and value, aligned to the end.
            LinearLayout horizontalLayout = new LinearLayout(getContext());
            horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
            horizontalLayout.setGravity(Gravity.END);
            addRowView(horizontalLayout);

            speedLabel = new TextView(getContext());
            speedLabel.setTextColor(Color.BLACK);
            horizontalLayout.addView(speedLabel);

            View padView = new View(getContext());
            LinearLayout.LayoutParams padParams = new LinearLayout.LayoutParams(padding, 0);
            padView.setLayoutParams(padParams);
            horizontalLayout.addView(padView);

            speedValue = new TextView(getContext());
            speedValue.setTextColor(Color.BLACK);
            horizontalLayout.addView(speedValue);

            // Row three: bearing and distance to the navigation POI, in dark green.
            horizontalLayout = new LinearLayout(getContext());
            horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
            horizontalLayout.setGravity(Gravity.END);
            addRowView(horizontalLayout);
            navigationBearingView = new TextView(getContext());
            navigationBearingView.setTextColor(MapColors.darkGreen);
            horizontalLayout.addView(navigationBearingView);

            padView = new View(getContext());
            padParams = new LinearLayout.LayoutParams(padding, 0);
            padView.setLayoutParams(padParams);
            horizontalLayout.addView(padView);

            navigationDistanceView = new TextView(getContext());
            navigationDistanceView.setTextColor(MapColors.darkGreen);
            horizontalLayout.addView(navigationDistanceView);

            // Row four: GPS bearing, speed and altitude, without end gravity.
            horizontalLayout = new LinearLayout(getContext());
            horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
            addRowView(horizontalLayout);

            bearingView = new TextView(getContext());
            bearingView.setTextColor(Color.BLACK);
            horizontalLayout.addView(bearingView);

            padView = new View(getContext());
            padParams = new LinearLayout.LayoutParams(padding, 0);
            padView.setLayoutParams(padParams);
            horizontalLayout.addView(padView);

            speedView = new TextView(getContext());
            speedView.setTextColor(Color.BLACK);
            horizontalLayout.addView(speedView);

            padView = new View(getContext());
            padParams = new LinearLayout.LayoutParams(padding, 0);
            padView.setLayoutParams(padParams);
            horizontalLayout.addView(padView);

            altitudeView = new TextView(getContext());
            altitudeView.setTextColor(Color.BLACK);
            horizontalLayout.addView(altitudeView);

            // Row five: bearing, distance and coordinate of the map crosshair in red, hidden until
            // the matching update method shows them.
            horizontalLayout = new LinearLayout(getContext());
            horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
            horizontalLayout.setGravity(Gravity.END);
            addRowView(horizontalLayout);

            crosshairBearingView = new TextView(getContext());
            crosshairBearingView.setTextColor(Color.RED);
            crosshairBearingView.setVisibility(GONE);
            horizontalLayout.addView(crosshairBearingView);

            padView = new View(getContext());
            padParams = new LinearLayout.LayoutParams(padding, 0);
            padView.setLayoutParams(padParams);
            horizontalLayout.addView(padView);

            crosshairDistanceView = new TextView(getContext());
            crosshairDistanceView.setTextColor(Color.RED);
            crosshairDistanceView.setVisibility(GONE);
            horizontalLayout.addView(crosshairDistanceView);

            padView = new View(getContext());
            padParams = new LinearLayout.LayoutParams(padding, 0);
            padView.setLayoutParams(padParams);
            horizontalLayout.addView(padView);

            crosshairCoordinateView = new TextView(getContext());
            crosshairCoordinateView.setTextColor(Color.RED);
            crosshairCoordinateView.setVisibility(GONE);
            horizontalLayout.addView(crosshairCoordinateView);

            // Row six: the coordinate split in two parts, separated by a TextView of three spaces.
            horizontalLayout = new LinearLayout(getContext());
            horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
            addRowView(horizontalLayout);
            coordinateView = new TextView(getContext());
            horizontalLayout.addView(coordinateView);

            TextView padText = new TextView(getContext());
            padText.setTextColor(Color.RED);
            padText.setText("   ");
            horizontalLayout.addView(padText);

            coordinateSecondView = new TextView(getContext());
            horizontalLayout.addView(coordinateSecondView);

            // Row seven starts empty.
            horizontalLayout = new LinearLayout(getContext());
            horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
            horizontalLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            horizontalLayout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT));
            addRowView(horizontalLayout);
    }

    /**
     * Wraps the view in wrap-content params centered horizontally with a 2 dp top margin; these
     * params replace any the caller set on the view.
     */
    public final void addRowView(View view) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        layoutParams.topMargin = density;
        rowContainer.addView(view, layoutParams);
    }

    /**
     * Needs mapController, mapLayer and mapView to be set, since it dereferences each without a
     * check; a second call without rebinding would throw a NullPointerException.
     */
    public final void unbindFromMap() {
        // Only heightTimer is tested, so the timer and its task are expected to be set and cleared
        // together.
        if (heightTimer != null) {
            heightTimerTask.cancel();
            heightTimer.cancel();
            heightTimerTask = null;
            heightTimer = null;
        }

        // Each removal must target the same object the listener was registered with, or the old
        // map keeps a reference to this view.
        mapController.removeListener(mapCenterListener);
        mapLayer.removeObserver(locationListener);
        mapLayer.recordingNotifier.deleteObserver(compassObserver);
        mapView.moveListeners.remove(mapMoveListener);
        mapView.mapStateListeners.remove(mapZoomListener);
        mapView.scaleListeners.remove(mapCameraListener);
        TrackManager.getInstance().cardViews.remove(gpsStateListener);
        mapController = null;
        mapLayer = null;
        mapView = null;
    }

    /**
     * Shows the crosshair coordinate and placeholder rows only while the map is not following the
     * position, then queues one delayed UiTaskRunnable with the map center on the shared handler
     * thread.
     */
    public static void updateHeightRequest(final LocationInfoViewOpaque view) {
        if (view.crosshairCoordinateEnabled && !view.mapView.slaveToPosition) {
            view.crosshairCoordinateView.setVisibility(VISIBLE);
        } else {
            view.crosshairCoordinateView.setVisibility(GONE);
        }
        if (view.placeholderEnabled && !view.mapView.slaveToPosition) {
            view.placeholderView.setVisibility(VISIBLE);
        } else {
            view.placeholderView.setVisibility(GONE);
        }
        // Nothing is queued when neither row is enabled, but lastUpdateTime is still updated
        // below.
        if (view.crosshairCoordinateEnabled || view.placeholderEnabled) {
            final GeoPoint mapCenter = view.mapView.getMapCenterLatLon();
            // An unchanged center returns early, which also skips updating lastUpdateTime.
            if (view.lastMapCenter != null) {
                if (view.lastMapCenter.equals(mapCenter)) {
                    return;
                }
            }
            // Removes any request still waiting, so a burst of map moves leaves only the last
            // center queued.
            view.heightHandler.removeCallbacksAndMessages(null);
            // Wait longer before the request when updates follow each other closely
            final long timeSinceLast = System.currentTimeMillis() - view.lastUpdateTime;
            // After a pause of more than 2000 ms the wait is 1000 ms; for example, calls 500 ms
            // apart each reset a 2000 ms wait, so a request runs only about 2 s after moving
            // stops.
            final long time = (timeSinceLast > 2000) ? 1000 : 2000;

            final Runnable heightRunnable = new UiTaskRunnable(6, view, mapCenter);
            view.heightHandler.postDelayed(heightRunnable, time);
        }
        view.lastUpdateTime = System.currentTimeMillis();
    }

    /**
     * Shows altitude only while the map is centered and the row is enabled; a Location without
     * altitude, or a null one, leaves the last value in gray, so before any fix it reads 0.
     */
    public static void updateAltitude(final LocationInfoViewOpaque view, final Location curLoc) {
        if (view.altitudeEnabled && view.isMapCentered) {
            if (view.altitudeView.getVisibility() != VISIBLE)
                view.altitudeView.setVisibility(VISIBLE);
            if (curLoc != null && curLoc.hasAltitude()) {
                // Rounded to whole metres, so 123.6 becomes 124.
                view.altitude = (int) Math.round(curLoc.getAltitude());
                view.altitudeView.setTextColor(Color.BLACK);
                view.altitudeView.setText(view.altitude + view.altitudeUnit);
            } else {
                view.altitudeView.setTextColor(Color.GRAY);
                view.altitudeView.setText(view.altitude + view.altitudeUnit);
            }
        } else {
            view.altitudeView.setVisibility(GONE);
        }
    }

    /**
     * Same pattern as altitude: the GPS bearing in black when present, otherwise the last stored
     * bearing in gray, starting from 0.0°.
     */
    public static void updateBearing(final LocationInfoViewOpaque view, final Location curLoc) {
        if (view.bearingEnabled && view.isMapCentered) {
            if (view.bearingView.getVisibility() != VISIBLE)
                view.bearingView.setVisibility(VISIBLE);
            final DecimalFormat format = view.numberFormat;
            if (curLoc != null && curLoc.hasBearing()) {
                view.bearing = curLoc.getBearing();
                view.bearingView.setTextColor(Color.BLACK);
                view.bearingView.setText(format.format(view.bearing) + '°');
            } else {
                view.bearingView.setTextColor(Color.GRAY);
                view.bearingView.setText(format.format(view.bearing) + '°');
            }
        } else {
            view.bearingView.setVisibility(GONE);
        }
    }

    /**
     * Shown only when the map is not centered; it measures from the current location to the map
     * center.
     */
    public static void updateCrosshairBearing(final LocationInfoViewOpaque view, final Location curLoc) {
        if (!view.isMapCentered && view.crosshairBearingEnabled && curLoc != null) {
            if (view.crosshairBearingView.getVisibility() != VISIBLE)
                view.crosshairBearingView.setVisibility(VISIBLE);
            final Location mapCenter = new Location("updateDirectionToCrosshair");
            final GeoPoint mapCenterLatlon = view.mapView.getMapCenterLatLon();
            // GeoPoint keeps latitude in coordinate.y and longitude in coordinate.x.
            mapCenter.setLatitude(mapCenterLatlon.coordinate.y);
            mapCenter.setLongitude(mapCenterLatlon.coordinate.x);
            double bearing = curLoc.bearingTo(mapCenter);

            // Location.bearingTo returns -180 to 180 degrees; adding 360 to negative values gives
            // a compass value, so -90 becomes 270.0°.
            if (bearing < 0) {
                bearing += 360;
            }
            view.crosshairBearingView.setText(view.numberFormat.format(bearing) + '°');
        } else {
            if (view.crosshairBearingView.getVisibility() != GONE)
                view.crosshairBearingView.setVisibility(GONE);
        }
    }

    /**
     * Needs a navigation POI and a location; otherwise the view is hidden, and it is only set to
     * GONE when not already gone.
     */
    public static void updateNavigationBearing(final LocationInfoViewOpaque view, final Location curLoc) {
        if (view.navigationEnabled && view.navigationPoi != null && curLoc != null) {
            if (view.navigationBearingView.getVisibility() != VISIBLE)
                view.navigationBearingView.setVisibility(VISIBLE);
            final Location navigationLocation = new Location("updateDirectionToNavigationPoi");
            navigationLocation.setLatitude(view.navigationPoi.locationInfo.coordinate.y);
            navigationLocation.setLongitude(view.navigationPoi.locationInfo.coordinate.x);
            double bearing = curLoc.bearingTo(navigationLocation);

            if (bearing < 0) {
                bearing += 360;
            }
            view.navigationBearingView.setText(view.numberFormat.format(bearing) + '°');
        } else {
            if (view.navigationBearingView.getVisibility() != GONE)
                view.navigationBearingView.setVisibility(GONE);
        }
    }

    /**
     * Metric text for the distance to the crosshair: below 1000 m whole metres (742.6 gives "743
     * m"); from 1000 km upward whole kilometres; between them one decimal, so 12345 m gives "12.3
     * km".
     */
    public static void updateCrosshairDistance(final LocationInfoViewOpaque view, final Location curLoc) {
        if (!view.isMapCentered && view.crosshairDistanceEnabled
                && curLoc != null) {
            if (view.crosshairDistanceView.getVisibility() != VISIBLE)
                view.crosshairDistanceView.setVisibility(VISIBLE);
            final GeoPoint mapCenter = view.mapView.getMapCenterLatLon();
            Location.distanceBetween(curLoc.getLatitude(), curLoc.getLongitude(),
                    mapCenter.coordinate.y, mapCenter.coordinate.x, view.distanceResult);
            if (view.distanceUnit == 0) {
                if (view.distanceResult[0] < 1000) {
                    view.crosshairDistanceView.setText(Integer.toString(Math.round(view.distanceResult[0])) + " m");
                } else if (view.distanceResult[0] / 1000.0 >= 1000) {
                    view.crosshairDistanceView.setText(Math.round(view.distanceResult[0] / 1000.0) + " km");
                } else {
                    view.crosshairDistanceView.setText(view.numberFormat.format(view.distanceResult[0] / 1000.0) + " km");
                }
            } else {
                // One nautical mile is 1852 m; up to four decimals are shown, so 2778 m gives
                // "1.5" before the unit.
                final double nauticalMiles = view.distanceResult[0] / 1852.0;
                view.crosshairDistanceView.setText(view.preciseDecimalFormat.format(nauticalMiles) + view.nauticalMileUnit);
            }
        } else {
            if (view.crosshairDistanceView.getVisibility() != GONE)
                view.crosshairDistanceView.setVisibility(GONE);
        }
    }

    /**
     * Same unit rules as updateCrosshairDistance, except that large metric distances are never
     * rounded to whole kilometres and always keep one decimal.
     */
    public static void updateNavigationDistance(final LocationInfoViewOpaque view, final Location curLoc) {
        if (view.navigationDistanceEnabled && view.navigationPoi != null
                && curLoc != null) {
            if (view.navigationDistanceView.getVisibility() != VISIBLE)
                view.navigationDistanceView.setVisibility(VISIBLE);
            Location.distanceBetween(curLoc.getLatitude(), curLoc.getLongitude(),
                    view.navigationPoi.locationInfo.coordinate.y,
                    view.navigationPoi.locationInfo.coordinate.x, view.distanceResult);
            if (view.distanceUnit == 0) {
                if (view.distanceResult[0] < 1000) {
                    view.navigationDistanceView.setText(Integer.toString(Math.round(view.distanceResult[0])) + " m");
                } else {
                    view.navigationDistanceView.setText(view.numberFormat.format(view.distanceResult[0] / 1000.0) + " km");
                }
            } else {
                final double nauticalMiles = view.distanceResult[0] / 1852.0;
                view.navigationDistanceView.setText(view.preciseDecimalFormat.format(nauticalMiles)
                        + view.nauticalMileUnit);
            }
        } else {
            if (view.navigationDistanceView.getVisibility() != GONE)
                view.navigationDistanceView.setVisibility(GONE);
        }
    }

    /**
     * Hidden when the map is not centered, there is no location or speed, or the row is disabled;
     * unlike altitude and bearing, no last value is kept.
     */
    public static void updateSpeed(final LocationInfoViewOpaque view, final Location curLoc) {
        if (!view.isMapCentered || curLoc == null || !curLoc.hasSpeed()
                || !view.speedEnabled) {
            view.speedView.setVisibility(GONE);
        } else {
            if (view.speedView.getVisibility() != View.VISIBLE)
                view.speedView.setVisibility(View.VISIBLE);
            if (view.speedUnit == 0) {
                // m/s times 3.6 gives km/h, and times 1.94 gives about knots; 10 m/s shows as 36.0
                // km/h or 19.4 knots.
                view.speedView.setText(view.numberFormat.format(curLoc.getSpeed() * 3.6) + view.kilometerPerHourUnit);
            } else if (view.speedUnit == 1) {
                view.speedView.setText(view.numberFormat.format(curLoc.getSpeed() * 1.94) + view.knotsUnit);
            } else {
                view.speedView.setText(view.numberFormat.format(curLoc.getSpeed()) + " m/s");
            }
        }
    }

    
    /**
     * Otto bus subscriber; the context must be a MapActivity, or the cast throws.
     */
    @Subscribe
    public void getMessage(MapToggleEvent event) {
        int orientation = DisplayRotationCompat.getScreenOrientation((MapActivity) getContext());
        // In landscape the event is ignored and isHidden keeps its previous value.
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
            isHidden = event.expanded;
            updateVisibility();
        }
    }

    /**
     * The card is visible only when it is active, not hidden by a toggle event, and TrackManager
     * has cardsVisible false.
     */
    public final void updateVisibility() {
        if (isHidden ||
                !active || TrackManager.getInstance().cardsVisible) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
        }
    }
    

    /**
     * Does nothing while coordinateEnabled is false, leaving the old text in place; otherwise it
     * builds one or two strings for the two coordinate views.
     */
    public final void updateCoordinateText(final GeoPoint geoPoint) {
        if (coordinateEnabled) {
            final String[] value;
            if (coordinateFormat < 3) {
                // Formats 0 to 2 index the array returned by CategoryUtil.values(3); the result
                // may have one or two parts.
                value = GeoPoint.format(geoPoint, CategoryUtil.values(3)[coordinateFormat]);
            } else if (coordinateFormat == 3) {
                // The two UTM formats differ only in the last argument to toUtm, null here and 33
                // below.
                final UtmCoordinate coordinate = GridConverter.toUtm(23,
                        geoPoint, null);
                value = new String[2];
                // Zone and band followed by the easting, cast to int so the fraction is dropped:
                // 597123.8 becomes 597123.
                value[0] = coordinate.zone + "" + coordinate.latBand + " "
                        + (int) coordinate.easting;
                value[1] = (int) coordinate.northing + "";
            } else if (coordinateFormat == 4) {
                final UtmCoordinate coordinate = GridConverter.toUtm(23,
                        geoPoint, 33);
                value = new String[2];
                value[0] = coordinate.zone + "" + coordinate.latBand + " "
                        + (int) coordinate.easting;
                value[1] = (int) coordinate.northing + "";
            } else {
                final UploadLogger mgrs = GridConverter.toMgrs(geoPoint);
                value = new String[2];
                value[0] = mgrs.logLevel + (String) mgrs.target + " " + (String) mgrs.prefix;
                value[1] = (String) mgrs.tag;
            }

            // The second view is shown only for two-part results, so one-part formats occupy a
            // single view.
            if (value.length == 2) {
                if (coordinateSecondView.getVisibility() != View.VISIBLE) {
                    coordinateSecondView.setVisibility(View.VISIBLE);
                }
                coordinateSecondView.setText(value[1]);
            } else {
                coordinateSecondView.setVisibility(View.GONE);
            }
            if (coordinateView.getVisibility() != View.VISIBLE) {
                coordinateView.setVisibility(View.VISIBLE);
            }
            coordinateView.setText(value[0]);
        }
    }

    /**
     * Created through a Handler constructor without a Looper, so it binds to the looper of the
     * thread that builds this view; its messages go to SnackbarHandlerCallback with code 2.
     */
    public final Handler messageHandler = new Handler(new SnackbarHandlerCallback(LocationInfoViewOpaque.this, 2));
}
