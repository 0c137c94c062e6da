/*
 * Keeps a SlidingTabLayout's indicator and scroll position in step with its ViewPager, and passes
 * each event on to the layout's own page-change listener when one is set. The last scroll state is
 * remembered, so page selection moves the indicator only when no drag or settle is under way;
 * during scrolling, onPageScrolled moves it instead.
 */
package no.soldetec.ui.views.layouts;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public final class TabPageChangeListener implements ViewPager.OnPageChangeListener {
    public final SlidingTabLayout tabLayout;
    public int scrollState;

    public TabPageChangeListener(SlidingTabLayout layout) {
        tabLayout = layout;
    }

    @Override
    public final void onPageSelected(int position) {
        // 0 is the idle scroll state
        if (scrollState == 0) {
            // Snaps the indicator to the new tab with no partial offset and scrolls the strip so
            // that tab shows.
            SlidingTabStrip tabStrip = tabLayout.tabStrip;
            tabStrip.selectedPosition = position;
            tabStrip.selectionOffset = 0.0F;
            tabStrip.invalidate();
            tabLayout.scrollToTab(position, 0);
        }
        if (tabLayout.viewPagerPageChangeListener != null) {
            tabLayout.viewPagerPageChangeListener.onPageSelected(position);
        }
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        int tabCount = tabLayout.tabStrip.getChildCount();
        // Positions with no matching tab are ignored, so the indicator never points past the last
        // tab.
        if (tabCount == 0 || position < 0 || position >= tabCount) {
            return;
        }
        SlidingTabStrip tabStrip = tabLayout.tabStrip;
        tabStrip.selectedPosition = position;
        tabStrip.selectionOffset = positionOffset;
        tabStrip.invalidate();
        View selectedTitle = tabStrip.getChildAt(position);
        // The strip scrolls by the same fraction of the current tab's width; an offset of 0.5 on a
        // 200px tab adds 100px.
        int extraOffset = (selectedTitle != null) ? (int) (positionOffset * selectedTitle.getWidth()) : 0;
        tabLayout.scrollToTab(position, extraOffset);
        if (tabLayout.viewPagerPageChangeListener != null) {
            tabLayout.viewPagerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
        scrollState = state;
        if (tabLayout.viewPagerPageChangeListener != null) {
            tabLayout.viewPagerPageChangeListener.onPageScrollStateChanged(state);
        }
    }
}
