/*
 * Makes a relative-layout row checkable by handing all checked state to the first CheckedTextView
 * found among its descendants after inflation. Without such a descendant, the row always reports
 * unchecked and ignores setChecked and toggle.
 */
package no.soldetec.ui.views.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.CheckedTextView;
import android.widget.RelativeLayout;

public class CheckableRelativeLayout extends RelativeLayout implements Checkable {
    public CheckedTextView checkedTextView;

    public CheckableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Searches depth-first in child order; the first CheckedTextView reached is stored and stops
     * the search.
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
    public final boolean isChecked() {
        // No separate flag exists here, so the text view is the only source of the checked state.
        return checkedTextView != null ? checkedTextView.isChecked() : false;
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();
        findCheckedTextView(this);
    }

    @Override
    public void setChecked(boolean checked) {
        if (this.checkedTextView != null) {
            checkedTextView.setChecked(checked);
        }
    }

    @Override
    public final void toggle() {
        if (checkedTextView != null) {
            checkedTextView.toggle();
        }
    }
}
