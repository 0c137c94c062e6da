/*
 * Drives drag gestures for a BottomSheetBehavior's sheet view as a ViewDragHelper callback.
 * Capture is refused while the sheet is already dragging or a scrolling child is touched. During a
 * drag the horizontal position is pinned and the top is clamped between the expanded offset and
 * the drag range. On release, the velocity and the top edge choose a target state for
 * startSettling. Sheet members such as parentHeight, collapsedOffset and halfExpandedOffset are
 * reached by name through the get and call helpers.
 */
package app.bottomsheet;

import android.view.View;

import androidx.customview.widget.ViewDragHelper;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.lang.ref.Reference;

import androidx.core.math.MathUtils;

import static util.PrivateMembers.call;
import static util.PrivateMembers.get;

public final class SheetDragCallback extends ViewDragHelper.Callback {
    public final BottomSheetBehavior sheet;

    public SheetDragCallback(BottomSheetBehavior sheetBehavior) {
        this.sheet = sheetBehavior;
    }

    public final void onViewPositionChanged(View view, int i, int i2, int dx, int dy) {
        // Passes the new top to the sheet's slide dispatch.
        call(this.sheet, "dispatchOnSlide", i2);
    }

    public final int clampViewPositionHorizontal(View view, int left, int dx) {
        // Returning the current left keeps the sheet from moving sideways.
        return view.getLeft();
    }

    public final int clampViewPositionVertical(View view, int top, int dy) {
        // Example: with expanded 100, collapsed 800 and a sheet that is not hideable, a drag to 50
        // yields 100 and a drag to 900 yields 800.
        return MathUtils.clamp(top, this.sheet.getExpandedOffset(), getViewVerticalDragRange(view));
    }

    public final int getViewVerticalDragRange(View child) {
        // Hideable sheets can be dragged down to the full parent height; the others stop at the
        // collapsed offset.
        return this.sheet.isHideable() ? (int) get(this.sheet, "parentHeight") : (int) get(this.sheet, "collapsedOffset");
    }

    public final void onViewDragStateChanged(int i) {
        // Drag state 1 is dragging; the sheet enters it only when it is draggable.
        if (i == 1 && this.sheet.isDraggable()) {
            call(this.sheet, "setStateInternal", 1);
        }
    }

    public final void onViewReleased(View releasedChild, float xvel, float yvel) {
        // states: 3 expanded, 4 collapsed, 5 hidden, 6 half expanded
        int targetState = 6;
        // Upward flings (negative yvel) skip this block and go to the expand checks at the end.
        if (!(yvel < 0.0f)) {
            if (this.sheet.isHideable() && (boolean) call(this.sheet, "shouldHide", releasedChild, yvel)) {
                // A fast, mostly vertical downward fling hides the sheet; otherwise the position
                // of the top decides.
                if (!(Math.abs(xvel) < Math.abs(yvel)) || !(yvel > this.sheet.getSignificantVelocityThreshold())) {
                    // Midpoint test: with expanded 0 and parent 1000 the limit is 500, so a top of
                    // 400 stays open and a top of 600 hides.
                    if (releasedChild.getTop() <= (this.sheet.getExpandedOffset() + (int) get(this.sheet, "parentHeight")) / 2) {
                        // Expanded when fit-to-contents or nearer the expanded offset than the
                        // half-expanded one; otherwise the default 6 stays.
                        if (this.sheet.isFitToContents() || Math.abs(releasedChild.getTop() - this.sheet.getExpandedOffset()) < Math.abs(releasedChild.getTop() - (int) get(this.sheet, "halfExpandedOffset"))) {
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
                if (this.sheet.isFitToContents() || Math.abs((currentTop = releasedChild.getTop()) - (int) get(this.sheet, "halfExpandedOffset")) >= Math.abs(currentTop - (int) get(this.sheet, "collapsedOffset"))) {
                    targetState = 4;
                }
            } else {
                // No clear vertical fling, so the state nearest the current top wins.
                int currentTop = releasedChild.getTop();
                if (this.sheet.isFitToContents()) {
                    if (Math.abs(currentTop - (int) get(this.sheet, "fitToContentsOffset")) < Math.abs(currentTop - (int) get(this.sheet, "collapsedOffset"))) {
                        targetState = 3;
                    } else {
                        targetState = 4;
                    }
                } else if (currentTop < (int) get(this.sheet, "halfExpandedOffset")) {
                    // The top itself is compared with its distance to collapsed; with top 100 and
                    // collapsed 800, 100 < 700 gives expanded.
                    if (currentTop < Math.abs(currentTop - (int) get(this.sheet, "collapsedOffset"))) {
                        targetState = 3;
                    }
                } else if (Math.abs(currentTop - (int) get(this.sheet, "halfExpandedOffset")) >= Math.abs(currentTop - (int) get(this.sheet, "collapsedOffset"))) {
                    targetState = 4;
                }
            }
        } else if (!this.sheet.isFitToContents()) {
            int currentTop = releasedChild.getTop();
            System.currentTimeMillis();
            if (currentTop <= (int) get(this.sheet, "halfExpandedOffset")) {
                targetState = 3;
            }
        } else {
            targetState = 3;
        }
        this.sheet.getClass();
        // Every branch above leaves targetState at 3, 4, 5 or 6 before it is handed on.
        call(this.sheet, "startSettling", releasedChild, targetState, true);
    }

    public final boolean tryCaptureView(View view, int i) {
        // Refuses capture while the sheet is already dragging (state 1) or while a nested
        // scrolling child is being touched.
        if (this.sheet.getState() == 1 || (boolean) get(this.sheet, "touchingScrollingChild")) {
            return false;
        }
        // When expanded under the same pointer, a nested child that can still scroll up keeps the
        // gesture for itself.
        if (this.sheet.getState() == 3 && (int) get(this.sheet, "activePointerId") == i) {
            Reference scrollingRef = (Reference) get(this.sheet, "nestedScrollingChildRef");
            View scrollingChild = scrollingRef != null ? (View) scrollingRef.get() : null;
            if (scrollingChild != null && scrollingChild.canScrollVertically(-1)) {
                return false;
            }
        }
        System.currentTimeMillis();
        Reference viewRef = (Reference) get(this.sheet, "viewRef");
        // Only the sheet's own view can be captured; an absent or cleared reference refuses
        // capture.
        return (viewRef != null) && (viewRef.get() == view);
    }
}
