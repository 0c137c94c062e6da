/*
 * Lists destinations (Trail objects) with a name filter and a choice of sorting by GPS position or
 * by the map center. onResume registers the filter, map-state and location observers and starts a
 * TripLoadTask, and onPause cancels the task and unregisters them again. Each row action either
 * acts on the host when it is the ui.activities MapActivity, or fills resultIntent, sets a result
 * code and finishes the activity. The static helpers take the fragment as a parameter to build OR
 * filter clauses and to sort destinations by distance. Check-in passes a visited-today test or a
 * series of GPS checks.
 */
package bratevel;

import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.Collections;

import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.Form;
import no.soldetec.data.model.metadata.Record;
import no.soldetec.norgeskart.MapActivity;
import no.soldetec.norgeskart.R;
import no.soldetec.norgeskart.ui.activities.GarveTorDetailsActivity;

import app.callback2.TrackerModel;
import app.dravetra.AppUtil;
import app.brivimex.ClearTextTouchListener;
import app.brivimex.SearchTextWatcher;
import app.brivimex.TripLoadTask;
import app.layers.LayerCatalog;
import app.map.GeoPoint;
import app.map.gesture.MapStateListener;
import map.orientation.LocationObserver;
import app.markers.Poi;
import app.selection.AlertDialogBuilder;
import app.storage.GarveTorVisitedDao;
import app.storage2.PointDao;
import app.storage2.RegistrationsDao;
import app.garvetor.GarveTorAdapter;
import app.garvetor.GarvetorActionListener;
import app.bratevel.CheckInDialog;
import app.bratevel.GarveTorFilterViewModel;
import app.sort.DistanceComparator;
import tours.Trail;
import util.ListUtils;

/**
 * Receives map-state callbacks while resumed, and row actions through GarvetorActionListener.
 */
public class DestinationsFragment extends Fragment implements MapStateListener, GarvetorActionListener {

    public RecyclerView recyclerView;

    public GarveTorAdapter adapter;

    public static final int defaultFlag = 0;

    // Appends an OR condition for the column unless isCircle is set.
    public static String buildFilterClause(DestinationsFragment destinationsFragment, boolean isCircle, String circleColumnName, String circleColumnName2, String filterClause) {
        String clause = filterClause;
        if (!isCircle) {
            if (clause.length() > 0)
                clause = clause.concat(" OR ");
            // Single quotes in the value are doubled so that it stays one quoted literal. For
            // example, with clause "a='1'", column "b" and value "it's", the result is "a='1' OR
            // b='it''s'". When isCircle is true, the clause is returned unchanged.
            if (circleColumnName2 != null)
                clause = clause + circleColumnName + "='" + circleColumnName2.replace("'", "''") + "'";
            else
                clause = ListUtils.join(clause, circleColumnName, " IS NULL");
        }
        return clause;
    }

    // Computes the distance to the GPS position or the map center, filters by name and sorts by distance.
    public static ArrayList<Trail> sortDestinations(DestinationsFragment fragment, ArrayList<Trail> destinations) {
        // This fix may be null, and then the map center is used even when sortByGps is true.
        Location lastLocation = ApplicationController.instance.getServiceRegistry().trackerModel.lastLocation;
        Location mapCenter = new Location("mapCenter");
        // In a norgeskart MapActivity host the center comes from the live map. Otherwise it is
        // read from preferences stored as integer microdegrees, so 59913900 / 1E06 gives 59.9139,
        // and a missing key gives 0.
        if (fragment.getActivity() instanceof MapActivity) {
            GeoPoint mapCenterLatLon = ((MapActivity) fragment.getActivity()).mapView.getMapCenterLatLon();
            mapCenter.setLatitude(mapCenterLatLon.coordinate.y);
            mapCenter.setLongitude(mapCenterLatLon.coordinate.x);
        } else {
            SharedPreferences preferences = ApplicationController.instance.preferences;
            double latitude = preferences.getInt("latitude", 0) / 1E06;
            double longitude = preferences.getInt("longitude", 0) / 1E06;
            mapCenter.setLatitude(latitude);
            mapCenter.setLongitude(longitude);
        }
        ArrayList<Trail> sorted = new ArrayList<Trail>();
        for (Trail destination : destinations) {
            if (destination == null)
                continue;
            Location destinationLocation = new Location("");
            destinationLocation.setLatitude(destination.latitude);
            destinationLocation.setLongitude(destination.longitude);
            // spareValue is overwritten on every call with the distance in metres from the chosen
            // reference point.
            if (fragment.sortByGps && lastLocation != null)
                destination.spareValue = lastLocation.distanceTo(destinationLocation);
            else
                destination.spareValue = mapCenter.distanceTo(destinationLocation);
            // Because && binds tighter than ||, a row is skipped if its lowercased name lacks
            // filterText, or if its distance is exactly 0 while its latitude exceeds 90 or its
            // longitude exceeds 180. Names are lowercased but filterText is not, so an uppercase
            // filter matches nothing.
            if (fragment.filterText.length() > 0 && !destination.name.toLowerCase().contains(fragment.filterText)
                    || destination.spareValue == 0.0 && (destination.latitude > 90.0 || destination.longitude > 180.0))
                continue;
            sorted.add(destination);
        }
        // Only the new list is sorted, and the input list keeps its order.
        Collections.sort(sorted, new DistanceComparator(fragment, 5));
        return sorted;
    }

    /**
     * Recreated on every onResume, so extras from an earlier action do not carry over.
     */
    public Intent resultIntent;

    public GarveTorViewModel viewModel;

    public Parcelable layoutState;
    /**
     * An empty string turns the name filter off.
     */
    public String filterText = "";

    /**
     * Holds the one running load, which loadDestinations and onPause cancel.
     */
    public TripLoadTask loadTask = null;
    public final ArrayList<Trail> allDestinations = new ArrayList<Trail>();
    /**
     * The adapter shows this list directly.
     */
    public final ArrayList<Trail> visibleDestinations = new ArrayList<Trail>();
    /**
     * When false, distances are measured from the map center, so onAnimationEnd reloads after each
     * map move. When true, map moves do not cause a reload.
     */
    public boolean sortByGps = false;
    /**
     * This same mode-1 instance is added in onResume and removed in onPause, and removeObserver
     * only works with the instance that was added.
     */
    public final LoginStateObserver viewModelObserver = new LoginStateObserver(this);

    @Override
    public void onPause() {
        layoutState = recyclerView.getLayoutManager().onSaveInstanceState();
        // This mirrors onResume: it cancels the running load, then removes the filter observer and
        // location listener that onResume added.
        if (loadTask != null)
            loadTask.cancel(true);
        // This undoes each registration made in onResume, so no callback reaches the fragment
        // while it is paused.
        gpsViewModel.getFilters().removeObserver(viewModelObserver);
        if (getActivity() instanceof MapActivity)
            ((MapActivity) getActivity()).mapView.mapStateListeners.remove(this);
        TrackerModel.getInstance().removeObserver(locationListener);
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The saved scroll position is applied only when rows are already present.
        if (visibleDestinations.size() > 0 && layoutState != null)
            recyclerView.getLayoutManager().onRestoreInstanceState(layoutState);
        if (getActivity() instanceof MapActivity)
            ((MapActivity) getActivity()).mapView.addMapStateListener(this);
        resultIntent = new Intent();
        // The filter observer is bound to the fragment's lifecycle, and onPause also removes it
        // explicitly.
        gpsViewModel.getFilters().observe(this, viewModelObserver);
        TrackerModel.getInstance().addObserver(locationListener);
        // Reloads every time onResume runs, whether or not a list position was restored.
        loadDestinations(true, false);
    }

    @Override
    public void onMapChanged() {

    }

    @Override
    public void onAnimationStart() {

    }

    @Override
    public void onAnimationEnd() {
        // Only the map-center mode depends on where the map is, so only that mode reloads when an
        // animation ends.
        if (!sortByGps)
            loadDestinations(false, false);
    }

    @Override
    public void onDetailsRequested(Trail destinationInfo) {
        // In a MapActivity host the shape is selected directly. Otherwise the data table, shape id
        // and point-shape ordinal go back with result code 907, and the activity finishes.
        if (getActivity() instanceof no.soldetec.ui.activities.MapActivity) {
            no.soldetec.ui.activities.MapActivity activity = (no.soldetec.ui.activities.MapActivity) getActivity();
            activity.selectShape(destinationInfo.shapeId);
        } else {
            resultIntent.putExtra("DataTable", "DigiTheme_cc66a653_fc9b_4c63_9ce8_5ab99ae4f93f");
            resultIntent.putExtra("ShapeId", destinationInfo.shapeId);
            resultIntent.putExtra("Shape", Form.Shape.point.ordinal());
            requireActivity().setResult(907, resultIntent);
            requireActivity().finish();
        }
    }

    @Override
    public void onShareRequested(Trail destinationInfo) {
        // Same pattern as onDetailsRequested: openShape is called with its last flag true, and the
        // returned result code is 909.
        if (getActivity() instanceof no.soldetec.ui.activities.MapActivity) {
            no.soldetec.ui.activities.MapActivity activity = (no.soldetec.ui.activities.MapActivity) getActivity();
            activity.openShape("DigiTheme_cc66a653_fc9b_4c63_9ce8_5ab99ae4f93f", Form.Shape.point, destinationInfo.shapeId, true, true, true);
        } else {
            resultIntent.putExtra("DataTable", "DigiTheme_cc66a653_fc9b_4c63_9ce8_5ab99ae4f93f");
            resultIntent.putExtra("ShapeId", destinationInfo.shapeId);
            resultIntent.putExtra("Shape", Form.Shape.point.ordinal());
            requireActivity().setResult(909, resultIntent);
            requireActivity().finish();
        }
    }

    @Override
    public void onWithdrawRequested(Trail destinationInfo) {
        // This matches onShareRequested except that openShape gets false as its last flag, and the
        // result code is 901.
        if (getActivity() instanceof no.soldetec.ui.activities.MapActivity) {
            no.soldetec.ui.activities.MapActivity activity = (no.soldetec.ui.activities.MapActivity) getActivity();
            activity.openShape("DigiTheme_cc66a653_fc9b_4c63_9ce8_5ab99ae4f93f", Form.Shape.point, destinationInfo.shapeId, true, true, false);
        } else {
            resultIntent.putExtra("DataTable", "DigiTheme_cc66a653_fc9b_4c63_9ce8_5ab99ae4f93f");
            resultIntent.putExtra("ShapeId", destinationInfo.shapeId);
            resultIntent.putExtra("Shape", Form.Shape.point.ordinal());
            requireActivity().setResult(901, resultIntent);
            requireActivity().finish();
        }
    }

    @Override
    public void onOpenRequested(Trail destinationInfo) {
        // The returned intent here carries only ShapeId, with result code 908.
        if (getActivity() instanceof no.soldetec.ui.activities.MapActivity) {
            no.soldetec.ui.activities.MapActivity activity = (no.soldetec.ui.activities.MapActivity) getActivity();
            activity.showShape(destinationInfo.shapeId);
        } else {
            resultIntent.putExtra("ShapeId", destinationInfo.shapeId);
            requireActivity().setResult(908, resultIntent);
            requireActivity().finish();
        }
    }

    /**
     * Set when signup opens outside a MapActivity. The next filter change handled by the mode-1
     * LoginStateObserver skips its reload and clears this flag.
     */
    public boolean detailsOpened = false;

    /**
     * Provides the filter LiveData that is observed between onResume and onPause.
     */
    public GarveTorFilterViewModel gpsViewModel;

    @Override
    public void onSignupRequested(Trail destination) {
        Intent intent = new Intent(getContext(), GarveTorDetailsActivity.class);
        Bundle bundle = new Bundle();
        // The details screen receives the row id under the key "schemaId".
        bundle.putLong("schemaId", destination.rowId);
        if (!(getActivity() instanceof MapActivity))
            detailsOpened = true;
        intent.putExtras(bundle);
        AppUtil.openFragmentInPanel((FragmentActivity) requireContext(), GarveTorDetailsFragment.class, intent, 0, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        androidx.lifecycle.ViewModelProvider viewModelProvider = new androidx.lifecycle.ViewModelProvider((androidx.lifecycle.ViewModelStoreOwner) requireActivity());
        viewModel = viewModelProvider.get(GarveTorViewModel.class);
        // Both view models come from the activity-scoped provider, so they are shared with other
        // fragments of the same activity.
        gpsViewModel = viewModelProvider.get(GarveTorFilterViewModel.class);
        // A mode-0 observer, which reloads with refreshCurrentLayer set each time dataChanged
        // emits.
        viewModel.getDataChanged().observe(getViewLifecycleOwner(), new LoginStateObserver(this, 0));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code is checked. After a 1092 return the list reloads with a layer
        // refresh, tracks reload only in a MapActivity host, and the registry's last location is
        // cleared.
        if (requestCode == 1092) {
            loadDestinations(false, true);
            LayerCatalog service = ApplicationController.instance.getServiceRegistry();
            if (getActivity() instanceof MapActivity)
                service.layers.loadTracks();
            service.lastLocation = null;
            service.setTelturLoaded(true);
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        View view = inflater.inflate(R.layout.fragment_garvetor_destinations, container, false);
        LinearLayout listLayout = view.findViewById(R.id.listLayout);
        recyclerView = view.findViewById(R.id.listView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter shows visibleDestinations, so updates to that list appear in the view.
        adapter = new GarveTorAdapter(visibleDestinations, true, false, this);
        recyclerView.setAdapter(adapter);
        RadioGroup radioGroup = view.findViewById(R.id.sortRadioGroup);
        // The radio check is set before the listener is attached, so restoring the current mode
        // does not fire the listener.
        if (sortByGps)
            radioGroup.check(R.id.sortGpsRB);
        else
            radioGroup.check(R.id.sortCrosshairRB);
        radioGroup.setOnCheckedChangeListener(new RadioCheckedChangeListener(1, this));
        MaterialButton filterButton = view.findViewById(R.id.filterButton);
        filterButton.setOnClickListener(new androidx.appcompat.app.OwnerClickListener(this, 14));

        final EditText nameFilter = (EditText) view.findViewById(R.id.nameFilterTV);
        // Name filtering and clearing the text use a SearchTextWatcher and a
        // ClearTextTouchListener, each created with index 2.
        nameFilter.addTextChangedListener(new SearchTextWatcher(this, nameFilter, 2));
        nameFilter.setOnTouchListener(new ClearTextTouchListener(nameFilter, 2));
        return view;
    }

    // Opens the check-in dialog when already visited today or when a fresh, real GPS fix is within 100 m.
    @Override
    public void onDeleteRequested(final Trail destination) {
        Poi poi = PointDao.getInstance().findById(destination.shapeId);
        // Nothing happens when no point exists for the row's shape id.
        if (poi != null) {
            final Record record = RegistrationsDao.getDao("DigiTheme_cc66a653_fc9b_4c63_9ce8_5ab99ae4f93f").findById(destination.rowId);
            // The dialog receives the record's "id" field, not destination.shapeId.
            final String shapeId = record.getString("id");
            String name =  record.getString("navn");
            if (name == null)
                name = "";
            // A place already visited today skips every location check.
            if (GarveTorVisitedDao.getInstance().hasVisitedToday(shapeId)) {
                CheckInDialog dialog = CheckInDialog.newInstance(shapeId, name);
                dialog.show(requireActivity().getSupportFragmentManager(), "GarvetorCheckInDialog");
            } else {
                LayerCatalog serviceRegistry = ApplicationController.instance.getServiceRegistry();
                Location lastLocation = serviceRegistry.trackerModel.lastLocation;
                if (lastLocation != null) {
                    // Location.isMock exists only from API 31 (S), so mock fixes are rejected only
                    // on those versions.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && lastLocation.isMock()) {
                        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(requireActivity());
                        alertDialogBuilder.setMessage(R.string.mock_location_can_not_be_used);
                        alertDialogBuilder.cancelable = false;
                        alertDialogBuilder.canceledOnTouchOutside = false;
                        alertDialogBuilder.setPositiveButton(R.string.ok);
                        alertDialogBuilder.show();
                    } else {
                        // Math.abs also rejects fixes stamped in the future. A fix 11 minutes old
                        // gives 660,000 ms, which is above 600,000 (10 minutes), so the dialog is
                        // shown. This check runs only from API 26 (O).
                        long deltaTime = System.currentTimeMillis() - lastLocation.getTime();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Math.abs(deltaTime) > 600000) {
                            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(getActivity());
                            alertDialogBuilder.setMessage(R.string.too_large_diff_gps_time_garvetor);
                            alertDialogBuilder.cancelable = false;
                            alertDialogBuilder.canceledOnTouchOutside = false;
                            alertDialogBuilder.setPositiveButton(R.string.ok);
                            alertDialogBuilder.show();
                        } else {
                            // The point stores latitude as coordinate.y and longitude as
                            // coordinate.x.
                            Location otherLocation = new Location("Poi");
                            otherLocation.setLatitude(poi.locationInfo.coordinate.y);
                            otherLocation.setLongitude(poi.locationInfo.coordinate.x);
                            float diff2Dst = lastLocation.distanceTo(otherLocation);
                            // distanceTo returns metres, so 99.9 m passes and exactly 100 m is
                            // refused.
                            if (diff2Dst < 100) {
                                CheckInDialog dialog = CheckInDialog.newInstance(shapeId, name);
                                dialog.show(requireActivity().getSupportFragmentManager(), "GarvetorCheckInDialog");
                            } else {
                                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(requireActivity());
                                alertDialogBuilder.setMessage(R.string.too_far_from_detsination_to_check_in);
                                alertDialogBuilder.cancelable = false;
                                alertDialogBuilder.canceledOnTouchOutside = false;
                                alertDialogBuilder.setPositiveButton(R.string.ok);
                                alertDialogBuilder.show();
                            }
                        }
                    }
                } else {
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(requireActivity());
                    alertDialogBuilder.setMessage(R.string.no_gps_location_when_check_in);
                    alertDialogBuilder.cancelable = false;
                    alertDialogBuilder.canceledOnTouchOutside = false;
                    alertDialogBuilder.setPositiveButton(R.string.ok);
                    alertDialogBuilder.show();
                }
            }
        }
    }


    /**
     * The same instance is added in onResume and removed in onPause.
     */
    public final LocationObserver locationListener = new LocationObserver(this);

    public void loadDestinations(boolean showMsgIfNoTrips, boolean refreshCurrentLayer) {
        if (loadTask != null)
            loadTask.cancel(true);
        // A new task replaces the cancelled one, and the trailing 1 is passed on to TripLoadTask.
        loadTask = new TripLoadTask(this, showMsgIfNoTrips, refreshCurrentLayer, 1);
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

}
