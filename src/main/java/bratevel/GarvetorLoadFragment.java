/*
 * Picks from the loadType argument which GarveTor data sets to fetch and starts one AsyncTask per
 * set in onResume. It keeps those tasks in runningTasks so onPause can cancel them. Each task
 * reports through a LoadStepListener, which calls the static onTaskCompleted. That method counts
 * finished steps against targetTaskCount; on the last one it stores load timestamps, reloads the
 * service registry, sets GarveTorViewModel.dataChanged and leaves the screen. During the load the
 * orientation is locked and the screen kept on, and onPause undoes both. onCreateView must run
 * first, since onResume and the listeners write to the view fields it sets.
 */
package bratevel;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelStoreOwner;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import compat.ColorHelper;
import app.config.AdaptiveImportTask;
import app.dravetra.AppUtil;
import app.layers2.LayerConfig;
import app.markers.PoiController;
import app.layers.LayerCatalog;
import compat.reflect.DisplayRotationCompat;
import util.CategoryUtil;
import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.Form;
import no.soldetec.norgeskart.MapActivity;
import no.soldetec.norgeskart.R;
import no.soldetec.norgeskart.ui.activities.GarveTorLoadActivity;
import garvetor.FamilyMembersTask;
import garvetor.ImportDigGarveTorTask;
import garvetor.JoinedCompetitionsTask;

/**
 * Downloads the GarveTor data sets in parallel, with one progress row per set. It leaves the screen
 * once every started task has reported.
 */
public class GarvetorLoadFragment extends Fragment {

    /**
     * Obtained from the host activity's ViewModelStore in onResume, so the activity and this
     * fragment share one instance and its dataChanged value.
     */
    public GarveTorViewModel viewModel;

    public ProgressBar destinationsProgress, parkingsProgress, friluftsradProgress, competitionsProgress, competitionDestinationsProgress, familyProgress, visitedProgress;
    public TextView destinationsProgressText, parkingsProgressText, friluftsradProgressText, visitedProgressText, competitionsProgressText, competitionDestinationsProgressText, familyProgressText;
    public TextView destinationsTitle, parkingsTitle, friluftsradTitle, competitionsTitle, competitionDestinationsTitle, familyTitle, visitedTitle;
    public TextView description;
    /**
     * Holds each task started and not yet reported; LoadStepListener removes a task when it
     * reports, and onPause cancels and clears the rest.
     */
    public final ArrayList runningTasks = new ArrayList();
    /**
     * orientation keeps the activity's requested orientation from before the lock, for onPause to
     * restore. targetTaskCount and finishedTaskCount drive onTaskCompleted, and loadType holds the
     * value mapped from the argument.
     */
    public int orientation, targetTaskCount = 0, finishedTaskCount = 0, loadType = 1;

    @Override
    public void onPause() {
        super.onPause();

        // Restores the orientation saved in onResume and lets the screen sleep again.
        this.requireActivity().setRequestedOrientation(this.orientation);
        this.requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // cancel(true) may interrupt a running task; clearing the list afterwards lets a later
        // onResume start from an empty set and a fresh count.
        Iterator runningTaskIterator = runningTasks.iterator();
        while (runningTaskIterator.hasNext()) {
            AsyncTask task = (AsyncTask) runningTaskIterator.next();
            task.cancel(true);
        }

        runningTasks.clear();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Keyed to requireActivity(), so dataChanged reaches observers using the activity's
        // provider. It is reset to FALSE here and set to TRUE only once the last step has
        // reported.
        viewModel = new androidx.lifecycle.ViewModelProvider((androidx.lifecycle.ViewModelStoreOwner) this.requireActivity()).get(GarveTorViewModel.class);
        if (viewModel.dataChanged == null) {
            viewModel.dataChanged = new androidx.lifecycle.MutableLiveData();
        }
        viewModel.dataChanged.setValue(Boolean.FALSE);

        // The integer argument indexes the array CategoryUtil.values(3) returns; a missing key
        // reads as 0 from the Bundle, and an index outside that array throws.
        loadType = CategoryUtil.values(3)[getArguments().getInt("loadType")];
        // The current requested orientation is saved, then replaced by the value
        // DisplayRotationCompat returns for the activity, so the screen does not rotate during the
        // load.
        this.orientation = this.requireActivity().getRequestedOrientation();
        this.requireActivity().setRequestedOrientation(DisplayRotationCompat.getScreenOrientation(this.requireActivity()));
        this.requireActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Completions restart at zero on each resume because onPause cancelled the tasks of any
        // earlier pass.
        finishedTaskCount = 0;
        // Without a network the activity is finished at once and no task starts, so
        // onTaskCompleted is never reached.
        if (!AppUtil.isNetworkConnected()) {
            Toast toast = Toast.makeText(this.getContext(), R.string.you_are_not_connected_to_internet, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            this.requireActivity().finish();
        } else {
            // Both switches use the ordinal to pick the description and the expected total. The
            // totals come from the blocks below: the first block reports 2 steps and the second 6
            // (five started here plus the visited fetch chained by step 6), so ordinal 0 expects 2
            // + 6 = 8.
            switch (CategoryUtil.ordinal(loadType)) {
                case 0:
                    description.setText(R.string.load_all_garvetor_description);
                    targetTaskCount = 8;
                    break;
                case 1:
                    description.setText(R.string.load_destinations_garvetor_description);
                    targetTaskCount = 2;
                    break;
                case 2:
                    description.setText(R.string.load_competitions_garvetor_description);
                    targetTaskCount = 6;
                    break;
            }

            // Rows shown follow the steps expected: ordinal 1 shows only the parkings and
            // destinations rows, ordinal 2 hides exactly those two, and ordinal 0 shows all seven.
            switch (CategoryUtil.ordinal(loadType)) {
                case 0:
                    parkingsTitle.setVisibility(View.VISIBLE);
                    parkingsProgress.setVisibility(View.VISIBLE);
                    parkingsProgressText.setVisibility(View.VISIBLE);
                    destinationsTitle.setVisibility(View.VISIBLE);
                    destinationsProgress.setVisibility(View.VISIBLE);
                    destinationsProgressText.setVisibility(View.VISIBLE);

                    competitionsTitle.setVisibility(View.VISIBLE);
                    competitionsProgress.setVisibility(View.VISIBLE);
                    competitionsProgressText.setVisibility(View.VISIBLE);

                    competitionDestinationsTitle.setVisibility(View.VISIBLE);
                    competitionDestinationsProgress.setVisibility(View.VISIBLE);
                    competitionDestinationsProgressText.setVisibility(View.VISIBLE);
                    friluftsradTitle.setVisibility(View.VISIBLE);
                    friluftsradProgress.setVisibility(View.VISIBLE);
                    friluftsradProgressText.setVisibility(View.VISIBLE);
                    familyTitle.setVisibility(View.VISIBLE);
                    familyProgress.setVisibility(View.VISIBLE);
                    familyProgressText.setVisibility(View.VISIBLE);
                    visitedTitle.setVisibility(View.VISIBLE);
                    visitedProgress.setVisibility(View.VISIBLE);
                    visitedProgressText.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    parkingsTitle.setVisibility(View.VISIBLE);
                    parkingsProgress.setVisibility(View.VISIBLE);
                    parkingsProgressText.setVisibility(View.VISIBLE);
                    destinationsTitle.setVisibility(View.VISIBLE);
                    destinationsProgress.setVisibility(View.VISIBLE);
                    destinationsProgressText.setVisibility(View.VISIBLE);

                    competitionsTitle.setVisibility(View.GONE);
                    competitionsProgress.setVisibility(View.GONE);
                    competitionsProgressText.setVisibility(View.GONE);

                    competitionDestinationsTitle.setVisibility(View.GONE);
                    competitionDestinationsProgress.setVisibility(View.GONE);
                    competitionDestinationsProgressText.setVisibility(View.GONE);
                    friluftsradTitle.setVisibility(View.GONE);
                    friluftsradProgress.setVisibility(View.GONE);
                    friluftsradProgressText.setVisibility(View.GONE);
                    familyTitle.setVisibility(View.GONE);
                    familyProgress.setVisibility(View.GONE);
                    familyProgressText.setVisibility(View.GONE);
                    visitedTitle.setVisibility(View.GONE);
                    visitedProgress.setVisibility(View.GONE);
                    visitedProgressText.setVisibility(View.GONE);
                    break;
                case 2:
                    parkingsTitle.setVisibility(View.GONE);
                    parkingsProgress.setVisibility(View.GONE);
                    parkingsProgressText.setVisibility(View.GONE);
                    destinationsTitle.setVisibility(View.GONE);
                    destinationsProgress.setVisibility(View.GONE);
                    destinationsProgressText.setVisibility(View.GONE);

                    competitionsTitle.setVisibility(View.VISIBLE);
                    competitionsProgress.setVisibility(View.VISIBLE);
                    competitionsProgressText.setVisibility(View.VISIBLE);

                    competitionDestinationsTitle.setVisibility(View.VISIBLE);
                    competitionDestinationsProgress.setVisibility(View.VISIBLE);
                    competitionDestinationsProgressText.setVisibility(View.VISIBLE);
                    friluftsradTitle.setVisibility(View.VISIBLE);
                    friluftsradProgress.setVisibility(View.VISIBLE);
                    friluftsradProgressText.setVisibility(View.VISIBLE);
                    familyTitle.setVisibility(View.VISIBLE);
                    familyProgress.setVisibility(View.VISIBLE);
                    familyProgressText.setVisibility(View.VISIBLE);
                    visitedTitle.setVisibility(View.VISIBLE);
                    visitedProgress.setVisibility(View.VISIBLE);
                    visitedProgressText.setVisibility(View.VISIBLE);
                    break;
            }

            // Which blocks run is decided by the raw loadType value, not by its ordinal as in the
            // switches above.
            if (loadType == 1 || loadType == 2) {
                // Bars are set back to empty with max 0 and blank text before their task starts,
                // because the views persist across resumes.
                destinationsProgress.setProgress(0);
                destinationsProgress.setMax(0);
                destinationsProgressText.setText("");
                // The form is looked up by table name; if none is found, the step is counted at
                // once so the total can still reach targetTaskCount.
                Form parkingsForm = ApplicationController.instance.getServiceRegistry().forms.getFormFromTableName("DigiTheme_324a9681_dede_48ee_abaf_af76481f95e3");
                if (parkingsForm != null) {

                    // Step 0 is the parkings callback, which also records parkingsLoaded when the
                    // task succeeds.
                    AsyncTask task = new ImportDigGarveTorTask(new Hashtable(), new Hashtable(), new Hashtable(), parkingsProgress, parkingsProgressText, parkingsForm, new LoadStepListener(this, 0));

                    runningTasks.add(task);
                    Void[] varArgs = new Void[0];
                    task.execute(varArgs);
                } else {
                    onTaskCompleted(this);
                }
                parkingsProgress.setProgress(0);
                parkingsProgress.setMax(0);
                parkingsProgressText.setText("");

                Form destinationsForm = ApplicationController.instance.getServiceRegistry().forms.getFormFromTableName("DigiTheme_cc66a653_fc9b_4c63_9ce8_5ab99ae4f93f");
                if (destinationsForm != null) {
                    // Step 1 reports through the default path of LoadStepListener.
                    AsyncTask task = new ImportDigGarveTorTask(new Hashtable(), new Hashtable(), new Hashtable(), destinationsProgress, destinationsProgressText, destinationsForm, new LoadStepListener(this, 1));
                    runningTasks.add(task);
                    Void[] varArgs = new Void[0];
                    task.execute(varArgs);
                } else {
                    onTaskCompleted(this);
                }
            }
            // Five tasks start here and report as steps 2 to 6.
            if (loadType == 1 || loadType == 3) {
                competitionsProgress.setProgress(0);
                competitionsProgress.setMax(0);
                competitionsProgressText.setText("");
                Form form = ApplicationController.instance.getServiceRegistry().forms.getFormFromTableName("garvetor_competitions");
                AsyncTask task = new ImportDigGarveTorTask(new Hashtable(), new Hashtable(), new Hashtable(), competitionsProgress, competitionsProgressText, form, new LoadStepListener(this, 2));
                runningTasks.add(task);
                Void[] varArgs = new Void[0];
                task.execute(varArgs);
                // JoinedCompetitionsTask has no progress row of its own; step 3 only counts its
                // completion.
                AsyncTask task2 = new JoinedCompetitionsTask(new LoadStepListener(this, 3));
                runningTasks.add(task2);
                Void[] varArgs2 = new Void[0];
                task2.execute(varArgs2);
                competitionDestinationsProgress.setProgress(0);
                competitionDestinationsProgress.setMax(0);
                competitionDestinationsProgressText.setText("");
                Form adaptiveSession = ApplicationController.instance.getServiceRegistry().forms.getFormFromTableName("garvetor_comp_dest");
                // Imports with the session id from LayerConfig and reports as step 4.
                AdaptiveImportTask task31 = new AdaptiveImportTask(adaptiveSession, competitionDestinationsProgress, competitionDestinationsProgressText, LayerConfig.getGarvetorSessionId(), new LoadStepListener(this, 4));
                // clearExisting is set before execute, so it is in place when the task runs.
                task31.clearExisting = true;
                runningTasks.add(task31);
                Void[] varArgs3 = new Void[0];
                task31.execute(varArgs3);
                friluftsradProgress.setProgress(0);
                friluftsradProgress.setMax(0);
                friluftsradProgressText.setText("");
                AsyncTask task4 = new ImportDigGarveTorTask(new Hashtable(), new Hashtable(), new Hashtable(), friluftsradProgress, friluftsradProgressText, ApplicationController.instance.getServiceRegistry().forms.getFormFromTableName("garvetor_friluftsraad"), new LoadStepListener(this, 5));
                runningTasks.add(task4);
                Void[] varArgs4 = new Void[0];
                task4.execute(varArgs4);
                familyProgress.setProgress(0);
                familyProgress.setMax(0);
                familyProgressText.setText("");
                // Step 6 reports the family fetch and, in LoadStepListener, also starts the
                // visited-results task as step 7 before counting itself.
                AsyncTask task5 = new FamilyMembersTask(new LoadStepListener(this, 6));
                runningTasks.add(task5);
                Void[] varArgs5 = new Void[0];
                task5.execute(varArgs5);
            }
        }
    }

    /**
     * Static so each listener can call it with the fragment it holds. Each call adds one, and the
     * finishing work runs only when the count equals targetTaskCount exactly, so any later calls
     * do nothing more. Example: a full load with both first-block forms present needs eight calls,
     * steps 0 to 7; a missing form replaces its step with the direct call in onResume.
     */
    public static void onTaskCompleted(final GarvetorLoadFragment fragment) {

        ++fragment.finishedTaskCount;
        if (fragment.targetTaskCount == fragment.finishedTaskCount) {
            // Timestamp keys follow what was loaded: ordinal 0 writes both, 1 the general one, 2
            // the competitions one.
            switch (CategoryUtil.ordinal(fragment.loadType)) {
                case 0:
                    ApplicationController.instance.preferences.edit().putLong("garvetorLoadedDate", System.currentTimeMillis()).commit();
                    ApplicationController.instance.preferences.edit().putLong("garvetorLoadedCompetitionsDate", System.currentTimeMillis()).commit();
                    break;
                case 1:
                    ApplicationController.instance.preferences.edit().putLong("garvetorLoadedDate", System.currentTimeMillis()).commit();
                    break;
                case 2:
                    ApplicationController.instance.preferences.edit().putLong("garvetorLoadedCompetitionsDate", System.currentTimeMillis()).commit();
                    break;
            }
            // The registry is reloaded only after the timestamps are written, with its userInfo
            // dropped first.
            LayerCatalog registry = ApplicationController.instance.getServiceRegistry();
            registry.userInfo = null;
            registry.reload(true);

            // Same lazy creation as in onResume; TRUE then tells observers that the data has been
            // reloaded.
            GarveTorViewModel viewModel = fragment.viewModel;
            if (viewModel.dataChanged == null) {
                viewModel.dataChanged = new androidx.lifecycle.MutableLiveData();
            }
            viewModel.dataChanged.setValue(Boolean.TRUE);
            // getActivity() is null once the fragment is detached, and then nothing more happens.
            // Under MapActivity the entry is popped only while the fragment is resumed, and POI
            // listeners are notified for loadType 1 or 2; any other host is finished.
            FragmentActivity listener = fragment.getActivity();
            if (listener != null) {
                if (listener instanceof MapActivity && fragment.isResumed()) {
                    listener.getSupportFragmentManager().popBackStack();

                    if (fragment.loadType == 2 || fragment.loadType == 1) {
                        PoiController.getInstance().notifyListeners();
                    }
                } else {
                    listener.finish();
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every view field is assigned here, before onResume and the listeners read them.
        View view = inflater.inflate(R.layout.fragment_garvetor_load, container, false);

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbarActionbar);


        toolbar.setLogo(R.drawable.garvetor_logo);
        toolbar.setTitle("GarveTor");
        toolbar.setBackgroundColor(ColorHelper.getColor(requireActivity(), R.color.garvetor_background));

        description = (TextView) view.findViewById(R.id.descriptionTV);
        destinationsTitle = (TextView) view.findViewById(R.id.destinationsTitleTV);
        destinationsProgress = (ProgressBar) view.findViewById(R.id.progressBar);
        destinationsProgressText = (TextView) view.findViewById(R.id.progressTV);
        parkingsTitle = (TextView) view.findViewById(R.id.parkingsTitleTV);
        parkingsProgress = (ProgressBar) view.findViewById(R.id.progressBarParking);
        parkingsProgressText = (TextView) view.findViewById(R.id.progressParkingTV);
        visitedTitle = (TextView) view.findViewById(R.id.visitedTitleTV);
        visitedProgress = (ProgressBar) view.findViewById(R.id.progressBarVisited);
        visitedProgressText = (TextView) view.findViewById(R.id.progressVisitedTV);
        competitionsTitle = (TextView) view.findViewById(R.id.competitionsTitleTV);
        competitionsProgress = (ProgressBar) view.findViewById(R.id.progressBarCompetition);
        // The competitions bar, and the family bar below, are switched to indeterminate here, so
        // their max and progress values are not shown.
        competitionsProgress.setIndeterminate(true);
        competitionsProgressText = (TextView) view.findViewById(R.id.progressCompetitionTV);
        competitionDestinationsTitle = (TextView) view.findViewById(R.id.competitionDestinationsTitleTV);
        competitionDestinationsProgress = (ProgressBar) view.findViewById(R.id.progressBarCompetitionDestinations);
        competitionDestinationsProgressText = (TextView) view.findViewById(R.id.progressCompetitionDestinationsTV);
        friluftsradTitle = (TextView) view.findViewById(R.id.friluftsradTitleTV);
        friluftsradProgress = (ProgressBar) view.findViewById(R.id.progressBarFriluftsrad);
        friluftsradProgressText = (TextView) view.findViewById(R.id.progressFriluftsradTV);
        familyTitle = (TextView) view.findViewById(R.id.familyTitleTV);
        familyProgress = (ProgressBar) view.findViewById(R.id.progressBarFamily);
        familyProgress.setIndeterminate(true);
        familyProgressText = (TextView) view.findViewById(R.id.progressFamilyTV);

        // The status bar is coloured only when hosted by GarveTorLoadActivity, so other hosts keep
        // their own colour.
        if (requireActivity() instanceof GarveTorLoadActivity) {
            Window window = requireActivity().getWindow();

            // let the window draw the status bar background
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            window.setStatusBarColor(ColorHelper.getColor(requireActivity(), R.color.garvetor_background));
        }

        return view;
    }


}
