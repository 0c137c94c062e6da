/*
 * Binder that hands the bound TrackerService instance to the clients that bind to it.
 */
package location;

import android.os.Binder;

import no.soldetec.tasks.tracker.TrackerService;

public final class TrackerBinder extends Binder {
    public final TrackerService service;

    public TrackerBinder(TrackerService trackerservice) {
        service = trackerservice;
    }
}
