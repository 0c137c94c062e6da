/*
 * Places two children side by side: index 0 as the main left panel and index 1 as a right panel
 * that can be hidden with GONE. onMeasure computes the panel sizes into the shared fields, and
 * onLayout places the children from those values, so layout relies on measurement having run
 * first. Children get margin layout params so the right panel's top margin can be read.
 */
package no.soldetec.ui.views.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import w7.DisplayUtils;

public class RightPanelLayout extends ViewGroup {
    /**
     * Zero means not yet computed; the first measure fills it with 320dp converted to pixels and
     * keeps that value.
     */
    public int minRightPanelWidth = 0;
    public int leftPanelWidth;
    public int panelHeight;
    public int rightPanelWidth;

    public RightPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public final ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        View leftPanel = getChildAt(0);
        View rightPanel = getChildAt(1);
        // With no right panel, the left panel fills the whole bounds.
        if (rightPanel.getVisibility() == View.GONE) {
            leftPanel.layout(0, 0, r - l, b - t);
        } else {
            MarginLayoutParams lp = (MarginLayoutParams) rightPanel.getLayoutParams();
            leftPanel.layout(0, 0, leftPanelWidth, panelHeight);
            // The right panel starts where the left one ends and is shifted down by its top
            // margin.
            rightPanel.layout(leftPanelWidth, lp.topMargin, r - l, b - t);
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w, h, d;
        w = MeasureSpec.getSize(widthMeasureSpec);
        h = MeasureSpec.getSize(heightMeasureSpec);
        // The shorter side becomes the height and the longer side the width, whichever way the
        // spec is oriented.
        panelHeight = Math.min(w, h);
        d = Math.max(w, h);
        // The right panel takes 40% of the long side but no less than the minimum. For example,
        // with 1920 by 1080 and a 960px minimum, 768 is raised to 960 and the left panel gets 960.
        rightPanelWidth = (int) (d * 0.40);
        if (minRightPanelWidth == 0) {
            minRightPanelWidth = (int) DisplayUtils.dpToPx(320.0F, getContext());
        }
        if (rightPanelWidth < minRightPanelWidth) {
            rightPanelWidth = minRightPanelWidth;
        }
        leftPanelWidth = d - rightPanelWidth;

        View leftPanel = getChildAt(0);
        View rightPanel = getChildAt(1);

        if (rightPanel.getVisibility() == View.GONE) {
            measureChildWithMargins(leftPanel, MeasureSpec.makeMeasureSpec(d, MeasureSpec.EXACTLY), 0, MeasureSpec.makeMeasureSpec(panelHeight, MeasureSpec.EXACTLY), 0);
        } else {
            measureChildWithMargins(leftPanel, MeasureSpec.makeMeasureSpec(leftPanelWidth, MeasureSpec.EXACTLY), 0, MeasureSpec.makeMeasureSpec(panelHeight, MeasureSpec.EXACTLY), 0);
            measureChildWithMargins(rightPanel, MeasureSpec.makeMeasureSpec(rightPanelWidth, MeasureSpec.EXACTLY), 0, MeasureSpec.makeMeasureSpec(panelHeight, MeasureSpec.EXACTLY), 0);
        }
        setMeasuredDimension(d, panelHeight);
    }

    @Override
    public final ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }
}
