/*
 * Draws its own text as a white stroked layer with a separately coloured fill layer on top, which
 * gives an outline, and sizes itself exactly to the measured text. Every setter that changes the
 * text or its size re-measures and calls requestLayout, because onMeasure uses only the cached
 * textWidth and textHeight.
 */
package no.soldetec.ui.views.map;

import util.StringUtils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import w7.DisplayUtils;

/**
 * A TextView which displays an outlined text.
 */
public class OutlineTextView extends AppCompatTextView {

    public Paint overlayPaint = new Paint();
    public Paint textPaint = new Paint();
    public String text = "";
    public String unitText = null;
    public final Rect textBounds = new Rect();
    public int textHeight = 0;
    public int textWidth = 0;

    public OutlineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public OutlineTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    /**
     * measure the text and remember the width/height
     */
    public final void measureText() {
        // Bounds come from textPaint, whose stroke width is 2, and fixed margins are added on top:
        // bounds of 40 × 14 px give a view of 50 × 16 px.
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        textHeight = textBounds.height() + 2;
        textWidth  = textBounds.width() + 10;
    }

    /**
     * Initialize the paints
     */
    public final void initPaints() {
        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setStrokeWidth(2);

        overlayPaint = new Paint();
        overlayPaint.setColor(Color.BLACK);
        overlayPaint.setTextAlign(Paint.Align.LEFT);
        overlayPaint.setTypeface(Typeface.DEFAULT_BOLD);
        overlayPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        // Copies the XML text and size once at construction; later text must come through
        // setText(String) of this class to be drawn.
        text = getText().toString();
        textPaint.setTextSize(getTextSize());
        overlayPaint.setTextSize(getTextSize());

        measureText();
    }

    public void setUnitText(String unit){
        unitText = unit;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The white layer with stroke width 2 is drawn first and the overlay, with default stroke
        // width, goes on top, so a white rim shows around each glyph; the baseline sits 1 px above
        // the bottom edge.
        canvas.drawText(text, 1, getHeight() - 1, textPaint);
        canvas.drawText(text, 1, getHeight() - 1, overlayPaint);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's specs are ignored and the cached text size is forced, so the view never
        // grows or shrinks with its layout.
        super.onMeasure(MeasureSpec.makeMeasureSpec(textWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(textHeight, MeasureSpec.EXACTLY));
    }

    @Override
    public void setTextColor(int color) {
        // Only the overlay fill changes colour; the white outline layer keeps its colour.
        overlayPaint.setColor(color);
    }

    @Override
    public void setTextSize(float size) {
        textPaint.setTextSize(size);
        overlayPaint.setTextSize(size);
        measureText();
        requestLayout();
    }

    public void setFontSize(int size) {
        float scaledSize = 0;
        // Only the sign matters: any positive size gives 24 sp, while zero or less gives 18 sp.
        if (size > 0) {
            scaledSize = DisplayUtils.spToPx(24, getContext());
        } else {
            scaledSize = DisplayUtils.spToPx(18, getContext());
        }
        textPaint.setTextSize(scaledSize);
        overlayPaint.setTextSize(scaledSize);
        measureText();
        requestLayout();
    }

    public void setText(String msg) {
        // unitText is appended directly after the message with no separator, e.g. "12" with unit
        // "m" becomes "12m"; setUnitText alone does not change the text already shown.
        if(unitText != null)
            text = StringUtils.builderOf(msg).append(unitText).toString();
        else
            text = msg;
        measureText();
        requestLayout();
    }
}
