/*
 * Sends each load task's finish back to GarvetorLoadFragment, with step choosing any extra work.
 * Step 0 stores the parkings flag and a load time, but only when its task succeeded. Step 6 chains
 * a visited-results fetch as step 7. Every other step only counts, and a failed task in any step
 * still counts toward the total.
 */
package bratevel;

import android.os.AsyncTask;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.Calendar;

import app.gpx.ExportCallback;
import no.soldetec.ApplicationController;
import garvetor.FetchVisitedResultsTask;

/**
 * Listener for one load step. step is the number GarvetorLoadFragment passes in. Every step removes
 * its task from runningTasks and counts exactly one completion toward targetTaskCount.
 */
public final class LoadStepListener implements ExportCallback {
    public final int step;
    public final GarvetorLoadFragment fragment;

    public LoadStepListener(GarvetorLoadFragment instance, int arg) {
        this.step = arg;
        this.fragment = instance;
    }

    @Override
    public final void onExportFinished(AsyncTask task, boolean success, String message) {
        int step = this.step;
        GarvetorLoadFragment fragment = this.fragment;
        switch (step) {
            case 0: {
                if (success) {
                    ApplicationController.instance.preferences.edit().putBoolean("parkingsLoaded", true).commit();
                    ApplicationController.instance.preferences.edit().putLong("garvetorLoadedDate", System.currentTimeMillis())
                            .commit();
                }
                fragment.runningTasks.remove(task);
                GarvetorLoadFragment.onTaskCompleted(fragment);
                return;
            }
            case 6: {
                fragment.visitedProgress.setProgress(0);
                fragment.visitedProgress.setMax(0);
                fragment.visitedProgressText.setText("");
                // For a current year Y, the visited fetch gets Y and Y + 1.
                int year = Calendar.getInstance().get(Calendar.YEAR);
                LoadStepListener visitedListener = new LoadStepListener(fragment, 7);
                ProgressBar visitedProgress = fragment.visitedProgress;
                AsyncTask visitedTask = new FetchVisitedResultsTask(visitedListener, year, year + 1);
                visitedProgress.setIndeterminate(true);
                ArrayList runningTasks = fragment.runningTasks;
                // The visited task joins runningTasks before step 6 is counted, so onPause can
                // cancel it and the total still waits for its step 7 report.
                runningTasks.add(visitedTask);
                visitedTask.execute(new Void[0]);
                runningTasks.remove(task);
                GarvetorLoadFragment.onTaskCompleted(fragment);
                return;
            }
            default: {
                fragment.runningTasks.remove(task);
                GarvetorLoadFragment.onTaskCompleted(fragment);
                return;
            }
        }
    }
}
