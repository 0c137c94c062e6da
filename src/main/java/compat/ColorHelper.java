package compat;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.widget.CheckBox;

import androidx.core.content.ContextCompat;

/**
 * Colours, drawables and permission checks of a context, on every API level (through
 * ContextCompat).
 */
public final class ColorHelper {

    /** A lock object shared by the compat helpers. */
    public static final Object LOCK = new Object();

    private ColorHelper() {
    }

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    public static Drawable getDrawable(Context context, int drawableRes) {
        return ContextCompat.getDrawable(context, drawableRes);
    }

    /** PackageManager.PERMISSION_GRANTED (0) or PERMISSION_DENIED. */
    public static int checkSelfPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }

    /** Same as {@link #checkSelfPermission(Context, String)}. */
    public static int checkPermission(Context context, String permission) {
        return checkSelfPermission(context, permission);
    }

    /** The drawable that the theme attribute {@code attr} names in the context's theme, or null. */
    public static Drawable resolveDrawable(Context context, int attr) {
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attr});
        try {
            return a.getDrawable(0);
        } finally {
            a.recycle();
        }
    }

    /** The colour that the theme attribute {@code attr} names in the context's theme, or fallback. */
    public static int resolveColor(int attr, int fallback, Context context) {
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attr});
        try {
            return a.getColor(0, fallback);
        } finally {
            a.recycle();
        }
    }

    /** Whether text on this colour should be light: its perceived brightness is below half. */
    public static boolean isColorDark(int color) {
        double brightness = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
        return brightness / 255 < 0.5;
    }

    /** The colour with its alpha multiplied by factor. */
    public static int adjustAlpha(int color, float factor) {
        int alpha = Math.round(Color.alpha(color) * factor);
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Tints a check box: checked in color, unchecked in the theme's colorControlNormal, disabled
     * in a dim black or white that suits the theme's primary text colour.
     */
    public static void setTint(CheckBox box, int color) {
        Context context = box.getContext();
        int disabled = adjustAlpha(isColorDark(resolveColor(android.R.attr.textColorPrimary, 0, context)) ? Color.BLACK : Color.WHITE, 0.3f);
        int[][] states = new int[][]{
                {android.R.attr.state_enabled, -android.R.attr.state_checked},
                {android.R.attr.state_enabled, android.R.attr.state_checked},
                {-android.R.attr.state_enabled, -android.R.attr.state_checked},
                {-android.R.attr.state_enabled, android.R.attr.state_checked}};
        int[] colors = new int[]{resolveColor(android.R.attr.colorControlNormal, 0, context), color, disabled, disabled};
        box.setButtonTintList(new ColorStateList(states, colors));
    }
}
