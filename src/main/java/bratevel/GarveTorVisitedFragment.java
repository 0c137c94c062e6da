package bratevel;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.appcompat.widget.OwnerSpinnerListener;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import app.dravetra.AppUtil;
import app.layers2.LayerConfig;
import app.selection.AlertDialogBuilder;
import app.storage.FamilyDao;
import app.storage.FamilyMember;
import app.storage.GarveTorCredentialsDao;
import app.garvetor.VisitedAdapter;
import app.garvetor.VisitedListCallbacks;
import callbacks.ActionCallback;
import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.R;
import no.soldetec.norgeskart.ui.activities.GarveTorDetailsActivity;
import no.soldetec.norgeskart.ui.activities.GarveTorLoadActivity;
import garvetor.FetchVisitedResultsTask;
import tours.TrailMedia;

public class GarveTorVisitedFragment extends Fragment implements VisitedListCallbacks {
    /**
     * Shared static SimpleDateFormat: it is not thread-safe, so use it only from one thread. It
     * formats with the default locale.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("d. MMM yyyy");

    /**
     * Linear layout holding filter spinners and list.
     */
    public LinearLayout listLayout;

    /**
     * Linear layout holding buttons for registering GarveTor user or log on.
     */
    public LinearLayout registerLogInLayout;

    /**
     * Linear layout holding spinners for selecting member and year.
     */
    public LinearLayout filterLayout;

    /**
     * List of visited destinations.
     */
    public RecyclerView visitedList;
    public VisitedAdapter visitedAdapter;

    /**
     * Task loading visited destinations.
     */
    public VisitedLoadTask loadTask = null;

    /**
     * List of visited destinations for the chosen user and year.
     */
    public final ArrayList visitedEntries = new ArrayList();

    public Spinner memberSpinner;
    public ArrayAdapter memberAdapter;
    public final ArrayList memberNames = new ArrayList();

    /**
     * Result intent.
     */
    public Intent resultIntent;

    /**
     * Visited destinations list state saved on pause.
     */
    public Parcelable listState;

    /**
     * ViewModel for exposing GarveTor session state.
     */
    public GarveTorViewModel viewModel;

    /**
     * User nickname.
     */
    public String nickName = null;

    /**
     * Year for which visited destinations are shown.
     */
    public int year = Calendar.getInstance().get(Calendar.YEAR);

    public boolean returnedFromLogin = false;

    /**
     * Last value passed to refreshVisited.
     */
    public boolean pendingRefresh = false;

    @Override
    public final void onPause() {
        // List state is saved here and restored in onResume only if entries are present.
        listState = visitedList.getLayoutManager().onSaveInstanceState();

        // Cancelling here means a load still running while paused never writes into the list.
        if (loadTask != null) {
            loadTask.cancel(true);
        }

        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Visibility is set before the stale check, so the layouts are correct even when onResume
        // returns early.
        updateLayoutVisibility();

        // Check official competitions
        if (returnedFromLogin) {
            // When a competition reload starts, onResume returns before the list state restore and the
            // observer registration below.
            if (reloadCompetitionsIfStale()) {
                return;
            }
        }

        // Restore saved list state
        if (visitedEntries != null && visitedEntries.size() > 0) {
            if (listState != null) {
                RecyclerView.LayoutManager layoutManager = visitedList.getLayoutManager();
                if (layoutManager != null) {
                    layoutManager.onRestoreInstanceState(listState);
                }
            }
        }

        // A fresh result intent is created on every resume.
        resultIntent = new Intent();

        // View model initialization
        GarveTorSessionViewModel model;
        androidx.lifecycle.ViewModelProvider viewModelProvider =
                new androidx.lifecycle.ViewModelProvider((androidx.lifecycle.ViewModelStoreOwner) getActivity());
        model = viewModelProvider.get(GarveTorSessionViewModel.class);
        viewModel = viewModelProvider.get(GarveTorViewModel.class);

        // Observe loggedIn
        if (viewModel.loggedIn == null) {
            viewModel.loggedIn = new MutableLiveData();
            viewModel.loggedIn.setValue(Boolean.FALSE);
        }
        viewModel.loggedIn.removeObservers(getViewLifecycleOwner());
        viewModel.loggedIn.observe(getViewLifecycleOwner(), new GarveTorListChangeListener(this, 0));

        // Observe data changed
        viewModel.getDataChanged().removeObservers(getViewLifecycleOwner());
        viewModel.getDataChanged().observe(getViewLifecycleOwner(), new GarveTorListChangeListener(this, 1));
    }

    /**
     * Starts reloading competitions if they are older than three days, otherwise warns if
     * family members are missing.
     *
     * @return True if a reload was started, false if not
     */
    public final boolean reloadCompetitionsIfStale() {
        // Returns true only when a reload panel was opened. The missing-members dialog counts as
        // false.
        boolean reload = false;

        // Requires a GarveTor session
        if (LayerConfig.getGarvetorSessionId() != null) {
            // Requires both a session and isAdded(). Otherwise nothing happens and false is returned.
            if (isAdded()) {
                // Reload competitions if older than 3 days
                long lastCompetitionFetchTime =
                        ApplicationController.instance.preferences.getLong("garvetorLoadedCompetitionsDate", 0);
                // Three days is 3 * 24 * 3600 * 1000 = 259,200,000 ms. This still fits in an int
                // before widening.
                reload = System.currentTimeMillis() - lastCompetitionFetchTime > (3 * 24 * 3600 * 1000);
                if (reload) {
                    Intent intent = new Intent(requireActivity(), GarveTorLoadActivity.class);
                    intent.putExtra("loadType", 2);
                    // Request code 1092 is matched in t0, which then reloads the visited list.
                    AppUtil.openFragmentInPanel(requireActivity(), GarvetorLoadFragment.class, intent,
                            1092, false);
                } else {
                    FamilyDao familyDao = FamilyDao.getInstance();
                    FamilyMember familyMember = familyDao.getMainMember();
                    if (familyMember == null) {
                        // Tell user that family members are missing
                        AlertDialogBuilder builder = new AlertDialogBuilder(requireActivity());
                        builder.setTitle(R.string.garvetor_family_members);
                        builder.setMessage(R.string.missing_family_members_msg);
                        builder.setPositiveButton(R.string.ok);
                        builder.show();
                    }
                }
            }
        }

        return reload;
    }

    /**
     * Updates layout visibility depending on whether GarveTor credentials are stored.
     */
    public final void updateLayoutVisibility() {
        listLayout.setVisibility(View.VISIBLE);

        // Without stored credentials, only the register and login buttons are shown.
        if (GarveTorCredentialsDao.getInstance().loadCredentials() == null) {
            registerLogInLayout.setVisibility(View.VISIBLE);
            filterLayout.setVisibility(View.GONE);
            visitedList.setVisibility(View.GONE);
        } else {
            registerLogInLayout.setVisibility(View.GONE);
            filterLayout.setVisibility(View.VISIBLE);
            visitedList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens details of a visited destination entry.
     *
     * @param trailMedia Trail media entry for a visited destination.
     */
    public final void openDetails(TrailMedia trailMedia) {
        Intent intent = new Intent(getContext(), GarveTorDetailsActivity.class);

        Bundle extras = new Bundle();
        extras.putLong("schemaId", trailMedia.schemaId);
        intent.putExtras(extras);

        AppUtil.openFragmentInPanel((FragmentActivity) requireContext(), GarveTorDetailsFragment.class,
                intent, 0, false);
    }

    /**
     * Starts asynchronous visited list load.
     */
    public final void startVisitedLoad() {
        // Only one load task is tracked at a time. The previous one is cancelled so its results
        // are discarded.
        if (loadTask != null) {
            loadTask.cancel(true);
        }

        loadTask = new VisitedLoadTask(this);
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * Fetches visited results if a check-in has occurred since the last download, otherwise
     * loads visited destinations from the local database.
     */
    public final void refreshVisited(boolean retry) {
        // Records the argument even when nothing is loaded. With retry false the method does
        // nothing else.
        pendingRefresh = retry;

        if (retry) {
            // Check session
            if (LayerConfig.getGarvetorSessionId() != null) {
                // Check official competitions
                if (reloadCompetitionsIfStale()) {
                    return;
                }

                // Check if there is a pending check-in since last successful download
                long lastPendingCheckInTime =
                        ApplicationController.instance.preferences.getLong("lastPendingCheckInTime", 0L);

                long lastVisitedDownloadTime =
                        ApplicationController.instance.preferences.getLong("lastVisitedDownloadTime", 0L);

                // Strict comparison: equal times, including both defaults of 0, mean no fetch.
                boolean newResults = lastVisitedDownloadTime < lastPendingCheckInTime;
                if (newResults) {
                    Calendar calendar = Calendar.getInstance();
                    int year = calendar.get(Calendar.YEAR);
                    // Fetches the range from the current year to the next year.
                    FetchVisitedResultsTask task = new FetchVisitedResultsTask(new ActionCallback(this, 7), year, year + 1);
                    task.execute(new Void[0]);
                } else {
                    // Start load task
                    startVisitedLoad();
                }
            }
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The reload runs for any result code returned with request 1092.
        if (requestCode == 1092) {
            returnedFromLogin = false;
            updateLayoutVisibility();

            if (loadTask != null) {
                loadTask.cancel(true);
            }

            loadTask = new VisitedLoadTask(this);
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } else if (requestCode == 5) {
            // Request code 5 marks a return from the login panel. onResume then checks whether
            // competitions are stale.
            returnedFromLogin = true;
        } else {
            returnedFromLogin = false;
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate view
        View root = inflater.inflate(R.layout.fragment_garvetor_visited, container, false);
        listLayout = root.findViewById(R.id.listLayout);
        registerLogInLayout = root.findViewById(R.id.registerLogInLayout);
        filterLayout = root.findViewById(R.id.filterLayout);
        visitedList = root.findViewById(R.id.listView);

        // Populate list
        visitedList.setLayoutManager(new LinearLayoutManager(getActivity()));
        visitedAdapter = new VisitedAdapter();
        // The adapter shares visitedEntries, so the load task's in-place refill and notify are
        // enough to update it.
        visitedAdapter.items = visitedEntries;
        visitedAdapter.listener = this;
        visitedList.setAdapter(visitedAdapter);

        // Set adapter for member filter
        memberSpinner = root.findViewById(R.id.memberFilterSpinner);
        memberAdapter =
                new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, memberNames);
        memberAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        memberSpinner.setAdapter(memberAdapter);
        memberSpinner.setOnItemSelectedListener(new OwnerSpinnerListener(this, 4));

        // Year filter spinner
        Spinner yearSpinner = root.findViewById(R.id.yearSpinner);
        Calendar currentDate = Calendar.getInstance();
        int currentYear = currentDate.get(Calendar.YEAR);
        int detectedStartYear = 2017;
        // One entry per year after 2017. For example, if the current year is 2025, there are 8
        // entries, from 2025 down to 2018.
        String[] years = new String[currentYear - detectedStartYear];
        for (int year = 0; year < years.length; year++) {
            // Index 0 is the current year, and the years descend from there.
            years[year] = currentYear - year + "";
        }

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(
                getActivity(), android.R.layout.simple_spinner_item, years);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        yearSpinner.setAdapter(spinnerArrayAdapter);
        // The same array is passed, so spinner positions map to these year strings.
        yearSpinner.setOnItemSelectedListener(new SpinnerItemSelectedListener(this, years, 1));

        // Register
        MaterialButton registerButton = root.findViewById(R.id.registerButton);
        registerButton.setOnClickListener(new GarveTorClickListener(this, 0));

        // Log in
        MaterialButton logInButton = root.findViewById(R.id.logInButton);
        logInButton.setOnClickListener(new GarveTorClickListener(this, 1));

        return root;
    }
}
