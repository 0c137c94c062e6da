/*
 * Handles clicks on the add-map and add-layer buttons of the empty map list row. Both modes run
 * the same steps. A user with Pro Plus goes on to requestAddMap, inside MapActivity other users
 * get the upgrade dialog, and any other activity is finished with result code 101 and an empty
 * intent.
 */
package app.list;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import app.dravetra.AppUtil;
import no.soldetec.ApplicationController;
import no.soldetec.ui.activities.MapActivity;

public final class MapButtonClickListener implements View.OnClickListener {
    /**
     * NoMapsViewHolder.bind passes 0 for the add-map button and 1 for add-layer; any value other
     * than 0 takes the default branch.
     */
    public final int mode;
    public final NoMapsViewHolder owner;

    public MapButtonClickListener(NoMapsViewHolder user, int modeParam) {
        mode = modeParam;
        owner = user;
    }

    @Override
    public final void onClick(final View v) {
        switch (mode) {
            case 0:
                {
                    // The hosting activity is found from the clicked view and is used by both
                    // non-subscriber branches.
                    Activity activity = AppUtil.findFragmentActivity(v);
                    if (ApplicationController.hasProPlusSubscription()) {
                        NoMapsViewHolder.requestAddMap(owner);
                    } else if (activity instanceof MapActivity) {
                        ((MapActivity) activity).showUpgradeDialog();
                    } else {
                    // result code 101 lets the calling activity handle the request
                    Intent data = new Intent();
                    activity.setResult(101, data);
                    activity.finish();
                    }
                }
                break;
            default:
                {
                    Activity activity = AppUtil.findFragmentActivity(v);
                    if (ApplicationController.hasProPlusSubscription()) {
                        NoMapsViewHolder.requestAddMap(owner);
                    } else if (activity instanceof MapActivity) {
                        ((MapActivity) activity).showUpgradeDialog();
                    } else {
                    Intent data = new Intent();
                    activity.setResult(101, data);
                    activity.finish();
                    }
                }
                break;
        }
    }
}
