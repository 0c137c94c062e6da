package com.astuetz;

import android.app.Activity;
import android.app.DialogFragment;
import android.view.View;
import android.view.ViewParent;
import android.widget.CheckBox;

import androidx.viewpager.widget.ViewPager;

import app.alnozo.ZoomLevelsDialog;
import app.garvetor.OnboardingPagerAdapter;
import app.list.ZoomLevelAdapter;
import no.soldetec.ApplicationController;
import no.soldetec.ui.buttons.floatingaction.FloatingActionMenu;

/**
 * The app's click listeners for an item of a list or pager (not a PagerSlidingTabStrip class):
 * owner, the item's position and a kind that tells which list.
 */
public final class PositionClickListener implements View.OnClickListener {
    public final int kind;
    public final Object owner;
    public final int position;

    public PositionClickListener(Object owner, int position, int kind) {
        this.owner = owner;
        this.position = position;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 1: {
                // "Continue" on an onboarding page: on to the next page, or after the last one
                // the onboarding is done and its dialog closes.
                OnboardingPagerAdapter adapter = (OnboardingPagerAdapter) owner;
                if (position < adapter.getCount() - 1) {
                    ViewParent parent = view.getParent();
                    while (parent != null && !(parent instanceof ViewPager)) {
                        parent = parent.getParent();
                    }
                    if (parent != null) {
                        ((ViewPager) parent).setCurrentItem(position + 1);
                    }
                } else {
                    ApplicationController.instance.preferences.edit().putBoolean("onBoardingPerformed", true).apply();
                    DialogFragment dialog = (DialogFragment) ((Activity) adapter.context).getFragmentManager().findFragmentByTag("OnBoardDialog");
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
                break;
            }
            case 2: {
                // A zoom level ticked or unticked in the zoom levels dialog; the dialog then
                // passes the changed selection on when it closes.
                ZoomLevelAdapter adapter = (ZoomLevelAdapter) owner;
                adapter.zoomChecked.set(position, ((CheckBox) view).isChecked());
                if (adapter.zoomSource instanceof ZoomLevelsDialog) {
                    ((ZoomLevelsDialog) adapter.zoomSource).loaded = true;
                }
                break;
            }
            case 3: {
                // A button or label of a floating action menu: the menu closes and its listener
                // gets the item's index.
                FloatingActionMenu menu = (FloatingActionMenu) owner;
                menu.collapse();
                if (menu.listener != null) {
                    menu.listener.onActionSelected(position);
                }
                break;
            }
            default:
                throw new IllegalStateException("Unknown kind " + kind);
        }
    }
}
