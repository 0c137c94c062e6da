/*
 * Menu view that stacks its item views vertically as a rail. onMeasure picks a per-item height
 * cap, the available height divided among visible items and then limited by itemMinimumHeight if
 * set or else by the width, and measures children through measureChildrenHeight. In shifting mode
 * with more than one visible item the selected child is measured first and the others are measured
 * at its height. onLayout then places measured children top to bottom at full width. Both setters
 * act only on a real change, requesting layout or reapplying the layout params.
 */
package app.navrail;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.material.navigation.NavigationBarItemView;
import com.google.android.material.navigation.NavigationBarMenuView;

public final class NavigationRailView extends NavigationBarMenuView {
    /**
     * -1 means unset; the height cap then falls back to the width from the measure spec.
     */
    public int itemMinimumHeight = -1;

    public NavigationRailView(Context context) {
        super(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The same params object is kept so setMenuGravity can change its gravity and apply it
        // again.
        this.menuLayoutParams = params;
        params.gravity = 49;
        setLayoutParams(params);
        setItemActiveIndicatorResizeable(true);
    }

    @Override
    public NavigationBarItemView createNavigationBarItemView(Context context) {
        // Every menu item is built as a RailItemView.
        return new RailItemView(context);
    }

    public final FrameLayout.LayoutParams menuLayoutParams;

    public int getItemMinimumHeight() {
        return itemMinimumHeight;
    }

    public int getMenuGravity() {
        return menuLayoutParams.gravity;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = this.getChildCount();
        int width = r - l;
        int used = 0;
        for (int i = 0; i < childCount; i++) {
            View child = this.getChildAt(i);
            if (child.getVisibility() != GONE) {
                int childHeight = child.getMeasuredHeight();
                child.layout(0, used, width, used + childHeight);
                used += childHeight;
            }
        }
    }

    /**
     * Measures every child except measuredChild with one shared height spec and returns the sum of
     * their heights. Example with no measured child: availableHeight 600, 4 visible items, width
     * 80, minimum unset gives 600 / 4 = 150, then min(80, 150) = 80.
     */
    public int measureChildrenHeight(
            View measuredChild, int widthMeasureSpec, int availableHeight, int visibleItemCount) {
        final int heightMeasureSpec;
        if (measuredChild == null) {
            // Math.max keeps the divisor at least 1 when no item is visible.
            int itemMaxHeight = availableHeight / Math.max(1, visibleItemCount);
            if (itemMinimumHeight != -1) {
                itemMaxHeight = Math.min(itemMinimumHeight, itemMaxHeight);
            } else {
                itemMaxHeight =
                        Math.min(MeasureSpec.getSize(widthMeasureSpec), itemMaxHeight);
            }
            // UNSPECIFIED mode passes the cap as a size hint rather than a hard limit.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(itemMaxHeight, MeasureSpec.UNSPECIFIED);
        } else {
            // With a measured child, the remaining children are measured at that child's height,
            // so availableHeight and visibleItemCount are not used on this path.
            heightMeasureSpec =
                    MeasureSpec.makeMeasureSpec(measuredChild.getMeasuredHeight(), MeasureSpec.UNSPECIFIED);
        }
        int totalHeight = 0;
        for (int i = 0, count = this.getChildCount(); i < count; i++) {
            View child = this.getChildAt(i);
            if (child == measuredChild) {
                continue;
            }
            // A GONE child is not measured and adds 0 to the total.
            int childHeight = 0;
            if (child.getVisibility() != GONE) {
                child.measure(widthMeasureSpec, heightMeasureSpec);
                childHeight = child.getMeasuredHeight();
            }
            totalHeight += childHeight;
        }
        return totalHeight;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int availableHeight = MeasureSpec.getSize(heightMeasureSpec);
        int visibleItemCount = getMenu().getVisibleItems().size();
        int desiredHeight;
        if (visibleItemCount > 1 && isShifting(getLabelVisibilityMode(), visibleItemCount)) {
            int selectedViewHeight = 0;
            // The selected position indexes children directly, so it assumes child order matches
            // the menu order; a null child falls back to measuring with no selected view.
            View selectedView = this.getChildAt(this.getSelectedItemPosition());
            if (selectedView != null) {
                int itemMaxHeight = availableHeight / Math.max(1, visibleItemCount);
                if (itemMinimumHeight != -1) {
                    itemMaxHeight = Math.min(itemMinimumHeight, itemMaxHeight);
                } else {
                    itemMaxHeight =
                            Math.min(MeasureSpec.getSize(widthMeasureSpec), itemMaxHeight);
                }
                int selectedViewHeightMeasureSpec = MeasureSpec.makeMeasureSpec(itemMaxHeight, MeasureSpec.UNSPECIFIED);
                if (selectedView.getVisibility() != GONE) {
                    selectedView.measure(widthMeasureSpec, selectedViewHeightMeasureSpec);
                    selectedViewHeight = selectedView.getMeasuredHeight();
                }
                // The selected child's height is taken out of the remaining space and it no longer
                // counts as a visible item for the rest.
                availableHeight -= selectedViewHeight;
                visibleItemCount -= 1;
            }
            desiredHeight = selectedViewHeight + measureChildrenHeight(selectedView, widthMeasureSpec, availableHeight, visibleItemCount);
        } else {
            desiredHeight = measureChildrenHeight(null, widthMeasureSpec, availableHeight, visibleItemCount);
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // resolveSizeAndState fits the summed height to the parent's height constraint.
        this.setMeasuredDimension(width, View.resolveSizeAndState(desiredHeight, heightMeasureSpec, 0));
    }

    public void setItemMinimumHeight(int minimumHeight) {
        // Layout is requested only when the value actually changes.
        if (itemMinimumHeight != minimumHeight) {
            itemMinimumHeight = minimumHeight;
            requestLayout();
        }
    }

    public void setMenuGravity(int gravity) {
        if (this.menuLayoutParams.gravity != gravity) {
            this.menuLayoutParams.gravity = gravity;
            // Setting the params again makes the new gravity take effect.
            this.setLayoutParams(this.menuLayoutParams);
        }
    }
}
