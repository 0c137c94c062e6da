/*
 * Turns touch events on a pie or radar chart into rotation and tap highlighting. Each event goes
 * to the gesture detector first; events it does not consume drive rotation around the chart's
 * centre. ACTION_DOWN records the start point and the angle offset. ACTION_MOVE starts rotating
 * once the finger has moved past 8 dp. When the h flag is set, timed angle samples are collected
 * and turned into a signed fling velocity at ACTION_UP. Rotation relies on state set at
 * ACTION_DOWN, so moves without a prior down use stale values.
 */
package app.chart;

import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.PieRadarChartBase;

import java.util.ArrayList;

import util.ListUtils;
import q3.Highlight;
import v3.ChartUtils;
import v3.TouchPoint;

/**
 * Touchlistener for Pie- and Radarchart
 */
public final class PieRadarTouchListener extends BaseChartTouchListener {
    
    /**
     * Down position, used to measure the 8 dp distance that must be passed before rotation begins.
     */
    public TouchPoint touchStart = new TouchPoint(0f, 0f);
    /**
     * Signed angular speed per second from the last release; it is negative when the drag ran
     * counter-clockwise, and 0 when there is no fling.
     */
    public float angularVelocity;
    /**
     * Holds VelocitySample entries, oldest first, trimmed by addVelocitySample to about the last
     * second.
     */
    public ArrayList velocitySamples = new ArrayList();
    public long lastFlingTime;
    /**
     * Finger angle minus the chart's rotation at touch-down, so a drag rotates by its angular
     * offset instead of snapping. For example, touching at 90 with rotation 30 stores 60; moving
     * to 120 then sets rotation 60.
     */
    public float startAngle;
    
    public PieRadarTouchListener(Chart chart) {
        super(chart);
    }
    
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Let the gesture detector have a try at this event
        if (gestureDetector.onTouchEvent(event))
            return true;
        PieRadarChartBase pieRadarChart = (PieRadarChartBase) chart;
        if (!pieRadarChart.J) // If rotation is disabled
            return true;
        float x = event.getX();
        float y = event.getY();
        int action = event.getAction();
        ArrayList velocities = velocitySamples;
        // Touch modes: 0 = none, 6 = rotating
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                chart.getOnChartGestureListener();
                angularVelocity = 0f;
                velocities.clear();
                if (pieRadarChart.h)
                    addVelocitySample(x, y);
                // Angle between downpoint and centerpoint
                startAngle = pieRadarChart.l(x, y);
                // Correct for the angle after touching down
                startAngle -= pieRadarChart.getRawRotationAngle();
                touchStart.x = x;
                touchStart.y = y;
                break;
            case MotionEvent.ACTION_UP:
                if (pieRadarChart.h) {
                    angularVelocity = 0;
                    addVelocitySample(x, y);
                    float velocity = 0;
                    if (velocities.isEmpty())
                        velocity = 0;
                    else {
                        VelocitySample firstSample = (VelocitySample) velocities.get(0);
                        VelocitySample lastSample = (VelocitySample) ListUtils.getFromEnd(velocities, 1);
                        // Walks back from the newest sample to the latest one whose angle differs
                        // from the last sample's, which gives the direction. If all angles are
                        // equal, the loop ends on index 0 and the velocity is 0.
                        int i = velocities.size() - 1;
                        VelocitySample currentSample = firstSample;
                        while (i >= 0) {
                            currentSample = (VelocitySample) velocities.get(i);
                            if (currentSample.angle != lastSample.angle) break;
                            i--;
                        }
                        // Sample times are in milliseconds, so this gives seconds; 0.1 replaces 0
                        // to avoid dividing by zero.
                        float timeDiff = (lastSample.time - firstSample.time) / 1000f;
                        if (timeDiff == 0)
                            timeDiff = 0.1f;
                        boolean clockwise = lastSample.angle >= currentSample.angle;
                        // A jump of more than 270 between neighbours means the angle wrapped. For
                        // example, last 10 and current 350 first reads as counter-clockwise, and
                        // the check flips it to clockwise.
                        if (Math.abs(lastSample.angle - currentSample.angle) > 270)
                            clockwise = !clockwise;
                        // Handle the case where the angles between samples go from 359 to 1 degrees or vice versa
                        if (lastSample.angle - firstSample.angle > 180) {
                            // This changes the stored sample's angle. For example, first 350 and
                            // last 10 gives first minus last = 340, so last becomes 370, and over
                            // 0.5 s the speed is 40.
                            firstSample.angle += 360;
                        } else if (firstSample.angle - lastSample.angle > 180) {
                            lastSample.angle += 360;
                        }
                        velocity = Math.abs((lastSample.angle - firstSample.angle) / timeDiff);
                        if (!clockwise) velocity = -velocity;
                    }
                    angularVelocity = velocity;
                    if (velocity != 0f) {
                        // Records when the fling starts, and postInvalidateOnAnimation schedules a
                        // redraw on the next animation frame.
                        lastFlingTime = AnimationUtils.currentAnimationTimeMillis();
                        DisplayMetrics metrics = ChartUtils.metrics;
                        chart.postInvalidateOnAnimation();
                    }
                }
                if (pieRadarChart.getParent() != null) {
                    // Notify the parents so they can ignore the event
                    pieRadarChart.getParent().requestDisallowInterceptTouchEvent(false);
                }
                touchMode = 0;
                chart.getOnChartGestureListener();
                break;
            case MotionEvent.ACTION_MOVE:
                if (pieRadarChart.h)
                    addVelocitySample(x, y);
                boolean actionMoveShouldRotate = true;
                if (touchMode == 0) {
                    float dx = x - touchStart.x;
                    float dy = y - touchStart.y;
                    float distance = (float) Math.sqrt(dx * dx + dy * dy);
                    if (distance > ChartUtils.convertDpToPixel(8f)) {
                        // This event only switches into rotating mode; actual rotation starts with
                        // the next move, so the chart does not jump by the slop distance.
                        touchMode = 6;
                        if (pieRadarChart.getParent() != null)
                            pieRadarChart.getParent().requestDisallowInterceptTouchEvent(true);
                        actionMoveShouldRotate = false;
                    }
                }
                if (touchMode == 6 && actionMoveShouldRotate) {
                    pieRadarChart.setRotationAngle(pieRadarChart.l(x, y) - startAngle);
                    pieRadarChart.invalidate();
                }
                chart.getOnChartGestureListener();
                break;
            case MotionEvent.ACTION_CANCEL:
            default:
        }
        return true;
    }
    
    public void addVelocitySample(float x, float y) {
        long currentTime = AnimationUtils.currentAnimationTimeMillis();
        ArrayList velocities = velocitySamples;
        float angle = ((PieRadarChartBase) chart).l(x, y);
        VelocitySample currentSample = new VelocitySample();
        currentSample.time = currentTime;
        currentSample.angle = angle;
        velocities.add(currentSample);
        // Drop samples older than a second, keeping at least two
        for (int remainingSamples = velocities.size();
                remainingSamples - 2 > 0 && currentTime - ((VelocitySample) velocities.get(0)).time > 1000L;
                remainingSamples--) {
            velocities.remove(0);
        }
    }
    
    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        // Consumes confirmed single taps, which do nothing else here.
        return true;
    }
    
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        PieRadarChartBase pieRadarChart1 = (PieRadarChartBase) chart;
        pieRadarChart1.getOnChartGestureListener();
        if (pieRadarChart1.g) {
            // Highlight pieslices
            PieRadarChartBase pieRadarChart2 = pieRadarChart1;
            Highlight indices1 = pieRadarChart1.d(e.getX(), e.getY());
            Highlight highlight = indices1;
            PieRadarChartBase pieRadarChart3 = pieRadarChart2;
            // A tap that yields no highlight, or the same one as last time, clears the highlight;
            // any other tap highlights and remembers it, so repeated taps toggle.
            if (indices1 == null || highlight.equalTo(lastHighlighted)) {
                pieRadarChart3.e(null);
                lastHighlighted = null;
            } else {
                Highlight indices2 = highlight;
                pieRadarChart3.e(indices2);
                lastHighlighted = indices2;
            }
            return true;
        } else return false;
    }
    
    @Override
    public void onLongPress(MotionEvent e) {
        PieRadarChartBase pieRadarChart = (PieRadarChartBase) chart;
        pieRadarChart.getOnChartGestureListener();
    }
    
}
