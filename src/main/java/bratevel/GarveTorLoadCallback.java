/*
 * Turns finished visitor-reading tasks into text lines for the details screen. Action 0 formats
 * each last visit as nick name and short date and fills lastVisitsRecyclerView; any other action
 * ranks the top visitors and fills topVisitsRecyclerView. The task passed in must match the
 * action, since it is cast to that task type.
 */
package bratevel;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Date;

import app.gpx.ExportCallback;
import app.garvetor.InfoAdapter;
import garvetor.LastVisitEntry;
import garvetor.ReadLastVisitorsDestTask;
import garvetor.ReadTopVisitorsDestTask;
import garvetor.TopVisitorEntry;

/* Fills the last visits (action 0) or top visitors (other actions) list when its task is done. */
public final class GarveTorLoadCallback implements ExportCallback {
    public final int action;
    public final GarveTorDetailsClickListener clickListener;

    public GarveTorLoadCallback(GarveTorDetailsClickListener clickListener, int action) {
        this.action = action;
        this.clickListener = clickListener;
    }

    @Override
    public final void onExportFinished(AsyncTask asyncTask, boolean z, String str) {
        switch (this.action) {
            case 0:
                // When z is false nothing changes and the earlier list stays on screen.
                if (z) {
                    ArrayList results = ((ReadLastVisitorsDestTask) asyncTask).results;
                    ArrayList<String> arrayList = new ArrayList<>();
                    for (int i = 0; i < results.size(); i++) {
                        arrayList.add(((LastVisitEntry) results.get(i)).nickName + " (" + this.clickListener.fragment.shortDateFormat.format(new Date(((LastVisitEntry) results.get(i)).visitDate.longValue())) + ")");
                    }
                    this.clickListener.fragment.lastVisitsRecyclerView.setAdapter(new InfoAdapter(arrayList));
                }
                return;
            default:
                if (z) {
                    ArrayList results = ((ReadTopVisitorsDestTask) asyncTask).results;
                    ArrayList<String> arrayList2 = new ArrayList<>();
                    // Equal visit counts share a rank and the next lower count takes the next
                    // number: 7, 7, 4 give 1., 1., 2. This assumes the results arrive ordered by
                    // visits, highest first.
                    int previousVisits = Integer.MAX_VALUE;
                    int index = 0;
                    int rank = 0;
                    while (index < results.size()) {
                        int visits = ((TopVisitorEntry) results.get(index)).visits;
                        if (visits < previousVisits) {
                            rank++;
                        }
                        arrayList2.add(rank + ". " + ((TopVisitorEntry) results.get(index)).nickName + " (" + visits + ")");
                        index++;
                        previousVisits = visits;
                    }
                    InfoAdapter infoAdapter = new InfoAdapter(arrayList2);
                    this.clickListener.fragment.topVisitsRecyclerView.setAdapter(infoAdapter);
                }
                return;
        }
    }
}
