/*
 * A Runnable whose run method branches on kind and casts target to the type that kind expects.
 * Kinds: 0 sets a flag in the view model of a SubscriptionListFragment; 1 refreshes
 * TrackGraphFragment text fields; 2 repaints a MapOverlay's map and reposts itself; 3 repaints
 * once for a TileOverlay; 4 updates MapSelectionView visibility; 5 invalidates a
 * MyLocationFullScreenView reached through a LocationObserver. Any other kind reconnects a
 * BillingManager's client. A kind that does not match its target's type throws ClassCastException
 * when run.
 */
package app.category;

import android.util.Log;

import app.billing.BillingManager;
import app.map.overlay.MapOverlay;
import app.map.overlay.TileOverlay;
import app.track2.TrackGraphFragment;
import map.orientation.LocationObserver;
import no.soldetec.ui.fragments.SubscriptionListFragment;
import no.soldetec.ui.views.map.MapSelectionView;
import no.soldetec.ui.views.map.MyLocationFullScreenView;

public final class OverlayRepaintTask
        implements Runnable
{
    /**
     * Not final, so the kind could change after construction; it must stay consistent with
     * target's type.
     */
    public int kind;
    public final Object target;

    /**
     * Kind 1.
     */
    public OverlayRepaintTask(TrackGraphFragment mapOverlay) {
        this(mapOverlay, 1);
    }

    public OverlayRepaintTask(MapOverlay mapOverlay) {
        this.kind = 2;
        this.target = mapOverlay;
    }

    public OverlayRepaintTask(TileOverlay tileOverlay) {
        this.kind = 3;
        this.target = tileOverlay;
    }
    public OverlayRepaintTask(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    public void run() {
        switch (this.kind) {
            case 0:
                ((SubscriptionListFragment)this.target).viewModel.state.flag.setValue(true);
                break;
            case 1:
                ((TrackGraphFragment)this.target).updateTextFields();
                break;
            case 2:
                try {
                    // The loop stops once the overlay is destroyed, its activity is null, or the
                    // map view is null. Otherwise it repaints and reposts on the overlay's handler
                    // every 500 ms, about twice a second.
                    if ((!((MapOverlay)this.target).destroyed) && (((MapOverlay)this.target).activity != null)) {
                        if (((MapOverlay)this.target).activity.mapView == null) {
                            // Leaves the switch without reposting, which ends the loop.
                            break;
                        }
                        ((MapOverlay)this.target).activity.mapView.postInvalidate();
                        ((MapOverlay)this.target).handler.postDelayed(this, 500L);
                    }
                } catch (Exception e) {
                    // An exception also ends the loop, because the repost is skipped.
                    Log.e("MapOverlay", "Exception while repainting coverage overlay", e);
                }
                break;
            case 3:
                try {
                    // Kind 3 repaints once and never reposts.
                    if (((TileOverlay)this.target).activity != null) {
                        ((TileOverlay)this.target).activity.mapView.postInvalidate();
                    }
                } catch (Exception e) {
                    Log.e(OverlayRepaintTask.class.getSimpleName(), "Exception when posting delay repaint", e);
                }
                break;

            case 4:
                int zeroFlag = MapSelectionView.ZERO_FLAG;
                ((MapSelectionView)this.target).updateVisibility();
                break;
            case 5:
                try {
                    ((MyLocationFullScreenView) ((LocationObserver)this.target).owner).postInvalidate();
                    // Logged at error level on every run, not only on failure.
                    Log.e("MyLocationFScreenV", "Stale position evaluation triggered");
                } catch (Exception e) {
                    Log.e("MyLocationFScreenV", "Exception when handling stale position update", e);
                }
                break;
            default:
                // Connects only when the client is not ready, with the BillingManager as the
                // listener for the connection result.
                if (!((BillingManager)this.target).billingClient.isReady()) {
                    ((BillingManager)this.target).billingClient.startConnection(((BillingManager)this.target));
                }
        }
    }

}
