/*
 * Turns a year chosen in a spinner into a reload of a competition or visited screen; position
 * indexes values, which holds the spinner entries as strings. Type 0 sets the competition year and
 * reloads destinations, or unique destinations when the competition is neither national nor
 * company. Any other type sets the visited year, optionally starts a fetch, then starts the
 * visited load.
 */
package bratevel;

import android.view.View;
import android.widget.AdapterView;

import callbacks.ActionCallback;
import garvetor.FetchVisitedResultsTask;

public final class SpinnerItemSelectedListener  implements AdapterView.OnItemSelectedListener {

    public final String values[];
    public final int type;
    public final androidx.fragment.app.Fragment fragment;

    public SpinnerItemSelectedListener(androidx.fragment.app.Fragment fragment, String values[],int type){
        this.type=type;
        this.fragment=fragment;
        this.values=values;
    }
    @Override
    public final void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        switch (type) {
            case 0: {
                GarveTorCompetitionFragment baseFragment = (GarveTorCompetitionFragment) fragment;
                // Integer.parseInt throws on anything but a plain number, so values must hold
                // years in the spinner's order.
                baseFragment.currentYear = Integer.parseInt(values[position]);
                if (baseFragment.competition.national || baseFragment.competition.company)
                    GarveTorCompetitionFragment.loadDestinations(baseFragment, true);
                else
                    GarveTorCompetitionFragment.loadUniqueDestinations(baseFragment, true);
                break;
            }
            default: {
                GarveTorVisitedFragment baseFragment = (GarveTorVisitedFragment) fragment;
                baseFragment.year = Integer.parseInt(values[position]);
                if (baseFragment.pendingRefresh) {
                    // With a pending refresh, a fetch for the range year to year + 1 is started
                    // before startVisitedLoad is called; without one, only the load runs.
                    new FetchVisitedResultsTask(new ActionCallback(this, 6), baseFragment.year, baseFragment.year + 1).execute();
                }
                baseFragment.startVisitedLoad();
                break;

            }
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> adapterView) {

    }
}
