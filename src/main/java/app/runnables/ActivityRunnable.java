package app.runnables;

import android.app.Activity;

import app.storage2.RegistrationsDao;
import no.soldetec.ApplicationController;
import no.soldetec.ui.activities.MapActivity;

/**
 * Background work started by an activity. Kind 21 (map screen, on resume until the flag is
 * stored) checks whether the GarveTor destinations have been loaded into their table and stores
 * the answer in "garvetor_has_been_loaded" and in the map model.
 */
public final class ActivityRunnable implements Runnable {
    public final Activity activity;
    public final int kind;

    public ActivityRunnable(Activity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 21: {
                boolean loaded = RegistrationsDao.forTable(MapActivity.DESTINATION_TABLE).count(null) > 0;
                ApplicationController.instance.getServiceRegistry().setTelturLoaded(loaded);
                ((MapActivity) activity).mapModel.hasLocation = loaded;
                return;
            }
        }
    }
}
