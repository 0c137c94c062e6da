/*
 * Handles clicks on a BriviMex about view in one of two modes set by the constructor's int: kind 0
 * opens the subscription dialog through the activity's fragment manager, and any other kind
 * switches the view's TripsFragment listener from its about panel to its loading panel and starts
 * loading.
 */
package app.about;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import no.soldetec.norgeskart.ui.views.BriviMexAboutView;

import app.dialog.SubscriptionDialog;

import app.brivimex.TripsFragment;

public final class BriviMexAboutClickListener implements View.OnClickListener {
    /**
     * Only 0 is tested, so every other value takes the loading branch.
     */
    public final int kind;
    public final BriviMexAboutView target;

    public BriviMexAboutClickListener(BriviMexAboutView briviMexAboutView, int i) {
        this.kind = i;
        this.target = briviMexAboutView;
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
                // The view's listener must be a TripsFragment for this cast to succeed.
                final TripsFragment tripsFragment = (TripsFragment) this.target.listener;
                // The about view is hidden before loading starts.
                tripsFragment.aboutView.setVisibility(View.GONE);
                tripsFragment.loadView.setVisibility(View.VISIBLE);
                tripsFragment.loadView.startLoading();
                return;
        }
    }
}
