/*
 * Forwards value changes of a mediator live data to observers that are registered through a
 * wrapping SubscriptionDataObserver, and warns when more than one is attached. setValue raises the
 * pending flag before dispatching, so the flag is already true while observers run.
 */
package ha;

import android.util.Log;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.MediatorLiveData;

import java.util.concurrent.atomic.AtomicBoolean;

import app.list.SubscriptionDataObserver;

/**
* Live data event of which only one registered observer is notified of changes.
*/
public final class SingleLiveEvent extends MediatorLiveData {

    private static final String TAG = "SingleMediatorLiveEvent";
    /**
     * Shared with the wrapping observer, which receives this instance.
     */
    public final AtomicBoolean pending = new AtomicBoolean(false);

    @Override
    public final void observe(LifecycleOwner owner, final Observer observer) {

        // Only observers that are active at registration time trigger the warning.
        if (hasActiveObservers()) {
            Log.w(TAG, "Multiple observers registered but only one will be notified of changes.");
        }

        // Register through a wrapping observer
        super.observe(owner, new SubscriptionDataObserver(10, this, observer));
    }

    @Override
    public final void setValue(Object t) {
        // Set before super.setValue, because LiveData dispatches to active observers inside that
        // call.
        pending.set(true);
        super.setValue(t);
    }
}
