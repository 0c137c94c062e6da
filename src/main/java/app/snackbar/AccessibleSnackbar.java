/*
 * A BaseTransientBottomBar subtype whose constructor passes both content layouts to the base class
 * and looks up the accessibility manager.
 */
package app.snackbar;

import android.content.Context;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.SnackbarContentLayout;

import no.soldetec.norgeskart.R;

/**
 * Snackbar that keeps a reference to the system accessibility manager.
 */
public final class AccessibleSnackbar extends BaseTransientBottomBar<AccessibleSnackbar> {

    /**
     * The button and text view style attributes, in that order.
     */
    public static final int[] snackbarStyleAttrs = {
            R.attr.snackbarButtonStyle, R.attr.snackbarTextViewStyle
    };

    public final AccessibilityManager accessibilityManager;
    /**
     * Starts false, the Java default for a boolean field.
     */
    public boolean hoverPaused;

    public AccessibleSnackbar(
            Context context, ViewGroup parent,
            SnackbarContentLayout content,
            final SnackbarContentLayout contentLayout) {
        super(context, parent, content, contentLayout);

        // Taken from the parent's context rather than from the context argument.
        accessibilityManager =
                (AccessibilityManager) parent.getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
    }
}
