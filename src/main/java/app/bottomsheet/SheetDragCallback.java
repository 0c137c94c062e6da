package app.bottomsheet;

import android.view.View;

import androidx.customview.widget.ViewDragHelper;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.lang.ref.Reference;

import androidx.core.math.MathUtils;

/**
 * Drag callback bound to one BottomSheetBehavior; every bound and state decision reads that
 * behavior's fields.
 */
public final class SheetDragCallback extends ViewDragHelper.Callback {
    public final BottomSheetBehavior sheet;

    public SheetDragCallback(BottomSheetBehavior sheetBehavior) {
        this.sheet = sheetBehavior;
    }

    public final void onViewPositionChanged(View view, int i, int i2, int dx, int dy) {
        this.sheet.A(i2);
    }

    /**
     * Returns the current left, so the sheet never moves sideways during a drag.
     */
    public final int clampViewPositionHorizontal(View view, int left, int dx) {
        return view.getLeft();
    }

    /**
     * The vertical position is clamped between sheet.D() and u(), so a drag cannot pass either
     * bound.
     */
    public final int clampViewPositionVertical(View view, int top, int dy) {
        return MathUtils.clamp(top, this.sheet.D(), getViewVerticalDragRange(view));
    }

    public final int getViewVerticalDragRange(View child) {
        return this.sheet.M ? this.sheet.X : this.sheet.K;
    }

    public final void onViewDragStateChanged(int i) {
        if (i == 1 && this.sheet.O) {
            this.sheet.K(1);
        }
    }

    /**
     * The target starts at 6, and only the branches below change it to 3, 4 or 5. The result goes
     * to sheet.M.
     */
    public final void onViewReleased(View releasedChild, float xvel, float yvel) {
        // states: 3 expanded, 4 collapsed, 5 hidden, 6 half expanded
        int targetState = 6;
        // A negative yvel is an upward fling. With f set it always goes to 3; otherwise only when
        // the top is at or above I.
        if (!(yvel < 0.0f)) {
            if (this.sheet.M && this.sheet.L(releasedChild, yvel)) {
                // A mostly vertical fling faster than h hides the sheet; otherwise the release
                // position decides.
                if (!(Math.abs(xvel) < Math.abs(yvel)) || !(yvel > this.sheet.h)) {
                    if (releasedChild.getTop() <= (this.sheet.D() + this.sheet.X) / 2) {
                        if (this.sheet.f || Math.abs(releasedChild.getTop() - this.sheet.D()) < Math.abs(releasedChild.getTop() - this.sheet.I)) {
                            targetState = 3;
                        }
                    } else {
                        targetState = 5;
                    }
                } else {
                    targetState = 5;
                }
            } else if (yvel != 0.0f && !(Math.abs(xvel) > Math.abs(yvel))) {
                int currentTop;
                if (this.sheet.f || Math.abs((currentTop = releasedChild.getTop()) - this.sheet.I) >= Math.abs(currentTop - this.sheet.K)) {
                    targetState = 4;
                }
            } else {
                // With no vertical velocity, or a mostly horizontal one, the resting position
                // nearest the top wins.
                int currentTop = releasedChild.getTop();
                if (this.sheet.f) {
                    if (Math.abs(currentTop - this.sheet.H) < Math.abs(currentTop - this.sheet.K)) {
                        targetState = 3;
                    } else {
                        targetState = 4;
                    }
                } else if (currentTop < this.sheet.I) {
                    if (currentTop < Math.abs(currentTop - this.sheet.K)) {
                        targetState = 3;
                    }
                } else if (Math.abs(currentTop - this.sheet.I) >= Math.abs(currentTop - this.sheet.K)) {
                    targetState = 4;
                }
            }
        } else if (!this.sheet.f) {
            int currentTop = releasedChild.getTop();
            System.currentTimeMillis();
            if (currentTop <= this.sheet.I) {
                targetState = 3;
            }
        } else {
            targetState = 3;
        }
        this.sheet.getClass();
        this.sheet.M(releasedChild, targetState, true);
    }

    /**
     * Capture is refused while P is 1 or g0 is set. Only the view held in Y can be captured.
     */
    public final boolean tryCaptureView(View view, int i) {
        if (this.sheet.P == 1 || this.sheet.g0) {
            return false;
        }
        // When P is 3 and pointer i is e0, a scrolling child that can still scroll up keeps the
        // gesture.
        if (this.sheet.P == 3 && this.sheet.e0 == i) {
            Reference scrollingRef = this.sheet.a0;
            View scrollingChild = scrollingRef != null ? (View) scrollingRef.get() : null;
            if (scrollingChild != null && scrollingChild.canScrollVertically(-1)) {
                return false;
            }
        }
        System.currentTimeMillis();
        Reference viewRef = this.sheet.Y;
        return (viewRef != null) && (viewRef.get() == view);
    }
}
