/*
 * Loads the competitions for the fragment's trail and the councils behind them on a background
 * thread, then hands them to the views on the main thread. doInBackground fills the fragment's
 * loaded lists; onPostExecute copies them into the lists the adapters hold and notifies both
 * adapters, unless the task was cancelled by a newer onResume.
 */
package bratevel;

import android.database.Cursor;
import android.os.AsyncTask;

import java.util.ArrayList;

import app.storage.FamilyDao;
import app.storage.FamilyMember;
import app.storage.GarveTorCredentialsDao;
import app.storage2.RegistrationsDao;
import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.Record;
import tours.Competition;

/* Loads the competitions of the shown trail and the uuids of their councils. */
public final class GarveTorLoadTask extends AsyncTask<Void, Void, ArrayList<Competition>> {
    public final GarveTorDetailsFragment fragment;
    /**
     * The sole constructor sets forceReload to true, so doInBackground always clears and rebuilds
     * the lists rather than reusing earlier results.
     */
    public final boolean forceReload;
    public final boolean scrollToTop;
    public final boolean refresh;

    public GarveTorLoadTask(GarveTorDetailsFragment garveTorDetailsFragment) {
        this.fragment = garveTorDetailsFragment;
        this.forceReload = true;
        this.scrollToTop = true;
        this.refresh = false;
    }

    @Override
    public final ArrayList<Competition> doInBackground(Void... voidArr) {
        GarveTorDetailsFragment fragment = this.fragment;
        int size = fragment.loadedCompetitions.size();
        ArrayList<Competition> competitions = fragment.loadedCompetitions;
        if (size == 0 || this.forceReload || this.refresh) {
            competitions.clear();
            ArrayList<String> councilUuids = fragment.loadedCouncilUuids;
            councilUuids.clear();
            RegistrationsDao q = (RegistrationsDao) ApplicationController.instance.getDataManager().getDao("garvetor_competitions");
            q.refresh(null);
            // A cancelled task or a DAO that did not load returns null; onPostExecute then shows
            // an empty competitions list.
            if (isCancelled() || !q.isLoaded()) {
                competitions = null;
            } else {
                // A leading entry built with (true, false) is always added first; without
                // credentials it is the only entry and no council uuid is collected.
                competitions.add(new Competition(true, false));
                if (GarveTorCredentialsDao.getInstance().loadCredentials() != null) {
                    FamilyMember member = FamilyDao.getInstance().getMainMember();
                    // A second entry built with (false, true) is added only when a main family
                    // member with a bedriftId exists.
                    if (member != null && member.bedriftId != null) {
                        competitions.add(new Competition(false, true));
                    }
                    // A competition is listed only when show=1 and garvetor_comp_dest links it to
                    // this trail. The list is sorted by title.
                    Cursor queryCursor = q.queryCursor("show=1 AND id IN (SELECT fk_garvetor_konkurranse FROM garvetor_comp_dest WHERE turmal_id=" + fragment.trail.id + ")", "title");
                    try {
                        if (queryCursor.moveToFirst()) {
                            do {
                                competitions.add(new Competition(queryCursor));
                            } while (queryCursor.moveToNext());
                        }
                    } finally {
                        queryCursor.close();
                    }
                    // Single quotes in the club name are doubled to keep it a valid SQL literal,
                    // and a null club becomes the text "null". The council matching the trail's
                    // club goes first in the list.
                    Record findFirstRecord = RegistrationsDao.getDao("garvetor_friluftsraad").findFirstRecord("navn='" + String.valueOf(fragment.trail.hikingClub).replace("'", "''") + "'");
                    if (findFirstRecord != null) {
                        councilUuids.add(findFirstRecord.getString("uuid"));
                    }
                    // Then each competition's acl uuid is added once, in list order, skipping null
                    // values and duplicates.
                    for (Competition competition : competitions) {
                        String uuid = competition.acl;
                        if (uuid != null && !councilUuids.contains(uuid)) {
                            councilUuids.add(competition.acl);
                        }
                    }
                }
            }
        }
        return competitions;
    }

    @Override
    public final void onPostExecute(ArrayList<Competition> competitions) {
        // A task cancelled by a newer onResume call leaves the views alone.
        if (!isCancelled()) {
            GarveTorDetailsFragment fragment = this.fragment;
            fragment.competitions.clear();
            if (competitions != null) {
                fragment.competitions.addAll(competitions);
            }
            fragment.competitionsAdapter.notifyDataSetChanged();
            ArrayList<String> councilUuids = fragment.councilUuids;
            councilUuids.clear();
            councilUuids.addAll(fragment.loadedCouncilUuids);
            fragment.councilsAdapter.notifyDataSetChanged();
            // scrollToTop is always true here, so the competitions list returns to its first item
            // after each load.
            if (this.scrollToTop) {
                fragment.competitionsRecyclerView.scrollToPosition(0);
            }
        }
    }

    @Override
    public final void onPreExecute() {
        super.onPreExecute();
    }
}
