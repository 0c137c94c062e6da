/*
 * Draws a selection indicator under a horizontal row of child views: a coloured bar beneath the
 * selected child, a thin translucent strip across the full width, and short vertical dividers
 * between neighbouring children. Each onDraw reads the public selectedIndex and selectionOffset
 * fields. An offset between 0 and 1 slides the bar and blends its colour towards the next child.
 * Colours come from colors when it is set, otherwise from defaultColors; the payload array colours
 * the bar and the owner array colours the dividers, and each is indexed modulo its own length.
 */
package no.soldetec.ui.views.layouts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import app.callback2.CallbackDispatcher;

public final class SegmentBarLayout extends LinearLayout {
    public float selectionOffset;
    public int selectedIndex;
    public LayoutMarker colors;
    public final CallbackDispatcher defaultColors;
    public final int segmentHeight;
    public final float dividerRatio;
    public final int bottomStripHeight;
    public final Paint highlightPaint;
    public final Paint bottomStripPaint;
    public final Paint dividerPaint;

    public SegmentBarLayout(Context context) {
        super(context, null);
        // LinearLayout skips onDraw when it has no background, so without this call none of the
        // indicator would appear.
        setWillNotDraw(false);
        float scaleFactor = getResources().getDisplayMetrics().density;
        defaultColors = new CallbackDispatcher(null);
        // A one-element array means every child index maps to the same bar colour through the
        // modulo in onDraw.
        defaultColors.payload =  new int[] { 0xFF33B5E5 };

        // These are alpha values out of 255, applied to the theme foreground colour: 32 for the
        // dividers and 38 for the bottom strip.
        int bottomLimit = 32;
        int topLimit = 38;
        {
            TypedValue typedValue = new TypedValue();
            // Both the dividers and the bottom strip are built as low-alpha copies of this
            // resolved theme colour.
            context.getTheme().resolveAttribute(android.R.attr.colorForeground, typedValue, true);
            int color = typedValue.data;

            defaultColors.owner = new int[] { Color.argb(bottomLimit, Color.red(color), Color.green(color), Color.blue(color)) };

            bottomStripPaint = new Paint();
            // The int cast truncates the result, so at density 1.5 a 2 dp strip becomes 3 px, and
            // at density 2.75 it becomes 5 px.
            bottomStripHeight = (int)(2 * scaleFactor);
            bottomStripPaint.setColor(Color.argb(topLimit, Color.red(color), Color.green(color), Color.blue(color)));

            highlightPaint = new Paint();
            segmentHeight = (int)(8 * scaleFactor);

            // With 0.5 the dividers span half the view height, centred vertically.
            dividerRatio = 0.5f;
            dividerPaint = new Paint();
            dividerPaint.setStrokeWidth((int)(1 * scaleFactor));
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        int left;
        int right;
        int color;
        int nextColor;
        View selectedView;
        int totalHeight = getHeight();
        int childCount = getChildCount();

        // Clamps the ratio into 0..1 so a divider can never be taller than the view or have
        // negative height.
        float verticalStart = Math.min(Math.max(0f, this.dividerRatio), 1f);

        int scaledHeight = (int)(verticalStart * totalHeight);
        LayoutMarker marker = this.colors;
        if (marker == null){
            marker = this.defaultColors;
        }
        if (childCount > 0) {
            // selectedIndex must name an existing child, because its bounds are read straight
            // away.
            selectedView = this.getChildAt(this.selectedIndex);
            left = selectedView.getLeft();
            right = selectedView.getRight();
            CallbackDispatcher dispatcher = (CallbackDispatcher) marker;

            // Indexes the payload modulo its length. With three colours, child 4 gets colour 1;
            // with one colour, every child gets colour 0.
            color = ((int[])dispatcher.payload)[this.selectedIndex % ((int []) dispatcher.payload).length];
            // While scrolling, blend colour and bounds towards the next segment
            if (this.selectionOffset > 0.0f && this.selectedIndex < this.getChildCount() - 1) {

                // The next colour is looked up only when a following child exists, so the last
                // child never blends.
                nextColor = ((int[])dispatcher.payload)[(this.selectedIndex + 1) % ((int []) dispatcher.payload).length];
                if (color != nextColor) {
                    float f = this.selectionOffset;
                    float offsetComplement = 1.0f - f;
                    // Linear blend per channel. With offset 0.25, red going from 200 to 100 gives
                    // 100*0.25 + 200*0.75 = 175. Color.rgb makes the result fully opaque.
                    color = Color.rgb((int)(Color.red(nextColor) * f + Color.red(color) * offsetComplement),
                            (int)(Color.green(nextColor) * f + Color.green(color) * offsetComplement),
                            (int)(Color.blue(nextColor) * f + Color.blue(color) * offsetComplement));
                }
                View rightView = this.getChildAt(this.selectedIndex + 1);
                // Interpolates the edges towards the next child. With left 0, next left 100 and
                // offset 0.5, the bar starts at 50.
                left = (int)((float)left * (1.0f - this.selectionOffset) + this.selectionOffset * (float)rightView.getLeft());
                right = (int)((float)right * (1.0f - this.selectionOffset) + this.selectionOffset * (float)rightView.getRight());
            }

            this.highlightPaint.setColor(color);
            // The bar fills the bottom segmentHeight pixels between the interpolated edges.
            canvas.drawRect((float)(left), (float)(totalHeight - this.segmentHeight), (float)(right), (float)(totalHeight), highlightPaint);
        }

        // Drawn after the bar, so the strip is painted over the bar's lowest pixels.
        canvas.drawRect(0, totalHeight - this.bottomStripHeight,
                (float)this.getWidth(), (float)totalHeight, this.bottomStripPaint);
        // Centres the dividers. With height 100 and scaledHeight 50, they run from 25 to 75.
        int dividerTop = (totalHeight - scaledHeight) / 2;
        int dividerIndex=0;
        // Draws childCount - 1 dividers, one at the right edge of each child except the last, so 0
        // or 1 children draw none.
        for (; dividerIndex < childCount - 1; dividerIndex++) {
            View child = this.getChildAt(dividerIndex);
            // Divider colours come from owner, indexed modulo its length in the same way as the
            // bar colours.
            int a = ((int[])((CallbackDispatcher)marker).owner)[dividerIndex % ((int []) ((CallbackDispatcher)marker).owner).length];
            this.dividerPaint.setColor(a);
            canvas.drawLine((float)child.getRight(),
                    (float)dividerTop, (float)child.getRight(),
                    (float)(dividerTop + scaledHeight),this.dividerPaint);

        }
    }
}
