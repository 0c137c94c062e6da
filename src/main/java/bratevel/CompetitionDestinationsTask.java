/*
 * Loads the destinations of the owner fragment's competition on a background thread and shows them
 * through the fragment's destination adapter. Results are kept in owner.resultItems, so the
 * database is read only while that list is empty, and later runs return the same list. Without
 * stored credentials the layer session id is cleared and an empty list comes back, which
 * onPostExecute turns into an empty destination list.
 */
package bratevel;

import android.database.Cursor;
import android.os.AsyncTask;

import java.util.ArrayList;

import app.layers2.LayerConfig;
import app.storage.GarveTorCredentials;
import app.storage.GarveTorCredentialsDao;
import app.storage2.RegistrationsDao;
import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.Record;
import tours.Trail;

public final class CompetitionDestinationsTask extends AsyncTask<Void, Void, ArrayList<Trail>> {
	public final GarveTorCompetitionFragment owner;

	public CompetitionDestinationsTask(GarveTorCompetitionFragment garveTorDialog) {
		owner = garveTorDialog;
	}

	@Override
	public void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	public ArrayList<Trail> doInBackground(Void... params) {
		GarveTorCredentials credentials = GarveTorCredentialsDao.getInstance().loadCredentials();
		if (credentials == null) {
			LayerConfig.setGarvetorSessionId(null);
			return new ArrayList<Trail>();
		}
		
		// The cache is filled only once; a run that finds items already present skips the query
		// and returns them as they are.
		if (owner.resultItems.size() == 0) {
			owner.resultItems.clear();

			RegistrationsDao dbService = ((RegistrationsDao) ApplicationController.instance.getServiceRegistry().getService("DigiTheme_cc66a653_fc9b_4c63_9ce8_5ab99ae4f93f"));
			
			// A null result tells onPostExecute to leave the shown list untouched.
			if (this.isCancelled() || !dbService.isOpen()) {
				return null;
			}
			
			String where = "id IN (SELECT turmal_id FROM garvetor_comp_dest WHERE fk_garvetor_konkurranse=" + owner.competition.id + ")";
			
			String orderBy = "navn";
			Cursor trailsCursor = dbService.queryPointRecords(where, orderBy);
			int numRecs = trailsCursor.getCount();
			try {
				if (trailsCursor.moveToFirst()) {
					do {
						Trail trail = new Trail(trailsCursor);
						// Each trail's points come from its own row in garvetor_comp_dest for this
						// competition; with no such row, points keep the value the Trail
						// constructor gave.
						Record mediumRecord = RegistrationsDao.getDao("garvetor_comp_dest").findFirstRecord("turmal_id=" + trail.id + " AND fk_garvetor_konkurranse=" + owner.competition.id);
						if (mediumRecord != null) {
							Long points = mediumRecord.getLong("points");
							if (points != null) {
								trail.points = points.intValue();
							} else {
								trail.points = 0;
							}
						}

						owner.resultItems.add(trail);
					} while (trailsCursor.moveToNext());
				}
			} finally {
				trailsCursor.close();
			}
		}
		return owner.resultItems;
	}

	@Override
	public void onPostExecute(ArrayList<Trail> result) {
		if (!isCancelled() && result != null) {
			owner.destinationItems.clear();
			owner.destinationItems.addAll(result);
			owner.destinationsAdapter.notifyDataSetChanged();
		}
	}

}
