/*
 * Builds the drawing resources for a compass-style location marker: density-based sizes, two
 * arrowhead paths and a translucent blue fill paint. Both constructors call initialize, which must
 * run before measuring because onMeasure sizes the view from the fields it sets. onDraw only
 * delegates to View, so nothing here draws the paths; they are exposed as fields along with the
 * position and location.
 */
package no.soldetec.ui.views.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.location.Location;
import android.util.AttributeSet;
import android.view.View;

import app.map.GeoPoint;

import java.text.DecimalFormat;

import w7.DisplayUtils;

/**
 * <p>
 * Compass location marker view; builds the marker paths and paint.
 */
public class MyCompassLocationView extends View
{
    public GeoPoint position = null;

    public final Paint fillPaint = new Paint();

    public int outerSize;
    public int middleSize;
    public int innerSize;
    public int circleSize;
    public Location location = null;
    public final Path primaryPath = new Path();
    public final Path secondaryPath = new Path();
    public final Path displayPath = new Path();
    /**
     * Set in initialize to exactly one fraction digit, so 3.14159 formats as 3.1.
     */
    public final DecimalFormat decimalFormat = new DecimalFormat();


    public final boolean enabled = true;

    public boolean active = false;


    public MyCompassLocationView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        new Point(0,0);
        initialize(context);
    }

    public MyCompassLocationView(Context context, AttributeSet attrs, int defaultStyle)
    {
        super(context, attrs, defaultStyle);

        new Point(0,0);
        initialize(context);
    }

    /**
     * Resolves the marker sizes from density and builds the marker paths and fill paint.
     */
    public final void initialize(Context context)
    {
        // Each size is rounded on its own, so the sum used in onMeasure can differ by a pixel from
        // rounding the total in dp.
        innerSize = Math.round(DisplayUtils.dpToPx(5,context)); // Resolve real size from density
        middleSize = Math.round(DisplayUtils.dpToPx(10,context)); // Resolve real size from density
        outerSize = Math.round(DisplayUtils.dpToPx(25,context)); // Resolve real size from density
        circleSize = Math.round(DisplayUtils.dpToPx(50,context)); // Resolve real size from density

        int triangleBase = (innerSize+middleSize+circleSize) / 2;

        decimalFormat.setMinimumFractionDigits(1);
        decimalFormat.setMaximumFractionDigits(1);

        // The path starts at the origin (no moveTo). It traces an upward-pointing arrowhead whose
        // tip is at (0, -outerSize) and whose back is notched in to (0, -innerSize), so the origin
        // marks its base.
        primaryPath.lineTo(-innerSize, 0);
        primaryPath.lineTo(0, -outerSize);
        primaryPath.lineTo(innerSize, 0);
        primaryPath.lineTo(0, -innerSize);
        primaryPath.lineTo(-innerSize, 0);

        // The same arrowhead shape, scaled up with middleSize for the base and circleSize for the
        // tip.
        secondaryPath.lineTo(-middleSize, 0);
        secondaryPath.lineTo(0, -circleSize);
        secondaryPath.lineTo(middleSize, 0);
        secondaryPath.lineTo(0, -middleSize);
        secondaryPath.lineTo(-middleSize, 0);

        fillPaint.setColor(Color.BLUE);
        // An alpha of 150 out of 255 makes the fill about 59 percent opaque.
        fillPaint.setAlpha(150);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);

        // The display path is a copy of the primary path, so changes to it leave primaryPath
        // unchanged.
        displayPath.set(primaryPath);
    }

    public GeoPoint getPosition()
    {
        // Stays null until the position field is assigned.
        return this.position;
    }


    @Override
    public final void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Ignores the parent's constraints and forces a square of 10 + 50 + 5 dp; at density 2
        // that is 20 + 100 + 10 = 130 px on each side.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(middleSize + circleSize + innerSize, MeasureSpec.EXACTLY);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(middleSize + circleSize + innerSize, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
