/*
 * Draws a compass dial whose cardinal labels and tick arcs turn against the device heading. A
 * fixed arrow at the top marks the current heading, and the heading is printed in degrees in the
 * middle. Callers set the public fields heading, showCircle, showBearing and bearingAngle and have
 * the view redrawn; onDraw reads them on each pass. The three listener fields are built around
 * this view at construction, and unregister detaches those same instances from the tracker model,
 * the POI controller and the given compass controller.
 */
package no.soldetec.ui.views.map;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.location.Location;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import app.map.gesture.CompassListener;

import map.orientation.CompassController;

import map.orientation.LocationObserver;

import app.theme2.MapColors;

import app.map.buttons.MapEventListener;

import app.callback2.TrackerModel;

import app.markers.PoiController;

import w7.DisplayUtils;

public class NewCompassView extends View {

    public boolean showCircle = false;
    /**
     * Degrees; onDraw rotates the dial by its negative, so a heading of 90 turns N to the left
     * side of the view.
     */
    public float heading = 0;
    public boolean showBearing = false;
    /**
     * Degrees clockwise from the dial's north, applied on top of the dial rotation, so the needle
     * turns with the dial rather than with the screen.
     */
    public float bearingAngle = 0;

    public final Paint northPaint = new Paint();
    public final Paint circlePaint = new Paint();
    public final Paint arrowPaint = new Paint();
    public final Paint needlePaint = new Paint();
    public final Paint arcPaint = new Paint();
    public final Paint cardinalPaint = new Paint();
    public final Paint headingPaint = new Paint();
    public final Path arrowPath = new Path();
    public int arrowHalfWidth;
    public int textOffset;
    public int arrowOffset;
    public int arrowHeight;
    public int strokeWidth;
    public Location location = null;
    public int centerX;
    public int centerY;
    public final boolean enabled = true;
    public final LocationObserver gpsListener = new LocationObserver(this);
    public final MapEventListener sensorListener = new MapEventListener(this);
    public final CompassListener layerListener = new CompassListener(this);


    public NewCompassView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public NewCompassView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    public final void initialize(Context context){
        Resources resources = context.getResources();
        // Each dp size is scaled by the display density and rounded, e.g. 5 dp at density 2.0
        // gives 10 px.
        arrowHalfWidth = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, resources.getDisplayMetrics()));
        textOffset = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, resources.getDisplayMetrics()));
        arrowOffset = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, resources.getDisplayMetrics()));
        arrowHeight = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13, resources.getDisplayMetrics()));
        strokeWidth = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, resources.getDisplayMetrics()));

        int needleColor = MapColors.darkGreen;
        needlePaint.setColor(needleColor);
        needlePaint.setAlpha(150);
        needlePaint.setAntiAlias(true);

        circlePaint.setColor(Color.WHITE);
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setAlpha(160);

        int arcColor = MapColors.primaryBlue;
        arcPaint.setColor(arcColor);
        arcPaint.setAntiAlias(true);
        arcPaint.setStrokeWidth(strokeWidth);
        arcPaint.setStyle(Paint.Style.STROKE);

        int pointerStart = MapColors.red;
        northPaint.setColor(pointerStart);
        northPaint.setAntiAlias(true);
        int textSize = (int)DisplayUtils.spToPx(12, context);
        northPaint.setTextSize(textSize);
        northPaint.setTextAlign(Paint.Align.CENTER);
        northPaint.setTypeface(Typeface.DEFAULT_BOLD);

        int pointerEnd = MapColors.brightBlue;
        arrowPaint.setColor(pointerEnd);
        arrowPaint.setAntiAlias(true);

        cardinalPaint.setColor(Color.BLACK);
        cardinalPaint.setTextSize((int)DisplayUtils.spToPx(10, context));
        cardinalPaint.setAntiAlias(true);
        cardinalPaint.setTextAlign(Paint.Align.CENTER);

        headingPaint.setColor(pointerEnd);
        headingPaint.setTextSize((int)DisplayUtils.spToPx(12, context));
        headingPaint.setAntiAlias(true);
        headingPaint.setTextAlign(Paint.Align.CENTER);
        headingPaint.setTypeface(Typeface.DEFAULT_BOLD);

        // The path is a triangle with its base on y = 0, from -arrowHalfWidth to +arrowHalfWidth,
        // and its tip arrowHeight above the origin, so translating the canvas to a point puts the
        // base centre there with the tip pointing up.
        arrowPath.moveTo(0,0);
        arrowPath.lineTo(-arrowHalfWidth, 0);
        arrowPath.lineTo(0,-arrowHeight);
        arrowPath.lineTo(arrowHalfWidth, 0);
        arrowPath.lineTo(-arrowHalfWidth, 0);
    }

    /**
     * Passes the exact listener instances held in this view's fields; the controller given must be
     * the one whose headingListeners list holds layerListener.
     */
    public final void unregister(CompassController controller) {
        PoiController txController = PoiController.getInstance();

        txController.removeListener(sensorListener);

        TrackerModel.getInstance().removeObserver(gpsListener);

        controller.headingListeners.remove(layerListener);
    }

    @Override
    public final void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        int width = this.getMeasuredWidth();
        int height = this.getMeasuredHeight();

        // The inset of arrowHalfWidth (5 dp) is more than half the 8 dp stroke, so the stroked
        // arcs stay inside the view bounds.
        RectF arcRect = new RectF(arrowHalfWidth, arrowHalfWidth, width - arrowHalfWidth, height - arrowHalfWidth);

        centerX = width / 2;
        centerY = height / 2;
        float northRotation = -heading;

        // The outer save pairs with the restore in finally, so the rotations below do not carry
        // over to later drawing even if a draw call throws.
        canvas.save();

        try {
            // Nothing is drawn unless the compass is shown
            if (showCircle) {
                canvas.drawCircle(centerX, centerY, textOffset * 4, circlePaint);

                // draw the north arrow
                canvas.translate(centerX, arrowOffset + arrowHalfWidth);
                // Drawn before the dial rotates, so this arrow always points straight up at the
                // top of the view and marks the heading.
                canvas.drawPath(arrowPath, arrowPaint);
                // The translation is undone by hand, so the text and rotation below work from the
                // view's origin again.
                canvas.translate(-centerX, -(arrowOffset + arrowHalfWidth));

                // heading in degrees in the middle of the circle
                canvas.drawText(Math.round(heading) + "\u00b0", centerX, centerY + headingPaint.descent()*2, headingPaint);

                // Draw the degrees and direction indicators
                canvas.rotate(northRotation, centerX, centerY);   // rotate the dial against the heading

                // bearing needle towards the navigation target
                if (showBearing && enabled && PoiController.getInstance().navigatePoi != null) {

                    canvas.save();

                    // The nested save lets the needle take an extra bearingAngle turn without
                    // moving the labels, e.g. heading 30 and bearing 90 leave the needle 60
                    // degrees clockwise on screen.
                    canvas.rotate (bearingAngle, centerX, centerY);
                    canvas.translate(centerX, arrowOffset + arrowHalfWidth);
                    canvas.drawPath(arrowPath, needlePaint);
                    canvas.restore();
                }

                canvas.save();


                        // Each letter is drawn at the top and the canvas is then turned another 90
                        // degrees, so E, S and W land at the right, bottom and left of the dial;
                        // the restore below returns to the dial rotation only.
                        canvas.drawText("N", centerX, textOffset, northPaint);            // North Label
                canvas.rotate(90, centerX, centerY);
                canvas.drawText("E", centerX, textOffset, cardinalPaint);     // East Label
                canvas.rotate(90, centerX, centerY);
                canvas.drawText("S", centerX, textOffset, cardinalPaint);     // South Label
                canvas.rotate(90, centerX, centerY);
                canvas.drawText("W", centerX, textOffset, cardinalPaint);     // West Label
                canvas.restore();
                // Android arcs start at 3 o'clock and run clockwise, so four 60-degree arcs
                // starting at 15, 105, 195 and 285 leave 30-degree gaps centred on the four label
                // positions.
                canvas.drawArc(arcRect, 15, 60, false, arcPaint);
                canvas.drawArc(arcRect, 105, 60, false, arcPaint);
                canvas.drawArc(arcRect, 195, 60, false, arcPaint);
                canvas.drawArc(arcRect, 285, 60, false, arcPaint);
            }

        }
        finally {
            canvas.restore();
        }
    }
}
