/*
 * A round sky plot of satellites, with W/E/N/S letters at its edges and a used/total count. onDraw
 * reads the public satellites iterable, usedSatellites and totalSatellites fields. gpsObserver is
 * added to the shared TrackerModel when the view is attached while visible, or becomes visible,
 * and it is removed on detach or when the view is hidden. Below API 24, removing the last observer
 * also removes the tracker's GPS status listener from the LocationManager.
 */
package no.soldetec.ui.views.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import app.callback2.TrackerModel;
import app.callback2.Viewport;

import app.theme2.MapColors;

import map.orientation.LocationObserver;

import java.util.Iterator;
import java.util.Observable;

import no.soldetec.ApplicationController;

import w7.DisplayUtils;

public class GpsStatusView extends AppCompatImageView {
    public final Paint backgroundPaint = new Paint();
    public final Paint boldTextPaint = new Paint();
    public final Paint dotPaint = new Paint();
    public final Paint labelPaint = new Paint();
    public int textSize;
    public int dotRadius;
    public int radius;
    public int centerX;
    public int centerY;
    public float pixelScale;
    public Iterable satellites = null;
    public final LocationObserver gpsObserver = new LocationObserver(this);

    public int usedSatellites = 0;
    public int totalSatellites = 0;


    public GpsStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        new Paint();
        this.initPaints();
    }
    public GpsStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        new Paint();
        this.initPaints();
    }

    public final void initPaints() {
        // Text size follows the user's font scale (sp); the dot radius follows density only (dp).
        this.textSize = (int) DisplayUtils.spToPx(12.0F,  this.getContext());
        this.dotRadius = (int) DisplayUtils.dpToPx(3.0F,  this.getContext());
        this.backgroundPaint.setColor(Color.WHITE);
        // Alpha 160 out of 255 makes the disc a translucent white behind the plot.
        this.backgroundPaint.setAlpha(160);
        this.backgroundPaint.setStyle(Paint.Style.FILL);
        this.dotPaint.setStyle(Paint.Style.FILL);
        this.dotPaint.setAntiAlias(true);
        float textSize = (float)this.textSize;
        this.boldTextPaint.setTextSize(textSize);
        this.boldTextPaint.setColor(Color.BLACK);
        this.boldTextPaint.setFakeBoldText(true);
        this.boldTextPaint.setAntiAlias(true);
        float detailSize = (float)this.textSize;
        this.labelPaint.setTextSize(detailSize);
        this.labelPaint.setColor(Color.BLACK);
        this.labelPaint.setAntiAlias(true);
        this.labelPaint.setTextAlign(android.graphics.Paint.Align.LEFT);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = this.getMeasuredWidth();
        // Keeps a 4 px margin. With width 204, radius is 100, centerX is 100 and pixelScale is
        // 100/90 ≈ 1.11.
        int height = this.getMeasuredHeight() - 4;
        this.radius = (width - 4) / 2;
        this.centerX = this.radius;
        this.centerY = height / 2;
        // Maps the 0..90 value range onto the disc radius.
        this.pixelScale = (float)this.radius / 90.0F;
        canvas.drawCircle((float)this.centerX, (float)this.centerY, (float)this.radius, this.backgroundPaint);

        if (satellites !=null) {
            Iterator iterator = satellites.iterator();
            while (iterator.hasNext()) {
                Viewport satellite = (Viewport) iterator.next();
                // minY is used as the angle: 0 points up (-y) and 90 points right (+x). minX is
                // the radial value, and points with minX <= 0 are skipped.
                float elevation = satellite.minY;
                float azimuth = satellite.minX;
                if (azimuth > 0.0F) {
                    // Inverts the radial value: 90 lands at the centre and values near 0 land at
                    // the rim. With radius 90 (scale 1), a value of 30 is placed 60 px from the
                    // centre.
                    float screenX = (float) this.radius - azimuth * this.pixelScale;
                    // At angle 0, sin is 0 and cos is 1, so the dot sits straight above the
                    // centre; at angle 90 it sits straight to the right.
                    int posX = this.centerX + (int) (Math.sin(Math.toRadians(elevation)) * screenX);
                    int posY = this.centerY - (int) (Math.cos(Math.toRadians(elevation)) * screenX);
                    // Colour rules: a not-visible satellite is gray; an opacity below 10 is red;
                    // 10 to below 30 is yellow (e.g. 25); 30 or more is green.
                    if (!satellite.visible) {
                        this.dotPaint.setColor(Color.GRAY);
                    } else if (satellite.opacity < 10.0F) {
                        this.dotPaint.setColor(Color.RED);
                    } else if (satellite.opacity < 30.0F) {
                        this.dotPaint.setColor(MapColors.yellow);
                    } else {
                        this.dotPaint.setColor(Color.GREEN);
                    }

                    canvas.drawCircle((float) posX, (float) posY, (float) this.dotRadius, this.dotPaint);
                    this.boldTextPaint.setTextAlign(android.graphics.Paint.Align.LEFT);
                    // The count is redrawn at the same spot for each plotted satellite, at
                    // baseline 2*radius. If no satellite passes the filter, no count appears.
                    canvas.drawText(this.usedSatellites + "/" + this.totalSatellites, 2.0F, (float) (2 * this.radius), this.labelPaint);
                }
            }
        }

        this.boldTextPaint.setTextAlign(android.graphics.Paint.Align.LEFT);
        // W and E sit at fixed insets from the left and right edges, with baselines half a text
        // height below radius.
        canvas.drawText("W", 5.0F, (float)this.radius + (float)this.textSize / 2.0F, this.boldTextPaint);
        this.boldTextPaint.setTextAlign(android.graphics.Paint.Align.RIGHT);
        canvas.drawText("E", (float)(width-9), (float)this.radius + (float)this.textSize / 2.0F, this.boldTextPaint);
        this.boldTextPaint.setTextAlign(android.graphics.Paint.Align.CENTER);
        // Using -ascent as the baseline places the top of the N about 5 px below the top edge.
        canvas.drawText("N", (float)this.radius, -this.boldTextPaint.ascent() + 5.0F, this.boldTextPaint);
        canvas.drawText("S", (float)this.radius, (float)(width-9), this.boldTextPaint);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers only while visible, matching the rule that setVisibility applies to later
        // changes.
        if (this.getVisibility() == VISIBLE) {
            ApplicationController.instance.getServiceRegistry().trackerModel.addStatusListener(this.gpsObserver);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        TrackerModel tracker = ApplicationController.instance.getServiceRegistry().trackerModel;
        Observable notifier = tracker.satelliteNotifier;
        notifier.deleteObserver(this.gpsObserver);
        // The tracker itself is the GPS status listener on older platforms, and it is removed only
        // after the last observer is gone.
        if (notifier.countObservers() == 0 && Build.VERSION.SDK_INT < 24) {
            tracker.locationManager.removeGpsStatusListener(tracker);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // Comparing with the old visibility means repeated calls with the same value neither add
        // nor remove the observer again.
        int oldVisibility = this.getVisibility();
        super.setVisibility(visibility);
        if (oldVisibility != visibility) {
            // 0 is View.VISIBLE; both INVISIBLE and GONE take the removal branch.
            if (visibility == 0) {
                ApplicationController.instance.getServiceRegistry().trackerModel.addStatusListener(this.gpsObserver);
            } else {
                TrackerModel tracker = ApplicationController.instance.getServiceRegistry().trackerModel;
                Observable notifier = tracker.satelliteNotifier;
                notifier.deleteObserver(this.gpsObserver);
                // The GPS status listener is only needed on older platforms
                if (notifier.countObservers() == 0 && Build.VERSION.SDK_INT < 24) {
                    tracker.locationManager.removeGpsStatusListener(tracker);
                }
            }

        }
    }
}
