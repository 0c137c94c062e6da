/*
 * Supplies the four pages of the track graph screen (summary, altitude, speed and distance) to a
 * pager as fragments, recording changes in one FragmentManager transaction per update pass. The
 * pager calls startUpdate, then instantiateItem and destroyItem, which queue attach, add and
 * detach operations on a shared pending transaction. finishUpdate then commits that transaction at
 * once, and setPrimaryItem tracks the page being shown. Pages are found again by a tag built from
 * the container id and position, and new pages receive any track data the activity's view model
 * already holds.
 */
package app.search;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import app.track2.TrackAltitudeFragment;
import app.track2.TrackDistanceFragment;
import app.track2.TrackGraphFragment;
import app.track2.TrackGraphInfo;
import app.track2.TrackSpeedFragment;
import app.track2.TrackSummaryFragment;
import util.StringUtils;
import viewpager.BasePagerAdapter;

import java.util.Locale;

import no.soldetec.norgeskart.R;
import no.soldetec.ui.activities.TrackGraphActivity;

public final class TrackGraphPagerAdapter extends BasePagerAdapter {
    /**
     * Pending transaction shared across one update pass. It is null between passes and created
     * lazily by the first instantiateItem or destroyItem.
     */
    public FragmentTransaction transaction;
    /**
     * The page last reported as primary. Only this page has its menu and user-visible hint
     * switched on.
     */
    public Fragment currentFragment;
    /**
     * Keeps finishUpdate from committing a second time while a commit is already running.
     */
    public boolean finishing;
    public final FragmentManager fragmentManager;
    public final TrackGraphActivity activity;
    
    @Override
    public boolean isViewFromObject(final View view, final Object object) {
        // A page matches a view only when the view is the fragment's own root view.
        return ((Fragment) object).getView() == view;
    }

    @Override
    public void startUpdate(final ViewGroup container) {
        // The container id is part of every page tag and is the target of transaction.add, so a
        // container without an id cannot host pages.
        if (container.getId() == View.NO_ID)
            throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
    }
    
    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        if (transaction == null)
            transaction = StringUtils.newTransaction(fragmentManager, fragmentManager);

        // Do we already have this fragment?
        final String name = "android:switcher:" + container.getId() + ":" + position;
        Fragment fragment = fragmentManager.findFragmentByTag(name);
        if (fragment != null) {
            transaction.attach(fragment);
        } else {
            final TrackGraphFragment graphFragment;
            // Position 0 is the summary with empty labels, 1 is altitude with a string resource
            // title and a fixed range label, 2 is speed, and every other position is distance.
            // Each bundle carries the layout resource that its fragment uses.
            if (position == 0) {
                graphFragment = new TrackSummaryFragment();
                final Bundle bundle = new Bundle(1);
                bundle.putInt("layout", R.layout.fragment_track_summary);
                bundle.putString("titleLabel", "");
                bundle.putString("rangeLabel", "");
                graphFragment.setArguments(bundle);
            } else if (position == 1) {
                graphFragment = new TrackAltitudeFragment();
                final Bundle bundle = new Bundle(1);
                bundle.putInt("layout", R.layout.fragment_track_altitude);
                bundle.putInt("titleLabel", R.string.fragment_track_altitude);
                bundle.putString("rangeLabel", "H\u00f8yde (m)");
                graphFragment.setArguments(bundle);
            } else if (position == 2) {
                graphFragment = new TrackSpeedFragment();
                final Bundle bundle = new Bundle(1);
                bundle.putInt("layout", R.layout.fragment_track_speed);
                graphFragment.setArguments(bundle);
            } else {
                graphFragment = new TrackDistanceFragment();
                final Bundle bundle = new Bundle(1);
                bundle.putInt("layout", R.layout.fragment_track_distance);
                graphFragment.setArguments(bundle);
            }
            // Hand already loaded graph data to the new page
            if (activity.viewModel.loadTrack() != null && activity.viewModel.loadTrack().getValue() != null) {
                graphFragment.setTrackGraph((TrackGraphInfo) activity.viewModel.loadTrack().getValue());
            }
            transaction.add(container.getId(), graphFragment,
                    "android:switcher:" + container.getId() + ":" + position);
            fragment = graphFragment;
        }
        // Pages other than the current one start with their menu and user-visible hint off.
        // setPrimaryItem turns them on for the page that is shown.
        if (fragment != currentFragment) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }

        return fragment;
    }
    
    @Override
    public void finishUpdate() {
        // Does nothing when no page was added or removed during this pass. The finally block
        // resets the guard even if the commit throws, and the transaction is dropped so the next
        // pass starts a new one.
        if (transaction != null) {
            if (!finishing) {
                try {
                    finishing = true;
                    // This transaction must never go on the back stack, so adding it there is
                    // forbidden before it executes.
                    // Executes the ops right away, so the fragments exist before the pager lays
                    // out its pages.
                    transaction.commitNowAllowingStateLoss();
                } finally {
                    finishing = false;
                }
            }

            transaction = null;
        }
    }
    
    @Override
    public void destroyItem(final ViewGroup container, final int position, final Object object) {
        if (transaction == null)
            transaction = StringUtils.newTransaction(fragmentManager, fragmentManager);
        final Fragment fragment = (Fragment) object;
        // Only the manager that owns a fragment may detach it; detach checks that.
        transaction.detach(fragment);
        // Forgetting a detached current page keeps setPrimaryItem from later touching a fragment
        // that is no longer attached.
        if (fragment.equals(currentFragment))
            currentFragment = null;
    }
    
    @Override
    public void setPrimaryItem(final Object object) {
        Fragment fragment = (Fragment) object;
        // Switches off the menu and hint on the old page before switching them on for the new one,
        // so at most one page has them on.
        if (fragment != currentFragment) {
            if (currentFragment != null) {
                currentFragment.setMenuVisibility(false);
                currentFragment.setUserVisibleHint(false);
            }
            fragment.setMenuVisibility(true);
            fragment.setUserVisibleHint(true);
            currentFragment = fragment;
        }
    }
    
    @Override
    public Parcelable saveState() {
        // No pager state is kept. restoreState ignores what it receives, and pages are found again
        // through their tags.
        return null;
    }

    @Override
    public void restoreState(final Parcelable state, final ClassLoader loader) {
    }
    
    @Override
    public int getCount() {
        // Fixed at four, which matches the positions handled in instantiateItem and getPageTitle.
        return 4;
    }
    
    @Override
    public CharSequence getPageTitle(final int position) {
        // Positions outside 0 to 3 return a null title.
        String title = null;
        final Locale l = Locale.getDefault();
        switch (position) {
            case 0:
                title = activity.getString(R.string.fragment_track_summary).toUpperCase(l);
                break;
            case 1:
                title = activity.getString(R.string.fragment_track_altitude).toUpperCase(l);
                break;
            case 2:
                title = activity.getString(R.string.fragment_track_speed).toUpperCase(l);
                break;
            case 3:
                title = activity.getString(R.string.fragment_track_distance).toUpperCase(l);
                break;
        }
        return title;
    }

    @Override
    public int getItemPosition(final Object object) {
        return -1;
    }
    
    public TrackGraphPagerAdapter(final TrackGraphActivity activity, final FragmentManager fm) {
        transaction = null;
        currentFragment = null;
        this.activity = activity;
        fragmentManager = fm;
    }
}
