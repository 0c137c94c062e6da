package tasks;

import app.mapbuttons.LivePointsFab;
import app.search.AddressSearchTextWatcher;
import app.search.MapActivityRunnable;
import app.tiles.TileLoader;
import no.soldetec.ui.activities.AddressSearchActivity;

/**
 * A piece of work posted to a handler, thread or executor; kind tells what the owner wants done.
 * 16: runs the wrapped command on the executor's thread. 20: the tile loader's status text shows
 * how many tiles are still pending. 24: the address search runs for the last query, once typing
 * has paused. 25: the map is redrawn after the stored points were rewritten. Without a kind
 * (-1) the live-point button's next periodic refresh is due.
 */
public final class InvalidateTask implements Runnable {
    public final Object owner;
    public final int kind;

    public InvalidateTask(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    public InvalidateTask(Object owner) {
        this(owner, -1);
    }

    @Override
    public void run() {
        switch (kind) {
            case 16:
                ((Runnable) owner).run();
                break;
            case 20: {
                TileLoader loader = (TileLoader) owner;
                if (loader.statusView != null) {
                    loader.statusView.setText(String.valueOf(loader.pendingCount.get()));
                }
                break;
            }
            case 24: {
                AddressSearchActivity activity = ((AddressSearchTextWatcher) owner).activity;
                AddressSearchActivity.startAddressSearch(activity, activity.lastQuery);
                break;
            }
            case 25:
                ((MapActivityRunnable) owner).activity.mapView.invalidate();
                break;
            default: {
                // The refresh handler is dropped so scheduling starts a new round: it fetches
                // the points now that the interval has passed, then schedules the next one.
                LivePointsFab fab = (LivePointsFab) owner;
                fab.refreshHandler = null;
                fab.scheduleRefresh();
                break;
            }
        }
    }
}
