/*
 * Turns a recorded track into chart series and summary statistics in one pass, done entirely in
 * the constructor. It walks the points of all segments in order and compares each with the last
 * accepted point to get a step distance and time. Altitudes are smoothed over a rolling window of
 * about 20 m, and that smoothed value drives the climb, descent or flat class of each step and the
 * climb and descent totals. A separate 10 s rolling window of step speeds gives the current,
 * minimum and maximum speed. A split is added to kmSegments each time the running distance passes
 * another 1000 m.
 */
package app.track2;

import android.location.Location;
import android.util.Log;

import app.track.Segment;
import app.track.BaseTrack;
import app.track.TrackWaypoint;

import com.github.mikephil.charting.data.Entry;

import util.ListUtils;

import app.geometry.Coordinate;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;

public final class TrackGraphInfo
{
    /**
     * Altitude in metres against cumulative distance in metres, with one entry for every accepted
     * point whether or not it is timed, so its size is the point count.
     */
    public final ArrayList altitudeByDistance;
    public final ArrayList altitudeByTime;
    public float averageAltitude;
    /**
     * Speeds in metres per second; they stay 0 unless the track spans a positive time.
     */
    public float averageClimbingSpeed, averageDecliningSpeed, averageFlatSpeed, averageSpeed;
    public final ArrayList distanceByTime;
    public long endTime;
    public float maxAltitude;
    /**
     * Minimum and maximum of the 10 s rolling speed average, in metres per second.
     */
    public float maxSpeed;
    public TrackGraphTotals maxSpeedSegment;
    public float minSpeed;
    public TrackGraphTotals minSpeedSegment;
    public float minAltitude;
    /**
     * One TrackGraphTotals per completed kilometre, in order. Its distance and elapsedTime are
     * cumulative from the track start, while duration and speed cover only that kilometre.
     */
    public final ArrayList kmSegments;
    public float endAltitude, startAltitude;
    public long startTime;
    public final ArrayList speedByDistance;
    public final ArrayList speedByTime;
    /**
     * Distances and altitude totals in metres.
     */
    public float totalClimb, totalDescent, totalDistance;
    public double climbDistance, descentDistance, flatDistance;

    public TrackGraphInfo(BaseTrack track) {
        minSpeedSegment = null;
        maxSpeedSegment = null;
        minSpeed = 0.0f;
        maxSpeed = 0.0f;
        minAltitude = 99999.0f;
        maxAltitude = -99999.0f;
        totalDistance = 0.0f;
        totalClimb = 0.0f;
        totalDescent = 0.0f;
        averageSpeed = 0.0f;
        averageAltitude = 0.0f;
        averageClimbingSpeed = 0.0f;
        averageDecliningSpeed = 0.0f;
        averageFlatSpeed = 0.0f;
        climbDistance = 0.0;
        descentDistance = 0.0;
        flatDistance = 0.0;
        altitudeByDistance = new ArrayList();
        altitudeByTime = new ArrayList();
        speedByDistance = new ArrayList();
        speedByTime = new ArrayList();
        distanceByTime = new ArrayList();
        kmSegments = new ArrayList();
        // Output buffer for Location.distanceBetween, which writes the distance in metres into
        // index 0.
        final float[] dist = new float[1];
        if(track.getFirstLocation() != null)
        {
            // Start and end altitudes are rounded to whole metres. Min and max start from the
            // rounded start altitude, which replaces the sentinels set above.
            maxAltitude = minAltitude = startAltitude = (float) Math.round(track.getFirstLocation().coordinate.z);
            endAltitude = (float) Math.round(track.getLastLocation().coordinate.z);
        }
        else
        {
            maxAltitude = minAltitude = startAltitude = 0.0f;
            endAltitude = 0.0f;
        }
        startTime = 0L;
        final ArrayDeque speeds = new ArrayDeque();
        final ArrayDeque speedsTimes = new ArrayDeque();
        // altitudesForMergeAverage, distances and times form one rolling window. New entries are
        // pushed at the front and old ones trimmed from the back together.
        final ArrayDeque altitudeMergeAverages = new ArrayDeque();
        final ArrayDeque altitudesForMergeAverage = new ArrayDeque();
        final ArrayDeque times = new ArrayDeque();
        final ArrayDeque distances = new ArrayDeque();
        TrackWaypoint previousp = null;
        long climbTime = 0;
        long descentTime = 0;
        long flatTime = 0;
        double altitudeSum = 0;
        double speedSum = 0.0;
        double altitudeSumForMergeAverage = 0.0;
        double distSumForMergeAverage = 0.0;
        Double prevMergeAverage = null;
        // -9999 marks the reference as unset, so the first point's raw altitude becomes the
        // starting level for climb and descent counting.
        double referenceAltitude = -9999.0;
        double currMergeAverage = 0.0;
        double slope = 0.0;
        float currentSpeed = 0.0f;
        final Iterator iterator = track.segments.iterator();
        while(iterator.hasNext())
        {
            // previousp carries over between segments, so the gap from one segment's last point to
            // the next segment's first counts as an ordinary step.
            for (TrackWaypoint currp : ((Segment) iterator.next()).points) {
                final Coordinate g = currp.position.coordinate;
                final float altitude = (float) g.z;
                if(referenceAltitude == -9999.0) referenceAltitude = altitude;
                if(previousp != null)
                {
                    final long dtime = currp.timestamp - previousp.timestamp;
                    // A step is accepted when its time differs from the previous point's, or when
                    // the point has no timestamp (0).
                    if(currp.timestamp == 0L || dtime != 0L)
                    {
                        Location.distanceBetween(previousp.position.coordinate.y, previousp.position.coordinate.x, g.y, g.x, dist);
                        final double mergeAltitude = currp.position.coordinate.z;
                        final double latitude1 = dist[0];
                        final long timestamp = currp.timestamp;
                        // Window average taken before this point is added; it is the starting side
                        // of the slope below.
                        if(altitudesForMergeAverage.size() > 0) prevMergeAverage = altitudeSumForMergeAverage / altitudesForMergeAverage.size();
                        altitudeSumForMergeAverage += mergeAltitude;
                        distSumForMergeAverage += latitude1;
                        altitudesForMergeAverage.addFirst(mergeAltitude);
                        times.addFirst(timestamp);
                        distances.addFirst(latitude1);
                        // Drops the oldest entries while the window spans more than 20 m, but
                        // keeps at least two. For example, steps of 8, 8 and 8 m sum to 24 m, so
                        // the oldest 8 m goes and 16 m remain.
                        while(distSumForMergeAverage > 20.0 && altitudesForMergeAverage.size() > 2)
                        { 
                        	times.removeLast();
                        	distSumForMergeAverage -= ((Double) distances.removeLast()).doubleValue();
                        	altitudeSumForMergeAverage -= ((Double) altitudesForMergeAverage.removeLast()).doubleValue();
                        }
                        altitudeMergeAverages.add(altitudeSumForMergeAverage / altitudesForMergeAverage.size());
                        currMergeAverage = altitudeSumForMergeAverage / altitudesForMergeAverage.size();
                        // Slope in degrees from the change in window average over this step's
                        // distance. A 0.2 m rise over 10 m is atan(0.02) ≈ 1.15°, which counts as
                        // a climb; anything within ±0.5° is flat. The first accepted step has no
                        // previous average and is flat.
                        slope = prevMergeAverage != null ? Math.toDegrees(Math.atan(((altitudeSumForMergeAverage / altitudesForMergeAverage.size() - prevMergeAverage) / dist[0]))) : 0.0;
                        if(slope > 0.5)
                        {
                            climbTime += dtime;
                            climbDistance += dist[0];
                        } else
                        {
                            if(slope < -0.5) {
                                descentTime += dtime;
                                descentDistance += dist[0];
                            } else
                            {
                                flatDistance += dist[0];
                            }
                        }
                        totalDistance += dist[0];
                        // Only one split can be added per step. If a step passes two marks, the
                        // next accepted step adds the other one.
                        if((int)totalDistance > (kmSegments.size() + 1) * 1000)
                        {
                            final double segmentDistance = totalDistance;
                            // Time since the first point; subtracting the previous split's
                            // elapsedTime gives this kilometre's duration.
                            final long segmentTime = currp.timestamp - startTime;
                            TrackGraphTotals segment = new TrackGraphTotals();
                            segment.elapsedTime = segmentTime;
                            segment.distance = segmentDistance;
                            if(kmSegments.size() > 0)
                            {
                                final TrackGraphTotals prevsegment = (TrackGraphTotals) ListUtils.getFromEnd(kmSegments, 1);
                                segment.duration = segmentTime - prevsegment.elapsedTime;
                                // Speed covers only the stretch since the previous segment. For
                                // example, 1003 m at 300000 ms followed by 2001 m at 600000 ms
                                // gives 998 / 300 ≈ 3.33 m/s.
                                segment.speed = segment.duration > 0L ? (segmentDistance - prevsegment.distance) / (segment.duration / 1000.0) : 0.0;
                            } else
                            {
                                // The first kilometre's duration and speed run from the track
                                // start.
                                segment.duration = segmentTime;
                                segment.speed = segment.duration > 0L ? segmentDistance / (segment.duration / 1000.0) : 0.0;
                            }
                            // Strict comparisons keep the earliest split when speeds tie.
                            if(minSpeedSegment == null || minSpeedSegment.speed > segment.speed) minSpeedSegment = segment;
                            if(maxSpeedSegment == null || maxSpeedSegment.speed < segment.speed) maxSpeedSegment = segment;
                            kmSegments.add(segment);
                        }
                        // Uses a 1 m threshold against the last counted level. From a reference of
                        // 100 m, a smoothed 100.8 m adds nothing, while 101.3 m adds 1.3 m to
                        // totalClimb and moves the reference to 101.3 m.
                        final double altitudeDifference = currMergeAverage - referenceAltitude;
                        if(altitudeDifference > 1.0)
                        {
                            totalClimb += altitudeDifference;
                            referenceAltitude = currMergeAverage;
                        } else
                        {
                            if(altitudeDifference < -1.0) {
                                totalDescent -= altitudeDifference;
                                referenceAltitude = currMergeAverage;
                            }
                        }
                        // Extremes use the raw altitude, not the smoothed one.
                        if(altitude > maxAltitude) {
                            maxAltitude = altitude;
                        } else {
                            if(altitude < minAltitude) minAltitude = altitude;
                        }
                        if(dtime > 0L) {
                            // Step speed in m/s; for example, 25 m in 5000 ms gives 5 m/s.
                            final double speed = dist[0] / (dtime / 1000.);
                            final long utc = currp.timestamp;
                            speedSum += speed;
                            speeds.addFirst(speed);
                            speedsTimes.addFirst(utc);
                            // Keeps only steps stamped within the last 10 s. The newest step is
                            // never removed, so the window is never empty. The result is averaged
                            // per step, not weighted by time.
                            while(((Long) speedsTimes.getLast()).longValue() < utc - 10000L) {
                            	speedsTimes.removeLast();
                            	speedSum -= ((Double) speeds.removeLast()).doubleValue();
                            }
                            currentSpeed = (float) (speedSum / speeds.size());
                            // A zero minSpeed counts as unset, so it takes the next average; once
                            // set, later zero averages are ignored.
                            if(minSpeed == 0.0f || (currentSpeed < minSpeed && currentSpeed > 0.0f)) minSpeed = currentSpeed;
                            if(currentSpeed > maxSpeed) maxSpeed = currentSpeed;
                        }
                    } else
                    {
                        // a point repeating the previous timestamp is skipped entirely
                        continue;
                    }
                } else
                {
                    // The first point fixes startTime, the origin of every time axis and of the
                    // split elapsed times.
                    startTime = currp.timestamp;
                }
                if(currp.timestamp > 0L) {
                    // Milliseconds since start, truncated to int before becoming the chart's float
                    // x value.
                    final float chartTime = (int) (currp.timestamp - startTime);
                    distanceByTime.add(new Entry(chartTime, totalDistance / 1000.0f));
                    altitudeByTime.add(new Entry(chartTime, altitude));
                    // Multiplying by 3.6 converts m/s to km/h for the charts.
                    speedByTime.add(new Entry(chartTime, 3.6f * currentSpeed));
                    speedByDistance.add(new Entry(totalDistance, 3.6f * currentSpeed));
                }
                altitudeByDistance.add(new Entry(totalDistance, altitude));
                altitudeSum += altitude;
                previousp = currp;
            }
        }
        // Recomputed as the remainder, so the three distances add up to totalDistance.
        flatDistance = totalDistance - climbDistance - descentDistance;
        if(previousp != null) {
            // Flat time is whatever time was not classed as climbing or descending.
            flatTime = previousp.timestamp - startTime - climbTime - descentTime;
            endTime = previousp.timestamp;
            // previousp being set guarantees at least one entry, so this never divides by zero.
            averageAltitude = (float) (altitudeSum / altitudeByDistance.size());
        }
        // Averages stay 0 without a positive time span, for example with a single point or only
        // untimed points.
        if(endTime > startTime) {
            averageClimbingSpeed = climbTime > 0L ? (float) (climbDistance / (climbTime / 1000.0)) : 0.0f;
            averageDecliningSpeed = descentTime > 0L ? (float) (descentDistance / (descentTime / 1000.0)) : 0.0f;
            averageFlatSpeed = flatTime > 0L ? (float) (flatDistance / (flatTime / 1000.0)) : 0.0f;
            averageSpeed = endTime > startTime ? (float) (totalDistance / ((endTime - startTime) / 1000.0)) : 0.0f;
        }
        Log.d("TrackGraphInfo", "Track graph info finished reading");
    }
}
