/*
 * An image-based compass: the superclass draws the compass_base drawable, and onDraw adds arrow
 * paths rotated about the view centre. When showHeading is set, a filled arrow is turned by minus
 * heading. When isAnimating is also set, an outlined arrow is drawn turned a further bearingAngle
 * from that frame. Because compact is a final true, the view measures to a fixed mediumSize square
 * and the heading arrow uses largePath.
 */
package no.soldetec.ui.views.map;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.location.Location;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatImageView;

import app.theme2.MapColors;

import no.soldetec.norgeskart.R;

public class CompassView extends AppCompatImageView {
    public final boolean compact = true;
    public final boolean secondaryEnabled = true;
    public Location currentLocation = null;
    public boolean showHeading = false;
    public float heading = 0;
    public boolean isAnimating = false;
    public float bearingAngle = 0;
    public int centerX, centerY;
    public final Paint fillPaint =  new Paint(), outlinePaint =  new Paint();
    public final Path largePath = new Path(), smallPath =  new Path();
    public int tickSize, majorTickSize, largeArrowSize, mediumSize, fullSize ;

    public CompassView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    public CompassView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public final void initialize(Context context){
        setBackgroundDrawable(null);
        setImageResource(R.drawable.compass_base);
        Resources resources = context.getResources();

        // Converts the dp sizes to pixels. At density 2, the values become 10, 20, 50, 100 and 200
        // px.
        tickSize = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, resources.getDisplayMetrics()));
        majorTickSize = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, resources.getDisplayMetrics()));
        largeArrowSize = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, resources.getDisplayMetrics()));
        mediumSize = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, resources.getDisplayMetrics()));
        fullSize = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, resources.getDisplayMetrics()));

        int borderColor = MapColors.darkGreen;
        outlinePaint.setColor(borderColor);
        outlinePaint.setAlpha(150);
        outlinePaint.setAntiAlias(true);

        int fillColor = MapColors.red;
        fillPaint.setColor(fillColor);
        fillPaint.setAlpha(150);
        fillPaint.setAntiAlias(true);

        // Builds an up-pointing arrowhead with its origin at the base. It runs out to (-tickSize,
        // 0), up to the tip at (0, -largeArrowSize), back to (tickSize, 0), then in to a notch at
        // (0, -tickSize), which gives a swallow-tail base.
        largePath.moveTo(0, 0);
        largePath.lineTo(-tickSize, 0);
        largePath.lineTo(0, -largeArrowSize);
        largePath.lineTo(tickSize, 0);
        largePath.lineTo(0, -tickSize);
        largePath.lineTo(-tickSize, 0);

        // Same arrowhead shape as largePath, but wider (majorTickSize) and longer (mediumSize).
        smallPath.moveTo(0, 0);
        smallPath.lineTo(-majorTickSize, 0);
        smallPath.lineTo(0, -mediumSize);
        smallPath.lineTo(majorTickSize, 0);
        smallPath.lineTo(0, -majorTickSize);
        smallPath.lineTo(-majorTickSize, 0);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        this.centerX = width / 2;
        this.centerY = height / 2;

        // Canvas.rotate takes degrees, so heading is applied as degrees. Negating it turns the
        // arrow against the heading: heading 90 points the arrow left.
        float headingRads = -heading;
        // The translate and rotations happen between save and a restore in finally, so they never
        // carry over to later drawing on this canvas.
        canvas.save();
        try{
            if (this.showHeading) {
                canvas.translate(this.centerX, this.centerY);
                canvas.rotate(headingRads, 0, 0);
                if (compact) {
                    canvas.drawPath(largePath, fillPaint);
                } else {
                    canvas.drawPath(smallPath, fillPaint);
                }
                // The target arrow turns on from north by the bearing to the navigation target.
                if (isAnimating && secondaryEnabled){
                    // Rotations accumulate on the canvas, so the net angle is bearingAngle -
                    // heading. For example, heading 30 and bearing 90 draw the outline arrow at 60
                    // degrees.
                    canvas.rotate(bearingAngle, 0, 0);
                    canvas.drawPath(largePath, outlinePaint);
                }
            }
        }
        finally {
            canvas.restore();
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The incoming measure specs are ignored; the view is always an exact square of the chosen
        // size.
        if(compact){
            super.onMeasure(MeasureSpec.makeMeasureSpec(mediumSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(mediumSize, MeasureSpec.EXACTLY));
        }else{
            super.onMeasure(MeasureSpec.makeMeasureSpec(fullSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(fullSize, MeasureSpec.EXACTLY));
        }
    }
 }
