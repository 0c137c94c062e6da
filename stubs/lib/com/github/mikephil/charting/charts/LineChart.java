// Stand-in for MPAndroidChart's LineChart (com.github.PhilJay:MPAndroidChart is not served here):
// a View whose onDraw draws each data set of its data as a line (filled below when the set asks
// for it) over x and y axes with labels. It keeps the touch, drag and scale settings it is given
// but offers no gestures and no value highlighting.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Utils;

public class LineChart extends View {
    public ChartData mData;
    public boolean mOffsetsCalculated;
    public Object mIndicesToHighlight;
    public boolean mTouchEnabled = true;
    public boolean mDragEnabled = true;
    public boolean mScaleXEnabled = true;
    public boolean mScaleYEnabled = true;
    public boolean mDrawGridBackground;
    /**
     * This is only stored and nothing here ever calls it, whereas the library calls it when a tap
     * highlights a value or clears the highlight.
     */
    public OnChartValueSelectedListener mSelectionListener;
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final Description mDescription = new Description();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Drops the data and any highlight, and redraws (empty). */
    public void clear() {
        mData = null;
        mOffsetsCalculated = false;
        mIndicesToHighlight = null;
        invalidate();
    }

    public void setData(ChartData data) {
        mData = data;
        mOffsetsCalculated = false;
        if (data != null) {
            data.calcMinMax();
        }
        invalidate();
    }

    public ChartData getData() {
        return mData;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public Description getDescription() {
        return mDescription;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
        mSelectionListener = l;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleXEnabled = enabled;
        mScaleYEnabled = enabled;
    }

    public void setScaleXEnabled(boolean enabled) {
        mScaleXEnabled = enabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        mScaleYEnabled = enabled;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float pad = Utils.convertDpToPixel(8f);
        float textSize = Utils.convertDpToPixel(10f);
        textPaint.setTextSize(textSize);
        // Outside labels get a fixed four text sizes of room, whereas the library sizes this
        // offset from its widest label.
        float left = pad + (mAxisLeft.mEnabled && mAxisLeft.mPosition == YAxis.YAxisLabelPosition.OUTSIDE_CHART ? 4 * textSize : 0);
        float right = getWidth() - pad - (mAxisRight.mEnabled && mAxisRight.mPosition == YAxis.YAxisLabelPosition.OUTSIDE_CHART ? 4 * textSize : 0);
        float top = pad + textSize;
        float bottom = getHeight() - pad - textSize * 1.5f;
        if (mDrawGridBackground) {
            gridPaint.setStyle(Paint.Style.FILL);
            gridPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(left, top, right, bottom, gridPaint);
        }
        // The message starts at the left padding, where the library centres it across the width;
        // the description text is never drawn in this stub, unlike the library, which draws it
        // when enabled.
        if (mData == null || mData.getEntryCount() == 0 || right <= left || bottom <= top) {
            textPaint.setColor(Color.rgb(247, 189, 51));
            canvas.drawText("No chart data available.", pad, getHeight() / 2f, textPaint);
            return;
        }
        float xMin = mData.mXMin, xMax = mData.mXMax;
        if (xMax <= xMin) {
            xMax = xMin + 1f;
        }
        float[] leftRange = range(mAxisLeft, mData.mLeftAxisMin, mData.mLeftAxisMax);
        float[] rightRange = range(mAxisRight, mData.mRightAxisMin, mData.mRightAxisMax);
        drawXAxis(canvas, left, right, bottom, top, xMin, xMax);
        drawYAxis(canvas, mAxisLeft, left, right, top, bottom, leftRange, true);
        drawYAxis(canvas, mAxisRight, left, right, top, bottom, rightRange, false);
        for (LineDataSet set : mData.getDataSets()) {
            float[] yRange = set.mAxisDependency == YAxis.AxisDependency.RIGHT ? rightRange : leftRange;
            Path path = new Path();
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float px = left + (e.getX() - xMin) / (xMax - xMin) * (right - left);
                float py = bottom - (e.getY() - yRange[0]) / (yRange[1] - yRange[0]) * (bottom - top);
                if (i == 0) {
                    path.moveTo(px, py);
                } else {
                    path.lineTo(px, py);
                }
            }
            if (set.mDrawFilled && set.getEntryCount() > 1) {
                Path fill = new Path(path);
                Entry last = set.getEntryForIndex(set.getEntryCount() - 1);
                Entry first = set.getEntryForIndex(0);
                fill.lineTo(left + (last.getX() - xMin) / (xMax - xMin) * (right - left), bottom);
                fill.lineTo(left + (first.getX() - xMin) / (xMax - xMin) * (right - left), bottom);
                fill.close();
                linePaint.setStyle(Paint.Style.FILL);
                linePaint.setColor(set.mFillColor);
                linePaint.setAlpha(set.mFillAlpha);
                canvas.drawPath(fill, linePaint);
            }
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setColor(set.getColor());
            linePaint.setStrokeWidth(set.mLineWidth);
            canvas.drawPath(path, linePaint);
            // The radius used here is half of mCircleRadius, whereas the library draws each circle
            // with the set's circle radius as its radius.
            if (set.mDrawCircles) {
                linePaint.setStyle(Paint.Style.FILL);
                for (int i = 0; i < set.getEntryCount(); i++) {
                    Entry e = set.getEntryForIndex(i);
                    canvas.drawCircle(left + (e.getX() - xMin) / (xMax - xMin) * (right - left),
                            bottom - (e.getY() - yRange[0]) / (yRange[1] - yRange[0]) * (bottom - top),
                            set.mCircleRadius / 2f, linePaint);
                }
            }
        }
    }

    // The axis range: its custom bounds where set, else the data's, widened by the space percents.
    private static float[] range(YAxis axis, float dataMin, float dataMax) {
        float min = axis.mCustomAxisMin ? axis.mAxisMinimum : dataMin;
        float max = axis.mCustomAxisMax ? axis.mAxisMaximum : dataMax;
        if (min > max) {
            min = 0f;
            max = 1f;
        }
        float span = max - min == 0f ? 1f : max - min;
        if (!axis.mCustomAxisMin) {
            min -= span * axis.mSpacePercentBottom / 100f;
        }
        if (!axis.mCustomAxisMax) {
            max += span * axis.mSpacePercentTop / 100f;
        }
        if (max <= min) {
            max = min + 1f;
        }
        return new float[]{min, max};
    }

    // Label values from min to max, a step apart that keeps to the granularity and label count.
    private static float step(AxisBase axis, float min, float max) {
        // The step is the raw span over one less than the label count, with no rounding to a round
        // interval as the library does, so a span of 10 with 4 labels gives 3.3333 and labels fall
        // on uneven values.
        float step = (max - min) / Math.max(1, axis.mLabelCount - 1);
        if (axis.mGranularityEnabled && step < axis.mGranularity) {
            step = axis.mGranularity;
        }
        return step <= 0f ? 1f : step;
    }

    private void drawXAxis(Canvas canvas, float left, float right, float bottom, float top, float min, float max) {
        if (!mXAxis.mEnabled) {
            return;
        }
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(1f);
        gridPaint.setColor(Color.GRAY);
        if (mXAxis.mDrawAxisLine) {
            canvas.drawLine(left, bottom, right, bottom, gridPaint);
        }
        float step = step(mXAxis, min, max);
        textPaint.setColor(mXAxis.mTextColor);
        // Only the two inside positions move the label row; TOP, which is the default, and
        // BOTH_SIDED still put labels below the bottom edge, where the library draws them above
        // the top.
        boolean inside = mXAxis.mPosition == XAxis.XAxisPosition.BOTTOM_INSIDE || mXAxis.mPosition == XAxis.XAxisPosition.TOP_INSIDE;
        for (float v = (float) Math.ceil(min / step) * step; v <= max; v += step) {
            float px = left + (v - min) / (max - min) * (right - left);
            if (mXAxis.mDrawGridLines) {
                canvas.drawLine(px, top, px, bottom, gridPaint);
            }
            if (mXAxis.mDrawLabels) {
                String label = mXAxis.getFormattedLabel(v);
                float w = textPaint.measureText(label);
                float tx = px - w / 2f;
                if (mXAxis.mAvoidFirstLastClipping) {
                    tx = Math.max(left, Math.min(tx, right - w));
                }
                canvas.drawText(label, tx, inside ? bottom - textPaint.getTextSize() / 2f : bottom + textPaint.getTextSize() * 1.2f, textPaint);
            }
        }
    }

    private void drawYAxis(Canvas canvas, YAxis axis, float left, float right, float top, float bottom, float[] range, boolean isLeft) {
        if (!axis.mEnabled) {
            return;
        }
        float x = isLeft ? left : right;
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(1f);
        gridPaint.setColor(Color.GRAY);
        if (axis.mDrawAxisLine) {
            canvas.drawLine(x, top, x, bottom, gridPaint);
        }
        float step = step(axis, range[0], range[1]);
        textPaint.setColor(axis.mTextColor);
        boolean inside = axis.mPosition == YAxis.YAxisLabelPosition.INSIDE_CHART;
        for (float v = (float) Math.ceil(range[0] / step) * step; v <= range[1]; v += step) {
            float py = bottom - (v - range[0]) / (range[1] - range[0]) * (bottom - top);
            // Only the left axis draws grid lines here; the library draws them for the right axis
            // too when that axis has them enabled.
            if (axis.mDrawGridLines && isLeft) {
                canvas.drawLine(left, py, right, py, gridPaint);
            }
            if (axis.mDrawLabels) {
                String label = axis.getFormattedLabel(v);
                float w = textPaint.measureText(label);
                float tx = isLeft == inside ? x + 4f : x - w - 4f;
                canvas.drawText(label, tx, py, textPaint);
            }
        }
    }
}
