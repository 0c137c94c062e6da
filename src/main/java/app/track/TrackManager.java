/*
 * Keeps the track or area the user is drawing as an ordered list of points, with running distance,
 * area and heading, and also holds the saved tracks loaded per table and the selected track.
 * addPoint, removeSelectedPoint and loadPoints change the points and then push the new values to
 * the registered cards and listeners. saveTrack writes the points into a new or the current
 * BaseTrack through flushPoints. loadTracks empties the per-table lists and starts a thread whose
 * TrackRunnable calls finishLoading, which fills the lists from TrackDao and sets ready. Select
 * and open requests made before ready are parked as ids and replayed on the main looper once
 * loading ends.
 */
package app.track;

import android.database.Cursor;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import db.MessageListener;
import app.geo.track.AreaMethod;
import app.geo.track.PathTracker;
import app.geometry.Coordinate;
import app.map.GeoPoint;
import app.map.buttons.SelectionListener;
import app.map.gesture.ScaleBarUpdater;
import app.markers.Poi;
import app.markers.PoiController;
import app.search.MapActivityRef;
import app.storage2.PointDao;
import app.storage2.RegistrationsDao;
import app.storage2.TrackDao;
import app.sync.SyncRecord;
import app.sync.SyncState;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.Field;
import no.soldetec.data.model.metadata.Form;
import no.soldetec.data.model.registration.TooFewPointsException;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.views.map.AreaView;
import no.soldetec.ui.views.map.LocationInfoViewOpaque;
import no.soldetec.ui.views.map.RouteView;

import registration.RegistrationsModel;

public final class TrackManager
{
    /**
     * Registered measurement cards: kind 0 is an AreaView card, kind 1 a LocationInfoViewOpaque,
     * and any other kind a RouteView. Each card gets updateScale with the current distance, area
     * and heading when these change.
     */
    public final Vector               cardViews;
    /**
     * Points of the track or area being drawn, in drawing order; an area stays open here, and its
     * closing point is added only when flushPoints writes it to a BaseTrack.
     */
    public final CopyOnWriteArrayList points;
    public boolean                    cardsVisible;
    /**
     * Sum in metres of the straight Location.distanceTo legs between consecutive points; addPoint
     * adds one leg at a time and updateDistance recomputes the whole sum.
     */
    public double                     distance;
    public final Vector               listeners;
    public final Vector               mapViews;
    /**
     * Absolute polygon area from updateArea, 0 with fewer than three points.
     */
    public double                     area;
    public BaseTrack                     currentTrack;
    public String                     formName;
    /**
     * Holds the distance value of the last PathTracker result from updateArea and is sent to the
     * cards along with distance and area.
     */
    public double                     heading;
    /**
     * Area mode: saving needs three points instead of two, addPoint updates area, and the saved
     * track gets even-odd fill. loadPoints turns it on for tracks whose first and last positions
     * match.
     */
    public boolean                    isArea;
    /**
     * False from loadTracks until finishLoading has filled tracksByForm. While false, select and
     * open requests are parked in the pending ids; the flag is set and rechecked under the lock on
     * this.
     */
    public boolean                    ready;
    public BaseTrack                     selectedTrack;
    public final Vector               selectionListeners;
    /**
     * Set by any change to the points and cleared by reset and loadPoints; saveTrack uses it to
     * mark a track already on the server as edited locally.
     */
    public boolean                    dirty;
    public boolean                    displayAsPoints;
    /**
     * Id of the track that, while tracks are shown as points, gets its full segments from TrackDao
     * in finishLoading; -1 is the initial value.
     */
    public long                       highlightedTrackId;
    /**
     * Point chosen for removal by removeSelectedPoint; cleared whenever the point list is
     * replaced.
     */
    public TrackPoint                 pendingPoint;
    /**
     * Id of a selection asked for before loading finished, replayed by TrackRunnable mode 0; -1
     * means none, and a newer request overwrites an older one.
     */
    public long                       pendingSelectId;
    /**
     * Like pendingSelectId, but for openTrack, replayed by TrackRunnable mode 1.
     */
    public long                       pendingOpenId;
    /**
     * Maps each track table name to a synchronized list of its loaded BaseTrack objects;
     * loadTracks takes the keys from trackTableNames.
     */
    public final Hashtable            tracksByForm;
    public TrackDao                   trackTable;

    public TrackManager()
    {
        points = new CopyOnWriteArrayList(); // new List
        // hash of Lists
        tracksByForm = new Hashtable(); // new Map
        cardsVisible = false;
        pendingPoint = null;
        selectedTrack = null;
        currentTrack = null;
        trackTable = null;
        isArea = false;
        listeners = new Vector(); // new List
        selectionListeners = new Vector();
        mapViews = new Vector();
        cardViews = new Vector();
        formName = null;
        pendingSelectId = -1L;
        pendingOpenId = -1L;
        ready = false;
        dirty = false;
        displayAsPoints = false;
        distance = 0.0D;
        area = 0.0D;
        heading = 0.0D;
        highlightedTrackId = -1L;
        // Fetched last, from the registry's tracks DAO, and used by finishLoading and deleteTrack.
        trackTable = (TrackDao) ApplicationController.instance.getServiceRegistry().getDao("tracks");
    }

    // creates a point signalling the start of a tour
    public static Poi createStartPoint(RegistrationsDao dao, BaseTrack track)
    {
        // Counts registrations that already point at this track, so a start point is made at most
        // once per track; null is returned when one exists or the track has no first location.
        long count = dao.countWhere((new StringBuilder("track_row_id = ")).append(track.trackId.longValue()).toString());
        Poi poi;

        if (count == 0L)
        {
            Form form = ApplicationController.instance.getServiceRegistry().formRegistry.getFormFromTableName("track_start_point");
            // Empties the form before the track name and id are written, so no earlier values are
            // saved with them.
            form.clearContent();
            form.getField("track_name").setValueText((new StringBuilder()).append(track.name).toString());
            form.getField("track_row_id").setValueText((new StringBuilder()).append(track.trackId.longValue()).toString());
            GeoPoint geopoint = track.getFirstLocation();
            if (geopoint != null)
            {
                form.setLocation(geopoint);
                form.setDrawingCode(10011);
                poi = (Poi) RegistrationsModel.getInstance().saveNewGeometry(form, false, false);
                return poi;
            }
        }
        poi = null;
        return poi;
    }

    public static TrackManager getInstance()
    {
        return ApplicationController.instance.getServiceRegistry().trackManager;
    }

    // swaps the track being edited for an updated instance of the same track
    public final void updateCurrentTrack(BaseTrack track)
    {
        // Acts only when the given track has the same id as the current one: the old instance in
        // the label's list is replaced by the new one, which moves to the end of that list.
        if (currentTrack != null && track.trackId.longValue() == currentTrack.trackId.longValue())
        {
            List list = (List) tracksByForm.get(currentTrack.label);
            if (list != null)
                list.remove(currentTrack);
            currentTrack = track;
            if (list != null)
                list.add(track);
        }
    }

    /**
     * Only in line mode, removes pendingPoint and then trims the line on one side of it. Example:
     * points A B C D E with C pending (index 2) become A B D E; removeAfter true then clears D E
     * and leaves A B, while false clears A B and leaves D E. If the pending point was first, only
     * that point goes and pendingPoint stays set; if it is not in the list, nothing is removed.
     * Distance, cards and listeners are updated in every case.
     */
    public final void removeSelectedPoint(boolean removeAfter)
    {
        if (!isArea && pendingPoint != null)
        {
            int i = points.indexOf(pendingPoint);
            points.remove(pendingPoint);
            dirty = true;
            if (i > 0)
            {
                if (removeAfter)
                    points.subList(i, points.size()).clear();
                else
                    points.subList(0, i).clear();
                pendingPoint = null;
            }
        }
        updateDistance();
        Enumeration enumeration1;
        ScaleBarUpdater scalebarupdater1;
        // The update call sits in the loop's step part, so it runs once per card, right after that
        // card is fetched.
        for (enumeration1 = cardViews.elements(); enumeration1.hasMoreElements(); scalebarupdater1.updateScale(
            distance, area, heading))
            scalebarupdater1 = (ScaleBarUpdater) enumeration1.nextElement();

        notifyListeners();
        return;
    }

    /**
     * Discards the drawn points, measurements and current track, hides the area and route cards
     * with measurement turned off, and lets the location info card settle its own visibility;
     * selectedTrack and formName are kept.
     */
    public final void reset()
    {
        if (points != null)
        {
            points.clear();
            distance = 0.0D;
            area = 0.0D;
            heading = 0.0D;
            pendingPoint = null;
        }
        dirty = false;
        currentTrack = null;

        boolean flag = false;
        cardsVisible = flag;
        for (Enumeration enumeration = cardViews.elements(); enumeration.hasMoreElements(); )
        {
            ScaleBarUpdater scalebarupdater = (ScaleBarUpdater) enumeration.nextElement();
            // Kind 0 is the area card, 1 the location info card, any other kind the route card.
            if (scalebarupdater.kind == 0)
            {
                AreaView areaview = (AreaView) scalebarupdater.view;
                areaview.setVisibility(View.GONE);
                areaview.activity.setMeasurementActive(false);
            } else
            {
                if (scalebarupdater.kind != 1)
                {
                    RouteView routeview = (RouteView) scalebarupdater.view;
                    routeview.setVisibility(View.GONE);
                    routeview.activity.setMeasurementActive(false);
                } else
                {
                    ((LocationInfoViewOpaque) scalebarupdater.view).updateVisibility();
                }
            }
        }
        notifyListeners();
    }

    /**
     * Loads the saved track with this id back into points for editing and makes it current,
     * clearing the selection. Every table list is searched, and an unknown id does nothing.
     */
    public final void openTrack(long trackId)
    {
        if (ready)
        {
            BaseTrack track2 = null;
            dirty = false;

            Iterator iterator = tracksByForm.elements().asIterator();
            while (iterator.hasNext())
            {
                List list = (List) iterator.next();
                Iterator iterator1 = list.iterator();
                while (iterator1.hasNext())
                {
                    SyncRecord syncrecord = (SyncRecord) iterator1.next();
                    if (syncrecord.getId() == trackId)
                    {
                        track2 = (BaseTrack) syncrecord;
                        break;
                    }
                }
            }

            if (track2 != null)
            {
                // loadPoints runs before currentTrack is set; it resets dirty and decides isArea
                // from the track's geometry.
                loadPoints(track2);
                setSelectedTrack(null);
                currentTrack = track2;
                notifyListeners();
            }
        } else
        {
            // This second check under the lock pairs with finishLoading, which sets ready under
            // the same lock. Either the id is parked in time to be replayed, or loading has just
            // finished and the call is retried directly.
            synchronized (this)
            {
                if (!ready)
                {
                    pendingOpenId = trackId;
                    return;
                }
            }
            openTrack(trackId);
        }
        return;
    }

    /**
     * Copies every drawn point into the given track as a TrackWaypoint, then clears points and
     * distance (area and heading stay). points must not be empty, because get(0) would throw;
     * saveTrack guarantees at least two. totalDistance is set to 0 here and not recomputed.
     */
    public final void flushPoints(BaseTrack track2)
    {
        track2.totalDistance = 0.0D;
        TrackPoint trackpoint1 = (TrackPoint) points.get(0);
        TrackPoint trackpoint = (TrackPoint) points.get(points.size() - 1);
        for (Iterator iterator = points.iterator(); iterator.hasNext(); )
        {
            TrackPoint trackpoint2 = (TrackPoint) iterator.next();
            TrackWaypoint trackwaypoint = new TrackWaypoint();
            trackwaypoint.position = trackpoint2.position;
            trackwaypoint.timestamp = trackpoint2.timestamp;
            track2.addPoint(trackwaypoint);
        }

        // For an even-odd filled track whose ends differ, the first point is appended again to
        // close the ring. Example: A B C becomes A B C A, and loadPoints later drops that
        // duplicate end.
        if (track2.evenOdd && !trackpoint1.position.equals(trackpoint.position))
        {
            TrackWaypoint trackwaypoint1 = new TrackWaypoint();
            trackwaypoint1.position = trackpoint1.position;
            trackwaypoint1.timestamp = trackpoint1.timestamp;
            track2.addPoint(trackwaypoint1);
        }
        points.clear();
        distance = 0.0D;
    }

    // if a scalebar is added it needs to be updated with the current segment.
    public final void addCard(ScaleBarUpdater card)
    {
        cardViews.add(card);
        card.updateScale(distance, area, heading);
    }

    /**
     * The new point's index is the list size before adding, so the first point gets 0. Example:
     * with P0 and P1 present, the new point gets index 2 and distance grows by the leg from P1 to
     * it. Listeners are notified before the cards are updated.
     */
    public final TrackPoint addPoint(GeoPoint geopoint)
    {
        dirty = true;

        TrackPoint trackpoint = new TrackPoint();
        trackpoint.index = points.size();
        trackpoint.position = geopoint;
        trackpoint.androidLocation = geopoint.toLocation();
        if (points.size() > 0)
        {
            TrackPoint trackpoint1 = (TrackPoint) points.get(points.size() - 1);
            distance = distance + (double) trackpoint1.androidLocation.distanceTo(trackpoint.androidLocation);
        }

        points.add(trackpoint);
        if (isArea)
            updateArea();

        notifyListeners();
        for (Enumeration enumeration = cardViews.elements(); enumeration.hasMoreElements(); ((ScaleBarUpdater) enumeration
            .nextElement()).updateScale(distance, area, heading))
            ;

        return trackpoint;
    }

    // returns true when a new track was created, false when the current one was updated
    public final boolean saveTrack()
            throws TooFewPointsException
    {
        // An area needs at least three points and a line at least two; otherwise a
        // TooFewPointsException with a localized message is thrown and nothing changes. Example:
        // two points pass as a line but throw in area mode.
        boolean flag;
        flag = false;

        if ((!isArea || points.size() >= 3)
                && (isArea || points.size() >= 2)) {
            pendingPoint = null;
            if (currentTrack == null) {
                flag = true;

                BaseTrack track = new BaseTrack();
                track.label = formName;
                if (isArea)
                    track.setEvenOddFill();
                flushPoints(track); // we populate the new track with our current set.
                // The new track joins the list for formName only if that table was loaded; it
                // becomes current either way.
                List<SyncRecord> list = (List) tracksByForm.get(track.label);
                if (list != null)
                    list.add(track);
                currentTrack = track;

            } else {
                // existing track has its local points flushed
                for (Iterator iterator = currentTrack.segments.iterator(); iterator.hasNext(); ((Segment) iterator
                        .next()).points.clear()) {
                }
                // The old segments are emptied and dropped, and currentSegment is cleared, before
                // the drawn points are flushed into the same track.
                currentTrack.segments.clear();
                currentTrack.currentSegment = null;

                flushPoints(currentTrack);

                currentTrack.needsProjection = true;

                // Only a track in ON_SERVER or ON_SERVER_SCHEMA_ONLY_EDITED_LOCAL moves to
                // ON_SERVER_EDITED_LOCAL, and only if points changed since the last load or reset;
                // other states are left alone.
                if (dirty) {
                    SyncState status = currentTrack.state;
                    if (status == SyncState.ON_SERVER
                            || status == SyncState.ON_SERVER_SCHEMA_ONLY_EDITED_LOCAL)
                        currentTrack.state = SyncState.ON_SERVER_EDITED_LOCAL;
                }
            }
        } else {
            throw new TooFewPointsException(ApplicationController.instance.getApplicationContext()
                    .getResources().getString(R.string.not_enough_points));
        }
        return flag;
    }

    public final void notifyListeners()
    {
        // Calls onTrackStateChanged on each listener in the order they were added; the loop body
        // is empty and the call sits in the step part.
        for (Iterator iterator = listeners.iterator(); iterator.hasNext(); ((MessageListener) iterator.next()).onTrackStateChanged()) { }

        return;
    }

    /**
     * Switching forms discards the drawn points and measurements; currentTrack, isArea and dirty
     * stay as they are.
     */
    public final void setFormName(String formName)
    {
        this.formName = formName;
        pendingPoint = null;
        points.clear();
        distance = 0.0D;
        area = 0.0D;
        heading = 0.0D;
    }

    public final TrackPoint getPoint(Integer trackIdx)
    {
        TrackPoint trackpoint;
        // Returns null for any index outside 0 to size-1; a null Integer throws
        // NullPointerException on unboxing.
        if (trackIdx.intValue() >= 0 && trackIdx.intValue() < points.size())
            trackpoint = (TrackPoint) points.get(trackIdx);
        else
            trackpoint = null;

        return trackpoint;
    }

    public final BaseTrack findTrack(String s, long trackId)
    {
        // s is a table name key; the result is null when that table is not loaded or holds no
        // track with this id.
        List list = (List) tracksByForm.get(s);
        if (list != null)
        {
            for (Iterator iterator = list.iterator(); iterator.hasNext(); )
            {
                SyncRecord syncrecord = (SyncRecord) iterator.next();
                if (syncrecord.getId() == trackId)
                    return (BaseTrack) syncrecord;
            }
        }
        return null;
    }

    // reloads the tracks when the display-as-points preference has changed.
    public final void refreshDisplayMode()
    {
        boolean flag;
        if (ApplicationController.instance.preferences.getBoolean("displayTracksAsPoints", false))
            flag = true;
        else
            flag = false;

        // Does nothing unless the preference differs from displayAsPoints. Then the tracks are
        // reloaded, and the track_start_point list is passed as the first argument of updateLayers
        // when showing tracks as points and as the second otherwise.
        if (flag != displayAsPoints)
        {
            displayAsPoints = flag;
            loadTracks();
            ArrayList arraylist = new ArrayList();
            arraylist.add("track_start_point");
            if (flag)
                ApplicationController.instance.getServiceRegistry().updateLayers(arraylist, null);
            else
                ApplicationController.instance.getServiceRegistry().updateLayers(null, arraylist);
            PoiController.getInstance().notifyListeners();
        }
        return;
    }

    // loading is completed by finishLoading() on a background thread.
    public final void loadTracks()
    {
        // Runs before ready is cleared, because setSelectedTrack ignores a null track while not
        // ready.
        if (selectedTrack != null)
            setSelectedTrack(null);
        ready = false;
        if (tracksByForm != null)
        {
            // Every table gets a fresh empty synchronized list before the thread starts, so
            // finishLoading can append under each key; tables missing from trackTableNames are
            // dropped.
            tracksByForm.clear();
        }
        ArrayList arraylist = ApplicationController.instance.getServiceRegistry().trackTableNames;
        if (arraylist != null)
        {
            Iterator iterator = arraylist.iterator();
            while (iterator.hasNext())
            {
                String s = (String) iterator.next();
                tracksByForm.put(s, Collections.synchronizedList(new ArrayList()));
            }

        }
        // The thread runs TrackRunnable's default mode, which calls finishLoading away from the
        // calling thread.
        Thread t = new Thread(new TrackRunnable(this));
        t.start();

        return;
    }

    // spawned by above method from a new thread
    public final void finishLoading()
    {
        // Runs on the loader thread. It fills each table's list, fixes missing lengths and creates
        // start points for track_form tracks, then sets ready and posts any parked select or open
        // to the main looper.
        displayAsPoints = ApplicationController.instance.preferences.getBoolean("displayTracksAsPoints", false);
        Iterator iterator = tracksByForm.keySet().iterator();
        label0:
        do
        {

            while (iterator.hasNext())
            {
                String s = (String) iterator.next();
                ArrayList list;
                boolean flag;
                // The first argument to getTracksForTable is false only for track_form while
                // tracks are shown as points.
                if (!displayAsPoints || !s.equals("track_form"))
                    flag = true;
                else
                    flag = false;

                list = trackTable.getTracksForTable(flag, s, "visible=1");
                for (Iterator iterator1 = list.iterator(); iterator1.hasNext(); )
                {
                    BaseTrack track2 = (BaseTrack) iterator1.next();
                    // A stored length of 0 is recomputed with getLength; if it is still 0, the
                    // full track is reloaded by id and its length is used. The track, or the
                    // reloaded copy, is then written back with updateTrack, even when the length
                    // stays 0.
                    if (track2.totalDistance == 0.0D)
                    {
                        track2.totalDistance = track2.getLength();
                        BaseTrack saved = track2;
                        if (track2.totalDistance == 0.0D)
                        {
                            BaseTrack fresh = TrackDao.getInstance().getTrack(track2.trackId);
                            if (fresh != null)
                            {
                                fresh.totalDistance = fresh.getLength();
                                track2.totalDistance = fresh.totalDistance;
                                saved = fresh;
                            }
                        }
                        TrackDao.getInstance().updateTrack(saved, false);
                    }
                }

                ((List) tracksByForm.get(s)).addAll(list);

                if (s.equals("track_form"))
                {
                    ArrayList arraylist = list;
                    RegistrationsDao registrationsdao = RegistrationsDao.getDao("track_start_point");
                    // fixedTrackPointVisibility makes the visibility pass below run once: while it
                    // is false, the start points of visible tracks are set visible, and the
                    // preference is then saved as true.
                    boolean flag1 = ApplicationController.instance.preferences.getBoolean("fixedTrackPointVisibility", false);
                    for (Iterator iterator2 = arraylist.iterator(); iterator2.hasNext(); )
                    {
                        BaseTrack track3 = (BaseTrack) iterator2.next();
                        TrackDao trackdao;
                        BaseTrack track1;
                        // createStartPoint makes a start point only for tracks that have none yet.
                        createStartPoint(registrationsdao, track3);
                        if (!flag1 && track3.visible)
                        {
                            Poi poi = RegistrationsModel.getInstance().findTrackStartPoint(track3.label, track3.trackId);
                            if (poi != null)
                                PointDao.getInstance().setVisible(poi.description, poi.id, true);
                        }
                        // While tracks are shown as points, only the highlighted track gets the
                        // segments of its full record from TrackDao.
                        if (!displayAsPoints || highlightedTrackId != track3.trackId.longValue())
                            continue;
                        trackdao = TrackDao.getInstance();
                        track1 = trackdao.getTrack(highlightedTrackId);
                        track3.segments = track1.segments;
                    }

                    if (!flag1)
                        ApplicationController.instance.preferences.edit().putBoolean("fixedTrackPointVisibility", true).commit();
                }
            }
            // all tracks are loaded; pending requests can now be served.
            synchronized (this)
            {
                // Set under the lock, so a caller that saw ready as false either parks its id
                // before this point or sees true when it rechecks.
                ready = true;
            }
            // The do loop runs once, and this break leaves it.
            break label0;
        } while (true);
        synchronized (this)
        {
            // Parked requests go to the main thread as TrackRunnable modes 0 and 1, which run them
            // and reset the ids to -1.
            if (pendingSelectId != -1L)
                (new Handler(Looper.getMainLooper())).post(new TrackRunnable(this, 0));

            if (pendingOpenId != -1L)
                (new Handler(Looper.getMainLooper())).post(new TrackRunnable(this, 1));
        }
        // The maps are redrawn through postInvalidate, which can be called from this background
        // thread.
        invalidateMaps();

    }

    public final void invalidateMaps()
    {
        Iterator iterator = mapViews.iterator();
        while (iterator.hasNext()) {
            MapActivityRef mapactivityref = (MapActivityRef) iterator.next();
            mapactivityref.activity.mapView.postInvalidate();
        }
    }

    public final void addListener(MessageListener messagelistener)
    {
        listeners.add(messagelistener);
    }

    public final void removeListener(MessageListener messagelistener)
    {
        listeners.remove(messagelistener);
    }

    public final void selectTrackById(long trackId)
    {
        // Selects the first track with this id found across the table lists; an unknown id leaves
        // the selection unchanged. Before loading finishes, the id is parked as in openTrack.
        if (ready)
        {
            Iterator iterator = tracksByForm.elements().asIterator();
            boolean found = false;

            while (iterator.hasNext() && !found) {

                Iterator iterator1 = ((List) iterator.next()).iterator();
                while (iterator1.hasNext() && !found)
                {
                    SyncRecord syncrecord = (SyncRecord) iterator1.next();

                    if (syncrecord.getId() == trackId)
                    {
                        setSelectedTrack((BaseTrack) syncrecord);
                        found = true;
                    }
                }

            }

        }
        else
        {
            synchronized (this)
            {
                if (!ready)
                {
                    pendingSelectId = trackId;
                    return;
                }
            }
            selectTrackById(trackId);
        }

        return;
    }

    /**
     * While ready, clearing or changing the selection updates the selected flags and notifies
     * SelectionListeners, then MessageListeners. Choosing a track with the already selected id
     * only swaps the instance and sends no events. Example: with id 5 selected, selecting id 5
     * sends nothing, id 7 sends events with track 7, and null sends events with null.
     */
    public final void setSelectedTrack(BaseTrack track)
    {
        if (ready) {
            boolean flag = false;
            if (selectedTrack != null)
            {
                selectedTrack.selected = false;
                if (track == null)
                {
                    flag = true;
                    selectedTrack = null;
                }
            }
            if (track != null)
            {
                if (selectedTrack == null || track.trackId.longValue() != selectedTrack.trackId.longValue())
                {
                    flag = true;
                }
                selectedTrack = track;
                selectedTrack.selected = true;
            }

            if (flag)
            {
                for (Iterator iterator = selectionListeners.iterator(); iterator.hasNext(); )
                {
                    ((SelectionListener) iterator.next()).onTrackSelected(selectedTrack);
                }
                notifyListeners();
            }

        } else
        // tracks not loaded yet: remember the selection for later
        if (track != null)
        {
            // Only the id is parked, so the replay goes through selectTrackById and uses the
            // instance loaded by finishLoading; a null track is ignored while not ready.
            synchronized (this)
            {
                if (!ready)
                {
                    pendingSelectId = track.trackId.longValue();
                    return;
                }
            }
            setSelectedTrack(track);
        }

        return;
    }

    /**
     * Shows or hides the cards by kind and records the state in cardsVisible.
     */
    public final void setCardsVisible(boolean visible)
    {
        cardsVisible = visible;
        ScaleBarUpdater scalebarupdater;
        AreaView areaview;
        Enumeration enumeration;

        if (visible)
        {
            for (enumeration = cardViews.elements(); enumeration.hasMoreElements();)
            {
                scalebarupdater = (ScaleBarUpdater) enumeration.nextElement();

                switch (scalebarupdater.kind) {
                    case 0:
                        areaview = (AreaView) scalebarupdater.view;
                        areaview.circumferenceText.setText("0 m");
                        areaview.areaText.setText("0 m2");
                        // The area card is shown only in area mode and the route card only in line
                        // mode.
                        if (getInstance().isArea)
                        {

                            areaview.setVisibility(View.VISIBLE);
                            areaview.activity.setMeasurementActive(true);

                        }
                        break;
                    case 1:
                        ((LocationInfoViewOpaque) scalebarupdater.view).updateVisibility();

                        break;
                    default:
                        if (!getInstance().isArea)
                        {
                            RouteView routeview = (RouteView) scalebarupdater.view;
                            routeview.setVisibility(View.VISIBLE);
                            routeview.activity.setMeasurementActive(true);
                        }
                        // The route card's four length fields are zeroed whatever the mode, even
                        // when the card stays hidden in area mode.
                        RouteView routeview = (RouteView) scalebarupdater.view;
                        routeview.lastLapLengthView.setText(routeview.formatDistance(0.0D));
                        routeview.nextLapLengthView.setText(routeview.formatDistance(0.0D));
                        routeview.routeLengthView.setText(routeview.formatDistance(0.0D));
                        routeview.totalLengthView.setText(routeview.formatDistance(0.0D));
                        break;
                }

                // Each card then gets the current distance, area and heading, which may replace
                // the zeros just written.
                scalebarupdater.updateScale(distance, area, heading);

            }

        } else
        {
            // Hiding turns measurement off for the area and route cards.
            for (enumeration = cardViews.elements(); enumeration.hasMoreElements();)
            {
                scalebarupdater = (ScaleBarUpdater)enumeration.nextElement();

                switch (scalebarupdater.kind) {
                    case 0:
                        areaview = (AreaView)scalebarupdater.view;
                        areaview.setVisibility(View.GONE);
                        areaview.activity.setMeasurementActive(false);
                        break;

                    case 1:
                        ((LocationInfoViewOpaque)scalebarupdater.view).updateVisibility();
                        break;

                    default:
                        RouteView routeview = (RouteView)scalebarupdater.view;
                        routeview.setVisibility(View.GONE);
                        routeview.activity.setMeasurementActive(false);
                        break;
                }
            }
        }
    }

    // computes the area of the closed polygon formed by the points
    public final void updateArea()
    {
        // With fewer than three points, area is 0 and heading keeps its old value.
        if (points.size() < 3) {
            area = 0.0D;
        } else {
            PathTracker pathtracker = new PathTracker(AreaMethod.DEFAULT);
            Coordinate geopoint;
            TrackPoint tp;
            // Coordinates are fed as y then x, and the first point is fed again to close the ring.
            // Example: A B C D gives the samples A B C D A.
            for (Iterator iterator = points.iterator(); iterator
                    .hasNext(); pathtracker.addSample(geopoint.y, geopoint.x)) {
                tp = (TrackPoint) iterator.next();
                geopoint = tp.position.coordinate;
            }

            geopoint = ((TrackPoint) points.get(0)).position.coordinate;
            pathtracker.addSample(geopoint.y, geopoint.x);
            app.geo.track.TrackPoint result = pathtracker.finish();
            // abs makes the area independent of whether the points run clockwise.
            area = Math.abs(result.correction);
            heading = result.distance;
        }
    }

    public final void updateDistance()
    {
        // Recomputes the sum from scratch: zero or one point gives 0, and an area's closing leg is
        // not counted.
        distance = 0.0D;
        Location location = null;
        for (Iterator iterator = points.iterator(); iterator.hasNext();)
        {
            TrackPoint trackpoint1 = (TrackPoint) iterator.next();
            if (location != null)
                distance = distance + (double) location.distanceTo(trackpoint1.androidLocation);
            location = trackpoint1.androidLocation;
        }
    }

    /**
     * Deletes a track everywhere: from the in-memory list for formType, its registration and
     * attached Media points, its image files unless keepImages, and last its row in the track
     * table.
     */
    public final void deleteTrack(String formType, long trackId, boolean keepImages)
    {
        Object obj = null;
        List list = (List)tracksByForm.get(formType);
        if (list != null)
        {
            for (Iterator iterator = list.iterator(); iterator.hasNext();)
            {
                SyncRecord syncrecord = (SyncRecord)iterator.next();
                if (syncrecord.getId() == trackId)
                {
                    obj = (BaseTrack)syncrecord;
                    break;
                }
            }

            list.remove(obj);
        }

        // The rest runs only if the track table still has this id, and it uses the copy reloaded
        // from there, not the list entry.
        BaseTrack track2 = ((TrackDao)ApplicationController.instance.getServiceRegistry().getDao("tracks")).getTrack(trackId);

        if (track2 != null)
        {
            // A deleted track is dropped from the selection first.
            if (selectedTrack != null && selectedTrack.trackId.longValue() == track2.trackId.longValue())
                setSelectedTrack(null);

            if (track2.label != null && track2.label.length() > 0)
            {
                Form form = ApplicationController.instance.getServiceRegistry().formRegistry.getFormFromTableName(track2.label);
                RegistrationsDao registrationsdao = (RegistrationsDao) ApplicationController.instance.getServiceRegistry().getDao(track2.label);
                // The form is filled from the registration linked to this track before anything is
                // deleted, because the image paths and the form id used below come from it.
                registrationsdao.populateFormByShapeId(form, track2.trackId);
                // Unless keepImages is set, each image field's file is deleted if it exists;
                // missing files are skipped.
                if (!keepImages)
                {
                    Iterator iterator1 = form.getFields().iterator();

                    // the files of all image fields are removed
                    do
                    {
                        if (!iterator1.hasNext())
                            break;

                        Field field = (Field)iterator1.next();
                        if (field.getInputType() == Field.InputType.image && field.getFilePath() != null)
                        {
                            File file = new File(field.getFilePath());
                            if (file.exists())
                                file.delete();
                        }
                    } while (true);
                }
                // Unless the form is itself Media, Media points owned by this registration
                // (owner_type is its table name, owner_local_id its id) are deleted through
                // poiManager with the same keepImages. The cursor is closed in finally, even if a
                // deletion throws.
                if (!form.getTableName().equals("Media"))
                {
                    RegistrationsDao registrationsdao1 = (RegistrationsDao) ApplicationController.instance.getServiceRegistry().getDao("Media");
                    if (registrationsdao1 != null)
                    {
                        Cursor cursor = registrationsdao1.queryPointRecords((new StringBuilder("owner_type='")).append(form.getTableName()).append("' AND owner_local_id=").append(form.getId()).toString(), null);
                        try
                        {
                            boolean flag = cursor.moveToFirst();
                            while (flag)
                            {
                                long l1 = cursor.getLong(cursor.getColumnIndex("shapeid"));
                                Poi poi = ((PointDao)ApplicationController.instance.getServiceRegistry().getDao("points")).findById(l1);
                                ApplicationController.instance.getServiceRegistry().poiManager.deletePoi(poi, keepImages);
                                flag = cursor.moveToNext();
                            }
                        } finally
                        {
                            cursor.close();
                        }
                    }
                }
                // The registration rows go next, and the track row last.
                registrationsdao.deleteByShapeId(track2.trackId);
            }
            long l = track2.trackId;
            trackTable.deleteTrack(l);
        }
    }

    /**
     * Replaces the drawn points with the saved track's waypoints, with all segments joined in
     * order. Each waypoint goes through addPoint, which sets dirty and notifies listeners per
     * point, so dirty is cleared afterwards.
     */
    public final void loadPoints(BaseTrack track2)
    {
        points.clear();
        Segment segment;
        TrackPoint trackpoint;
        for (Iterator iterator = track2.segments.iterator(); iterator.hasNext(); )
        {
            segment = (Segment)iterator.next();
            Iterator iterator1 = segment.points.iterator();
            while (iterator1.hasNext())
            {
                TrackWaypoint trackwaypoint = (TrackWaypoint)iterator1.next();
                trackpoint = addPoint(trackwaypoint.position);
                trackpoint.timestamp = trackwaypoint.timestamp;
            }
        }

        dirty = false;
        // An empty track zeroes the measurements, shows a toast and hides the cards.
        if (points.size() == 0)
        {
            distance = 0.0D;
            area = 0.0D;
            heading = 0.0D;
            Toast.makeText(ApplicationController.instance.getApplicationContext(), R.string.track_has_no_points_operation_not_performed, Toast.LENGTH_LONG).show();
            setCardsVisible(false);
            return;
        }
        TrackPoint trackpoint1 = (TrackPoint)points.get(0);
        TrackPoint trackpoint2 = (TrackPoint)points.get(points.size() - 1);
        // Matching first and last positions mark a closed area written by flushPoints, so the
        // duplicate end is dropped to leave the open ring. Example: A B C A becomes A B C with
        // isArea true.
        if (trackpoint1.position.equals(trackpoint2.position))
        {
            points.remove(points.size() - 1);
            isArea = true;
        } else
        {
            isArea = false;
        }
        // Once isArea is known, the running totals built by addPoint are replaced by full
        // recomputes.
        updateDistance();
        updateArea();
        setCardsVisible(true);
    }
}
