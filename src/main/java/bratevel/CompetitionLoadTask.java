/*
 * Loads competition rows off the UI thread for CompetitionsFragment and hands them to its list.
 * doInBackground picks a query from the resolved filter mode, may prepend header and placeholder
 * entries, and then drops rows that ended before the cutoff. onPostExecute swaps the result into
 * fragment.competitions and refreshes the adapter. A null result means the task was cancelled or
 * the DAO was not open, and it leaves the current list as it is.
 */
package bratevel;

import android.database.Cursor;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Calendar;

import app.storage.FamilyDao;
import app.storage.FamilyMember;
import app.storage2.RegistrationsDao;
import no.soldetec.ApplicationController;
import tours.Competition;
import util.CategoryUtil;

public final class CompetitionLoadTask extends AsyncTask {
    public final CompetitionsFragment fragment;
    /**
     * Only decides whether onPostExecute scrolls the list back to position 0.
     */
    public final boolean clearExisting;
    /**
     * Raw filter value that goes through CategoryUtil.resolveFilter before a query is chosen.
     */
    public final int filterMode;

    public CompetitionLoadTask(CompetitionsFragment owner, boolean clearExisting, int filterMode) {
        fragment = owner;
        this.clearExisting = clearExisting;
        this.filterMode = filterMode;
    }

    @Override
    public final Object doInBackground(Object[] objects) {
        Void[] voids = (Void[]) objects;
        ArrayList result = new ArrayList();

        ApplicationController applicationController = ApplicationController.instance;

        RegistrationsDao competitionsDao =
                (RegistrationsDao) applicationController.getServiceRegistry().getDao("garvetor_competitions");
        competitionsDao.countIfOpen(null);

        // Cancellation and the DAO's open state are checked once, before any query. If either
        // check fails, the task returns null rather than an empty list.
        if (!isCancelled() && competitionsDao.isOpen()) {
            // Family members
            FamilyDao familyDao = FamilyDao.getInstance();
            FamilyMember familyMember = familyDao.getMainMember();

            Cursor cursor = null;
            int mode = CategoryUtil.resolveFilter(filterMode);

            String categoryFilter;
            switch (mode) {
                // Mode 1 needs a main family member. Without one no cursor is opened and the
                // result stays an empty list, which still clears the fragment's list in
                // onPostExecute.
                case 1:
                    if (familyMember != null) {
                        categoryFilter = "show=1 AND _acl='" + familyMember.friluftsraadUuid + "'";
                        cursor = competitionsDao.queryCursor(categoryFilter, "title");
                    }
                    break;
                // Any mode other than 0 and 1 lists every shown competition. The list is narrowed
                // to one council when fragment.selectedCouncilId is set.
                default:
                    if (fragment.selectedCouncilId == null) {
                        categoryFilter = "show=1";
                        cursor = competitionsDao.queryCursor(categoryFilter, "title");
                    } else {
                        categoryFilter =
                                "show=1 AND _acl='" + fragment.selectedCouncilId + "'";
                        cursor = competitionsDao.queryCursor(categoryFilter, "title");
                    }

                    break;
                // Mode 0 starts the result with a Competition(true, false) entry, then a
                // placeholder when the main member has a bedriftId. The joined competitions of
                // fragment.selectedCategoryId follow, so cursor rows come after these entries.
                case 0:
                    result.add(new Competition(true, false));
                    if (familyMember != null) {
                        Integer familyMemberBedriftId = familyMember.bedriftId;
                        if (familyMemberBedriftId != null) {
                            Competition placeHolder = new Competition(false, true);
                            Calendar calendar = Calendar.getInstance();

                            long startTime;
                            int currentYear = calendar.get(Calendar.YEAR);
                            // For this council uuid the placeholder spans 1 April to the day
                            // before 1 December. Every other member gets the full calendar year.
                            if (familyMember.friluftsraadUuid.equals("ff0b7103-c420-4a3e-8a16-51f0c333da5e")) {
                                calendar.set(currentYear, Calendar.APRIL, 1, 0, 0, 0);
                                startTime = calendar.getTimeInMillis();
                                // Day 0 is resolved leniently to the last day of the previous
                                // month, so the end becomes 30 November at 00:00 of the current
                                // year.
                                calendar.set(currentYear, Calendar.DECEMBER, 0, 0, 0, 0);
                                long endTime = calendar.getTimeInMillis();

                                placeHolder.startDate = startTime;
                                placeHolder.endDate = endTime;
                            } else {
                                calendar.set(currentYear, Calendar.JANUARY, 1, 0, 0, 0);
                                startTime = calendar.getTimeInMillis();
                                // Day 0 of next January resolves to 31 December at 00:00 of the
                                // current year.
                                calendar.set(currentYear + 1, Calendar.JANUARY, 0, 0, 0, 0);
                                long endTime = calendar.getTimeInMillis();

                                placeHolder.startDate = startTime;
                                placeHolder.endDate = endTime;
                            }

                            result.add(placeHolder);
                        }
                    }

                    categoryFilter =
                            "show=1 AND joined=1 AND id IN (SELECT competition_id FROM garvetor_joined WHERE user_id=" +
                                    fragment.selectedCategoryId + ")";
                    cursor = competitionsDao.queryCursor(categoryFilter, "title");
            }

            try {
                // moveToFirst returns false on an empty cursor, so the do-while never reads a row
                // that does not exist.
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        Competition competition = new Competition(cursor);

                        // Skip competitions that ended before 31 December 2022
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(2023, Calendar.JANUARY, 0, 0, 0, 0);
                        long startTimestamp = calendar.getTimeInMillis();
                        Long endDate = competition.endDate;
                        // A competition without an end date is always kept.
                        if (endDate == null || endDate >= startTimestamp) {
                            result.add(competition);
                        }
                    } while (cursor.moveToNext());
                }
            } finally {
                // The cursor is closed even when building a Competition from a row throws.
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else {
            result = null;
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
        // Runs on the UI thread. A cancelled task or a null result leaves fragment.competitions
        // and the adapter untouched.
        if (!isCancelled()) {
            if (list != null) {
                // The list is replaced in place, so every holder of this list object sees the new
                // rows.
                fragment.competitions.clear();
                fragment.competitions.addAll(list);
                fragment.adapter.notifyDataSetChanged();

                if (clearExisting) {
                    fragment.recyclerView.scrollToPosition(0);
                }
            }
        }
    }
}
