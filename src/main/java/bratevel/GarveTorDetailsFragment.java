/*
 * Shows the details of one trail: picture, type icon, name, HTML description, length, height,
 * points, season dates and a season notice, plus tabs for competitions, councils and visits.
 * onCreateView inflates the layout, keeps each view in a public field and wires
 * GarveTorDetailsClickListener instances by action number; those listeners, GarveTorLoadTask and
 * GarveTorLoadCallback then read and write these fields directly. Each onResume fills the views
 * from trail, restarts GarveTorLoadTask for the competition and council lists, and reloads the
 * login credentials that decide whether the register and log-in block or the councils text shows.
 */
package bratevel;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import app.brivimex.BitmapImageTarget;
import app.layers.MapRequestBuilder;
import app.layers.MapRequestManager;
import app.layers.PoiDrawableProvider;
import app.layers.GarveTorCheckInUtility;
import app.markers.Poi;
import app.markers.PoiImage;
import app.storage.GarveTorCredentials;
import app.storage.GarveTorCredentialsDao;
import app.storage2.PointDao;
import app.storage2.RegistrationsDao;
import app.garvetor.CouncilListener;
import app.garvetor.FriluftsradAdapter;
import app.garvetor.ItemActionListener;
import app.garvetor.GarvetorAdapter;
import compat.ColorHelper;
import app.dravetra.AppUtil;
import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.Record;
import no.soldetec.norgeskart.R;
import no.soldetec.norgeskart.ui.activities.GarveTorCompetitionDetailsActivity;
import no.soldetec.ui.activities.HtmlActivity;
import no.soldetec.ui.activities.MapActivity;
import tours.Competition;
import tours.Trail;

/**
 * Registers itself as listener of both GarvetorAdapter and FriluftsradAdapter in onCreateView,
 * receiving chosen competitions through onItemChosen and urls through openUrl.
 */
public class GarveTorDetailsFragment extends androidx.fragment.app.Fragment implements ItemActionListener, CouncilListener {
    // Read by the click listeners before they act; carries no state.
    public static final int CLASS_INIT = 0;
    public Toolbar toolbar;
    public GarvetorAdapter competitionsAdapter;
    public FriluftsradAdapter councilsAdapter;
    /**
     * Null while no credentials are stored; assigned only in onResume.
     */
    public GarveTorCredentials credentials;
    public ImageView imageView;
    public ImageView backgroundImageView;
    public TextView titleTextView;
    public TextView lengthTextView;
    public TextView heightTextView;
    public TextView pointsTextView;
    public TextView descriptionTextView;
    public ImageView tripTypeImageView;
    public TextView endDateTextView;
    public TextView startDateTextView;
    public TextView outOfSeasonTextView;
    public TextView councilsDescriptionTextView;
    public LinearLayout visitsLayout;
    public LinearLayout competitionsLayout;
    public LinearLayout registerLogInLayout;
    public RelativeLayout descriptionLayout;
    public RecyclerView councilsRecyclerView;
    public RecyclerView competitionsRecyclerView;
    /**
     * The three visit lists are filled by replacing their adapters: last and top visits by
     * GarveTorLoadCallback, family visits by click action 7.
     */
    public RecyclerView lastVisitsRecyclerView;
    public RecyclerView topVisitsRecyclerView;
    public RecyclerView familyVisitsRecyclerView;
    public Button descriptionButton;
    public Button competitionsButton;
    public Button visitsButton;
    public Button subscriptionButton;
    public TextView supportNorgeskartTextView;
    /**
     * Stays null unless it is set before onResume or loaded there from schemaId. onResume reads trail.mediaUrl
     * right after that, so the trail must be present by then.
     */
    public Trail trail = null;
    /**
     * One decimal place: a length of 12.345 shows as 12.3.
     */
    public final DecimalFormat lengthFormat = new DecimalFormat("0.0");
    /**
     * Full day.month.year for season start and end; shortDateFormat gives day.month only and is
     * used for last-visit entries.
     */
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
    public final SimpleDateFormat shortDateFormat = new SimpleDateFormat("dd.MM");
    /**
     * At most one task updates the views: onResume cancels the previous task before starting a new one.
     */
    public GarveTorLoadTask loadTask = null;
    // Filled by GarveTorLoadTask in the background
    public final ArrayList<Competition> loadedCompetitions = new ArrayList<>();
    // Shown by the adapters
    public final ArrayList<Competition> competitions = new ArrayList<>();
    /**
     * Written by the background task; onPostExecute copies it into councilUuids, the list the
     * councils adapter holds, so the adapter only ever sees a finished list.
     */
    public final ArrayList<String> loadedCouncilUuids = new ArrayList<>();
    public final ArrayList<String> councilUuids = new ArrayList<>();

    @Override
    public final void onPause() {
        super.onPause();
        // onResume attaches in every host, but detach is skipped inside MapActivity, leaving the
        // data manager attached there.
        if (!(getActivity() instanceof MapActivity)) {
            ApplicationController.instance.getDataManager().detach();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        ApplicationController.instance.getDataManager().attach(getActivity());
        // A schemaId argument of 0 or more rebuilds trail from its registration record and the
        // point it refers to; with no such argument (default -1) trail must already be set.
        // getArguments() must not be null here.
        long j = getArguments().getLong("schemaId", -1L);
        if (j > -1L) {
            // Looks the record up by id in the registrations DAO under this key, then uses the
            // record's shape id to find its point in the points DAO.
            Record findById = ((RegistrationsDao) ApplicationController.instance.getDataManager().getDao("DigiTheme_cc66a653_fc9b_4c63_9ce8_5ab99ae4f93f")).findById(j);
            Poi poi = ((PointDao) ApplicationController.instance.getDataManager().getDao("points")).findById(findById.getShapeId());
            this.trail = new Trail(findById, poi);
        }
        String mediaUrl = this.trail.mediaUrl;
        // A null or empty mediaUrl hides the main picture instead of starting a load.
        if (mediaUrl != null && mediaUrl.length() > 0) {
            try {
                // Glide loads the picture as a bitmap with the large-thumbnail parameter appended
                // to the url, and BitmapImageTarget fills both the image and the background view.
                // An exception while building the request is only logged and the image view stays
                // visible.
                com.bumptech.glide.RequestBuilder request = (MapRequestBuilder) ((MapRequestManager) com.bumptech.glide.Glide.with(ApplicationController.instance.getApplicationContext())).asBitmap().load(this.trail.mediaUrl + "&thumbnail_size=large");
                request.into(new BitmapImageTarget(this.imageView, this.backgroundImageView, 2));
            } catch (Exception e) {
                Log.e(getClass().getName(), "Error when loading image from url " + this.trail.mediaUrl, e);
            }
        } else {
            this.imageView.setVisibility(View.GONE);
        }
        PoiDrawableProvider poiDrawableProvider = ApplicationController.instance.getDataManager().getPoiDrawableProvider();
        PoiImage poiStyle = poiDrawableProvider.getPoiStyle(this.trail.code);
        // Falls back to the provider's default style when the trail code has no style of its own.
        Drawable drawable = poiStyle == null ? poiDrawableProvider.defaultStyle.drawable : poiStyle.drawable;
        this.tripTypeImageView.setImageDrawable(drawable);
        this.titleTextView.setText(this.trail.name);
        String description = this.trail.description;
        // A null description is shown as empty text rather than passed to Html.fromHtml.
        this.descriptionTextView.setText(Html.fromHtml(description == null ? "" : description));
        this.lengthTextView.setText(getResources().getString(R.string.garvetor_length) + " " + this.lengthFormat.format(this.trail.length) + " " + getResources().getString(R.string.km));
        TextView textView = this.heightTextView;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(getResources().getString(R.string.garvetor_height));
        stringBuilder.append(" ");
        stringBuilder.append(this.trail.heightMeters);
        textView.setText(stringBuilder.toString());
        textView = this.pointsTextView;
        stringBuilder = new StringBuilder();
        stringBuilder.append(getResources().getString(R.string.garvetor_points));
        stringBuilder.append(" ");
        stringBuilder.append(this.trail.points);
        textView.setText(stringBuilder.toString());
        // Season dates are epoch milliseconds; a null start or end leaves that text view as it
        // was.
        if (this.trail.startDate != null) {
            this.startDateTextView.setText(this.dateFormat.format(new Date(this.trail.startDate.longValue())));
        }
        if (this.trail.endDate != null) {
            this.endDateTextView.setText(this.dateFormat.format(new Date(this.trail.endDate.longValue())));
        }
        Long l = this.trail.startDate;
        Long l2 = this.trail.endDate;
        String str3 = this.trail.hikingClub;
        // For a trail whose club is a council the notice always shows, with each @ in the text
        // replaced by the club name, and the dates are not checked.
        if (GarveTorCheckInUtility.isFriluftsraad(str3)) {
            String string = getResources().getString(R.string.garvetor_not_part_of_season_long);
            this.outOfSeasonTextView.setText(string.replace("@", str3));
            this.outOfSeasonTextView.setVisibility(View.VISIBLE);
        } else {
            long currentTimeMillis = System.currentTimeMillis();
            // Otherwise the notice shows only when the season has started or has no start, an end
            // exists, and end plus one day (86,400,000 ms) is already past. Example: an end at
            // midnight keeps the trail in season until midnight a day later.
            if (l == null || l.longValue() <= currentTimeMillis) {
                if (l2 == null) {
                    this.outOfSeasonTextView.setVisibility(View.GONE);
                } else if (l2.longValue() + 86400000L < currentTimeMillis) {
                    // The season ended more than a day ago
                    this.outOfSeasonTextView.setText(R.string.garvetor_out_of_season_long);
                    this.outOfSeasonTextView.setVisibility(View.VISIBLE);
                } else {
                    this.outOfSeasonTextView.setVisibility(View.GONE);
                }
            } else {
                this.outOfSeasonTextView.setVisibility(View.GONE);
            }
        }
        // Subscribers, premium and pro users get the tip text and no subscription button; everyone
        // else sees the support text and the button that triggers click action 3.
        if (ApplicationController.isSubscriber() || ApplicationController.isPremiumUser() || ApplicationController.isProUser()) {
            this.supportNorgeskartTextView.setText(R.string.garvetor_tip_norgeskart);
            this.subscriptionButton.setVisibility(View.GONE);
        } else {
            this.supportNorgeskartTextView.setText(R.string.garvetor_support_norgeskart);
            this.subscriptionButton.setVisibility(View.VISIBLE);
        }
        // Cancelling the old task makes its onPostExecute skip the views, so a slower earlier load
        // cannot overwrite a newer one.
        GarveTorLoadTask garveTorLoadTask = this.loadTask;
        if (garveTorLoadTask != null) {
            garveTorLoadTask.cancel(true);
        }
        this.loadTask = new GarveTorLoadTask(this);
        // Runs on the thread pool executor, so it does not queue behind tasks started with plain
        // execute, such as the visitor tasks.
        this.loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        // Reloaded on every onResume. Click case 5 reads this field to decide on the councils text.
        this.credentials = GarveTorCredentialsDao.getInstance().loadCredentials();
        if (this.credentials == null) {
            this.registerLogInLayout.setVisibility(View.VISIBLE);
            this.councilsDescriptionTextView.setVisibility(View.GONE);
        } else {
            // With credentials, the councils text shows only if the description tab is the current
            // one; click action 5 shows it later when that tab is picked.
            if (this.descriptionLayout.getVisibility() == View.VISIBLE) {
                this.councilsDescriptionTextView.setVisibility(View.VISIBLE);
            }
            this.registerLogInLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Each view is looked up once here and kept in a field; the helper classes use those
        // fields without further lookups, so layout ids must match these calls.
        View inflate = layoutInflater.inflate(R.layout.garvetor_details, viewGroup, false);
        this.imageView = (ImageView) inflate.findViewById(R.id.image);
        this.backgroundImageView = (ImageView) inflate.findViewById(R.id.backgroundImage);
        this.titleTextView = (TextView) inflate.findViewById(R.id.title);
        this.lengthTextView = (TextView) inflate.findViewById(R.id.lengthTV);
        this.heightTextView = (TextView) inflate.findViewById(R.id.heightTV);
        this.pointsTextView = (TextView) inflate.findViewById(R.id.pointsTV);
        this.tripTypeImageView = (ImageView) inflate.findViewById(R.id.tripTypeImageView);
        this.outOfSeasonTextView = (TextView) inflate.findViewById(R.id.outOfSeasonTV);
        this.startDateTextView = (TextView) inflate.findViewById(R.id.startDateTV);
        this.endDateTextView = (TextView) inflate.findViewById(R.id.endDateTV);
        this.visitsLayout = (LinearLayout) inflate.findViewById(R.id.visitsLayout);
        this.competitionsLayout = (LinearLayout) inflate.findViewById(R.id.competitionsLayout);
        this.descriptionLayout = (RelativeLayout) inflate.findViewById(R.id.descriptionLayout);
        this.registerLogInLayout = (LinearLayout) inflate.findViewById(R.id.registerLogInLayout);
        this.councilsDescriptionTextView = (TextView) inflate.findViewById(R.id.councilsDescriptionTV);
        this.descriptionTextView = (TextView) inflate.findViewById(R.id.description);
        // Lets links in the HTML description be tapped.
        this.descriptionTextView.setMovementMethod(LinkMovementMethod.getInstance());
        this.toolbar = (Toolbar) inflate.findViewById(R.id.toolbarActionbar);
        this.toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
        this.toolbar.setNavigationOnClickListener(new GarveTorDetailsClickListener(this, 0));
        this.toolbar.setTitle(R.string.menu_title_garvetor);
        this.toolbar.setLogo(R.drawable.garvetor_logo);
        this.toolbar.setBackgroundColor(ColorHelper.getColor(getActivity(), R.color.garvetor_background));
        this.councilsRecyclerView = (RecyclerView) inflate.findViewById(R.id.councilsListView);
        // Orientation 1 is vertical and the layout is not reversed; all five lists use the same
        // setup.
        this.councilsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), 1, false));
        FriluftsradAdapter friluftsradAdapter = new FriluftsradAdapter();
        // The adapter gets councilUuids itself, which GarveTorLoadTask refills in place.
        friluftsradAdapter.items = this.councilUuids;
        friluftsradAdapter.listener = this;
        this.councilsAdapter = friluftsradAdapter;
        this.councilsRecyclerView.setAdapter(friluftsradAdapter);
        this.competitionsRecyclerView = (RecyclerView) inflate.findViewById(R.id.competitionsListView);
        this.competitionsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), 1, false));
        // Unlike the councils adapter, this one gets competitions through its constructor;
        // onPostExecute refills that same list in place and calls notifyDataSetChanged.
        this.competitionsAdapter = new GarvetorAdapter(this.competitions, this);
        this.competitionsRecyclerView.setAdapter(this.competitionsAdapter);
        this.lastVisitsRecyclerView = (RecyclerView) inflate.findViewById(R.id.lastVisitsListView);
        this.lastVisitsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), 1, false));
        this.topVisitsRecyclerView = (RecyclerView) inflate.findViewById(R.id.topVisitsListView);
        this.topVisitsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), 1, false));
        this.familyVisitsRecyclerView = (RecyclerView) inflate.findViewById(R.id.familyVisitsListView);
        this.familyVisitsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), 1, false));
        this.supportNorgeskartTextView = (TextView) inflate.findViewById(R.id.supportNorgeskartLA);
        this.subscriptionButton = (Button) inflate.findViewById(R.id.subscriptionButton);
        MaterialButton registerButton = (MaterialButton) inflate.findViewById(R.id.registerButton);
        // These action numbers must match the switch cases in GarveTorDetailsClickListener.
        registerButton.setOnClickListener(new GarveTorDetailsClickListener(this, 1));
        MaterialButton logInButton = (MaterialButton) inflate.findViewById(R.id.logInButton);
        logInButton.setOnClickListener(new GarveTorDetailsClickListener(this, 2));
        this.subscriptionButton.setOnClickListener(new GarveTorDetailsClickListener(this, 3));
        Button shareAppButton = (Button) inflate.findViewById(R.id.shareAppButton);
        shareAppButton.setOnClickListener(new GarveTorDetailsClickListener(this, 4));
        this.descriptionButton = (Button) inflate.findViewById(R.id.descriptionBtn);
        this.descriptionButton.setOnClickListener(new GarveTorDetailsClickListener(this, 5));
        this.competitionsButton = (Button) inflate.findViewById(R.id.competitionsBtn);
        this.competitionsButton.setOnClickListener(new GarveTorDetailsClickListener(this, 6));
        this.visitsButton = (Button) inflate.findViewById(R.id.visitsButton);
        this.visitsButton.setOnClickListener(new GarveTorDetailsClickListener(this, 7));
        return inflate;
    }

    @Override
    public final void openUrl(String str) {
        // Opens the given url in HtmlActivity under the extra key "url".
        Intent intent = new Intent(getActivity(), HtmlActivity.class);
        intent.putExtra("url", str);
        requireActivity().startActivity(intent);
    }

    @Override
    public final void onItemChosen(Competition competition) {
        Intent intent = new Intent(getContext(), GarveTorCompetitionDetailsActivity.class);
        Bundle bundle = new Bundle();
        // The competition travels as a Serializable under competitionEntry, so Competition must
        // stay serializable.
        bundle.putSerializable("competitionEntry", competition);
        intent.putExtras(bundle);
        // getContext() is cast to FragmentActivity, so the host must be one.
        AppUtil.openFragmentInPanel((FragmentActivity) getContext(), GarveTorCompetitionFragment.class, intent, 0, false);
    }
}
