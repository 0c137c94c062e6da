/*
 * A linear-layout row whose checked flag drives both its background drawable state and every
 * Checkable descendant. setChecked stores the flag and refreshes the drawable state, so
 * onCreateDrawableState adds state_checked and drawableStateChanged passes it to the background.
 * It then pushes the flag down the subtree. A click anywhere on the row toggles it, and the flag
 * survives recreation through SavedState, which SavedStateCreator rebuilds.
 */
package no.soldetec.ui.views.layouts;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.LinearLayout;

public class PureCheckableLinearLayout extends LinearLayout implements Checkable {
    public PureCheckableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Carries the checked flag alongside the parent view state; the flag is written after the
     * superclass data, and SavedStateCreator reads it back in that same order.
     */
    public static class SavedState extends BaseSavedState {
        public static final Creator<SavedState> CREATOR = new SavedStateCreator();
        public boolean checked;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        public SavedState(Parcel in) {
            super(in);
        }

        @Override
        public final String toString() {
            return "CheckableLinearLayout.SavedState" +
                   "{" + Integer.toHexString(System.identityHashCode(this)) +
                   " checked=" + checked + "}";
        }

        @Override
        public final void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeValue(checked);
        }
    }

    public static final int[] checkedStateSet = { android.R.attr.state_checked };
    public boolean checked;

    @Override
    public final void drawableStateChanged() {
        super.drawableStateChanged();

        Drawable background = getBackground();
        if (background != null) {
            background.setState(getDrawableState());
            invalidate();
        }
    }

    @Override
    public final int[] onCreateDrawableState(int extraSpace) {
        // Asks for one extra slot so mergeDrawableStates has room to append state_checked.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, checkedStateSet);
        }
        return drawableState;
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        // Every event goes to this row's own onTouchEvent first; when that reports the event
        // handled, the gesture is taken from the children, so taps land on the row rather than on
        // inner widgets.
        return onTouchEvent(ev);
    }

    @Override
    public final void onRestoreInstanceState(Parcelable state) {
        // Assumes the state came from onSaveInstanceState below; any other Parcelable fails this
        // cast.
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        setChecked(ss.checked);
        requestLayout();
    }

    @Override
    public final Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.checked = isChecked();
        return ss;
    }

    @Override
    public final boolean performClick() {
        // Toggling before the superclass click means any click listener already sees the new
        // state.
        toggle();
        return super.performClick();
    }

    /**
     * Recurses into every nested group, so a child that is both Checkable and a ViewGroup is set
     * and then searched further.
     */
    public static void setChildrenChecked(ViewGroup v, boolean checked) {
        int i, cnt;
        for (i = 0, cnt = v.getChildCount(); i < cnt; i++) {
            View w = v.getChildAt(i);
            if (w instanceof Checkable) {
                ((Checkable) w).setChecked(checked);
            }
            if (w instanceof ViewGroup) {
                setChildrenChecked((ViewGroup) w, checked);
            }
        }
    }

    @Override
    public void setChecked(boolean checked) {
        // Setting the current value again does nothing, which avoids redundant redraws and subtree
        // walks.
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
            setChildrenChecked(this, this.checked);
        }
    }

    @Override
    public final boolean isChecked() {
        return checked;
    }

    @Override
    public final void toggle() {
        setChecked(!checked);
    }
}
