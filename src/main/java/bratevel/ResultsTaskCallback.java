/*
 * Fills a competition fragment's result list when a results or statistics task ends. Both branches
 * replace allItems with the task's results, rebuild displayedItems from allItems through the
 * fragment's name filter, notify listAdapter and hide the results progress. They differ only in
 * the task class they cast to and in the failure text.
 */
package bratevel;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import app.gpx.ExportCallback;
import util.ListUtils;
import no.soldetec.ApplicationController;
import garvetor.CompetitionResultsTask;
import garvetor.ConfigValues;
import garvetor.GarveTorStatisticsTask;

/**
 * Type 0 expects a CompetitionResultsTask and any other type a GarveTorStatisticsTask. The cast of
 * `task` fails if the pair does not match.
 */
public final class ResultsTaskCallback implements ExportCallback {
    public final int type;
    public final GarveTorCompetitionFragment fragment;

    public ResultsTaskCallback(GarveTorCompetitionFragment garveTorCompetitionFragment, int type) {
        this.fragment = garveTorCompetitionFragment;
        this.type = type;
    }

    @Override
    public final void onExportFinished(AsyncTask task, boolean success, String message) {
        switch (type) {
            case 0: {
                if (success) {
                    // Clearing first means a reload replaces the list instead of appending to it.
                    fragment.allItems.clear();
                    fragment.allItems.addAll(((CompetitionResultsTask) task).results);

                    fragment.displayedItems.clear();
                    // An empty filter keeps every item. Otherwise only the item text is
                    // lower-cased, so nameFilter must already be lower case: filter lake keeps
                    // Blue Lake, while filter Lake would drop it.
                    if (fragment.nameFilter.length() == 0) {
                        fragment.displayedItems.addAll(fragment.allItems);
                    } else {

                        // Every result must be a ConfigValues, or this cast throws.
                        for (Object item : fragment.allItems) {
                            if (((ConfigValues) item).text.toLowerCase().contains(fragment.nameFilter)) {
                                fragment.displayedItems.add(item);
                            }
                        }
                    }

                    fragment.listAdapter.notifyDataSetChanged();
                } else {
                    ListUtils.showToast(ApplicationController.instance, "Could not retrieve results", Toast.LENGTH_SHORT);
                }
                // Progress is hidden on both outcomes; after a failure both lists keep their
                // previous contents.
                fragment.resultProgressLayout.setVisibility(View.GONE);
                break;
            }
            default: {
                if (success) {
                    fragment.allItems.clear();
                    fragment.allItems.addAll(((GarveTorStatisticsTask) task).results);


                    fragment.displayedItems.clear();
                    // Same filtering as the results branch, applied to the statistics.
                    if (fragment.nameFilter.length() == 0) {
                        fragment.displayedItems.addAll(fragment.allItems);
                    } else {

                        for (Object item : fragment.allItems) {
                            if (((ConfigValues) item).text.toLowerCase().contains(fragment.nameFilter)) {
                                fragment.displayedItems.add(item);
                            }
                        }
                    }

                    fragment.listAdapter.notifyDataSetChanged();
                } else {
                    ListUtils.showToast(ApplicationController.instance, "Could not retrieve statistics", Toast.LENGTH_SHORT);
                }
                fragment.resultProgressLayout.setVisibility(View.GONE);
                break;
            }
        }
    }
}
