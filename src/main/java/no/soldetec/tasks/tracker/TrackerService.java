/*
 * Runs as an Android foreground service that receives location fixes and turns them into stored
 * track points while a track is recording. Fixes arrive through onLocationUpdate from either a
 * LocationTracker or a fused-provider LocationUpdater, chosen by useLocationUpdater. Each fix is
 * time-corrected, ordered, given a computed speed and altitude-corrected. It is then filtered and
 * either stored directly or passed through a three-point sliding buffer for turn removal and
 * smoothing before reaching the TrackPointTable. onCreate must build both location sources before
 * startTracking or applyUpdateSettings run, since both dereference them.
 */
package no.soldetec.tasks.tracker;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioAttributes;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;

import notifications.NotificationChannels;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;

import util.ListUtils;

import compat.ForegroundHelper;

import location.ListenerHolder;
import location.LocationCallback;
import location.LocationTracker;
import location.LocationUpdater;
import location.TrackerBinder;

import app.map.GeoPoint;

import background.CompatNotificationBuilder;

import app.storage2.TrackPointTable;

import app.track.Segment;
import app.track.BaseTrack;
import app.track.TrackWaypoint;

import w7.DisplayUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.R;

public class TrackerService extends Service implements LocationCallback {
    /**
     * Only released here through releaseWakeLock; it is set outside this class.
     */
    public PowerManager.WakeLock wakeLock = null;
    /**
     * Returned from every onBind call, so bound clients all share this one binder and through it
     * this service instance.
     */
    public final TrackerBinder binder = new TrackerBinder(this);
    /**
     * Milliseconds between requested fixes; the default matches the 2000 ms request that onCreate
     * builds.
     */
    public int updateInterval = 2000;
    /**
     * Minimum movement in meters between fixes; the default matches the 2 m request that onCreate
     * builds.
     */
    public int updateDistance = 2;
    public boolean smoothEnabled = true;
    public boolean removeCollinear = true;

    public BaseTrack track;
    /**
     * Set in onCreate from the static serviceCount so log lines can tell successive service
     * instances apart.
     */
    public int instanceId = 0;
    public static int serviceCount;

    public void log(String msg) {
        Log.d("TrackerService", "Service id " + instanceId + ": " + msg);
    }

    public final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);

    /**
     * Appends the waypoint to the in-memory track and then persists it with the track id and the
     * kind of the segment picked by ListUtils.element(track.segments, 1), so memory and database
     * receive the same point.
     */
    public void addWaypoint(TrackPointTable trackPointTable, TrackWaypoint wp) {
        track.addPoint(wp);
        Segment seg = ListUtils.element(track.segments, 1);
        trackPointTable.insertPoint(track.trackId, seg.kind, wp);
    }

    /**
     * Filter points where altitude is missing.
     */
    public boolean requireAltitude = true;

    /**
     * Loaded from the altitudeCorrectionOn preference each time startTracking runs.
     */
    public boolean altitudeCorrection = true;
    public double altitudeOffset = 0;
    public Location referenceLocation = null;
    /**
     * Previous accepted fix, used both to reject out-of-order fixes and to derive speed; it is
     * updated even when no track is recording.
     */
    public Location lastLocation = null;

    public LocationTracker locationTracker = null;
    public LocationUpdater locationUpdater = null;
    public boolean useLocationUpdater = false;
    /**
     * Lets the first stale fix of an empty track be dropped exactly once; later stale fixes are
     * kept.
     */
    public boolean warnedAboutOldLocation = false;

    public TrackerService() {
    }

    /**
     * Handle incoming locations. Filter the locations, and add them to the database.
     */
    @Override
    public void onLocationUpdate(Location location) {
        // Ignore if no location available
        if (location == null)
            return;

        // HACK: Correct time from phones that report time wrong
        long time = location.getTime();
        if (time > 0 && time < 1546300800000L) { // January 1 2019
            location.setTime(time + 619315200000L); // Add 1024 weeks
        }

        // Equal timestamps pass this check; only strictly older fixes are dropped.
        if (lastLocation != null && location.getTime() < lastLocation.getTime())
            return; // Ignore positions out of sequence

        // Don't allow network locations
        if (location.getProvider().equals(LocationManager.NETWORK_PROVIDER))
            return;

        // Compute speed
        if (lastLocation != null) {
            // Speed is recomputed from consecutive fixes, replacing any provider value. For
            // example, 10 m covered in 2000 ms gives delta 2.0 s and speed 5 m/s. A zero time gap
            // skips the division and leaves the provider speed.
            float delta = location.getTime() - lastLocation.getTime();
            delta /= 1000.0f;
            if (delta > 0) {
                double speed = Math.abs(lastLocation.distanceTo(location)) / delta;
                location.setSpeed((float) speed);
            }
        }
        lastLocation = location;

        // Guards the altitude fields, which can be read or changed from other threads.
        synchronized (this) {
            // Correct altitude by an offset looked up for the reference location
            if (location.hasAltitude() && altitudeCorrection) {
                float[] distance = new float[1];
                if (referenceLocation != null) {
                    Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                            referenceLocation.getLatitude(), referenceLocation.getLongitude(), distance);
                }
                // The offset is only fetched when no reference location exists yet. Afterwards
                // referenceLocation follows each corrected fix, so the same offset keeps being
                // applied.
                if (referenceLocation == null || distance[0] > 5000) {
                    if (referenceLocation == null) {
                        Context context = ApplicationController.instance.getApplicationContext();
                        altitudeOffset = DisplayUtils.getAltitudeOffset(context, location.getLatitude(), location.getLongitude());
                    }
                }
                location.setAltitude(location.getAltitude() - altitudeOffset);
                referenceLocation = location;
            }
        }

        // Points are recorded only while a track exists and its recordingState is 2.
        if (track == null || track.recordingState != 2)
            return;

        long numPoints = track.getPointCount();
        // Once the track holds more than this many points, new fixes are silently ignored.
        if (numPoints > 21600) // Limit the number of points in a track
            return;

        if (requireAltitude && !location.hasAltitude()) {
            return;
        }

        // Only the very first point of an empty track is checked for age. A fix older than 60000
        // ms is dropped once and the flag is set.
        if (numPoints == 0 && !warnedAboutOldLocation) {
            if (System.currentTimeMillis() - location.getTime() > 60000) { // 1 minute
                warnedAboutOldLocation = true;
                return;
            }
        }

        TrackPointTable trackPointTable = (TrackPointTable) ApplicationController.instance.getServiceRegistry().get("trackpoint");
        // With both filters off the fix is stored at once and the pending buffer is bypassed.
        if (!removeCollinear && !smoothEnabled) {
            storePoint(trackPointTable, track, location);
        } else {
            // pendingUploads acts as a sliding window of at most three fixes; the oldest is
            // removed when a fourth arrives.
            track.pendingUploads.add(location);
            if (track.pendingUploads.size() > 3)
                track.pendingUploads.remove(0);

            if (removeCollinear && track.pendingUploads.size() == 3) {
                Location loc1 = track.pendingUploads.get(0);
                Location loc2 = track.pendingUploads.get(1);
                Location loc3 = track.pendingUploads.get(2);

                // Remove the middle point where the track turns sharply at it
                double a = loc1.distanceTo(loc2);
                double b = loc2.distanceTo(loc3);
                double c = loc1.distanceTo(loc3);
                // Law of cosines gives the angle at the middle fix: 180 degrees means straight,
                // small values mean a sharp turn. With a=3, b=4, c=5 the cosine is (9+16-25)/24 =
                // 0, so the angle is 90 and the middle fix is removed. If a or b is zero the
                // result is NaN, the comparison fails, and the fix is kept.
                double degrees = Math.toDegrees(Math.acos((a * a + b * b - c * c) / (2 * a * b)));
                if (degrees < 100) {
                    track.pendingUploads.remove(1);
                }
            }

            // Store the point directly while the track has no first location
            if (track.getFirstLocation() == null) {
                storePoint(trackPointTable, track, location);
            } else {
                // After a middle fix is removed the buffer holds only two, so no waypoint is
                // produced for that fix.
                if (track.pendingUploads.size() == 3) {
                    // The weights 0.3, 0.4, 0.3 sum to 1. Latitudes 60.0, 60.1 and 60.2 give 18.0
                    // + 24.04 + 18.06 = 60.1. The middle fix's time is used, so timestamps stay in
                    // order.
                    if (smoothEnabled) {// Use weighted average over three points
                        Location loc1 = track.pendingUploads.get(0);
                        Location loc2 = track.pendingUploads.get(1);
                        Location loc3 = track.pendingUploads.get(2);
                        TrackWaypoint wp = new TrackWaypoint();
                        wp.position = new GeoPoint(
                                loc1.getLatitude() * 0.3 + loc2.getLatitude() * 0.4 + loc3.getLatitude() * 0.3,
                                loc1.getLongitude() * 0.3 + loc2.getLongitude() * 0.4 + loc3.getLongitude() * 0.3,
                                loc1.getAltitude() * 0.3 + loc2.getAltitude() * 0.4 + loc3.getAltitude() * 0.3
                        );
                        wp.timestamp = loc2.getTime();
                        addWaypoint(trackPointTable, wp);
                    } else {
                        // Without smoothing the middle fix of the window is stored, which delays
                        // each stored point by one fix.
                        Location loc = track.pendingUploads.get(1);
                        TrackWaypoint wp = new TrackWaypoint();
                        wp.position = new GeoPoint(loc.getLatitude(), loc.getLongitude(), loc.getAltitude());
                        wp.timestamp = loc.getTime();
                        addWaypoint(trackPointTable, wp);
                    }
                }
            }
        }
    }

    /**
     * Static counterpart of addWaypoint used for raw fixes. It writes the location's coordinates
     * and time unchanged to the track and the database.
     */
    public static void storePoint(TrackPointTable trackPointTable, BaseTrack track, Location location) {
        TrackWaypoint wp = new TrackWaypoint();
        wp.position = new GeoPoint(location.getLatitude(), location.getLongitude(), location.getAltitude());
        wp.timestamp = location.getTime();
        track.addPoint(wp);
        Segment seg = ListUtils.element(track.segments, 1);
        trackPointTable.insertPoint(track.trackId, seg.kind, wp);
    }

    /**
     * Safe to call repeatedly: both location sources are stopped first, so only one runs after a
     * restart. The notification and foreground state are then rebuilt.
     */
    public void startTracking() {
        log(timeFormat.format(new Date(System.currentTimeMillis())) + ": Service started " + instanceId);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        altitudeCorrection = preferences.getBoolean("altitudeCorrectionOn", true);

        // Both sources are stopped regardless of which one will be started, so switching
        // useLocationUpdater between calls leaves no stale listener.
        locationTracker.stop();
        locationUpdater.removeLocationUpdates();

        int interval = updateInterval;
        int distance = updateDistance;
        applyUpdateSettings(interval, distance);

        if (useLocationUpdater)
            locationUpdater.requestLocationUpdates();
        else
            locationTracker.start(); // Start tracking

        String title = getApplicationContext().getResources().getString(R.string.app_name);
        String content = getResources().getString(R.string.tracking_using_gps);
        Intent notifyIntent = new Intent(Intent.ACTION_MAIN);
        String pkg = null;
        // The map activity class name comes from a resource when present; a missing resource falls
        // back to the app's own package.
        try {
            Resources res = getResources();
            pkg = res.getString(R.string.map_activity_package) + '.' + "MapActivity";
        } catch (Resources.NotFoundException e) {
            pkg = getPackageName() + '.' + "MapActivity";
        }
        notifyIntent.setComponent(new ComponentName(getPackageName(), pkg));
        notifyIntent.setPackage(getPackageName());
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notifyIntent.setAction("tracking_service");

        // FLAG_IMMUTABLE keeps other apps from changing the intent's contents when the
        // notification fires it.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notifyIntent, PendingIntent.FLAG_IMMUTABLE);
        Notification currentNotification = null;
        // Channel-based builders exist only from Android O. Older versions use
        // CompatNotificationBuilder and set sound, vibration and audio attributes directly to keep
        // the notification silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final Notification.Builder builder = new Notification.Builder(this, NotificationChannels.TRACKER_CHANNEL_ID);
            builder.setAutoCancel(false);
            builder.setContentTitle(title);
            builder.setContentText(content);
            builder.setSmallIcon(R.drawable.ic_track_record);
            builder.setContentIntent(pendingIntent);
            builder.setOngoing(true);

            if (Build.VERSION.SDK_INT >= 31) {
                ForegroundHelper.setImmediate(builder);
            }

            currentNotification = builder.build();
        } else {
            CompatNotificationBuilder builder = new CompatNotificationBuilder(this);
            builder.setFlag(Notification.FLAG_AUTO_CANCEL, false);
            builder.contentTitle = CompatNotificationBuilder.limitLength(title);
            builder.contentText = CompatNotificationBuilder.limitLength(content);
            builder.notification.icon = R.drawable.ic_track_record;
            builder.contentIntent = pendingIntent;
            builder.setFlag(Notification.FLAG_ONGOING_EVENT, true);

            // Make the notification silent
            builder.notification.sound = null;
            builder.notification.audioStreamType = -1;

            AudioAttributes.Builder attr_builder = new AudioAttributes.Builder();
            attr_builder.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION);
            attr_builder.setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT);
            AudioAttributes attr = attr_builder.build();
            builder.notification.audioAttributes = attr;

            // A single zero-length vibration pattern, matching the silent setup above.
            builder.notification.vibrate = new long[]{0};

            currentNotification = builder.build();
        }

        // From API 29, foreground start is delegated to ForegroundHelper; older versions call
        // startForeground with notification id 1.
        if (Build.VERSION.SDK_INT >= 29) {
            ForegroundHelper.startForeground(this, currentNotification);
        } else {
            startForeground(1, currentNotification);
        }
    }

    public void releaseWakeLock() {
        // The reference is cleared only when the lock was held; a lock that is not held keeps its
        // reference.
        if (wakeLock != null) {
            if (wakeLock.isHeld()) {
                wakeLock.release();
                wakeLock = null;
            }
        }
    }

    /**
     * Stores the new values, then pushes them to whichever source is active. For the fused updater
     * a new request is built and, if a client exists, updates are removed and re-requested,
     * because a running request does not pick up changes.
     */
    public void applyUpdateSettings(int interval, int distance) {
        this.updateDistance = distance;
        this.updateInterval = interval;
        if (useLocationUpdater) {
            LocationRequest.Builder requestBuilder = new LocationRequest.Builder(interval);
            requestBuilder.setPriority(Priority.PRIORITY_HIGH_ACCURACY);
            requestBuilder.setMinUpdateDistanceMeters(distance);
            locationUpdater.request = requestBuilder.build();
            // Restart updates with the new request if a client exists
            if (locationUpdater.client != null) {
                locationUpdater.removeLocationUpdates();
                locationUpdater.requestLocationUpdates();
            }
        } else {
            locationTracker.setUpdateInterval(interval, distance);
        }
    }

    /**
     * Takes effect on the next incoming fix; fixes already in pendingUploads stay there and are
     * filtered with the new settings.
     */
    public void setFilters(boolean smoothEnabled, boolean removeCollinear, boolean requireAltitude) {
        this.smoothEnabled = smoothEnabled;
        this.removeCollinear = removeCollinear;
        this.requireAltitude = requireAltitude;
        log(timeFormat.format(new Date(System.currentTimeMillis())) + ": Track filters changed " + instanceId);
    }

    //////////// Service ////////////

    @Override
    public IBinder onBind(Intent intent) {
        log(timeFormat.format(new Date(System.currentTimeMillis())) + ": Bind service " + instanceId);
        return binder;
    }

    @Override
    public void onCreate() {
        // Pre-increment makes the first instance id 1; serviceCount is static, so it keeps
        // counting across recreated services in the same process.
        instanceId = ++serviceCount;

        Context context = ApplicationController.instance.getApplicationContext();
        locationUpdater = new LocationUpdater();
        locationUpdater.callback = this;
        locationUpdater.client = LocationServices.getFusedLocationProviderClient(context);
        locationUpdater.registration = new ListenerHolder(this);
        // Default fused request of 2000 ms and 2 m with high accuracy, matching the initial
        // updateInterval and updateDistance fields.
        LocationRequest.Builder requestBuilder = new LocationRequest.Builder(2000);
        requestBuilder.setPriority(Priority.PRIORITY_HIGH_ACCURACY);
        requestBuilder.setMinUpdateDistanceMeters(2);
        locationUpdater.request = requestBuilder.build();

        // The tracker is created here, but fixes only start flowing after startTracking calls
        // start.
        locationTracker = new LocationTracker(ApplicationController.instance.getApplicationContext(), this, true);
        log(timeFormat.format(new Date(System.currentTimeMillis())) + ": Service created " + instanceId);
    }

    @Override
    public void onDestroy() {
        log(timeFormat.format(new Date(System.currentTimeMillis())) + ": Service destroyed " + instanceId);

        // Passing true also removes the ongoing tracking notification.
        stopForeground(true);
        if (locationTracker != null)
            locationTracker.stop();
        if (locationUpdater != null)
            locationUpdater.removeLocationUpdates();

        releaseWakeLock();

        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        log(timeFormat.format(new Date(System.currentTimeMillis())) + ": Unbind service " + instanceId);
        return super.onUnbind(intent);
    }

    /**
     * Legacy start callback. It restarts tracking the same way as onStartCommand.
     */
    @Override
    public void onStart(Intent intent, int startid) {
        startTracking();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startTracking();
        // START_NOT_STICKY means the system does not recreate the service after killing it, so
        // tracking resumes only on an explicit start.
        return START_NOT_STICKY;
    }
}
