/*
 * A button that, while in progress, draws an animated bar along its bottom edge over a strip in
 * the background colour. setInProgress switches the mode and requests a redraw; each onDraw
 * advances a phase from the time since the previous frame, paints the strip and stroke segments
 * placed through an accelerate interpolator, then requests the next frame, so drawing repeats
 * while inProgress stays true.
 */
package no.soldetec.ui.buttons;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;

import androidx.appcompat.widget.AppCompatButton;

import no.soldetec.norgeskart.R;

import w7.DisplayUtils;

/**
 * A button with overlaying progress bar.
 * <p/>
 * Call {@link #setInProgress(boolean)} to switch on/off the loading mode.
 */
public class ProgressButton extends AppCompatButton {

    public boolean inProgress = false;
    public final Rect bounds = new Rect();
    public int barHeight = 2;      // in px
    public int gap = 4;            // in px

    public float progress = 0;
    public long lastFrameTime = 0;     // time of the previous frame
    public final int segmentCount = 4; // number of segments on the bar

    public final AccelerateInterpolator interpolator;
    public final Paint strokePaint;
    public final Paint fillPaint;

    public ProgressButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        interpolator = new AccelerateInterpolator();

        barHeight = (int) DisplayUtils.dpToPx(2, context);
        gap = (int) DisplayUtils.dpToPx(4, context);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(barHeight);
        strokePaint.setColor(context.getResources().getColor(R.color.theme_primary_dark_color));

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(context.getResources().getColor(R.color.background_color));
    }

    public void setInProgress(boolean inProgress) {
        if (inProgress && !this.inProgress) {
            // Resetting the clock when progress starts makes the first frame add no time instead
            // of jumping from a stale timestamp.
            lastFrameTime = 0;
        }
        this.inProgress = inProgress;
        postInvalidate();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (inProgress) {
            long thisFrame = System.currentTimeMillis();

            long dt = 0;
            if (lastFrameTime != 0) {
                dt = thisFrame - lastFrameTime;
            }

            lastFrameTime = thisFrame;
            progress += (float) dt / 2000;      // full cycle takes 2000 milliseconds

            float segment = 1f / segmentCount;
            // Keeping progress within one segment (0.25 with 4 segments) repeats the pattern every
            // 500 ms, as a shift by one segment looks identical.
            if (progress > segment) {
                progress -= segment;
            }

            canvas.getClipBounds(bounds);
            bounds.top = bounds.bottom - barHeight;

            // draw background
            canvas.drawRect(bounds, fillPaint);

            int width = bounds.width() + gap;   // bar width is a little longer than the button width
            int centerY = bounds.centerY();

            // Draw leading part from the left edge
            int head = (int) (Math.abs(interpolator.getInterpolation(progress) - interpolator.getInterpolation(0f)) * width);
            if (head > 0 && head > gap) {
                canvas.drawLine(0, centerY, head - gap, centerY, strokePaint);
            }

            // Draw segments
            for (int i = 0; i < segmentCount; i++) {
                // With the default accelerate curve t*t and width 100, start 0.5 gives x 25 and
                // length (0.5625-0.25)*100 = 31, so segments grow towards the right.
                float start = i * segment + progress;
                int x = (int) (width * interpolator.getInterpolation(start));
                int end = (int) (Math.abs(interpolator.getInterpolation(start) - interpolator.getInterpolation(Math.min(start + segment, 1f))) * width);

                int adjust = 0;
                // Unless a segment reaches the bar's end, up to gap pixels are cut to separate it
                // from the next; lengths not exceeding the cut draw nothing.
                if (x + end < width) {
                    adjust = Math.min(end, gap);     // leave a gap before the next segment
                }
                adjust = end > adjust ? end - adjust : 0;

                int stopx = x + adjust;

                if (stopx > x) {
                    canvas.drawLine(x, centerY, stopx, centerY, strokePaint);
                }
            }

            postInvalidate();
        }
    }
}
