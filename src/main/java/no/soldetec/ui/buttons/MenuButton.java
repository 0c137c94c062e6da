/*
 * A horizontal row with a ripple background holding an optional icon and a label, built in code
 * from two styled attributes. Both constructors call init, which reads the attributes through
 * AttrIds.styleAttrs, sizes the children from dp values converted by DisplayUtils.dpToPx, adds the
 * icon view first and the weighted label second, then recycles the TypedArray. setDrawable and
 * setText later change the same two views, so init must have run before either is called.
 */
package no.soldetec.ui.buttons;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.attrs.AttrIds;

import no.soldetec.norgeskart.R;

import compat.ColorHelper;

import w7.DisplayUtils;

/**
 * A menu button with a drawable (icon) and text (label)
 */
public class MenuButton extends LinearLayout {

    public ImageView iconView;
    public TextView labelView;

    public MenuButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    public MenuButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context, attrs);
    }

    public final void init(Context context, AttributeSet attrs) {
        TypedArray ta = getContext().getTheme().obtainStyledAttributes(attrs, AttrIds.styleAttrs, 0, 0);

        int iconSize = (int) DisplayUtils.dpToPx(24, context);
        int itemHeight = (int) DisplayUtils.dpToPx(48, context);
        int gap = (int) DisplayUtils.dpToPx(16, context);

        // layout
        setBackgroundResource(R.drawable.ripple);
        setOrientation(HORIZONTAL);
        setPadding(gap, 0, gap, 0);

        // Drawable
        iconView = new ImageView(context);
        // The icon starts hidden and becomes visible only when attribute index 0 yields a
        // drawable, so a button without one reserves no icon space or margin.
        iconView.setVisibility(View.GONE);

        LayoutParams params = new LayoutParams(iconSize, iconSize);
        params.gravity = Gravity.CENTER;
        params.setMargins(0, 0, gap, 0);
        addView(iconView, params);

        Drawable drawable = ta.getDrawable(0);
        if (drawable != null) {
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageDrawable(drawable);
        }

        // Label
        String text = ta.getString(1);

        // Width 0 with weight 1 lets the label fill whatever horizontal space the icon, its margin
        // and the padding leave.
        params = new LayoutParams(0, itemHeight);
        params.weight = 1;

        labelView = new TextView(context);
        labelView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        labelView.setText(text);
        labelView.setTextAppearance(context, android.R.style.TextAppearance_DeviceDefault_Medium);
        labelView.setTextColor(getResources().getColor(android.R.color.primary_text_light));

        addView(labelView, params);

        // Recycled last because ta supplies both the drawable and the label text above.
        ta.recycle();
    }

    public void setDrawable(int resId) {
        setDrawable(ColorHelper.getDrawable(getContext(), resId));
    }

    public void setDrawable(Drawable drawable) {
        // A null drawable hides the icon, removing its space and margin from the row.
        if (drawable == null) {
            iconView.setVisibility(View.GONE);
        } else {
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageDrawable(drawable);
        }
    }

    public void setText(CharSequence text) {
        labelView.setText(text);
    }
}
