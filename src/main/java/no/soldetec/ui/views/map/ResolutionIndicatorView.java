/*
 * Draws a map scale bar of alternating coloured segments with a distance label at each tick, plus
 * an optional 1:N ratio, for the MapView assigned to mapView. updateScale works out the ground
 * distance per pixel at the map centre, picks the largest fitting step from the active unit list,
 * and stores the per-segment distance and pixel length. onDraw and onMeasure then read those
 * fields. Nothing is drawn until updateScale has made metersPerPixel positive. setDistanceUnit
 * only switches the list and the label format, so the step changes only on the next updateScale.
 */
package no.soldetec.ui.views.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.location.Location;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;

import app.map.gesture.ViewTagListener;
import app.map.gesture.ScaleLevelList;

import app.map.GeoPoint;

import projection.CoordinateConverter;

import app.theme2.MapColors;

import app.search.ViewValueCallback;

import util.ListUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;

import no.soldetec.ApplicationController;

import w7.DisplayUtils;

// Draws the map scale bar and the scale ratio

public class ResolutionIndicatorView extends View {

    public final Paint textFillPaint = new Paint();
    public final Paint textStrokePaint = new Paint();
    public Paint barPaint = new Paint();
    public Paint framePaint = new Paint();
    public MapView mapView = null;
    public final float barOffset = 6.0f;
    public final float barThickness = 10.0f;
    public float topPadding = 2.0f;
    public final float halfStroke = 2.0f;
    public final Path textPath = new Path();
    public int stepValue;
    public float pixelsPerStep;
    public int zoom = -1;
    public double centerLatitude = 0.0;
    public double metersPerPixel = -1.0;
    public final int barColor = MapColors.navy;
    public final int fillColor = Color.WHITE;
    public float textSize = 0;
    public float padding = 6.0f;
    public final DecimalFormat shortFormat = new DecimalFormat("0.#");
    public final DecimalFormat longFormat = new DecimalFormat("0.##");
    /**
     * Raw pair holding (total length in meters as a Float, segment count as an Integer): the
     * length is compared with a distance in meters and divided by the count.
     */
    public Pair scaleStep = null;
    public int distanceUnit = DEFAULT_DISTANCE_UNIT;
    /**
     * 200 dp in pixels, the upper bound on the bar length used when choosing a step.
     */
    public final int maxWidth;
    public boolean showScaleRatio = true;
    public final ScaleLevelList metricUnits = new ScaleLevelList(0);
    public final ScaleLevelList nauticalUnits = new ScaleLevelList(1);
    public ArrayList activeUnits = metricUnits;

    public static final int DEFAULT_DISTANCE_UNIT = 0;

    // observers

    public final ViewValueCallback gpsListener = new ViewValueCallback(this);
    public final ViewTagListener zoomListener = new ViewTagListener(this);

    public ResolutionIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxWidth = (int) DisplayUtils.dpToPx(200, ApplicationController.instance.getApplicationContext());
        initPaints(context);
    }

    public ResolutionIndicatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        maxWidth = (int) DisplayUtils.dpToPx(200, ApplicationController.instance.getApplicationContext());
        initPaints(context);
    }

    public void setDistanceUnit(int unit) {
        this.distanceUnit = unit;
        if (unit == 0)
            activeUnits = metricUnits;
        else
            activeUnits = nauticalUnits;
    }

    /**
     * Metric values below 1000 print as whole meters ("750m"); larger ones are divided by 1000 and
     * formatted with "0.#" plus "km" (1500 becomes 1.5). Any other unit divides by 1852 and uses
     * "0.##" with "nm" (926 becomes 0.5).
     */
    public final String formatDistance(int value) {
        String stringValue;

        if (distanceUnit == 0) {
            if (value < 1000)
                stringValue = value + "m";
            else
                stringValue = ListUtils.appendFormatted(shortFormat, value * 1.0d / 1000, new StringBuilder(), "km");
        }
        else
            stringValue = ListUtils.appendFormatted(longFormat, value / 1852d, new StringBuilder(), "nm");

        return stringValue;
    }

    /**
     * Initialize all style info
     *
     * @param context Context
     */
    public final void initPaints(Context context) {
        textSize = DisplayUtils.spToPx(12, getContext());

        padding = (int) DisplayUtils.dpToPx(20, context);
        topPadding = (int) DisplayUtils.dpToPx(4, context);

        DisplayUtils.dpToPx(10, context);

        textStrokePaint.setAntiAlias(true);
        textStrokePaint.setTextSize(textSize);
        textStrokePaint.setTextAlign(Paint.Align.CENTER);
        textStrokePaint.setStyle(Paint.Style.STROKE);
        textStrokePaint.setColor(Color.WHITE);

        textFillPaint.setAntiAlias(true);
        textFillPaint.setTextSize(textSize);
        textFillPaint.setTextAlign(Paint.Align.CENTER);

        framePaint = new Paint();
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(4);

        barPaint = new Paint();
        barPaint.setColor(Color.GREEN);
        barPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        barPaint.setStrokeWidth(2);
    }

    /**
     * Recomputes the scale bar step and length for the given zoom level.
     */
    public final void updateScale(int newZoom) {
        // The zoom is stored even when no map is attached, but nothing else is updated then.
        zoom = newZoom;
        if (mapView != null) {

            if (mapView.getProjection() instanceof CoordinateConverter) {
                // measure the distance between two points 100 pixels apart around the center
                Rect rectToScan = mapView.getVisibleRect();
                int left = rectToScan.centerX() - 50;
                int top = rectToScan.centerY();
                int width = rectToScan.width();
                int height = rectToScan.height();

                centerLatitude = mapView.getMapCenterLatLon().coordinate.y;

                GeoPoint l = mapView.getLatLonForRect(left, top, width, height, mapView.currentTransform);
                GeoPoint r = mapView.getLatLonForRect(left+100, top, width, height, mapView.currentTransform);
                float [] dist = new float[1];
                Location.distanceBetween(l.coordinate.y, l.coordinate.x, r.coordinate.y, r.coordinate.x, dist);
                metersPerPixel = dist[0] / 100.0f;
            } else {
                // Otherwise the value halves with each zoom level and is divided by the
                // transform's scale factor f, so f = 2 halves the meters per pixel.
                metersPerPixel = 5545984f / Math.pow(2.0, zoom) / 256.0f / ((Float) mapView.currentTransform.f).floatValue();
            }

            // Target bar length in meters is 40% of the map width, capped at maxWidth, e.g. a 1000
            // px map gives 400 px, which at 2.5 m/px is 1000 m.
            double wantedLength = metersPerPixel * (Math.min((int)(mapView.getWidth() * 0.4), maxWidth)); // don't allow the bar to be wider than allowed

            scaleStep = (Pair) activeUnits.get(0);

            // Lengths must be ascending: the loop stops at the first entry longer than the target
            // and steps back one, so 200, 500, 1000 with a target of 800 picks 500. If no entry is
            // longer, the last one stays; entry 0 is kept even when it is already too long.
            for (int i = 1; i < activeUnits.size(); i++) {
                scaleStep = (Pair) activeUnits.get(i);
                if ((Float) scaleStep.first > wantedLength) {
                    scaleStep = (Pair) activeUnits.get(i - 1);
                    break;
                }
            }

            // Per-segment distance, e.g. 500 m in 5 segments gives 100. The fallback pixel length
            // is half the map width divided by the segment count.
            stepValue = Math.round((float) (scaleStep.first) / (int) scaleStep.second);
            pixelsPerStep = (float) ((mapView.getWidth() / 2) / (int) scaleStep.second);


            // A step that rounds to 0 is raised to 1 and keeps the fallback pixel length;
            // otherwise the pixel length comes from the meters, e.g. 100 m at 2.5 m/px gives 40
            // px.
            if (stepValue == 0)
                stepValue = 1;
            else
                pixelsPerStep = (float) (stepValue / metersPerPixel);

            // The measured width depends on the new step, so a layout pass is needed, not just a
            // redraw.
            requestLayout();
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        if (mapView != null) {
            // metersPerPixel starts at -1, so this guard skips all drawing until a scale has been
            // computed.
            if (metersPerPixel > 0.0f) {

                if (scaleStep == null) {
                    updateScale(mapView.getZoom());
                }

                barPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                barPaint.setColor(fillColor);

                // Three layers make the frame: this white rectangle reaches 2 × halfStroke beyond
                // the bar, the next one in barColor reaches halfStroke beyond it, and the segments
                // fill the inside, leaving a white outer rim and a dark inner rim.
                canvas.drawRect(
                        padding - halfStroke - halfStroke, topPadding + textSize + barOffset - halfStroke - halfStroke,

                        padding + pixelsPerStep * (int) scaleStep.second + halfStroke + halfStroke, topPadding + textSize + barOffset + barThickness + halfStroke + halfStroke,
                        barPaint);

                barPaint.setColor(barColor);

                canvas.drawRect(
                        padding - halfStroke, topPadding + textSize + barOffset - halfStroke,

                        padding + pixelsPerStep * (int) scaleStep.second + halfStroke, topPadding + textSize + barOffset + barThickness + halfStroke,
                        barPaint);

                barPaint.setStyle(Paint.Style.FILL);

                int mark = 0;
                String stringValue;

                while (mark < (int) scaleStep.second) {
                    // Even segments use barColor and odd ones white, so 5 segments give dark,
                    // white, dark, white, dark.
                    barPaint.setColor(mark % 2 == 0 ? barColor : fillColor);


                    int scaleValue = mark * stepValue;

                    // The first tick shows a bare "0" without a unit; every other label goes
                    // through formatDistance.
                    if (mark == 0)
                        stringValue = String.valueOf(scaleValue);
                    else
                        stringValue = formatDistance(scaleValue);


                    // The centred label is turned into a path and drawn twice, white stroke then
                    // fill, so it stays readable over the map; its baseline sits above the bar.
                    textFillPaint.getTextPath(stringValue, 0, stringValue.length(), padding + pixelsPerStep * mark, textSize + barOffset, textPath);

                    canvas.drawPath(textPath, textStrokePaint);
                    canvas.drawPath(textPath, textFillPaint);

                    canvas.drawRect(padding + pixelsPerStep * mark, topPadding + textSize + barOffset,
                            padding + pixelsPerStep * (mark + 1), topPadding + textSize + barOffset + barThickness, barPaint);

                    mark++;
                }

                /* draw the last label */

                stringValue = formatDistance(stepValue * mark);

                textFillPaint.getTextPath(stringValue, 0, stringValue.length(), padding + pixelsPerStep * mark, textSize + barOffset, textPath);

                canvas.drawPath(textPath, textStrokePaint);
                canvas.drawPath(textPath, textFillPaint);

                if (showScaleRatio){
                    // two zoom levels are added when the app's projection is a CoordinateConverter
                    int zoomOffset = ApplicationController.instance.getMapConfig().projection instanceof CoordinateConverter ? 2 : 0;
                    StringBuilder buf = new StringBuilder();
                    // Pixels in 10 mm of screen, times the ground meters per pixel from the same
                    // formula as updateScale (with the zoom lowered by zoomOffset), times 100,
                    // divided by the transform scale: ground centimetres per screen centimetre,
                    // rounded.
                    long ratio = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 10, getResources().getDisplayMetrics()) * (5545984.0 / Math.pow(2.0, mapView.getZoom() - zoomOffset) / 256.0 * 100.0) / ((Float) mapView.currentTransform.f).floatValue());
                    String ratioStr = buf.append("1:").append(ratio).toString();
                    textFillPaint.getTextPath(ratioStr, 0, ratioStr.length(), padding + pixelsPerStep * (int) scaleStep.second / 2, (textSize * 3) + 4, textPath);
                    canvas.drawPath(textPath, textStrokePaint);
                    canvas.drawPath(textPath, textFillPaint);
                }
            }
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (scaleStep != null) {
            // Width is the bar length plus padding on both sides, e.g. 40 px × 5 + 2 × 40 px = 280
            // px; the height is always 40 dp.
            float h = pixelsPerStep * (int) scaleStep.second;
            h += padding * 2.0f;

            super.onMeasure(MeasureSpec.makeMeasureSpec((int) h, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec((int) (DisplayUtils.dpToPx(40, getContext())), MeasureSpec.EXACTLY));
        } else
            super.onMeasure(MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec((int) (DisplayUtils.dpToPx(40, getContext())), MeasureSpec.EXACTLY));
    }
}
