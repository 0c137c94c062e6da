/*
 * Wraps a context in a ContextThemeWrapper for the materialThemeOverlay attribute, resolved from
 * the given attributes and default style, and then applies any android:theme or app theme
 * attribute on top. It returns the original context unchanged when no overlay is set, or when that
 * context already wraps the same overlay.
 */
package app.theme3;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import no.soldetec.norgeskart.R;

public abstract class ThemeOverlayUtils {

  public static final int[] themeAttrs = {android.R.attr.theme, R.attr.theme};
  public static final int[] overlayAttrs = {R.attr.materialThemeOverlay};

  public static Context wrapWithThemeOverlay(
      Context originalContext, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    boolean wrap = true;

    TypedArray ta = originalContext.obtainStyledAttributes(attrs, overlayAttrs, defStyleAttr, defStyleRes);
    // A resource id of 0 means the overlay attribute is absent.
    int themeOverlayId = ta.getResourceId(0, 0);
    ta.recycle();

    // Don't wrap the original context if it is already a ContextThemeWrapper wrapped with the same
    // theme.
    if (originalContext instanceof ContextThemeWrapper
        && ((ContextThemeWrapper) originalContext).getThemeResId() == themeOverlayId) {
      wrap = false;
    }

    // Don't wrap if themeOverlayId is empty (no themeOverlay attribute set).
    if (themeOverlayId == 0 || !wrap) {
      return originalContext;
    }

    ContextThemeWrapper wrappedContext = new ContextThemeWrapper(originalContext, themeOverlayId);
    ta = originalContext.obtainStyledAttributes(attrs, themeAttrs);
    int theme = ta.getResourceId(0, 0);
    int appTheme = ta.getResourceId(1, 0);
    ta.recycle();
    // android:theme takes precedence, and the app theme attribute is used only as a fallback.
    // applyStyle with force set to true lets that theme override the overlay's values.
    if (theme == 0) {
      theme = appTheme;
    }
    if (theme != 0) {
      wrappedContext.getTheme().applyStyle(theme, true);
    }
    return wrappedContext;
  }
}
