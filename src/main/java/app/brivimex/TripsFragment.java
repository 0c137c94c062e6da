/*
 * Shows a searchable, sortable list of trips held in two lists: allTrips keeps every row
 * TripLoadTask read, and visibleTrips, which the adapter displays, keeps the filtered and
 * distance-sorted subset. loadTrips starts a TripLoadTask of kind 0, which builds its selection
 * with appendTypeClause, picks and orders rows with computeDistancesAndSort, and then refills
 * visibleTrips. onActivityCreated obtains the shared view models before onResume observes the
 * filter. onPause removes each listener onResume registers and cancels any running load.
 */
package app.brivimex;

import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import androidx.lifecycle.ViewModelProvider;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.internal.OwnerDialogCallback;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.MapActivity;
import no.soldetec.norgeskart.R;
import no.soldetec.norgeskart.ui.activities.BriviMexDetailsActivity;
import no.soldetec.norgeskart.ui.views.BriviMexAboutView;
import no.soldetec.norgeskart.ui.views.BriviMexLoadView;

import app.callback2.TrackerModel;
import app.about.BriviMexAboutListener;
import app.about.BriviMexLoadListener;
import app.map.gesture.MapStateListener;
import app.map.GeoPoint;
import app.garvetor.TripActionListener;
import app.garvetor.BriviMexAdapter;
import app.bratevel.FilterDialog;
import app.bratevel.FilterViewModel;
import app.selection.AlertDialogBuilder;
import app.dravetra.AppUtil;
import map.orientation.LocationObserver;
import compat.ColorHelper;
import app.sort.DistanceComparator;
import util.StringUtils;
import tours.TourItem;

public class TripsFragment extends Fragment implements BriviMexAboutListener, BriviMexLoadListener, MapStateListener, TripActionListener, MenuItem.OnMenuItemClickListener {
    public static final int defaultRequestCode = 0;
    public BriviMexAboutView aboutView;
    public BriviMexLoadView loadView;
    public RecyclerView listView;
    public LinearLayout listLayout;
    public Toolbar toolbar;

    /**
     * Matched against lowercased titles in computeDistancesAndSort; an empty value turns name
     * filtering off.
     */
    public String nameFilter = "";
    public BriviMexAdapter adapter;
    /**
     * The most recently started load; a new load or onPause cancels it.
     */
    public TripLoadTask loadTask = null;

    /**
     * Every row from the last database load, reused by TripLoadTask until a reload or cache
     * bypass.
     */
    public final ArrayList allTrips = new ArrayList();
    /**
     * Shared by reference with the adapter in onCreateView and refilled in place by
     * TripLoadTask.showResults.
     */
    public final ArrayList visibleTrips = new ArrayList();

    /**
     * When true and a location fix exists, distances are measured from the user instead of the map
     * center, and map animations no longer trigger reloads.
     */
    public boolean useMyLocation = false;
    public Intent resultIntent;
    public final ObserverDispatcher filterObserver = new ObserverDispatcher(this);
    public FilterViewModel filterViewModel;

    /**
     * Set when details are opened outside MapActivity; nothing here resets it.
     */
    public boolean launchedOutsideMap = false;
    /**
     * Layout manager state saved in onPause and restored in onResume.
     */
    public Parcelable listState;

    public FlagViewModel loadingViewModel;

    public final LocationObserver locationListener = new LocationObserver(this);

    /**
     * Adds a clause only when show is false, putting OR before it when clause already has content;
     * otherwise clause is returned unchanged. Starting from an empty clause, a false Fottur call
     * gives type='Fottur', and a following false Skitur call gives type='Fottur' OR type='Skitur'.
     * A null title adds a type IS NULL test instead. The fragment argument is not used.
     */
    public static String appendTypeClause(TripsFragment tripsFragment, boolean show, String title, String clause) {
        if (!show) {
            if (clause.length() > 0) {
                clause += " OR ";
            }
            if (title != null) {
                clause += "type='" + title + "'";
            } else {
                clause = StringUtils.concat(clause, "type IS NULL");
            }
        }
        return clause;
    }

    /**
     * Returns a new list of the given items that pass the name and coordinate checks, sorted with
     * DistanceComparator. Every item, kept or not, gets spareValue set to its distance in meters
     * from the user or from the map center.
     */
    public static ArrayList computeDistancesAndSort(TripsFragment tripsFragment, ArrayList traints) {
        Location lastLocation = ApplicationController.instance
                .getServiceRegistry()
                .tracker
                .lastLocation
                ;
        Location mapCenter = new Location("mapCenter");
        // Outside MapActivity, the center is read from preferences stored as integer microdegrees,
        // so 59913900 becomes 59.9139; with no saved value the center is 0,0.
        if (tripsFragment.getActivity() instanceof MapActivity) {
            GeoPoint point = ((MapActivity) tripsFragment.getActivity())
                    .mapView
                    .getMapCenterLatLon();
            mapCenter.setLatitude(point.coordinate.y);
            mapCenter.setLongitude(point.coordinate.x);
        } else {
            SharedPreferences preferences = ApplicationController.instance.preferences;
            double lat = preferences.getInt("latitude", 0) / 1E6;
            double lon = preferences.getInt("longitude", 0) / 1E6;
            mapCenter.setLatitude(lat);
            mapCenter.setLongitude(lon);
        }

        ArrayList filtered = new ArrayList();

        Iterator trait = traints.iterator();
        while (trait.hasNext()) {
            TourItem tripItem = (TourItem) trait.next();

            Location tripLoc = new Location("");
            tripLoc.setLatitude(tripItem.latitude);
            tripLoc.setLongitude(tripItem.longitude);

            // The user's position is used only when useMyLocation is on and the tracker has a fix;
            // otherwise the map center is used.
            if (tripsFragment.useMyLocation
                    && lastLocation != null) {
                tripItem.spareValue = lastLocation.distanceTo(tripLoc);
            } else {
                tripItem.spareValue = mapCenter.distanceTo(tripLoc);
            }

            // Only the title is lowercased, so nameFilter must already be in lowercase to match.
            if ((tripsFragment.nameFilter.length() > 0) && (!tripItem.title.toLowerCase().contains(tripsFragment.nameFilter))) {
                continue;
            }

            // Drops an item whose latitude exceeds 90 or longitude exceeds 180 when its computed
            // distance is exactly 0.
            if ((tripItem.spareValue == 0) && ((tripItem.latitude > 90) || (tripItem.longitude > 180))) {
                continue;
            }

            filtered.add(tripItem);
        }
        DistanceComparator comparator = new DistanceComparator(tripsFragment, 4);
        Collections.sort(filtered, comparator);
        return filtered;
    }

    @Override
    public final void onPause() {
        // The scroll position is saved here and restored in onResume.
        this.listState = this.listView.getLayoutManager().onSaveInstanceState();

        // Cancelling with interruption stops a load started before the pause from updating the
        // list afterwards.
        if (this.loadTask != null) {
            this.loadTask.cancel(true);
        }

        // This removal, and the tracker removal below, pair with the registrations in onResume, so each
        // resume registers the observers only once.
        this.filterViewModel.getFilter().removeObserver(this.filterObserver);

        if (this.getActivity() instanceof MapActivity) {
            ((MapActivity) this.getActivity()).mapView.mapStateListeners.remove(this);
        }

        TrackerModel tracker = TrackerModel.getInstance();
        tracker.removeObserver(this.locationListener);

        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        BriviMexAboutView aboutView = this.aboutView;
        // The about view is reset to its download prompt on each resume.
        aboutView.subscribeButton.setVisibility(View.GONE);
        aboutView.loadButton.setVisibility(View.VISIBLE);
        aboutView.howToStartTitleView.setText(R.string.download_brivimex_title);
        aboutView.howToStartDescriptionView.setText(R.string.download_brivimex_description);

        ArrayList visibleTrips = this.visibleTrips;
        // The scroll position is restored only when the list already has rows.
        if ((visibleTrips != null) && (visibleTrips.size() > 0)) {
            if (this.listState != null) {
                this.listView.getLayoutManager().onRestoreInstanceState(this.listState);
            }
        }

        if (this.getActivity() instanceof MapActivity) {
            ((MapActivity) this.getActivity()).mapView.addMapStateListener(this);
        }

        this.resultIntent = new Intent();
        // With the fragment as lifecycle owner, LiveData delivers the current filter once the
        // fragment is active and stops delivering after removeObserver in onPause.
        this.filterViewModel.getFilter().observe(this, this.filterObserver);

        TrackerModel tracker = TrackerModel.getInstance();
        tracker.addObserver(this.locationListener);
    }

    /**
     * Opens the details panel for one trip, identified only by its schemaId, with request code
     * defaultRequestCode.
     */
    public final void openDetails(TourItem tripItem) {
        Intent intent = new Intent(getContext(), BriviMexDetailsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong("schemaId", tripItem.schemaId);
        if (!(getActivity() instanceof MapActivity)) {
            this.launchedOutsideMap = true;
        }

        intent.putExtras(bundle);
        AppUtil.openFragmentInPanel((FragmentActivity) getContext(), BrivimexDetailsFragment.class, intent, defaultRequestCode, false);
    }

    /**
     * z becomes the task's ignoreCache flag, so loadTrips(true) rebuilds from the database while
     * loadTrips(false) reuses allTrips when it has rows. reload is always false here, and the
     * previous task is cancelled so that it cannot show its result.
     */
    public final void loadTrips(boolean z) {
        if (this.loadTask != null) {
            this.loadTask.cancel(true);
        }
        this.loadTask = new TripLoadTask(this, false, z, 0);
        this.loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    @Override
    public final void onAnimationEnd() {
        // Moving the map changes only the map-center distances, so a reload from the cache is
        // needed only when useMyLocation is off.
        if (!this.useMyLocation) {
            loadTrips(false);
        }
    }

    @Override
    public final void onAnimationStart() {
    }

    /**
     * Handles the three toolbar items wired in onCreateView, telling them apart by id, and returns
     * true for every item, including unknown ones.
     */
    @Override // android.view.MenuItem.OnMenuItemClickListener
    public final boolean onMenuItemClick(MenuItem item) {
        View view;
        PopupMenu popupMenu;
        switch (item.getItemId()) {
            case R.id.action_filter:
                FilterDialog dialog = new FilterDialog();
                Bundle bundle = new Bundle();
                dialog.setArguments(bundle);
                dialog.show(this.getActivity().getSupportFragmentManager(), "BriviMexFilterDialog");
                break;
            case R.id.action_refresh:
                AlertDialogBuilder builder = new AlertDialogBuilder(getContext());
                builder.setContent(R.string.brivimex_refresh_warning);
                builder.setPositiveText(R.string.garvetor_refresh);
                builder.setNegativeText(R.string.cancel);
                builder.positiveCallback = new OwnerDialogCallback(this, 5);
                builder.show();
                break;
            case R.id.action_sort:
                view = this.toolbar.findViewById(R.id.action_sort);
                popupMenu = new PopupMenu(this.getActivity(), view);

                // Force the popup to show item icons via reflection
                try {
                    // Any failure in this reflective lookup is swallowed, so the sort menu still
                    // opens, just without icons.
                    Field popupField = Class.forName(popupMenu.getClass().getName()).getDeclaredField("mPopup");
                    popupField.setAccessible(true);
                    Object menuPopupHelper = popupField.get(popupMenu);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, Boolean.TRUE);
                } catch (Exception e) {
                }

                popupMenu.getMenuInflater().inflate(R.menu.garvetor_sort_menu, popupMenu.getMenu());
                Fragment mainActivity = this;
                // Sort choices go to a SortMenuItemClickListener bound to this fragment.
                popupMenu.setOnMenuItemClickListener(new SortMenuItemClickListener(0, mainActivity));
                popupMenu.show();
                break;
        }
        return true;
    }

    @Override
    public final void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // Both view models come from the same provider, built on getActivity(), so the filter seen here is
        // the one TripLoadTask reads in onPreExecute.
        androidx.lifecycle.ViewModelProvider provider = new androidx.lifecycle.ViewModelProvider((androidx.lifecycle.ViewModelStoreOwner) this.getActivity());
        // This runs before onResume, which needs filterViewModel to be set here.
        FlagViewModel flagViewModel = provider.get(FlagViewModel.class);
        this.loadingViewModel = flagViewModel;
        FilterViewModel filterViewModel = provider.get(FilterViewModel.class);
        this.filterViewModel = filterViewModel;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        View view = inflater.inflate(R.layout.fragment_brivimex_trips, viewGroup, false);
        this.aboutView = view.findViewById(R.id.aboutView);
        this.loadView = view.findViewById(R.id.loadView);
        this.listLayout = view.findViewById(R.id.listLayout);
        this.listView = view.findViewById(R.id.listView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        this.listView.setLayoutManager(layoutManager);

        // The adapter gets visibleTrips itself, so later in-place changes to that list reach it.
        ArrayList trips = this.visibleTrips;
        this.adapter = new BriviMexAdapter();
        this.adapter.items = trips;
        this.adapter.listener = this;
        this.listView.setAdapter(this.adapter);

        this.loadView.setListener(this);
        this.aboutView.setListener(this);

        EditText editText = (EditText) view.findViewById(R.id.nameFilterTV);
        editText.addTextChangedListener(new SearchTextWatcher(this, editText, 0));
        editText.setOnTouchListener(new ClearTextTouchListener(editText, 0));

        this.toolbar = (Toolbar) view.findViewById(R.id.toolbarActionbar);
        this.toolbar.setNavigationIcon(R.drawable.ic_action_back);

        this.toolbar.setNavigationOnClickListener(new androidx.appcompat.app.OwnerClickListener(this, 13));
        this.toolbar.setTitle(R.string.menu_title_brivimex);

        this.toolbar.setBackgroundColor(ColorHelper.getColor(this.getActivity(), R.color.brivimex_background));

        this.toolbar.inflateMenu(R.menu.brivimex_toolbar_menu);
        // All three menu items route to onMenuItemClick, so the inflated menu must have at least
        // three items.
        MenuItem menuItem = this.toolbar.getMenu().getItem(0);
        menuItem.setOnMenuItemClickListener(this);
        menuItem = this.toolbar.getMenu().getItem(1);
        menuItem.setOnMenuItemClickListener(this);
        menuItem = this.toolbar.getMenu().getItem(2);
        menuItem.setOnMenuItemClickListener(this);
        return view;
    }

    @Override
    public final void onMapChanged() {
    }
}
