/*
 * Shows a check mark on the first CheckedTextView found inside this row and keeps it in step with
 * the row's own checked flag. After inflation the descendant is located once. When the row is
 * attached under a ListView, the indicator drawable is picked from the list's choice mode, and
 * setChecked writes both the flag and the text view. The two indicator drawables are prepared in
 * the constructor from theme lookups.
 */
package no.soldetec.ui.views.layouts;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Checkable;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import no.soldetec.norgeskart.R;

public class CheckableLinearLayout extends LinearLayout implements Checkable {
    /**
     * First CheckedTextView found by a depth-first search after inflation; it stays null if the
     * row has none, and then only the checked flag changes.
     */
    public CheckedTextView checkedTextView;
    public boolean checked;
    /**
     * Indicator for CHOICE_MODE_MULTIPLE, tinted with the app's primary dark color; null when the
     * theme lookup yields no entries.
     */
    public final Drawable multipleChoiceDrawable;
    public final Drawable singleChoiceDrawable;

    public CheckableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a;

        // Load the multiple choice drawable from the theme
        a = context.getTheme().obtainStyledAttributes(new int[] { android.R.attr.listChoiceIndicatorMultiple });
        // A non-empty lookup enables the multiple-choice indicator, but the drawable itself comes
        // from the app's check resource rather than from the theme value.
        if (a != null && a.length() > 0) {
            // Reading this static field makes sure ContextCompat is initialized
            Object unused = ContextCompat.class;
            multipleChoiceDrawable = androidx.core.content.ContextCompat.getDrawable(context, R.drawable.abc_btn_check_material);
            multipleChoiceDrawable.setColorFilter(getResources().getColor(R.color.theme_primary_dark_color), PorterDuff.Mode.SRC_IN);
        } else {
            multipleChoiceDrawable = null;
        }
        a.recycle();

        // Load the single choice drawable from the theme
        a = context.getTheme().obtainStyledAttributes(new int[] { android.R.attr.listChoiceIndicatorSingle });
        if (a != null && a.length() > 0) {
            // Unlike the multiple-choice case, the single-choice indicator is the theme's own
            // drawable, left untinted.
            singleChoiceDrawable = a.getDrawable(0);
        } else {
            singleChoiceDrawable = null;
        }
        a.recycle();

        checked = false;
    }

    /**
     * Searches depth-first in child order, and the first CheckedTextView reached ends the search,
     * so a match inside an earlier nested group beats a later direct child. Returns false and
     * leaves the field untouched when there is none.
     */
    public final boolean findCheckedTextView(final ViewGroup container) {
        int cnt = container.getChildCount();
        for (int i = 0; i < cnt; i++) {
            View w = container.getChildAt(i);
            if (w instanceof CheckedTextView) {
                checkedTextView = (CheckedTextView) w;
                return true;
            } else if (w instanceof ViewGroup) {
                if (findCheckedTextView((ViewGroup) w)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (checkedTextView != null) {
            ViewParent viewParent = getParent();
            // Only a direct ListView parent is consulted; under any other parent the text view
            // keeps whatever check mark it already has.
            if (viewParent instanceof ListView) {
                int choiceMode = ((ListView) viewParent).getChoiceMode();
                switch (choiceMode) {
                    case ListView.CHOICE_MODE_MULTIPLE:
                        checkedTextView.setCheckMarkDrawable(multipleChoiceDrawable);
                        break;
                    case ListView.CHOICE_MODE_SINGLE:
                        checkedTextView.setCheckMarkDrawable(singleChoiceDrawable);
                        break;
                    // Unknown modes fall through to the none case and remove the check mark.
                    default:
                    case ListView.CHOICE_MODE_NONE:
                        checkedTextView.setCheckMarkDrawable(null);
                        break;
                }
            }
        }
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();
        // Runs once all children exist, so the search sees the full inflated tree before
        // onAttachedToWindow needs it.
        findCheckedTextView(this);
    }

    @Override
    public void setChecked(boolean checked) {
        // The flag is kept here as well, so isChecked still works when no CheckedTextView was
        // found.
        this.checked = checked;
        if (this.checkedTextView != null) {
            this.checkedTextView.setChecked(checked);
        }
    }

    @Override
    public final boolean isChecked() {
        return this.checked;
    }

    @Override
    public final void toggle() {
        setChecked(!this.checked);
    }
}
