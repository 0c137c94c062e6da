package no.soldetec.ui.views.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

import androidx.viewpager.widget.ViewPager;

import w7.DisplayUtils;

/**
 * A scrollable row of tabs for a ViewPager: TabClickListener selects the page of a clicked tab,
 * and TabPageChangeListener moves the indicator and the scroll position with the pager and then
 * hands each event to viewPagerPageChangeListener.
 */
public class SlidingTabLayout extends HorizontalScrollView {
    public final SlidingTabStrip tabStrip;
    public ViewPager viewPager;
    public ViewPager.OnPageChangeListener viewPagerPageChangeListener;
    /** How far from the left edge the selected tab is kept while scrolling. */
    public final int titleOffset;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        titleOffset = (int) DisplayUtils.dpToPx(24.0F, context);
        tabStrip = new SlidingTabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /** Scrolls so that the tab, moved on by positionOffset pixels, stays in view. */
    public final void scrollToTab(int tabIndex, int positionOffset) {
        int count = tabStrip.getChildCount();
        if (count == 0 || tabIndex < 0 || tabIndex >= count) {
            return;
        }
        View tab = tabStrip.getChildAt(tabIndex);
        if (tab != null) {
            int target = tab.getLeft() + positionOffset;
            if (tabIndex > 0 || positionOffset > 0) {
                target -= titleOffset;
            }
            scrollTo(target, 0);
        }
    }
}
