/*
 * Handles clicks on the GarveTor about view: kind 0 opens the subscription dialog, and any other
 * kind dismisses the about panel and starts a fresh load. The dismiss path clears preference flags
 * and both loaded dates. It then restores the tab fragment's first page, its tabs and three
 * toolbar items. If the destinations fragment is resumed, it resets that fragment's downloading
 * flag. Last, it opens the load fragment in a panel.
 */
package app.about;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;

import app.dravetra.AppUtil;

import app.dialog.SubscriptionDialog;

import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.ui.activities.GarveTorLoadActivity;
import no.soldetec.norgeskart.ui.views.GarveTorAboutView;

import bratevel.DestinationsFragment;
import bratevel.GarveTorTabFragment;
import bratevel.GarveTorViewModel;
import bratevel.GarvetorLoadFragment;

public final class GarveTorAboutClickListener implements View.OnClickListener {
    /**
     * Only 0 opens the dialog; any other value runs the dismiss-and-load path.
     */
    public final int kind;
    public final GarveTorAboutView target;

    public GarveTorAboutClickListener(GarveTorAboutView garveTorAboutView, int i) {
        this.kind = i;
        this.target = garveTorAboutView;
    }

    public final void onClick(View v) {
        switch (this.kind) {
            case 0:
                SubscriptionDialog dialog = SubscriptionDialog.newInstance();
                // The view's context must be a FragmentActivity, or this cast throws
                // ClassCastException.
                dialog.show(((FragmentActivity) this.target.getContext()).getSupportFragmentManager(), "SubscriptionDialog");
                return;
            default:
                // The view's listener must be a GarveTorTabFragment, or the cast throws
                // ClassCastException.
                final GarveTorTabFragment garveTorTabFragment = (GarveTorTabFragment) this.target.listener;
                garveTorTabFragment.getClass();
                // Turns the about screen off and zeroes both loaded dates; commit() writes
                // synchronously, so the values are stored before the UI changes below.
                SharedPreferences.Editor edit = ApplicationController.instance.preferences.edit();
                edit.putBoolean("display_garvetor_about", false);
                edit.putLong("garvetorLoadedCompetitionsDate", 0L);
                edit.putLong("garvetorLoadedDate", 0L);
                edit.commit();
                // Returns to the first page before the tabs are shown again.
                garveTorTabFragment.viewPager.setCurrentItem(0);
                garveTorTabFragment.aboutView.setVisibility(View.GONE);
                garveTorTabFragment.tabLayout.setVisibility(View.VISIBLE);
                // The toolbar menu must hold at least three items, or getItem throws.
                garveTorTabFragment.toolbar.getMenu().getItem(0).setVisible(true);
                garveTorTabFragment.toolbar.getMenu().getItem(1).setVisible(true);
                garveTorTabFragment.toolbar.getMenu().getItem(2).setVisible(true);
                final DestinationsFragment tabStateHelper = garveTorTabFragment.tabStateHelper;
                // The view model is touched only while the destinations fragment is resumed.
                if (tabStateHelper.isResumed()) {
                    final GarveTorViewModel viewModel = tabStateHelper.viewModel;
                    // The LiveData is created here on first use, so downloading can be null until
                    // this runs.
                    if (viewModel.downloading == null) {
                        viewModel.downloading = new MutableLiveData();
                    }
                    // LiveData.setValue must run on the main thread, which is where onClick is
                    // called.
                    viewModel.downloading.setValue(Boolean.FALSE);
                }
                // loadType 1 and request code 1092 are passed through unchanged to the panel that
                // opens GarvetorLoadFragment.
                final Intent intent = new Intent(garveTorTabFragment.requireActivity(), GarveTorLoadActivity.class);
                intent.putExtra("loadType", 1);
                AppUtil.openFragmentInPanel(garveTorTabFragment.requireActivity(), GarvetorLoadFragment.class, intent, 1092, false);
                return;
        }
    }
}
