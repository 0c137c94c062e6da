/*
 * Handles the toolbar back arrow and each button of GarveTorDetailsFragment, one listener per
 * button, with the action number set in onCreateView choosing the switch branch. Most branches
 * read or change the fragment's public views and fields directly, so onCreateView must have run
 * first. Actions 5, 6 and 7 switch between the description, competitions and visits tabs by
 * toggling layouts and button colours. Action 7 also starts two background tasks for the trail's
 * last and top visitors, which report back through GarveTorLoadCallback, and builds the family
 * ranking from the local database at once.
 */
package bratevel;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import app.storage.RegisteredVisitedDao;
import app.garvetor.InfoAdapter;
import app.dravetra.AppUtil;
import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.R;
import no.soldetec.norgeskart.ui.activities.GarveTorLogInActivity;
import no.soldetec.norgeskart.ui.activities.GarveTorProfileActivity;
import no.soldetec.ui.activities.MapActivity;
import garvetor.ReadLastVisitorsDestTask;
import garvetor.ReadTopVisitorsDestTask;

/* Click handler for the buttons of GarveTorDetailsFragment; the action selects which button was pressed. */
public final class GarveTorDetailsClickListener implements View.OnClickListener {
    /**
     * Switch selector: 0 back, 1 register, 2 log in, 3 subscription, 4 share, 5 description tab, 6
     * competitions tab, and any other value the visits tab.
     */
    public final int action;
    public final GarveTorDetailsFragment fragment;

    public GarveTorDetailsClickListener(GarveTorDetailsFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // Request code handed to openFragmentInPanel by actions 1 and 2.
        Integer requestCode = 0;
        switch (this.action) {
            case 0: {
                int classInit = GarveTorDetailsFragment.CLASS_INIT;
                // Inside a MapActivity the host activity is kept and its fragment back stack is popped instead.
                // Any other host activity is finished.
                if (this.fragment.getActivity() instanceof MapActivity) {
                    this.fragment.getActivity().getSupportFragmentManager().popBackStack();
                } else {
                    this.fragment.getActivity().finish();
                }
                return;
            }
            case 1: {
                Intent intent = new Intent(this.fragment.getActivity(), GarveTorProfileActivity.class);
                // Register button: same call shape as action 2, but with the profile activity and
                // fragment instead of the log-in pair; the final false and request code 0 are
                // passed on unchanged.
                AppUtil.openFragmentInPanel(this.fragment.requireActivity(), GarvetorProfileFragment.class, intent, requestCode, false);
                return;
            }
            case 2: {
                Intent intent2 = new Intent(this.fragment.getActivity(), GarveTorLogInActivity.class);
                AppUtil.openFragmentInPanel(this.fragment.requireActivity(), GarveTorLoginFragment.class, intent2, requestCode, false);
                return;
            }
            case 3:
                // Inside MapActivity the subscription screen opens in place; in any other host
                // this activity finishes with result code 910 and an empty intent, handing the
                // choice back to the activity that started it.
                if (this.fragment.getActivity() instanceof MapActivity) {
                    ((MapActivity) this.fragment.getActivity()).showSubscriptionScreen();
                } else {
                    Intent intent3 = new Intent();
                    this.fragment.getActivity().setResult(910, intent3);
                    this.fragment.getActivity().finish();
                }
                return;
            case 4:
                try {
                    // Shares a plain-text invitation through the system chooser, with the app name
                    // as subject and the recommend text followed by store addresses for both
                    // platforms as body. Any exception is swallowed, so a failed share leaves the
                    // screen unchanged.
                    Intent intent4 = new Intent("android.intent.action.SEND");
                    intent4.setType("text/plain");
                    intent4.putExtra("android.intent.extra.SUBJECT", ApplicationController.instance.getResources().getString(R.string.app_name));
                    intent4.putExtra("android.intent.extra.TEXT", ApplicationController.instance.getResources().getString(R.string.recommend_app) + "Android: https://play.google.com/store/apps/details?id=com.example.trailapp\n\niOS: https://apps.apple.com/app/id0000000000");
                    this.fragment.requireActivity().startActivity(Intent.createChooser(intent4, ApplicationController.instance.getResources().getString(R.string.choose)));
                } catch (Exception unused) {
                }
                return;
            case 5:
                // Description tab: only the description layout shows, and its button takes the
                // primary colour with white text while the other two go light blue with grey text;
                // cases 6 and 7 apply the same pattern to their own tab.
                this.fragment.descriptionLayout.setVisibility(View.VISIBLE);
                this.fragment.visitsLayout.setVisibility(View.GONE);
                this.fragment.competitionsLayout.setVisibility(View.GONE);
                // The councils text only appears on the description tab when onResume loaded
                // credentials.
                if (this.fragment.credentials != null) {
                    this.fragment.councilsDescriptionTextView.setVisibility(View.VISIBLE);
                }
                this.fragment.competitionsButton.setBackgroundColor(this.fragment.getResources().getColor(R.color.md_blue_100));
                this.fragment.competitionsButton.setTextColor(this.fragment.getResources().getColor(R.color.md_grey_700));
                this.fragment.descriptionButton.setBackgroundColor(this.fragment.getResources().getColor(R.color.theme_primary_color));
                this.fragment.descriptionButton.setTextColor(this.fragment.getResources().getColor(R.color.white));
                this.fragment.visitsButton.setBackgroundColor(this.fragment.getResources().getColor(R.color.md_blue_100));
                this.fragment.visitsButton.setTextColor(this.fragment.getResources().getColor(R.color.md_grey_700));
                return;
            case 6:
                this.fragment.descriptionLayout.setVisibility(View.GONE);
                this.fragment.visitsLayout.setVisibility(View.GONE);
                this.fragment.competitionsLayout.setVisibility(View.VISIBLE);
                this.fragment.descriptionButton.setBackgroundColor(this.fragment.getResources().getColor(R.color.md_blue_100));
                this.fragment.descriptionButton.setTextColor(this.fragment.getResources().getColor(R.color.md_grey_700));
                this.fragment.competitionsButton.setBackgroundColor(this.fragment.getResources().getColor(R.color.theme_primary_color));
                this.fragment.competitionsButton.setTextColor(this.fragment.getResources().getColor(R.color.white));
                this.fragment.visitsButton.setBackgroundColor(this.fragment.getResources().getColor(R.color.md_blue_100));
                this.fragment.visitsButton.setTextColor(this.fragment.getResources().getColor(R.color.md_grey_700));
                return;
            default: {
                this.fragment.descriptionLayout.setVisibility(View.GONE);
                this.fragment.visitsLayout.setVisibility(View.VISIBLE);
                this.fragment.competitionsLayout.setVisibility(View.GONE);
                this.fragment.descriptionButton.setBackgroundColor(this.fragment.getResources().getColor(R.color.md_blue_100));
                this.fragment.descriptionButton.setTextColor(this.fragment.getResources().getColor(R.color.md_grey_700));
                this.fragment.visitsButton.setBackgroundColor(this.fragment.getResources().getColor(R.color.theme_primary_color));
                this.fragment.visitsButton.setTextColor(this.fragment.getResources().getColor(R.color.white));
                this.fragment.competitionsButton.setBackgroundColor(this.fragment.getResources().getColor(R.color.md_blue_100));
                this.fragment.competitionsButton.setTextColor(this.fragment.getResources().getColor(R.color.md_grey_700));
                // Calendar field 1 is YEAR, so both tasks read only visits from the current
                // calendar year.
                int year = Calendar.getInstance().get(1);
                // Callback action 0 fills lastVisitsRecyclerView and action 1 fills
                // topVisitsRecyclerView when its task finishes; the two tasks run independently
                // and may finish in either order.
                GarveTorLoadCallback lastVisitsCallback = new GarveTorLoadCallback(this, 0);
                // trail.id is held as text and parsed each time; all three loads use the same
                // destination id.
                long lastVisitsDestinationId = Long.parseLong(this.fragment.trail.id);
                ReadLastVisitorsDestTask readLastVisitorsDestTask = new ReadLastVisitorsDestTask();
                readLastVisitorsDestTask.results = new ArrayList<>();
                readLastVisitorsDestTask.callback = lastVisitsCallback;
                readLastVisitorsDestTask.year = year;
                readLastVisitorsDestTask.destinationId = lastVisitsDestinationId;
                readLastVisitorsDestTask.execute(new Void[0]);
                GarveTorLoadCallback topVisitsCallback = new GarveTorLoadCallback(this, 1);
                long topVisitsDestinationId = Long.parseLong(this.fragment.trail.id);
                ReadTopVisitorsDestTask readTopVisitorsDestTask = new ReadTopVisitorsDestTask();
                readTopVisitorsDestTask.results = new ArrayList<>();
                readTopVisitorsDestTask.callback = topVisitsCallback;
                readTopVisitorsDestTask.year = year;
                readTopVisitorsDestTask.destinationId = topVisitsDestinationId;
                readTopVisitorsDestTask.execute(new Void[0]);
                RegisteredVisitedDao instance = RegisteredVisitedDao.getInstance();
                long parseLong = Long.parseLong(this.fragment.trail.id);
                // Start of the current year
                Calendar instance2 = Calendar.getInstance();
                instance2.setTime(new Date());
                // Calendar fields 2, 5, 11, 12, 13 and 14 are MONTH, DAY_OF_MONTH, HOUR_OF_DAY,
                // MINUTE, SECOND and MILLISECOND, so this yields January 1 at midnight local time
                // as epoch milliseconds.
                instance2.set(2, 0);
                instance2.set(5, 1);
                instance2.set(11, 0);
                instance2.set(12, 0);
                instance2.set(13, 0);
                instance2.set(14, 0);
                long time = instance2.getTime().getTime();
                ArrayList<String> arrayList = new ArrayList<>();
                Cursor query = null;
                try {
                    // Counts the rows per nick name for this trail whose date is later than that
                    // start of year, grouped by nick_name and ordered by the count, highest first.
                    // This query runs on the main thread, unlike the two tasks above.
                    query = instance.database.query("garvetor_registered_visited", new String[]{"nick_name", "count(nick_name)"}, "turmaal_id=" + parseLong + " AND date > " + time, null, "nick_name", null, "count(nick_name) DESC");
                    if (query != null && query.getCount() > 0) {
                        int count = query.getCount();
                        query.moveToFirst();
                        // Members with the same number of visits share a rank
                        int previousVisits = Integer.MAX_VALUE;
                        int rank = 0;
                        for (int row = 0; row < count; row++) {
                            int visits = query.getInt(1);
                            if (visits < previousVisits) {
                                rank++;
                                previousVisits = visits;
                            }
                            arrayList.add(rank + ". " + query.getString(0) + " (" + visits + ")");
                            query.moveToNext();
                        }
                    }
                } catch (Exception unused2) {
                } finally {
                    // An exception during reading is ignored and keeps whatever rows were already
                    // added; the cursor is closed in every case.
                    if (query != null) {
                        query.close();
                    }
                }
                // An empty list still replaces the adapter, so a family ranking from an earlier
                // click is cleared.
                InfoAdapter infoAdapter = new InfoAdapter(arrayList);
                this.fragment.familyVisitsRecyclerView.setAdapter(infoAdapter);
                return;
            }
        }
    }
}
