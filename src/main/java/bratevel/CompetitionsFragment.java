/*
 * Shows the competition list when a session id is stored, or a register and log-in prompt when it
 * is not. onCreateView wires the list, the filter field and three tab buttons, and onResume then
 * uses the session and the mode field to choose which filter to build and whether to start a
 * CompetitionLoadTask. At most one load task is kept in loadTask: each new load cancels the
 * previous one, and onPause cancels it too. The login screen opens with request code 5 and the
 * data reload screen with 1092, and onActivityResult sets loginPending so the next onResume knows
 * whether to check family data first.
 */
package bratevel;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.OwnerItemClickListener;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.Record;
import no.soldetec.norgeskart.R;
import no.soldetec.norgeskart.ui.activities.GarveTorCompetitionDetailsActivity;
import no.soldetec.norgeskart.ui.activities.GarveTorLoadActivity;
import no.soldetec.norgeskart.ui.activities.GarveTorLogInActivity;
import no.soldetec.ui.activities.HtmlActivity;

import app.dravetra.AppUtil;
import app.layers2.LayerConfig;
import app.selection.AlertDialogBuilder;
import app.storage.FamilyDao;
import app.storage.FamilyMember;
import app.storage2.RegistrationsDao;
import app.garvetor.ItemActionListener;
import app.garvetor.GarvetorAdapter;
import tours.Competition;

/**
 * Acts as the item action listener for its GarvetorAdapter, so a chosen row comes back through
 * onItemChosen and a link through openUrl.
 */
public class CompetitionsFragment extends Fragment implements ItemActionListener {

    public MaterialButton registerButton;
    public MaterialButton logInButton;
    public RecyclerView recyclerView;
    public AutoCompleteTextView filterTextField;
    public LinearLayout contentSwitchLayout;
    public LinearLayout filterLayout;
    public GarvetorAdapter adapter;
    public Button allButton;

    public static final int defaultMode = 0;
    /**
     * onResume handles modes 1, 2 and 3: 1 builds the family member filter and loads, 2 loads for
     * the main member, and 3 only rebuilds the council filter.
     */
    public int mode = 1;

    /**
     * Holds the one load that may be running, so that the next load or onPause can cancel it.
     */
    public CompetitionLoadTask loadTask = null;

    /**
     * The same list instance is handed to the adapter in onCreateView, so clearing it and
     * notifying the adapter empties the visible list. Being final keeps that shared reference
     * valid.
     */
    public final ArrayList<Competition> competitions = new ArrayList<Competition>();

    /**
     * A null value stands for the "all councils" entry at index 0 of the council arrays.
     */
    public String selectedCouncilId = null;
    public TextView infoTextView;

    public boolean initialLoad = true;
    public Button joinedButton;
    /**
     * The name and id arrays are parallel, so the same index gives an entry's label and its id.
     * They start empty and are rebuilt by setupCouncilFilter and setupCategoryFilter.
     */
    public String[] councilNames = new String[0];
    public String[] councilIds = new String[0];
    public String[] categoryNames = new String[0];
    public Integer[] categoryIds = new Integer[0];
    public GarveTorViewModel viewModel;

    /**
     * Forces a reload that bypasses the cache. Of the three flags, only ignoreCache is passed on
     * to the task, together with the current mode.
     */
    public static void refreshCompetitions(CompetitionsFragment fragment, boolean showNoTripsMsg) {
        fragment.loadCompetitions(showNoTripsMsg, true, false);
    }

    @Override
    public void onItemChosen(Competition competition) {
        // Opens the details panel with request code 0 and passes the competition as a serializable
        // extra. The nick is the name chosen in the member filter, which is null until
        // setupCategoryFilter has picked one.
        Intent intent = new Intent(getContext(), GarveTorCompetitionDetailsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("competitionEntry", competition);
        bundle.putString("preselectedNick", selectedCategoryName);
        intent.putExtras(bundle);
        AppUtil.openFragmentInPanel((FragmentActivity) getContext(), GarveTorCompetitionFragment.class, intent, 0, false);
    }


    /**
     * Stays true from the moment login is started until a result other than request code 5
     * arrives. While it is true, onResume calls checkFamilyMembers before loading.
     */
    public boolean loginPending = false;
    /**
     * When true, the next onResume opens the login screen and does nothing else.
     */
    public boolean startLogin = false;
    /**
     * This is the userId of the family member chosen in the filter, and it is null until
     * setupCategoryFilter selects the main member.
     */
    public Integer selectedCategoryId = null;
    public String selectedCategoryName = null;

    /**
     * Holds the list scroll position saved in onPause.
     */
    public Parcelable layoutState;


    @Override
    public void onPause() {
        // The state kept here is only handed back in onResume when the list has rows. Cancelling the
        // load stops a result from arriving after this point.
        layoutState = recyclerView.getLayoutManager().onSaveInstanceState();
        if (loadTask != null)
            loadTask.cancel(true);
        super.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();
        // A login requested earlier is opened here with request code 5, and the rest is skipped.
        // onActivityResult keeps loginPending set, so the next onResume runs checkFamilyMembers.
        if (startLogin) {
            startLogin = false;
            loginPending = true;
            Intent intent = new Intent(getActivity(), GarveTorLogInActivity.class);
            AppUtil.openFragmentInPanel(requireActivity(), GarveTorLoginFragment.class, intent, 5, false);
            return;
        }
        // Without a session id the prompt replaces the list; otherwise the logged-in view is shown
        // first, and a reload may follow.
        if (LayerConfig.getGarvetorSessionId() == null)
            showLoginPrompt();
        else {
            showLoggedInState();
            // Because of short-circuiting, checkFamilyMembers runs only while loginPending is
            // true. When it opens the reload screen and returns true, the restore and load below
            // are skipped, and the 1092 result later triggers the load.
            if (!(loginPending && checkFamilyMembers())) {
                if (competitions != null && competitions.size() > 0 && layoutState != null)
                    recyclerView.getLayoutManager().onRestoreInstanceState(layoutState);
                if (mode == 2) {
                    // In mode 2 the adapter is given the main member's friluftsraadUuid before
                    // loading. If there is no main member, nothing is loaded.
                    FamilyDao familyDao = FamilyDao.getInstance();
                    FamilyMember member = familyDao.getMainMember();
                    if (member != null) {
                        adapter.uuid = member.friluftsraadUuid;
                        loadCompetitions(true, false, true);
                    }
                } else if (mode == 1) {
                    setupCategoryFilter();
                    loadCompetitions(true, false, true);
                } else if (mode == 3)
                    setupCouncilFilter();
            }
        }
    }

    @Override
    public void openUrl(String url) {
        Intent intent = new Intent(getActivity(), HtmlActivity.class);
        intent.putExtra("url", url);
        requireActivity().startActivity(intent);
    }

    // Reloads the family data when it is older than three days, otherwise warns if no main member exists.
    public boolean checkFamilyMembers() {
        String sessionId = LayerConfig.getGarvetorSessionId();

        // With no session, or when isAdded() is false, nothing is checked and false is returned.
        if (sessionId != null && isAdded()) {
            SharedPreferences sharedPref = ApplicationController.instance.preferences;
            // If the key was never written, the default of 0 makes the data count as old, so the
            // first check always opens the reload screen.
            long lastLoadedCompetitions = sharedPref.getLong("garvetorLoadedCompetitionsDate", 0);

            // The limit is 3 × 24 × 3600 × 1000 = 259,200,000 ms, which still fits in an int. For
            // data loaded four days ago the difference is 345,600,000 ms, which is larger, so
            // oldData is true.
            boolean oldData = System.currentTimeMillis() - lastLoadedCompetitions > 3 * 24 * 3600 * 1000;
            if (oldData) {
                Intent intent = new Intent(requireActivity(), GarveTorLoadActivity.class);
                // Request code 1092 routes the result to onActivityResult, which clears
                // loginPending and reloads while ignoring the cache.
                intent.putExtra("loadType", 2);
                AppUtil.openFragmentInPanel(requireActivity(), GarvetorLoadFragment.class, intent, 1092, false);
            } else {
                FamilyMember mainMember = FamilyDao.getInstance().getMainMember();
                if (mainMember == null) {
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(requireActivity());
                    alertDialogBuilder.setTitle(R.string.garvetor_family_members);
                    alertDialogBuilder.setMessage(R.string.missing_family_members_msg);
                    alertDialogBuilder.setPositiveButton(R.string.ok);
                    alertDialogBuilder.show();
                }
            }
            // This is true only when the reload screen was opened; onResume then skips its own load.
            return oldData;
        }
        return false;
    }

    /**
     * Hides the tabs and the filter and empties the list. Both buttons use the same listener class
     * and differ only by index, 0 for register and 1 for log-in.
     */
    public void showLoginPrompt() {
        registerButton.setVisibility(View.VISIBLE);
        logInButton.setVisibility(View.VISIBLE);
        infoTextView.setText(R.string.need_garvetor_user_to_participate);
        contentSwitchLayout.setVisibility(View.GONE);
        competitions.clear();
        adapter.notifyDataSetChanged();
        filterLayout.setVisibility(View.GONE);
        registerButton.setOnClickListener(new ProfileLoginClickListener(this, 0));
        logInButton.setOnClickListener(new ProfileLoginClickListener(this, 1));
    }

    public void showLoggedInState() {
        registerButton.setVisibility(View.GONE);
        logInButton.setVisibility(View.GONE);
        infoTextView.setText(R.string.click_on_competitions_to_sign_in);
        // A hidden tab row means the prompt was shown before, or the row has not been shown yet.
        // The joined tab is clicked in code, through its CompetitionsTabClickListener, before the
        // row becomes visible. Later resumes find the row visible and skip this step.
        if (contentSwitchLayout.getVisibility() == View.GONE) {
            initialLoad = false;
            joinedButton.performClick();
            contentSwitchLayout.setVisibility(View.VISIBLE);
        }
    }

    public void setupCouncilFilter() {
        // Slot 0 is reserved for the "all councils" entry with a null id, so the arrays are one
        // longer than the record list. For example, 3 records give arrays of length 4, with the
        // records at indexes 1 to 3.
        List<Record> records = RegistrationsDao.getDao("garvetor_friluftsraad").findRecords(null, "navn");
        councilNames = new String[records.size() + 1];
        councilIds = new String[records.size() + 1];
        councilNames[0] = getResources().getString(R.string.allOutdoorCouncil);
        councilIds[0] = null;
        for (int i = 0; i < records.size(); i++) {
            Record record = records.get(i);
            councilNames[i + 1] = record.getString("navn");
            councilIds[i + 1] = record.getExternalId();
        }
        ArrayAdapter<String> sportArrayAdapter = new ArrayAdapter<String>(requireContext(), R.layout.list_item, councilNames);
        filterTextField.setAdapter(sportArrayAdapter);
        if (selectedCouncilId == null) {
            // Passing false to setText fills the field without running the dropdown filter.
            filterTextField.setText(councilNames[0], false);
            adapter.uuid = null;
        } else {
            // If the stored id is no longer among the records, the selection falls back to "all".
            // selectedCouncilId is then null, so the adapter's uuid also becomes null.
            int index = Arrays.asList(councilIds).indexOf(selectedCouncilId);
            if (index < 0) {
                selectedCouncilId = null;
                index = 0;
            }
            filterTextField.setText(councilNames[index], false);
            adapter.uuid = selectedCouncilId;
        }
    }

    public void setupCategoryFilter() {
        FamilyDao familyDao = FamilyDao.getInstance();
        ArrayList<FamilyMember> members = familyDao.findMembers(null);
        // There is one entry per family member and no "all" entry, unlike the council filter.
        categoryNames = new String[members.size()];
        categoryIds = new Integer[members.size()];
        for (int i = 0; i < members.size(); i++) {
            FamilyMember member = members.get(i);
            categoryNames[i] = member.nickname;
            categoryIds[i] = member.userId;
        }
        ArrayAdapter<String> sportArrayAdapter = new ArrayAdapter<String>(requireContext(), R.layout.list_item, categoryNames);
        filterTextField.setAdapter(sportArrayAdapter);
        FamilyMember mainMember = familyDao.getMainMember();
        // With nothing selected yet, the first entry whose nickname equals the main member's
        // nickname is chosen. If none matches, the selection stays null and the field text is
        // unchanged.
        if (selectedCategoryId == null) {
            for (int i = 0; i < categoryNames.length; i++) {
                if (mainMember.nickname.equals(categoryNames[i])) {
                    filterTextField.setText(categoryNames[i], false);
                    selectedCategoryId = categoryIds[i];
                    selectedCategoryName = categoryNames[i];
                    break;
                }
            }
        } else {
            // A stored id that matches no member leaves the field text and selectedCategoryName as
            // they were.
            for (int i = 0; i < categoryIds.length; i++) {
                if (selectedCategoryId.equals(categoryIds[i])) {
                    filterTextField.setText(categoryNames[i], false);
                    selectedCategoryName = categoryNames[i];
                    break;
                }
            }
        }
    }

    /**
     * Of the three arguments, only ignoreCache reaches the task, together with the current mode.
     */
    public void loadCompetitions(boolean showProgress, boolean ignoreCache, boolean scrollToLatestCheckIn) {
        if (loadTask != null)
            loadTask.cancel(true);
        loadTask = new CompetitionLoadTask(this, ignoreCache, mode);
        // Running on THREAD_POOL_EXECUTOR lets this load run in parallel with other AsyncTasks
        // instead of waiting on the default serial executor.
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The provider is scoped to the activity, so the view model is shared with the other
        // fragments of that activity.
        viewModel = new androidx.lifecycle.ViewModelProvider((androidx.lifecycle.ViewModelStoreOwner) requireActivity()).get(GarveTorViewModel.class);
        // loggedIn is created here with FALSE only if no other user of the shared view model has
        // created it yet.
        if (viewModel.loggedIn == null) {
            viewModel.loggedIn = new MutableLiveData();
            viewModel.loggedIn.setValue(Boolean.FALSE);
        }
        // Both observers are tied to the view lifecycle, so they are removed when the view is
        // destroyed. One listener class serves both, told apart by index 0 and 1.
        viewModel.loggedIn.observe(getViewLifecycleOwner(), new GarveTorSignStateListener(this, 0));
        viewModel.getDataChanged().observe(getViewLifecycleOwner(), new GarveTorSignStateListener(this, 1));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the request code is checked, not the result code. A 1092 return reloads while
        // ignoring the cache, a 5 return keeps loginPending set for the next onResume, and any
        // other code clears it.
        if (requestCode == 1092) {
            loginPending = false;
            loadCompetitions(false, true, true);
        } else if (requestCode == 5) {
            loginPending = true;
        } else {
            loginPending = false;
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        View view = inflater.inflate(R.layout.fragment_garvetor_competitions, container, false);
        contentSwitchLayout = view.findViewById(R.id.contentSwitchLayout);
        infoTextView = view.findViewById(R.id.competitionsInfoTV);
        logInButton = view.findViewById(R.id.logInButton);
        registerButton = view.findViewById(R.id.registerButton);
        filterLayout = view.findViewById(R.id.filterLayout);
        recyclerView = view.findViewById(R.id.listView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter shows the competitions list directly, so changes to that list appear after a
        // notify call.
        adapter = new GarvetorAdapter(competitions, this);
        recyclerView.setAdapter(adapter);
        filterTextField = view.findViewById(R.id.filterTextField);
        // Selections in the filter dropdown are handled by OwnerItemClickListener with index 2.
        filterTextField.setOnItemClickListener(new OwnerItemClickListener(this, 2));

        joinedButton = view.findViewById(R.id.joinedBtn);
        Button councilButton = view.findViewById(R.id.councilBtn);
        allButton = view.findViewById(R.id.allBtn);

        // All three tabs use one listener class, told apart by indexes 0 to 2, and each listener
        // also receives the council button.
        joinedButton.setOnClickListener(new CompetitionsTabClickListener(this, councilButton, 0));
        councilButton.setOnClickListener(new CompetitionsTabClickListener(this, councilButton, 1));
        allButton.setOnClickListener(new CompetitionsTabClickListener(this, councilButton, 2));
        return view;
    }

}
