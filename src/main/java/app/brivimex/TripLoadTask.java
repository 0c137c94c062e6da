/*
 * Loads one of two list screens off the main thread and then shows the result: kind 0 fills a
 * TripsFragment from one database, and any other kind fills a DestinationsFragment from another.
 * onPreExecute copies the fragment's current filter on the UI thread, and doInBackground hands it
 * to queryTrips, which either re-sorts the fragment's cached list or rebuilds it with a SQL
 * selection made from the filter flags. onPostExecute then passes the list to showResults, which
 * swaps it into the fragment's visible list and chooses which views to show. firstRun is written
 * in the background step and read in showResults, so those two steps must run in that order on the
 * same task.
 */
package app.brivimex;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Observable;

import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.ui.activities.GarveTorLoadActivity;
import no.soldetec.norgeskart.ui.views.BriviMexAboutView;
import no.soldetec.norgeskart.ui.views.BriviMexLoadView;

import app.bratevel.FilterState;
import app.bratevel.PointSelection;

import app.storage2.RegistrationsDao;

import app.callback2.TrackerModel;

import bratevel.DestinationsFragment;
import bratevel.GarvetorLoadFragment;

import app.dravetra.AppUtil;

import util.StringUtils;

import tours.TourItem;
import tours.Trail;

public final class TripLoadTask extends AsyncTask {
    /**
     * Set in queryTrips only on a rebuild, to whether the opened database counts zero records. A
     * cached load leaves it false, so showResults then treats the data as present.
     */
    public boolean firstRun = false;
    public final Fragment fragment;
    public final boolean ignoreCache;
    /**
     * 0 selects the TripsFragment path in every method, and any other value selects the
     * DestinationsFragment path. The fragment must be of the matching class, or the casts throw.
     */
    public final int kind;
    public final boolean reload;
    /**
     * Always true from the constructor, so showResults always scrolls the list back to its first
     * row.
     */
    public final boolean scrollToTop;
    /**
     * Snapshot of the fragment's filter taken in onPreExecute. queryTrips casts it to FilterState
     * for kind 0 and to PointSelection otherwise, and reads it only when rebuilding, so a null
     * filter value makes a rebuild throw when the first flag is read.
     */
    public Observable filter;

    public TripLoadTask(Fragment fragment, boolean reload, boolean ignoreCache, int kind) {
        super();
        this.kind = kind;
        this.fragment = fragment;
        this.reload = reload;
        this.scrollToTop = true;
        this.ignoreCache = ignoreCache;
    }

    /**
     * Runs on the background thread. It returns the sorted list to show, an empty list when the
     * filter excludes every type, or null when the task was cancelled or the database was closed
     * before the query; showResults ignores a null result.
     */
    public final ArrayList queryTrips() {
        boolean ignoreCache = this.ignoreCache;
        boolean reload = this.reload;
        int kind = this.kind;
        ArrayList tripList = null;
        Fragment fragment = this.fragment;
        switch (kind) {
            case 0: {
                TripsFragment fragment1 = (TripsFragment) fragment;
                // Reuses the rows already loaded when there are any and neither reload nor
                // ignoreCache is set; only the distances, name filtering and order are redone.
                if (fragment1.allTrips.size() != 0 && !reload && !ignoreCache) {
                    tripList = TripsFragment.computeDistancesAndSort(fragment1, fragment1.allTrips);
                } else {
                    // Cleared before querying, so a cancelled rebuild or one against a closed
                    // database leaves the cache empty, and the next load queries again.
                    fragment1.allTrips.clear();

                    // firstRun records whether this database is empty; a zero count later makes
                    // showResults show the about view instead of the list.
                    RegistrationsDao dao = (RegistrationsDao) ApplicationController.instance.getServiceRegistry().getDatabase("DigiTheme_3a7e34a3_0083_4caf_97e7_66cb71d15c79");
                    this.firstRun = dao.countIfOpen(null) == 0;

                    // Each type whose flag is false adds a type clause, and clauses are joined by
                    // OR. paddling governs both Padletur and Rotur, and other governs both Annen
                    // tur and rows with no type. For example, with only hiking and skiing false
                    // the result is type='Fottur' OR type='Skitur'.
                    String sql = TripsFragment.appendTypeClause(fragment1, ((FilterState) this.filter).hiking, "Fottur", "");
                    sql = TripsFragment.appendTypeClause(fragment1, ((FilterState) this.filter).biking, "Sykkeltur", sql);
                    sql = TripsFragment.appendTypeClause(fragment1, ((FilterState) this.filter).paddling, "Padletur", sql);
                    sql = TripsFragment.appendTypeClause(fragment1, ((FilterState) this.filter).paddling, "Rotur", sql);
                    sql = TripsFragment.appendTypeClause(fragment1, ((FilterState) this.filter).skiing, "Skitur", sql);
                    sql = TripsFragment.appendTypeClause(fragment1, ((FilterState) this.filter).fishing, "Fisketur", sql);
                    sql = TripsFragment.appendTypeClause(fragment1, ((FilterState) this.filter).other, "Annen tur", sql);
                    sql = TripsFragment.appendTypeClause(fragment1, ((FilterState) this.filter).other, null, sql);

                    // An empty selection means every flag read above was true, and the result is
                    // an empty list rather than an unfiltered query.
                    if (sql.length() == 0) {
                        tripList = new ArrayList();
                    } else {
                        sql = StringUtils.join("(", sql, ")");
                        // A task cancelled while the selection was being built returns null
                        // without querying.
                        if (!this.isCancelled()) {
                            if (dao.isOpen()) {
                                Cursor cursor = dao.queryPointRecords(sql, null);
                                TourItem tripItem;
                                while (cursor.moveToNext()) {
                                    tripItem = new TourItem();

                                    // Fields the query does not fill get fixed defaults, and
                                    // mediaUrl stays null unless the row has media.
                                    tripItem.time = "";
                                    tripItem.season = "";
                                    tripItem.mediaUrl = null;

                                    // Column indices are looked up once and cached on TourItem
                                    if (TourItem.titleColumn == -1) {
                                        TourItem.titleColumn = cursor.getColumnIndex("title");
                                    }
                                    tripItem.title = cursor.getString(TourItem.titleColumn);
                                    if (TourItem.shapeIdColumn == -1) {
                                        TourItem.shapeIdColumn = cursor.getColumnIndex("shapeid");
                                    }
                                    // A null shapeid or _id is stored as -1 rather than 0.
                                    tripItem.shapeId = (cursor.isNull(TourItem.shapeIdColumn)) ? (long) -1 : cursor.getLong(TourItem.shapeIdColumn);
                                    if (TourItem.schemaIdColumn == -1) {
                                        TourItem.schemaIdColumn = cursor.getColumnIndex("_id");
                                    }
                                    tripItem.schemaId = (cursor.isNull(TourItem.schemaIdColumn)) ? (long) -1 : cursor.getLong(TourItem.schemaIdColumn);

                                    if (TourItem.idColumn == -1) {
                                        TourItem.idColumn = cursor.getColumnIndex("id");
                                    }
                                    // The id column is read as text and parsed, so a row with a
                                    // null or non-numeric id throws NumberFormatException out of
                                    // doInBackground.
                                    tripItem.id = Long.parseLong(cursor.getString(TourItem.idColumn));

                                    if (TourItem.latitudeColumn == -1) {
                                        TourItem.latitudeColumn = cursor.getColumnIndex("latitude");
                                    }
                                    // Null coordinates are stored as 0, but distanceToUser below
                                    // checks the cursor columns themselves, so such rows still get
                                    // -1.
                                    tripItem.latitude = (cursor.isNull(TourItem.latitudeColumn)) ? 0 : cursor.getDouble(TourItem.latitudeColumn);
                                    if (TourItem.longitudeColumn == -1) {
                                        TourItem.longitudeColumn = cursor.getColumnIndex("longitude");
                                    }
                                    tripItem.longitude = (cursor.isNull(TourItem.longitudeColumn)) ? 0 : cursor.getDouble(TourItem.longitudeColumn);

                                    if (TourItem.mediaColumn == -1) {
                                        TourItem.mediaColumn = cursor.getColumnIndex("media");
                                    }
                                    tripItem.media = cursor.getString(TourItem.mediaColumn);
                                    if (TourItem.typeColumn == -1) {
                                        TourItem.typeColumn = cursor.getColumnIndex("type");
                                    }
                                    tripItem.type = cursor.getString(TourItem.typeColumn);

                                    if (TourItem.distanceColumn == -1) {
                                        TourItem.distanceColumn = cursor.getColumnIndex("distance");
                                    }
                                    tripItem.distance = (cursor.isNull(TourItem.distanceColumn)) ? 0 : cursor.getDouble(TourItem.distanceColumn);
                                    if (TourItem.codeColumn == -1) {
                                        TourItem.codeColumn = cursor.getColumnIndex("code");
                                    }
                                    // zone comes from the code column, with -1 standing for null.
                                    tripItem.zone = (cursor.isNull(TourItem.codeColumn)) ? -1 : cursor.getInt(TourItem.codeColumn);

                                    Location location = new Location("BriviMexLocation");
                                    location.setLatitude(tripItem.latitude);
                                    location.setLongitude(tripItem.longitude);

                                    Location lastLocation = TrackerModel.getInstance().lastLocation;
                                    // -1 marks "no fix yet" or a trip without coordinates. The
                                    // value is in meters otherwise.
                                    tripItem.distanceToUser = lastLocation != null && !cursor.isNull(TourItem.latitudeColumn) && !cursor.isNull(TourItem.longitudeColumn) ? lastLocation.distanceTo(location) : -1;

                                    // The download URL is built only for a non-empty media id,
                                    // which is appended as the uuid parameter.
                                    if (tripItem.media != null && (tripItem.media).length() > 0) {
                                        tripItem.mediaUrl = "https://media.example/WebServices/generic/Media.asmx/Download?uuid=" + tripItem.media;
                                    }
                                    fragment1.allTrips.add(tripItem);
                                }
                                cursor.close();

                                // The freshly filled cache goes through the same sorting and
                                // filtering as the cached path, so both paths return the same kind
                                // of list.
                                tripList = TripsFragment.computeDistancesAndSort(fragment1, fragment1.allTrips);
                            }
                        }
                    }
                }
                return tripList;
            }
            default: {
                DestinationsFragment mainActivity = (DestinationsFragment) fragment;

                int cnt = mainActivity.allDestinations.size();

                ArrayList cache = mainActivity.allDestinations;

                // Rebuilds when the destinations cache is empty or a reload or cache bypass was
                // requested; otherwise the cache is only re-sorted.
                if ((cnt == 0) || reload || ignoreCache) {
                    ArrayList<Trail> trailsList = new ArrayList<Trail>();

                    RegistrationsDao dao = (RegistrationsDao) ApplicationController.instance.getServiceRegistry().getDatabase("DigiTheme_cc66a653_fc9b_4c63_9ce8_5ab99ae4f93f");

                    // noTrails is true when the database holds records, so firstRun ends up true
                    // only for a count of zero.
                    boolean noTrails = !(dao.countIfOpen(null) == 0);
                    this.firstRun = !noTrails;

                    // Type clauses and grade clauses are built separately from the PointSelection
                    // flags, with other covering both Annet and a null type.
                    String sql = DestinationsFragment.buildFilterClause(mainActivity, ((PointSelection) filter).hiking, "type", "Fottur", "");
                    sql = DestinationsFragment.buildFilterClause(mainActivity, ((PointSelection) filter).biking, "type", "Sykkeltur", sql);
                    sql = DestinationsFragment.buildFilterClause(mainActivity, ((PointSelection) filter).buggy, "type", "Trilletur", sql);
                    sql = DestinationsFragment.buildFilterClause(mainActivity, ((PointSelection) filter).nearby, "type", "Nærtur", sql);
                    sql = DestinationsFragment.buildFilterClause(mainActivity, ((PointSelection) filter).skiing, "type", "Skitur", sql);
                    sql = DestinationsFragment.buildFilterClause(mainActivity, ((PointSelection) filter).paddle, "type", "Padletur", sql);
                    sql = DestinationsFragment.buildFilterClause(mainActivity, ((PointSelection) filter).other, "type", "Annet", sql);
                    sql = DestinationsFragment.buildFilterClause(mainActivity, ((PointSelection) filter).other, "type", null, sql);

                    String sql2 = DestinationsFragment.buildFilterClause(mainActivity, ((PointSelection) filter).easy, "gradering", "Enkel", "");
                    sql2 = DestinationsFragment.buildFilterClause(mainActivity, ((PointSelection) filter).medium, "gradering", "Middels", sql2);
                    sql2 = DestinationsFragment.buildFilterClause(mainActivity, ((PointSelection) filter).hard, "gradering", "Krevende", sql2);
                    sql2 = DestinationsFragment.buildFilterClause(mainActivity, ((PointSelection) filter).expert, "gradering", "Ekspert", sql2);

                    // The two groups are joined with AND, so a row must satisfy each group. If
                    // either group is empty, nothing can match, and an empty list is returned
                    // without a query.
                    if ((sql.length() == 0) || (sql2.length() == 0)) {
                        tripList = new ArrayList();
                    } else {
                        sql = "(" + sql + ")" + " AND " + "(" + sql2 + ")";
                        if (!this.isCancelled()) {
                            // Load trails
                            if (dao.isOpen()) {

                                Cursor cursor = dao.queryPointRecords(sql, null);

                                try {
                                    // moveToFirst returns false on an empty result, which leaves
                                    // trailsList empty.
                                    if (cursor.moveToFirst()) {
                                        do {
                                            Trail trail = new Trail(cursor);
                                            trailsList.add(trail);
                                        }
                                        while (cursor.moveToNext());
                                    }
                                } catch (Exception exception) {
                                    // Logged rather than thrown, so the trails read before the
                                    // failure are still cached and shown.
                                    Log.e(DestinationsFragment.class.getSimpleName(), "Exception while loading destinations", exception);
                                } finally {
                                    cursor.close();
                                }

                                // The cache is replaced only after the cursor is closed. It is
                                // left untouched when the task is cancelled or the database is
                                // closed.
                                cache.clear();
                                cache.addAll(trailsList);

                                tripList = DestinationsFragment.sortDestinations(mainActivity, trailsList);
                            }
                        }
                    }
                } else {
                    // Cached path: the stored destinations are only re-sorted.
                    tripList = DestinationsFragment.sortDestinations(mainActivity, cache);
                }
                return tripList;
            }
        }
    }

    /**
     * Runs on the UI thread from onPostExecute. It does nothing for a null list or a cancelled
     * task, so a cancelled load or one against a closed database leaves the screen as it was.
     */
    public final void showResults(ArrayList tripList) {
        boolean scrollToTop = this.scrollToTop;
        int kind = this.kind;
        Fragment fragment = this.fragment;
        switch (kind) {
            case 0: {
                if (!this.isCancelled() && tripList != null) {

                    TripsFragment tripsFragment = (TripsFragment) fragment;

                    // visibleTrips is the adapter's own item list, so replacing its contents in
                    // place and then notifying is enough to redraw.
                    tripsFragment.visibleTrips.clear();
                    tripsFragment.visibleTrips.addAll(tripList);

                    tripsFragment.adapter.notifyDataSetChanged();
                    if (scrollToTop) {
                        tripsFragment.listView.scrollToPosition(0);
                    }
                    // When data is present, the loading flag is set to true and the list is shown.
                    // On a first run, the flag is false, the list is hidden and the about view is
                    // shown instead.
                    if (!this.firstRun) {
                        tripsFragment.loadingViewModel.setFlag(Boolean.TRUE);
                        tripsFragment.listLayout.setVisibility(LinearLayout.VISIBLE);

                    } else {
                        tripsFragment.loadingViewModel.setFlag(Boolean.FALSE);
                        tripsFragment.listLayout.setVisibility(LinearLayout.GONE);
                        if (this.firstRun) {

                            tripsFragment.aboutView.setVisibility(BriviMexAboutView.VISIBLE);

                        } else {
                            tripsFragment.aboutView.setVisibility(BriviMexAboutView.GONE);
                            tripsFragment.loadView.setVisibility(BriviMexLoadView.GONE);
                            tripsFragment.listLayout.setVisibility(LinearLayout.VISIBLE);
                        }
                    }
                }
                return;
            }
            default: {
                if (!this.isCancelled() && tripList != null) {
                    // The local named mainActivity holds visibleDestinations. Its contents are
                    // replaced in place before the adapter is notified.
                    ArrayList mainActivity = ((DestinationsFragment) fragment).visibleDestinations;
                    mainActivity.clear();
                    mainActivity.addAll(tripList);

                    ((DestinationsFragment) fragment).adapter.notifyDataSetChanged();

                    if (scrollToTop) {
                        ((DestinationsFragment) fragment).recyclerView.scrollToPosition(0);
                    }

                    // Show first run view
                    boolean display_garvetor_about = ApplicationController.instance.preferences.getBoolean("parkingsLoaded", false);

                    // The local display_garvetor_about holds the parkingsLoaded preference,
                    // default false. The check below passes on a first run, or when parkings are
                    // not loaded and the device is on Wi-Fi or at connection speed tier 3.
                    boolean isWiFiSpeedTierHigh = AppUtil.isWifiConnected() || AppUtil.getConnectionSpeedTier() == 3;

                    if (this.firstRun || (!display_garvetor_about && isWiFiSpeedTierHigh)) {
                        SharedPreferences preferences = ApplicationController.instance.preferences;
                        boolean parkingsLoaded = preferences.getBoolean("parkingsLoaded", false);
                        preferences = ApplicationController.instance.preferences;
                        boolean displayAbout = preferences.getBoolean("display_garvetor_about", true);
                        // The panel opens only when the "display_garvetor_about" preference has
                        // been set to false and parkings are still not loaded.
                        if (!displayAbout && !parkingsLoaded) {
                            // The Intent names GarveTorLoadActivity but is handed, with
                            // GarvetorLoadFragment, loadType 1 and request code 1092, to
                            // AppUtil.openFragmentInPanel.
                            Intent intent = new Intent(((DestinationsFragment) fragment).requireActivity(), GarveTorLoadActivity.class);
                            intent.putExtra("loadType", 1);
                            Log.d(((DestinationsFragment) fragment).getClass().getSimpleName(), "Start load activity from showFirstView");
                            AppUtil.openFragmentInPanel(((DestinationsFragment) fragment).requireActivity(), GarvetorLoadFragment.class, intent, 1092, false);
                        }
                    }
                }
                return;
            }
        }
    }

    @Override
    public final Object doInBackground(Object[] params) {
        // Both kinds run the same query method. params must be a Void array, as loadTrips passes,
        // or the cast throws.
        switch (kind) {
            case 0: {
                Void[] voids = (Void[]) params;
                return queryTrips();
            }
            default: {
                Void[] voids = (Void[]) params;
                return queryTrips();
            }
        }
    }

    @Override
    public final void onPostExecute(Object result) {
        // AsyncTask calls onCancelled instead of this for a cancelled task, and showResults checks
        // isCancelled as well.
        switch (kind) {
            case 0: {
                ArrayList tripList = (ArrayList) result;
                showResults(tripList);
                return;
            }
            default: {
                ArrayList tripList = (ArrayList) result;
                showResults(tripList);
                return;
            }
        }
    }

    @Override
    public final void onPreExecute() {
        int kind = this.kind;
        Fragment fragment = this.fragment;
        // Runs on the UI thread before doInBackground, so the filter's LiveData value is read here
        // and kept in filter for the background thread.
        switch (kind) {
            case 0: {
                super.onPreExecute();
                Observable observable = (FilterState) ((TripsFragment) fragment).filterViewModel.getFilter().getValue();
                this.filter = observable;
                return;
            }
            default: {
                super.onPreExecute();
                Observable observable = (PointSelection) ((DestinationsFragment) fragment).gpsViewModel.getFilters().getValue();
                this.filter = observable;
                return;
            }
        }
    }
}
