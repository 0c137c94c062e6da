/*
 * Shows the details of one competition. onCreateView binds the views and wires the tab, sign and
 * filter listeners, while onResume reads the Competition from the arguments, fills texts, dates
 * and buttons by competition kind and starts a CompetitionDestinationsTask. Trail actions from the
 * destinations adapter arrive through the GarvetorActionListener callbacks, which either call a
 * hosting MapActivity or put the shape id on resultIntent and finish the activity with a result
 * code. The static load methods share allItems, displayedItems, nameFilter and filterMode with the
 * fragment. They either start a network task whose ResultsTaskCallback fills the list, or filter
 * the cached items locally.
 */
package bratevel;

import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import compat.ColorHelper;
import app.dravetra.AppUtil;
import app.brivimex.BitmapImageTarget;
import app.brivimex.ClearTextTouchListener;
import app.brivimex.SearchTextWatcher;
import app.markers.Poi;
import app.selection.AlertDialogBuilder;
import app.storage.CompetitionEntry;
import app.storage.FamilyDao;
import app.storage.FamilyMember;
import app.storage.GarveTorJoinedDao;
import app.storage.GarveTorVisitedDao;
import app.storage2.PointDao;
import app.storage2.RegistrationsDao;
import app.garvetor.ResultsAdapter;
import app.garvetor.GarveTorAdapter;
import app.garvetor.GarvetorActionListener;
import app.bratevel.CheckInDialog;
import app.layers.MapRequestManager;
import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.Form;
import no.soldetec.data.model.metadata.Record;
import no.soldetec.norgeskart.R;
import no.soldetec.norgeskart.ui.activities.GarveTorDetailsActivity;
import no.soldetec.ui.activities.MapActivity;
import garvetor.CompetitionResultsTask;
import garvetor.ConfigValues;
import garvetor.GarveTorStatisticsTask;
import tours.Competition;
import tours.Trail;

public class GarveTorCompetitionFragment extends Fragment implements GarvetorActionListener {

    public TextView title;
    public ScrollView descriptionContainer;
    public TextView description;
    public TextView startDate;
    public TextView endDate;
    public TextView fromBirthYear;
    public TextView toBirthYear;
    public LinearLayout listTitleLayout;
    public TextView listInformation;
    public TextView numMembersSignedOn;
    public TextView subtitle;
    public TextView listUnit;
    public TextView userName;
    public TextView companyUniqueDestDescription;
    public RadioButton allRadioButton;
    public RadioButton myRadioButton;
    public LinearLayout yearLayout;
    public LinearLayout birthYearLayout;
    public LinearLayout resultProgressLayout;
    public boolean showAll = false;
    public boolean showingMine = false;
    public Button signUpButton;
    public Button signOffButton;
    public Button descriptionButton;
    public Button destinationsButton;
    public Button resultsButton;
    public Button pointsButton;
    public Button uniqueDestinationsButton;
    public RadioGroup radioGroup;
    public Intent resultIntent;
    public TextView selectYear;
    public Spinner yearSpinner;

    public GarveTorAdapter destinationsAdapter;
    public ResultsAdapter listAdapter;
    public Toolbar toolbar;
    public final ArrayList<Trail> resultItems = new ArrayList<>();
    /**
     * Backs destinationsAdapter, which reports trail actions back to this fragment.
     */
    public final ArrayList<Object> destinationItems = new ArrayList<>();
    /**
     * Backs listAdapter. The static load methods clear and refill it, and each change is followed
     * by listAdapter.notifyDataSetChanged().
     */
    public final ArrayList<Object> displayedItems = new ArrayList<>();
    /**
     * Unfiltered cache that both load methods copy from when they are not reloading from the
     * network; its entries are cast to ConfigValues there.
     */
    public final ArrayList<Object> allItems = new ArrayList<>();
    /**
     * Kept so that onResume can cancel a load still pending from an earlier resume before starting
     * a new one.
     */
    public CompetitionDestinationsTask loadTask = null;
    public ImageView image;
    public ImageView backgroundImage;
    private DecimalFormat distFormat = new DecimalFormat();

    public Competition competition = null;
    public static final int DEFAULT_MODE = 0;
    private DecimalFormat decimalFormat = new DecimalFormat("0.0");
    /**
     * Formats startDate and endDate, which are long epoch milliseconds wrapped in a Date.
     */
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
    /**
     * Read once at construction. It is shown as the year of a national competition and sent as the
     * year of the statistics task.
     */
    public int currentYear = Calendar.getInstance().get(Calendar.YEAR);
    /**
     * Sent to GarveTorStatisticsTask as statisticsType. The value 6 also takes its own branch for
     * company competitions in loadDestinations.
     */
    public int filterMode = 0;

    public String preselectedNick = null;
    /**
     * Matched with contains against the lowercased ConfigValues text, so only a lowercase filter
     * can match cased letters. An empty filter keeps every item.
     */
    public String nameFilter = "";
    /**
     * Name found through competition.acl. It stays empty when acl is null or no record matches,
     * and it is formatted into the local and company descriptions.
     */
    public String competitionName = "";

    @Override
    public void onPause() {
        super.onPause();
        // Location updates keep running when the host is MapActivity, while onResume starts them
        // on every resume regardless of host.
        if (!(getActivity() instanceof MapActivity)) {
            ApplicationController.instance.getServiceRegistry().stopLocationUpdates();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh intent on each resume means extras put by an earlier trail action do not carry
        // into the next setResult.
        resultIntent = new Intent();
        ApplicationController.instance.getServiceRegistry().startLocationUpdates(getActivity());
        Bundle arguments = getArguments();
        // The fragment cannot work without arguments. competitionEntry is expected to hold a
        // Competition, because its fields are read directly below.
        if (arguments == null) {
            throw new IllegalStateException("Fragment " + this + " does not have any arguments.");
        }
        competition = (Competition) arguments.getSerializable("competitionEntry");
        preselectedNick = arguments.getString("preselectedNick");
        // For company competitions the radio buttons are relabelled as my company and all
        // companies.
        if (competition.company) {
            myRadioButton.setText(R.string.my_company);
            allRadioButton.setText(R.string.all_companies);
        }

        RegistrationsDao garveTorDao = RegistrationsDao.getDao("garvetor_friluftsraad");
        if (competition.acl != null) {
            // acl is matched as a uuid in the garvetor_friluftsraad table, and that record's navn
            // becomes competitionName.
            Record record = garveTorDao.findFirstRecord("uuid='" + competition.acl + "'");
            if (record != null) {
                competitionName = record.getString("navn");
            }
        }

        // The large thumbnail is requested by appending a thumbnail_size parameter after an
        // ampersand, so mediaUrl is expected to carry a query string already. A load failure is
        // only logged.
        if (competition.mediaUrl != null && competition.mediaUrl.length() > 0) {
            try {
                RequestBuilder builder = ((MapRequestManager) Glide.with(ApplicationController.instance.getApplicationContext()))
                        .asBitmap().load(competition.mediaUrl + "&thumbnail_size=large");

                builder.into(new BitmapImageTarget(image, backgroundImage, 1));
            } catch (Exception e) {
                Log.e(this.getClass().getName(), "Error when loading image from url " + competition.mediaUrl, e);
            }
        } else {
            // Without a media URL the foreground image is hidden, and backgroundImage is left as
            // laid out.
            image.setVisibility(View.GONE);
        }

        title.setText(competition.title);

        // National and company competitions have no sign-up, so only the points and
        // unique-destination tabs show. Local competitions get the destinations and results tabs
        // plus sign buttons set from the family's joined state.
        if (competition.national || competition.company) {
            destinationsButton.setVisibility(View.GONE);
            resultsButton.setVisibility(View.GONE);
            signOffButton.setVisibility(View.GONE);
            signUpButton.setVisibility(View.GONE);
            pointsButton.setVisibility(View.VISIBLE);
            uniqueDestinationsButton.setVisibility(View.VISIBLE);
            numMembersSignedOn.setVisibility(View.GONE);
            if (competition.national) {
                subtitle.setText(R.string.all_sign_on_national_competition);
            } else {
                subtitle.setText(R.string.signed_on_company_competition);
            }
        } else {
            destinationsButton.setVisibility(View.VISIBLE);
            resultsButton.setVisibility(View.VISIBLE);
            refreshSignButtons();
            pointsButton.setVisibility(View.GONE);
            uniqueDestinationsButton.setVisibility(View.GONE);
        }

        // The birth-year row shows only when both bounds are present and positive. A single
        // missing or zero bound hides the whole row.
        if (competition.yearOfBirthFrom == null || competition.yearOfBirthTo == null || competition.yearOfBirthFrom <= 0 || competition.yearOfBirthTo <= 0) {
            birthYearLayout.setVisibility(View.GONE);
        } else {
            birthYearLayout.setVisibility(View.VISIBLE);
            fromBirthYear.setText(competition.yearOfBirthFrom + "");
            toBirthYear.setText(competition.yearOfBirthTo + "");
        }

        // The year selector and the radio filter start hidden on each resume.
        yearLayout.setVisibility(View.GONE);
        radioGroup.setVisibility(View.GONE);

        String descriptionText = competition.description;
        // The description shown comes from a string resource chosen by competition kind. The
        // company and local resources are format strings filled with competitionName.
        if (competition.national) {
            description.setText(R.string.garvetor_national_description);
        } else if (competition.company) {
            descriptionText = String.format(requireContext().getString(R.string.garvetor_company_description), competitionName);
            description.setText(descriptionText);
        } else {
            descriptionText = String.format(requireContext().getString(R.string.garvetor_local_description), competitionName);
            description.setText(descriptionText);
        }

        // A national competition spans the whole current calendar year, so 01.01 and 31.12 are
        // shown with currentYear. The other kinds show their own dates only where they are set.
        if (competition.national) {
            FamilyDao.getInstance().getMainMember();
            startDate.setText("01.01." + currentYear);
            endDate.setText("31.12." + currentYear);
        } else {
            if (competition.startDate != null) {
                startDate.setText(dateFormat.format(new Date(competition.startDate)));
            }
            if (competition.endDate != null) {
                endDate.setText(dateFormat.format(new Date(competition.endDate)));
            }
        }

        if (loadTask != null) {
            // The earlier task is cancelled, with interruption allowed, before a replacement is
            // created.
            loadTask.cancel(true);
        }

        loadTask = new CompetitionDestinationsTask(this);
        // Runs on the shared thread pool rather than AsyncTask's default serial executor, so it
        // does not queue behind other AsyncTasks.
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

    }

    @Override
    public void onDetailsRequested(Trail trail) {
        // Inside MapActivity the trail's shape is shown directly. Elsewhere the data table, shape
        // id and point shape ordinal go back to the caller with result code 907, and the activity
        // closes.
        if (getActivity() instanceof MapActivity) {
            ((MapActivity) getActivity()).showShapeOnMap(trail.shapeId);
        } else {
            resultIntent.putExtra("DataTable", "DigiTheme_cc66a653_fc9b_4c63_9ce8_5ab99ae4f93f");
            resultIntent.putExtra("ShapeId", trail.shapeId);
            resultIntent.putExtra("Shape", Form.Shape.point.ordinal());
            getActivity().setResult(907, resultIntent);
            getActivity().finish();
        }
    }

    @Override
    public void onSignupRequested(Trail trail) {
        Intent intent = new Intent(getContext(), GarveTorDetailsActivity.class);
        Bundle extras = new Bundle();
        extras.putLong("schemaId", trail.rowId);
        boolean openInPanel = getActivity() instanceof no.soldetec.norgeskart.MapActivity;

        intent.putExtras(extras);
        // The schemaId extra carries the trail's rowId. getContext() is cast to FragmentActivity,
        // so the fragment must be attached to one.
        AppUtil.openFragmentInPanel((FragmentActivity) getContext(),
                GarveTorDetailsFragment.class, intent, 0, false);
    }

    @Override
    public void onDeleteRequested(Trail trail) {

        // Runs the check-in flow for the trail's destination, and does nothing when no Poi exists
        // for its shapeId.
        Poi poi = PointDao.getInstance().findById(trail.shapeId);
        if (poi != null) {
            // The trail's row in this destination table supplies the id and navn that are passed
            // to CheckInDialog.
            final Record selectedCerComp = RegistrationsDao.getDao("DigiTheme_cc66a653_fc9b_4c63_9ce8_5ab99ae4f93f").findById(trail.rowId);

            final String traktId = selectedCerComp.getString("id");
            final String traktName = selectedCerComp.getString("navn");

            GarveTorVisitedDao visitedTelltursDao = GarveTorVisitedDao.getInstance();
            // A visit already recorded today goes straight to the dialog and skips every GPS check
            // below.
            if (visitedTelltursDao.hasVisitedToday(traktId)) {
                CheckInDialog dlg = CheckInDialog.newInstance(traktId, traktName != null ? traktName : "");
                dlg.show(getActivity().getSupportFragmentManager(), "GarvetorCheckInDialog");
                return;
            }

            // The checks run in order: mock location on Android 12 and later, clock difference on
            // Android 8 and later, then distance. The first check that fails shows its message and
            // returns.
            Location location = ApplicationController.instance.getServiceRegistry().trackerModel.lastLocation;
            if (location != null) {
                // If a mock location is used, we warn user about this.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && location.isMock()) {
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(getActivity());
                    alertDialogBuilder.setMessage(R.string.mock_location_can_not_be_used);
                    alertDialogBuilder.cancelable = false;
                    alertDialogBuilder.canceledOnTouchOutside = false;
                    alertDialogBuilder.setPositiveButton(R.string.ok);
                    alertDialogBuilder.show();
                    return;
                }

                // This is the age of the fix in milliseconds, and its absolute value is compared,
                // so a fix stamped far into the future is refused too. 600000 ms is ten minutes,
                // so a fix eleven minutes old fails this check.
                long timeDiff = System.currentTimeMillis() - location.getTime();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Math.abs(timeDiff) > 600000L) {
                    // If the time of the GPS position differs too much from the phone's clock, the user cannot check in.
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(getActivity());
                    alertDialogBuilder.setMessage(R.string.too_large_diff_gps_time_garvetor);
                    alertDialogBuilder.setPositiveButton(R.string.ok);
                    alertDialogBuilder.show();
                    return;
                }
                Location gridLocation = new Location("Poi");
                // Poi coordinates hold latitude in y and longitude in x.
                gridLocation.setLatitude(poi.locationInfo.coordinate.y);
                gridLocation.setLongitude(poi.locationInfo.coordinate.x);
                // distanceTo returns metres. A fix 80 m away opens the dialog, while one 120 m
                // away shows the too-far message.
                if (location.distanceTo(gridLocation) < 100.0) {
                    // Within 100 m of the destination
                    CheckInDialog dlg = CheckInDialog.newInstance(traktId, traktName != null ? traktName : "");
                    dlg.show(getActivity().getSupportFragmentManager(), "GarvetorCheckInDialog");
                } else {
                    // not in the selected area
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(getActivity());
                    alertDialogBuilder.setMessage(R.string.too_far_from_detsination_to_check_in);
                    alertDialogBuilder.cancelable = false;
                    alertDialogBuilder.canceledOnTouchOutside = false;
                    alertDialogBuilder.setPositiveButton(R.string.ok);
                    alertDialogBuilder.show();
                }
            } else {
                // No location available
                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(getActivity());
                alertDialogBuilder.setMessage(R.string.no_gps_location_when_check_in);
                alertDialogBuilder.cancelable = false;
                alertDialogBuilder.canceledOnTouchOutside = false;
                alertDialogBuilder.setPositiveButton(R.string.ok);
                alertDialogBuilder.show();
            }
        }
    }

    @Override
    public void onWithdrawRequested(Trail trail) {
        // Opens the trail's shape through MapActivity.openShape, or hands the shape back with
        // result code 901 and finishes the activity.
        if (getActivity() instanceof MapActivity) {
            ((MapActivity) getActivity()).openShape("DigiTheme_cc66a653_fc9b_4c63_9ce8_5ab99ae4f93f", Form.Shape.point, trail.shapeId, true, true, false);
        } else {
            resultIntent.putExtra("DataTable", "DigiTheme_cc66a653_fc9b_4c63_9ce8_5ab99ae4f93f");
            resultIntent.putExtra("ShapeId", trail.shapeId);
            resultIntent.putExtra("Shape", Form.Shape.point.ordinal());
            requireActivity().setResult(901, resultIntent);
            requireActivity().finish();
        }
    }

    @Override
    public void onShareRequested(Trail trail) {
        // Same as onWithdrawRequested, except that the last openShape flag is true and the result
        // code is 909.
        if (getActivity() instanceof MapActivity) {
            ((MapActivity) getActivity()).openShape("DigiTheme_cc66a653_fc9b_4c63_9ce8_5ab99ae4f93f", Form.Shape.point, trail.shapeId, true, true, true);
        } else {
            resultIntent.putExtra("DataTable", "DigiTheme_cc66a653_fc9b_4c63_9ce8_5ab99ae4f93f");
            resultIntent.putExtra("ShapeId", trail.shapeId);
            resultIntent.putExtra("Shape", Form.Shape.point.ordinal());
            getActivity().setResult(909, resultIntent);
            getActivity().finish();
        }
    }

    /**
     * Sets the sign-up, sign-off and member-count views from the joined entries for this
     * competition. With no main family member the sign controls and the subtitle are hidden.
     */
    public void refreshSignButtons() {
        if (FamilyDao.getInstance().getMainMember() == null) {
            signUpButton.setVisibility(View.GONE);
            signOffButton.setVisibility(View.GONE);
            numMembersSignedOn.setVisibility(View.GONE);
            subtitle.setVisibility(View.GONE);
        } else {
            GarveTorJoinedDao joinedGarveTorDao = GarveTorJoinedDao.getInstance();
            final ArrayList<CompetitionEntry> joinedEntries = joinedGarveTorDao.queryJoined("competition_id=" + competition.id, null);

            ArrayList<FamilyMember> members = FamilyDao.getInstance().findMembers(null);
            // Sign-up stays offered while some family member has not joined. With 2 joined of 3
            // members both buttons show and the count reads 2; with 3 of 3, sign-up is hidden.
            if (joinedEntries.size() < members.size()) {
                signUpButton.setVisibility(View.VISIBLE);
            } else {
                signUpButton.setVisibility(View.GONE);
            }

            if (joinedEntries.size() > 0) {
                // competition.joined mirrors whether any joined entry exists for this competition.
                competition.joined = true;
                signOffButton.setVisibility(View.VISIBLE);
            } else {
                competition.joined = false;
                signOffButton.setVisibility(View.GONE);
                // Only the not-joined state is written back to "garvetor_competitions" here.
                RegistrationsDao competitionDao = RegistrationsDao.getDao("garvetor_competitions");
                competitionDao.updateBooleanField("joined", competition.joined, "id=" + competition.id);
            }
            numMembersSignedOn.setText(joinedEntries.size() + "");
        }
    }

    @Override
    public void onOpenRequested(Trail trail) {
        // Selects the shape in MapActivity, or returns only the shape id with result code 908.
        if (getActivity() instanceof MapActivity) {
            ((MapActivity) getActivity()).selectShape(trail.shapeId);
        } else {
            resultIntent.putExtra("ShapeId", trail.shapeId);
            getActivity().setResult(908, resultIntent);
            getActivity().finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both results refresh the sign buttons. With this fragment as lifecycle owner they are
        // delivered only while it is at least started, and the listeners are removed when it is
        // destroyed.
        getParentFragmentManager().setFragmentResultListener("signOff", this, (requestKey, bundle) -> {
            refreshSignButtons();
        });
        getParentFragmentManager().setFragmentResultListener("signOn", this, (requestKey, bundle) -> {
            refreshSignButtons();
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.garvetor_competition_details, container, false);
        image = view.findViewById(R.id.image);

        backgroundImage = view.findViewById(R.id.backgroundImage);
        title = view.findViewById(R.id.title);

        startDate = view.findViewById(R.id.startDateTV);
        endDate = view.findViewById(R.id.endDateTV);
        fromBirthYear = view.findViewById(R.id.fromBirthYearTV);
        toBirthYear = view.findViewById(R.id.toBirthYearTV);
        listTitleLayout = view.findViewById(R.id.listTitleLayout);
        listInformation = view.findViewById(R.id.listInformationTV);
        numMembersSignedOn = view.findViewById(R.id.numMembersSignedOnTV);
        subtitle = view.findViewById(R.id.subtitleTV);
        listUnit = view.findViewById(R.id.listUnitTV);
        userName = view.findViewById(R.id.userNameTV);
        companyUniqueDestDescription = view.findViewById(R.id.companyUniqueDestDescriptionTV);
        allRadioButton = view.findViewById(R.id.allRadioButton);
        myRadioButton = view.findViewById(R.id.myRadioButton);
        resultProgressLayout = view.findViewById(R.id.resultProgressLayout);

        descriptionContainer = view.findViewById(R.id.descriptionContainerLayout);
        description = view.findViewById(R.id.description);
        description.setMovementMethod(LinkMovementMethod.getInstance());

        yearLayout = view.findViewById(R.id.yearLayout);
        birthYearLayout = view.findViewById(R.id.birthYearLayout);

        toolbar = view.findViewById(R.id.toolbarActionbar);
        toolbar.setNavigationIcon(R.drawable.baseline_arrow_back_24);
        // The toolbar navigation gets index 0, sign up gets 1 and sign off gets 2, each on its own
        // GarvetorClickListener.
        toolbar.setNavigationOnClickListener(new GarvetorClickListener(this, 0));
        toolbar.setTitle(R.string.menu_title_garvetor);
        toolbar.setLogo(R.drawable.square);
        toolbar.setBackgroundColor(ColorHelper.getColor(requireActivity(), R.color.garvetor_background));

        signUpButton = view.findViewById(R.id.signUpButton);
        signUpButton.setOnClickListener(new GarvetorClickListener(this, 1));
        signOffButton = view.findViewById(R.id.signOffButton);
        signOffButton.setOnClickListener(new GarvetorClickListener(this, 2));

        RecyclerView listView = view.findViewById(R.id.listView);
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        destinationsAdapter = new GarveTorAdapter(destinationItems, false, true, this);
        // listAdapter shows displayedItems, which the load methods fill.
        listAdapter = new ResultsAdapter(displayedItems);

        descriptionButton = view.findViewById(R.id.descriptionBtn);
        // Each tab button gets its own index and the shared listView: destinations 0, description
        // 1, results 2, points 3 and unique destinations 4.
        descriptionButton.setOnClickListener(new TabClickListener(this, listView, 1));
        resultsButton = view.findViewById(R.id.resultsBtn);
        resultsButton.setOnClickListener(new TabClickListener(this, listView, 2));
        pointsButton = view.findViewById(R.id.pointsBtn);
        pointsButton.setOnClickListener(new TabClickListener(this, listView, 3));
        uniqueDestinationsButton = view.findViewById(R.id.uniqueDestinationsBtn);
        uniqueDestinationsButton.setOnClickListener(new TabClickListener(this, listView, 4));
        destinationsButton = view.findViewById(R.id.destinationsBtn);
        destinationsButton.setOnClickListener(new TabClickListener(this, listView, 0));

        radioGroup = view.findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(new RadioCheckedChangeListener(0, this));
        final EditText textVIew = view.findViewById(R.id.nameFilterTV);
        // The same EditText goes to the text watcher and the touch listener, each with index 1.
        textVIew.addTextChangedListener(new SearchTextWatcher(this, textVIew, 1));
        textVIew.setOnTouchListener(new ClearTextTouchListener(textVIew, 1));

        selectYear = view.findViewById(R.id.selectYearTV);
        yearSpinner = view.findViewById(R.id.yearSpinner);

        // Spinner Drop down elements
        int cYear = Calendar.getInstance().get(Calendar.YEAR);
        // One entry per year after 2017. For a current year N the array holds N-2017 strings,
        // running from N down to 2018.
        String[] items = new String[cYear - 2017];
        for (int i = 0; i < items.length; i++) {
            items[i] = (cYear - i) + "";
        }

        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, items);

        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        yearSpinner.setAdapter(dataAdapter);
        // Spinner click listener

        yearSpinner.setOnItemSelectedListener(new SpinnerItemSelectedListener(this, items, 0));

        return view;
    }

    /**
     * Clears the list at once, then does one of two things. It either starts a statistics task for
     * filterMode and currentYear whose callback (index 1) fills the list, or it rebuilds
     * displayedItems from allItems through nameFilter.
     */
    public static void loadDestinations(GarveTorCompetitionFragment fragment, boolean reloadFromNet) {

        fragment.displayedItems.clear();
        fragment.listAdapter.notifyDataSetChanged();

        FamilyMember member = FamilyDao.getInstance().getMainMember();
        Long schoolId = null;
        String friluftsRaadId = null;
        if (fragment.competition.company) {
            // Company competitions send the main member's bedriftId as companyId, and this line
            // needs a main member to exist.
            schoolId = (long) FamilyDao.getInstance().getMainMember().bedriftId.intValue();
            if (fragment.filterMode == 6) {
                friluftsRaadId = member.friluftsraadUuid;
            }
        }
        // Whenever a main member exists, its friluftsraadUuid is the value sent, for company and
        // other competitions alike.
        if (member != null) {
            friluftsRaadId = member.friluftsraadUuid;
        }
        if (reloadFromNet) {
            // The progress row shows while the network task runs.
            fragment.resultProgressLayout.setVisibility(View.VISIBLE);
            ResultsTaskCallback listener = new ResultsTaskCallback(fragment, 1);
            GarveTorStatisticsTask task = new GarveTorStatisticsTask();
            task.statisticsType = fragment.filterMode;
            task.year = fragment.currentYear;
            task.friluftsraadUuid = friluftsRaadId;
            task.companyId = schoolId;
            task.listener = listener;
            task.execute();
        } else {
            fragment.displayedItems.clear();
            if (fragment.nameFilter.length() == 0) {
                fragment.displayedItems.addAll(fragment.allItems);
            } else {
                // For example, with nameFilter fjell an entry whose text is Fjellet is kept,
                // because the text is lowercased before the contains check.
                for (Object entry : fragment.allItems) {
                    ConfigValues trail = (ConfigValues) entry;
                    if (trail.text.toLowerCase().contains(fragment.nameFilter)) {
                        fragment.displayedItems.add(entry);
                    }
                }
            }
            fragment.listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Follows the same two paths as loadDestinations. The network path asks CompetitionResultsTask
     * for this competition's id and uses callback index 0.
     */
    public static void loadUniqueDestinations(GarveTorCompetitionFragment fragment, boolean reloadFromNet) {

        fragment.displayedItems.clear();
        fragment.listAdapter.notifyDataSetChanged();

        if (reloadFromNet) {
            fragment.resultProgressLayout.setVisibility(View.VISIBLE);
            ResultsTaskCallback listener = new ResultsTaskCallback(fragment, 0);
            CompetitionResultsTask task = new CompetitionResultsTask();
            task.competitionId = fragment.competition.id;
            task.listener = listener;
            task.execute();
        } else {
            fragment.displayedItems.clear();
            if (fragment.nameFilter.length() == 0) {
                fragment.displayedItems.addAll(fragment.allItems);
            } else {
                for (Object entry : fragment.allItems) {
                    ConfigValues trail = (ConfigValues) entry;
                    if (trail.text.toLowerCase().contains(fragment.nameFilter)) {
                        fragment.displayedItems.add(entry);
                    }
                }
            }
            fragment.listAdapter.notifyDataSetChanged();
        }
    }

}
