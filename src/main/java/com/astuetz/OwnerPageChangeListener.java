/*
 * Reacts to a ViewPager's page changes by the kind given at construction. Only kind 1 is handled:
 * its owner is an OnBoardDialog, and each selection redraws the dialog's page dots so that the
 * selected page's dot shows the selected drawable. Scroll callbacks do nothing, and any other kind
 * throws when a page is selected.
 */
package com.astuetz;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import no.soldetec.norgeskart.R;
import no.soldetec.norgeskart.ui.dialogs.OnBoardDialog;

/**
 * The app's page-change listeners (not a PagerSlidingTabStrip class); kind 1 moves the
 * onboarding dialog's page dots to the page shown.
 */
public final class OwnerPageChangeListener implements ViewPager.OnPageChangeListener {
    public final int kind;
    public final Object owner;

    public OwnerPageChangeListener(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        switch (kind) {
            case 1: {
                OnBoardDialog dialog = (OnBoardDialog) owner;
                // The loop runs to dotCount, so dots must hold at least that many views; with 3
                // dots and position 1, dot 1 gets the selected drawable and dots 0 and 2 the
                // other.
                for (int i = 0; i < dialog.dotCount; i++) {
                    dialog.dots[i].setImageDrawable(ContextCompat.getDrawable(dialog.getActivity(),
                            i == position ? R.drawable.selected_item_dot : R.drawable.non_selected_item_dot));
                }
                break;
            }
            default:
                // An unknown kind is only caught on the first page selection, not at construction.
                throw new IllegalStateException("Unknown kind " + kind);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
