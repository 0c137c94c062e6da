/*
 * Builds, off the UI thread, the list of destinations the current nickname visited in the
 * fragment's selected year, and installs it in GarveTorVisitedFragment. doInBackground reads visit
 * rows for owner.nickName, looks up each destination record and its point, and wraps the matching
 * ones as TrailMedia. onPostExecute copies them into owner.visitedEntries, scrolls to the top and
 * refreshes layout visibility.
 */
package bratevel;

import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;

import app.markers.Poi;
import app.storage.RegisteredVisited;
import app.storage.RegisteredVisitedDao;
import app.storage2.PointDao;
import app.storage2.RegistrationsDao;
import no.soldetec.data.model.metadata.Record;
import tours.TrailMedia;

public final class VisitedLoadTask extends AsyncTask {
    public final GarveTorVisitedFragment owner;
    /**
     * Always true, so every completed load scrolls to the first entry.
     */
    public final boolean scrollToTop = true;

    public VisitedLoadTask(GarveTorVisitedFragment owner) {
        this.owner = owner;
    }

    @Override
    public final Object doInBackground(Object[] objects) {
        Void[] voids = (Void[]) objects;
        ArrayList result = new ArrayList();

        RegisteredVisitedDao dao = RegisteredVisitedDao.getInstance();
        // Escape quotes so the nick name cannot break the query
        String where = "nick_name='" + String.valueOf(owner.nickName).replace("'", "''") + "'";
        // For the nickname O'Neil the clause becomes nick_name='O''Neil'. A null nickName becomes
        // the text null.
        ArrayList<RegisteredVisited> visited = dao.findVisited(where);

        // Show only destinations visited in the selected year
        for (RegisteredVisited visitedEntry : visited) {
            // Map visitedEntry to destination
            Record record =
                    RegistrationsDao.getDao("DigiTheme_cc66a653_fc9b_4c63_9ce8_5ab99ae4f93f").findFirstRecord("id=" + visitedEntry.turmaal_id);

            // Visited date
            long visitedTime = visitedEntry.date;
            Calendar visitedDate = Calendar.getInstance();
            visitedDate.setTimeInMillis(visitedTime);
            // The year is taken in the device's default time zone, so a visit near midnight at New
            // Year counts toward whichever year that zone gives.
            int visitedYear = visitedDate.get(Calendar.YEAR);

            // Check year
            Long recordId = record != null ? record.getShapeId() : null;
            // Entries whose record is missing or has no shape id are skipped, even when they fall
            // in the selected year.
            if (visitedYear == owner.year && recordId != null) {
                // Get point
                Poi poi = PointDao.getInstance().findById(recordId);

                try {
                    TrailMedia newEntry = new TrailMedia(record, poi, visitedEntry);
                    result.add(newEntry);
                } catch (Exception ex) {
                    Log.e(VisitedLoadTask.class.getSimpleName(), "Could not read GarveTor visited entry", ex);
                }
            }
        }

        return result;
    }

    @Override
    public final void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public final void onPostExecute(Object o) {
        ArrayList list = (ArrayList) o;
        // The fragment must still be attached, because the adapter, list and layouts touched below
        // are its views.
        if (owner.isAdded() && !isCancelled()) {
            if (list != null) {
                owner.visitedEntries.clear();
                owner.visitedEntries.addAll(list);
                owner.visitedAdapter.notifyDataSetChanged();
                if (scrollToTop) {
                    owner.visitedList.scrollToPosition(0);
                }

                owner.updateLayoutVisibility();
            }
        }
    }
}
