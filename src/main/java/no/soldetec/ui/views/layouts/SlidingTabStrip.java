package no.soldetec.ui.views.layouts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

import w7.DisplayUtils;

/**
 * The row of tab titles of a SlidingTabLayout. It draws an indicator under the selected tab,
 * moved toward the next tab by selectionOffset while the pager is swiped.
 */
public final class SlidingTabStrip extends LinearLayout {
    public int selectedPosition;
    public float selectionOffset;
    public final Paint indicatorPaint = new Paint();
    public final int indicatorHeight;

    public SlidingTabStrip(Context context) {
        super(context);
        setWillNotDraw(false);
        indicatorHeight = (int) DisplayUtils.dpToPx(3.0F, context);
        indicatorPaint.setColor(0xFF33B5E5);
    }

    @Override
    public void onDraw(Canvas canvas) {
        int count = getChildCount();
        if (count == 0 || selectedPosition >= count) {
            return;
        }
        View selected = getChildAt(selectedPosition);
        float left = selected.getLeft();
        float right = selected.getRight();
        // Between two tabs the indicator takes the same fraction of the way to the next one.
        if (selectionOffset > 0.0F && selectedPosition < count - 1) {
            View next = getChildAt(selectedPosition + 1);
            left = selectionOffset * next.getLeft() + (1.0F - selectionOffset) * left;
            right = selectionOffset * next.getRight() + (1.0F - selectionOffset) * right;
        }
        canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
    }
}
