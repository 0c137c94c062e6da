/*
 * Receives location fixes, filters or adjusts them, keeps a short trail and publishes each fix
 * through locationNotifier, while satellite data goes out through satelliteNotifier. Filtering
 * drops non-GPS fixes that arrive soon after a GPS fix, fills in a missing speed and subtracts a
 * geoid altitude offset. Recording starts, pauses and stops by configuring the bound
 * TrackerService, writing waypoints and recording states through the tracks and trackpoint tables,
 * and notifying the MessageListeners. Service binding is asynchronous, so start and stop requests
 * made before trackerService is set are only recorded as pendingStart, pendingStop or
 * pendingDiscard. A track stored with a nonzero recording state becomes currentTrack again when
 * the model is built.
 */
package app.callback2;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Observer;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import app.dialog.TrackFormDialog;
import app.map.GeoPoint;
import app.storage2.TrackDao;
import app.storage2.TrackPointTable;
import app.track.Segment;
import app.track.BaseTrack;
import app.track.TrackManager;
import app.track.TrackWaypoint;
import util.ListUtils;
import compat.ColorHelper;
import compat.ServiceCompat;
import connection.TrackerConnection;
import db.MessageListener;
import compat.GnssCompat;
import location.LocationCallback;
import location.LocationTracker;
import map.orientation.LocationObserver;
import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.Form;
import no.soldetec.tasks.tracker.TrackerService;
import no.soldetec.ui.activities.MapActivity;
import app.geometry.Coordinate;
import w7.DisplayUtils;

/**
 * Implements GpsStatus.Listener for satellite updates before API 24, and LocationCallback so the
 * LocationTracker held in altitudeProvider can deliver fixes to onLocationUpdate.
 */
public final class TrackerModel implements GpsStatus.Listener, LocationCallback {

    public final LocationManager locationManager;
    public Context context;

    /**
     * Carries each accepted Location to observers added through addObserver; its observer count
     * decides when locating starts and stops.
     */
    public final ChangeNotifier locationNotifier = new ChangeNotifier(0);
    /**
     * Publishes the per-satellite list built in onGpsStatusChanged; the first observer added
     * triggers status registration.
     */
    public final ChangeNotifier satelliteNotifier = new ChangeNotifier((ListUtils) null);
    public Location lastLocation = null;
    /**
     * Receives currentTrack when recording starts and null when it stops.
     */
    public final ChangeNotifier recordingNotifier = new ChangeNotifier((TrackerCallback) null);
    public final ChangeNotifier idleNotifier = new ChangeNotifier();

    public boolean collectTrail = false;
    /**
     * Copy-on-write list, so readers can iterate a snapshot while onLocationUpdate appends at the
     * end and prunes from the front.
     */
    public final CopyOnWriteArrayList trailPoints = new CopyOnWriteArrayList();

    public BaseTrack currentTrack = null;
    public BaseTrack pendingTrack = null;
    public TrackerService trackerService;
    public ServiceConnection serviceConnection;

    /**
     * Minimum time and distance handed to altitudeProvider each time startLocating runs.
     */
    public int gpsMinTime = 2;
    public int gpsMinDistance = 2;
    /**
     * Track sampling intervals passed to TrackerService.applyUpdateSettings; resumeRecording
     * reuses them with the stored filter flags.
     */
    public int trackDistanceInterval = 2;
    public int trackTimeInterval = 2;
    public boolean autoPause = false;
    public boolean stopping = true;
    public boolean filterSpikes = true;
    public boolean filterJumps = true;
    public boolean altitudeCorrection = true;
    /**
     * geoidOffset is subtracted from every altitude fix while altitudeCorrection is on;
     * referenceLocation is the fix it was last computed for.
     */
    public double geoidOffset = 0.0;
    public Location referenceLocation = null;
    public final Vector listeners = new Vector();

    /**
     * Requests made while no service is bound are kept here instead of being carried out.
     */
    public boolean pendingStart = false;
    public boolean pendingStop = false;
    public boolean pendingDiscard = false;
    
    /**
     * The LocationTracker feeding onLocationUpdate; it is created lazily and kept after stop so
     * startLocating can reuse it.
     */
    public LocationTracker altitudeProvider = null;

    public boolean paused = false;
    public boolean ready = false;
    
    /**
     * Returns the instance held by the application's service registry; the constructor does not
     * enforce a single instance itself.
     */
    public static TrackerModel getInstance() {
        return ApplicationController.instance.getServiceRegistry().trackerModel;
    }

    public TrackerModel(Context context) {
        super();
        new ChangeNotifier((Object) null);
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Any track stored with a recording state other than 0 is taken as the one in progress,
        // and only the first result is used; its distance is recomputed because it is not loaded
        // with the track.
        ArrayList tracks = ((TrackDao) ApplicationController.instance.getServiceRegistry().getTable("tracks"))
                .queryTracks("recordingstate!=0", true);
        if (tracks.size()>0) {
            currentTrack = (BaseTrack)tracks.get(0);
            currentTrack.computeDistance();
        }
    }
    
    /**
     * Null until the first fix arrives; otherwise the last fix's latitude, longitude and altitude,
     * the altitude already corrected by onLocationUpdate.
     */
    public final GeoPoint getCurrentPoint() {
        if (lastLocation != null) {
            return new GeoPoint(lastLocation.getLatitude(),lastLocation.getLongitude(),
                    lastLocation.getAltitude());
        } else
            return null;
    }

    /**
     * Does nothing while a connection or service already exists, so repeated calls from
     * startRecording and stopRecording do not bind twice.
     */
    public final void bindTrackerService() {
        if (serviceConnection == null && trackerService == null) {
            serviceConnection = new TrackerConnection(this, 2);
            Context context1 = context;
            Intent intent = new Intent(context1, TrackerService.class);
            Object lock = ColorHelper.LOCK;
            // On API 26 and later the service is started as a foreground service, so it keeps
            // running while recording.
            if (Build.VERSION.SDK_INT >= 26) {
                ServiceCompat.startForegroundService(context1, intent);
            } else {
                context1.startService(intent);
            }
            // Flag 1 is Context.BIND_AUTO_CREATE; trackerService stays null until the connection
            // reports the bound service.
            context1.bindService(new Intent(context1, TrackerService.class), serviceConnection, 1);
        }
    }

    /**
     * Status updates are registered only for the first observer; on API 24 and later through a
     * GNSS status callback, otherwise through this GpsStatus listener.
     */
    public final void addStatusListener(LocationObserver observer) {
        if (satelliteNotifier.countObservers() == 0) {

            // If the fine-location check returns anything but 0, the method returns before adding
            // the observer, so it never receives satellite data.
            if (ColorHelper.checkPermission(ApplicationController.instance.getApplicationContext(),
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    != 0)
                return;

            if (Build.VERSION.SDK_INT >= 24) {
                GnssCompat.registerGnssStatusCallback(locationManager, new GnssCallback(this));
            } else
                locationManager.addGpsStatusListener(this);

        }

        satelliteNotifier.addObserver(observer);
    }

    /**
     * Synchronized on this, the same lock that guards the altitude correction in onLocationUpdate.
     */
    public final synchronized void addObserver(Observer observer) {
        locationNotifier.addObserver(observer);

        // The observer is already registered at this point, so without either location permission
        // it stays registered but locating is not started and no fix is replayed.
        if (Build.VERSION.SDK_INT >= 23 &&
                ColorHelper.checkPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != 0
                &&
                ColorHelper.checkPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != 0) {
            return;
        }

        // Only the first observer starts locating; for example, a second observer finds a count of
        // 2 and shares the running tracker.
        if (locationNotifier.countObservers() == 1)
            startLocating();

        // Replays the latest fix at once so a new observer need not wait for the next update.
        if (lastLocation != null) 
            observer.update(locationNotifier, lastLocation);

    }

    /**
     * Flushes the last pending location into the track, marks the track paused in memory and in
     * the tracks table, then releases the wake lock and stops both location sources of the
     * service.
     */
    public final void pauseRecording() {
        paused = false;
        TrackerService service = trackerService;
        if (service != null) {
            service.log(service.timeFormat.format(new Date(System.currentTimeMillis())) + ": Recording paused " +
                    service.instanceId);
            if (service.track != null) {
                TrackPointTable table = (TrackPointTable) ApplicationController.instance.getServiceRegistry().
                        getTable("trackpoint");
                ArrayList segments = service.track.segments;
                // The newest location in pendingUploads becomes one waypoint of the segment
                // returned by getFromEnd(segments, 1), in memory and in the trackpoint table;
                // earlier pending locations are cleared without being stored.
                if (segments != null && segments.size() > 0) {
                    Segment segment = ListUtils.getFromEnd(service.track.segments, 1);
                    List list = service.track.pendingUploads;
                    if (list != null && !list.isEmpty()) {
                        List list2 = service.track.pendingUploads;
                        Location location =(Location)list2.get(list2.size() - 1);
                        TrackWaypoint trackWaypoint = new TrackWaypoint();
						trackWaypoint.position=new GeoPoint(location.getLatitude(),location.getLongitude(),location.getAltitude());
                        trackWaypoint.timestamp = location.getTime();
                        service.track.addPoint(trackWaypoint);
                        table.insertPoint(service.track.
                                trackId, segment.kind, trackWaypoint);
                        service.track.pendingUploads.
                                clear();
                    }

                    service.track.pendingUploads.clear();
                }

                ((TrackDao) ApplicationController.instance.getServiceRegistry().getTable("tracks")).
                        decrementRecordingState(service.track.trackId, 3);
                // recordingState: 3 paused, 2 recording, 1 stopped.
                service.track.recordingState = 3;
            }

            // Runs even without a track, so a bound service always stops locating on pause.
            service.releaseWakeLock();
            service.locationTracker.stop();
            service.locationUpdater.removeLocationUpdates();
        }
        // Listeners are notified even when no service is bound.
        notifyListeners();
    }

    /**
     * When the last observer leaves, the tracker is stopped but not discarded.
     */
    public final void removeObserver(Observer observer) {
        locationNotifier.deleteObserver(observer);

        if (this.locationNotifier.countObservers() == 0) {

            if (altitudeProvider != null) {
                altitudeProvider.stop();
            }

        }

    }


	/**
	 * Settings are applied on every call, so a changed gpsMinTime or gpsMinDistance takes effect
	 * at the next start.
	 */
	public final void startLocating(){
        if(altitudeProvider == null){
        	altitudeProvider = new LocationTracker(ApplicationController.instance.getApplicationContext(),this,false);
        }
        altitudeProvider.setUpdateInterval(gpsMinTime, gpsMinDistance);
        altitudeProvider.start();

	}
	
	@Override
	public final void onGpsStatusChanged(int i) {
        // 4: satellite status update
        if (i != 4 || ColorHelper.checkPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != 0)
            return;
        // Satellite data is read from the manager because the callback only carries the event
        // number.
        GpsStatus status = locationManager.getGpsStatus(null);
        if (status == null)
            return;
        ArrayList arraylist = new ArrayList();
        // Each satellite becomes a Viewport with elevation in minX, azimuth in minY, its use in
        // the fix in visible and its SNR in opacity.
        for (GpsSatellite gpssatellite : status.getSatellites()) {
            Viewport viewport = new Viewport();
            viewport.minX = gpssatellite.getElevation();
            viewport.minY = gpssatellite.getAzimuth();
            viewport.visible = gpssatellite.usedInFix();
            viewport.opacity = gpssatellite.getSnr();
            arraylist.add(viewport);
        }
        // Sent even when the list is empty, so observers also learn that no satellites are in
        // view.
        satelliteNotifier.notifyChange(arraylist);
    }

	/**
	 * Fixes pass through timestamp repair, provider filtering, speed derivation and altitude
	 * correction before lastLocation is replaced and observers are notified.
	 */
	@Override
	public final void onLocationUpdate(Location location) {
	    if (location == null) {
	      return;
	    }

        // Timestamps before 2019 are shifted forward by 1024 weeks
        long l1 = location.getTime();
        // Zero or negative times are left alone, so fixes without a time are not shifted.
        if (l1> 0 && l1 < 1546300800000L)
        {
            location.setTime(l1 +
                    619315200000L);
        }

        // Keeps GPS in charge for 10 s: after a GPS fix at time t, a network fix at t + 4000 ms is
        // dropped, while one at t + 12000 ms is accepted.
        if (lastLocation != null && lastLocation.getProvider().equals(LocationManager.GPS_PROVIDER) && !location.getProvider().equals(LocationManager.GPS_PROVIDER) && location.getTime() - lastLocation.getTime() < 10000 ) {
        	Log.d("TrackerModel", "Location ignored provider: " + location.getProvider() + " Time since gps " +(location.getTime() - lastLocation.getTime()));
        	return;
        }
        
        // Speed is derived only when the fix reports none and time has advanced: 10 m covered over
        // 2000 ms gives 10 / 2.0 = 5 m/s.
        if (lastLocation != null && location.getSpeed() <= 0.0f) {
        	float timeDiff = (location.getTime() - lastLocation.getTime()) / 1000f;
        	if (timeDiff > 0) {
        		location.setSpeed(Math.abs(location.distanceTo(lastLocation)) / timeDiff);
        	}
        }
        
        // Guarded by the model's lock so geoidOffset and referenceLocation change together.
        synchronized(this) {
	        if(location.hasAltitude() && altitudeCorrection){
	        	boolean farAway = true;
	        	// A fix 3 km from the reference reuses the stored offset; one 6 km away, or any
	        	// fix before a reference exists, computes a new offset first.
	        	if (referenceLocation != null) {
	        		float[] distance = new float[1];
	        		Location.distanceBetween(location.getLatitude(), location.getLongitude(),
	        				referenceLocation.getLatitude(), referenceLocation.getLongitude(), distance);
	        		farAway = distance[0] > 5000.0F;
	        	}
	        	if(farAway){
	        		// geoidOffset is computed when there is no reference yet, or when the fix is more
	        		// than 5 km from it. That fix then becomes the reference, and later altitude fixes
	        		// near it subtract the same offset.
	        		geoidOffset = DisplayUtils.computeGeoidOffset(ApplicationController.instance.getApplicationContext(),location.getLatitude(),location.getLongitude());
	        		referenceLocation = location;
	        	}
	        	// For example, a raw altitude of 120 m with an offset of 40 m is stored as 80 m.
	        	location.setAltitude(location.getAltitude() - geoidOffset);
	        }
        }
				
		// Set only after filtering, so the provider check and speed derivation for the next fix
		// compare against a fix that was accepted.
		lastLocation = location;

        // Fixes from the "wifi" provider neither add trail points nor prune old ones.
        if (!location.getProvider().equals("wifi")) {
            if (collectTrail) {

                TileOffset trailPoint = new TileOffset();
                trailPoint.origin= null;
                trailPoint.offset = new Coordinate();
                trailPoint.position = new GeoPoint(location.getLatitude(), location.getLongitude(),location.getAltitude());
                trailPoint.lastUpdated =
                        System.currentTimeMillis();
                trailPoints.add(trailPoint);
            } else {
                // Turning collectTrail off empties the trail at the next non-wifi fix.
                trailPoints.clear();
            }

            // Drop trail points older than three minutes
            while (trailPoints.size() > 0) {
                TileOffset trailPoint = (TileOffset)trailPoints.get(0);
                if (System.currentTimeMillis() - trailPoint.lastUpdated >
                        180000L) {
                    trailPoints.remove(0);
                } else
                    break;
            }
        }
		// Every accepted fix is published, including "wifi" fixes that were kept out of the trail.
		locationNotifier.notifyChange(location);
	}

    /**
     * Returns false only when a new track is needed and no track form exists; a start queued
     * because no service is bound still returns true.
     */
    public final boolean startRecording(int timeInterval, int distanceInterval, boolean autoPause,
            boolean filterSpikes, boolean filterJumps) {
        this.autoPause = autoPause;
        trackTimeInterval = timeInterval;
        trackDistanceInterval = distanceInterval;
        this.filterSpikes = filterSpikes;
        this.filterJumps = filterJumps;
        paused = false;
        // Settings are stored before binding so a queued start can later be carried out with the
        // same values.
        bindTrackerService();
        // Without a bound service only pendingStart is set.
        if (trackerService != null) {
            if (currentTrack == null) {
                currentTrack = new BaseTrack();
                currentTrack.recordingState = 2;
                Form form = ApplicationController.instance.getServiceRegistry().metadataStore.
                        getTrackForm();
                // On this path currentTrack is reset, so a later call tries to create the track
                // again.
                if (form == null) {
                    currentTrack = null;
                    return false;
                }
				currentTrack.label = form.getTableName();
                ((TrackDao) ApplicationController.instance.getServiceRegistry().getTable("tracks")).insertTrack(currentTrack);
            }

            // Set again because an existing track may be resuming from the paused state.
            currentTrack.recordingState = 2;
            currentTrack.computeDistance();
            recordingNotifier.notifyChange(currentTrack);
            trackerService.setFilters(filterSpikes, filterJumps, true);
            trackerService.applyUpdateSettings(trackDistanceInterval, trackTimeInterval);
            TrackerService trackerService1 = trackerService;
            BaseTrack track = currentTrack;
            // With autoPause on, the service uses its locationUpdater instead of its
            // locationTracker once the sources are restarted below.
            trackerService1.useLocationUpdater = this.autoPause;
            trackerService1.warnedAboutOldLocation = false;

            // Wake lock level 1 is PARTIAL_WAKE_LOCK, which keeps the CPU running with the screen
            // off; a RuntimeException here is logged and recording continues without it.
            try {
                PowerManager powerManager = (PowerManager)trackerService1.getSystemService(Context.POWER_SERVICE);

                if (powerManager!=null) {
                    trackerService1.wakeLock = powerManager.newWakeLock(1, "norgeskart:trackerservice");
                    if (trackerService1.wakeLock!=null && !trackerService1.wakeLock.isHeld()) {
                        trackerService1.wakeLock.acquire();
                    }
                }
            } catch(RuntimeException runtimeexception) {
                Log.e("TrackerService", (new StringBuilder("TrackRecordingService: Caught unexpected exception: ")).append(
                        runtimeexception.getMessage()).toString(), runtimeexception);
            }
            trackerService1.track = track;

            trackerService1.track.recordingState = 2;
            ((TrackDao) ApplicationController.instance.getServiceRegistry().getTable("tracks")).
                    decrementRecordingState(trackerService1.track.trackId, 2);

            // When resuming a track that already has points, the current position is appended to
            // the segment from getFromEnd(segments, 1) and stored, provided a fix with a
            // coordinate exists.
            if (track.getPointCount() > 0) {

                TrackWaypoint trackWaypoint1;
                trackWaypoint1 = new TrackWaypoint();
                trackWaypoint1.position = getInstance().getCurrentPoint();
                if (trackWaypoint1.position !=null && trackWaypoint1.position.coordinate != null) {
                    trackWaypoint1.timestamp = System.currentTimeMillis();
                    TrackPointTable table = (TrackPointTable) ApplicationController.instance.getServiceRegistry().getTable("trackpoint");
                    Segment segment1 = ListUtils.getFromEnd(trackerService1.track.segments, 1);
                    track.addPoint(trackWaypoint1);
                    table.insertPoint(track.trackId, segment1.kind, trackWaypoint1);
                }
            }
            // Both sources are stopped before the chosen one is started, so only one delivers
            // locations after a resume.
            trackerService1.locationTracker.stop();
            trackerService1.locationUpdater.removeLocationUpdates();
            trackerService1.applyUpdateSettings(trackerService1.updateInterval, trackerService1.updateDistance);
            if (trackerService1.useLocationUpdater)
                trackerService1.locationUpdater.requestLocationUpdates();
            else
                trackerService1.locationTracker.start();
            notifyListeners();
        } else {
            // Queue start
            pendingStart = true;
        }

        return true;
    }

    /**
     * Restarts with the interval, auto-pause and filter settings stored by the previous
     * startRecording call.
     */
    public final void resumeRecording() {
        startRecording(trackTimeInterval,trackDistanceInterval,autoPause,filterSpikes,filterJumps);
    }

    /**
     * showForm pauses and opens the track form instead of stopping; otherwise the service is
     * stopped and the track is finalised or deleted, or the request is queued when no service is
     * bound.
     */
    public final void stopRecording(MapActivity activity, boolean showForm, boolean discard) {
        paused = false;
        // This path needs currentTrack to be set, because the form is tied to its trackId.
        if (showForm) {
            pauseRecording();
            Form form = ApplicationController.instance.getServiceRegistry().
                    metadataStore.getMetadata().getTrackForm();
            form.clearContent();
            ApplicationController.instance.getServiceRegistry().registrationsModel.setParentValues(form);
            form.setShapeId(currentTrack.trackId);

            TrackFormDialog lineformdialog = TrackFormDialog.newInstance(activity, form, false);

            lineformdialog.show(
                    activity
                            .getSupportFragmentManager(),
                    "LineDialogFragment");

        } else {
            // The service leaves the foreground and stops locating before the track is finalised,
            // so no new points arrive during the flush.
            TrackerService trackerService1 = trackerService;
            if (trackerService1 != null) {
                trackerService1.log(trackerService1.timeFormat.format(new Date(System.currentTimeMillis())) +
                        ": Recording stopped " + trackerService1.instanceId);
              
                trackerService1.stopForeground(true);
                trackerService1.locationTracker.stop();
                trackerService1.locationUpdater.removeLocationUpdates();
                trackerService1.releaseWakeLock();
                // As in pauseRecording, only the newest pending location is saved before the queue
                // is cleared.
                if (trackerService1.track != null) {
                    TrackPointTable table = (TrackPointTable) ApplicationController.instance.getServiceRegistry().getTable("trackpoint");
                    ArrayList segments = trackerService1.track.segments;
                    if (segments != null && segments.size() > 0) {
                        Segment segment = ListUtils.getFromEnd(trackerService1.track.segments, 1);
                        List list = trackerService1.track.pendingUploads;
                        if (list != null && !list.isEmpty()) {
                            List list2 = trackerService1.track.pendingUploads;
                            Location location=  (Location)list2.get(list2.size() - 1);
                                    
                            TrackWaypoint trackWaypoint = new TrackWaypoint();
							trackWaypoint.position=new GeoPoint(location.getLatitude(),location.getLongitude(),location.getAltitude());
                            trackWaypoint.timestamp = location.getTime();
                            trackerService1.track.addPoint(trackWaypoint);
							
                            table.insertPoint(trackerService1.track.
                                    trackId, segment.kind, trackWaypoint);
                            trackerService1.track.pendingUploads.
                                    clear();
                        }

                    }


					((TrackDao) ApplicationController.instance.getServiceRegistry().getTable("tracks")).
                            decrementRecordingState(trackerService1.track.trackId, 1);
                    // The service drops its track reference so it stops writing to it.
                    trackerService1.track.recordingState = 1;
                    trackerService1.track = null;
                }
                // discard deletes the stored track and resets TrackManager; otherwise the finished
                // track is added to the cached list for its label, if such a list exists.
                if (discard && currentTrack != null) {
                    ((TrackDao) ApplicationController.instance.getServiceRegistry().getTable("tracks")).deleteTrack(currentTrack.
                            trackId);
                    
                    TrackManager.getInstance().reset();
                } else
				
                    if (currentTrack != null)
                    {
						List lists = (List) ApplicationController.instance.getServiceRegistry().trackCache.tracksByForm
                                .get(currentTrack.label);
                        if (lists!=null) {
                            lists.add(currentTrack);
                        }
									
                    }
                // Clearing currentTrack before notifying lets observers see that nothing is
                // recording.
                currentTrack = null;
                recordingNotifier.notifyChange(null);
                notifyListeners();
                // The service is stopped and unbound, and both references are cleared so the next
                // bindTrackerService call binds afresh.
                if (serviceConnection != null) {
                    if (trackerService != null) {
                        Log.d("TrackerModel", "TrackerService unbindTrackerService called");
						Context context1;
                        context1 = context;
                        if (currentTrack == null || currentTrack.recordingState == 1)
                        {
                            trackerService.stopService(new Intent(context1, TrackerService.class));
                        }
                        context1.unbindService(serviceConnection);
                        Log.d("TrackerModel", "TrackerService unbind performed");
                        trackerService = null;
                    }
                    serviceConnection = null;
                }
            } else {
                // Binding here lets a queued stop or discard be carried out once a service is
                // bound.
                bindTrackerService();
                if (discard)
                    pendingDiscard = true;
                else
                    pendingStop = true;
            }
        }
    }

    /**
     * Every listener in the Vector is cast to MessageListener and told that the tracking state
     * changed.
     */
    public final void notifyListeners() {
        for (MessageListener messagelistener : (Vector<MessageListener>) listeners)
            messagelistener.onTrackingChanged();

    }

    
}
