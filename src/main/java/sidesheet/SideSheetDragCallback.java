/*
 * Drives horizontal dragging of a side sheet for ViewDragHelper. A view is captured only when l is
 * not 1 and t yields that same view. Moves are clamped to offsets from the drag helper, the top
 * stays put, and each move also shifts the content view's margin. On release, a target state is
 * chosen from velocity and position and passed to z.
 */
package sidesheet;

import android.view.View;
import android.view.ViewGroup;

import androidx.customview.widget.ViewDragHelper;
import com.google.android.material.sidesheet.SideSheetBehavior;

import java.util.Iterator;
import java.util.Set;

public final class SideSheetDragCallback extends ViewDragHelper.Callback {
	public final SideSheetBehavior sideSheet;

	public SideSheetDragCallback(final SideSheetBehavior behavior) { sideSheet = behavior; }

	@Override
	public final boolean tryCaptureView(final View child, final int pointerId) {
		if (sideSheet.l == 1)
			return false;

		return sideSheet.t != null && sideSheet.t.get() == child;
	}

	@Override
	public final void onViewDragStateChanged(final int state) {
		if (state == 1
				&& sideSheet.k)
			sideSheet.x(1);
	}

	@Override
	public final void onViewPositionChanged(final View child, final int left, final int top, final int dx, final int dy) {
		if (sideSheet.u != null) {
			final View content = (View) sideSheet.u.get();
			if (content != null) {
				final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) content.getLayoutParams();
				if (params != null) {
					final SideSheetDragHelper helper = sideSheet.e;
					final int childLeft = child.getLeft();
					final int childRight = child.getRight();
					switch (helper.edge) {
						case 0:
							// On the left edge the left margin follows the sheet's right side, but
							// only while the sheet's left is at or below q.
							if (childLeft <= helper.sideSheet.q) {
								params.leftMargin = childRight;
							}
							break;
						default: {
							final int limit = helper.sideSheet.q;
							if (childLeft <= limit) {
								// On the right edge the right margin is the gap from the child's
								// left to q; for example, q 1000 and left 700 give 300.
								params.rightMargin = limit - childLeft;
							}
							break;
						}
					}
					content.setLayoutParams(params);
				}
			}
		}
		final Set listeners = sideSheet.z;
		if (!listeners.isEmpty()) {
			sideSheet.e.computeFraction(left);
			final Iterator iterator = listeners.iterator();
			if (iterator.hasNext()) {
				// Reaching a registered listener ends in an exception.
				a4.SharedHelpers.requireNonNull(iterator.next());
				throw null;
			}
		}
	}

	@Override
	public final int clampViewPositionVertical(final View child, final int top, final int dy) {
		return child.getTop();
	}

	@Override
	public final int clampViewPositionHorizontal(final View child, final int left, final int dx) {
		final int min;
		switch (sideSheet.e.edge) {
			case 0:
				min = -sideSheet.e.sideSheet.p;
				break;
			default:
				min = sideSheet.e.getMaxOffset();
				break;
		}
		final SideSheetDragHelper helper = sideSheet.e;
		final int max;
		switch (helper.edge) {
			case 0:
				max = helper.sideSheet.s;
				break;
			default:
				max = helper.sideSheet.q;
				break;
		}
		// Example with edge 0, p 300 and s 20: min is -300 and max is 20, so a requested left of
		// -400 becomes -300.
		final int clamped = androidx.core.math.MathUtils.clamp(left, min, max);
		return clamped;
	}

	@Override
	public final void onViewReleased(final View releasedChild, final float xVelocity, final float yVelocity) {
		// Stays 3 when shouldHideOnFling holds. Otherwise it becomes 5 in three cases: a drag past
		// threshold that is also a fast fling or past halfway; any other release with nonzero,
		// mostly horizontal velocity; and a slow or mostly vertical release no closer to the max
		// offset than to the min.
		int targetState = 3;
		if (!sideSheet.e.shouldHideOnFling(xVelocity)) {
			if (sideSheet.e.isDraggedPastThreshold(releasedChild, xVelocity)) {
				if (sideSheet.e.isFastFling(xVelocity, yVelocity) || sideSheet.e.isPastHalfway(releasedChild)) {
					targetState = 5;
				}
			} else if (xVelocity == 0.f || !(Math.abs(xVelocity) > Math.abs(yVelocity))) {
				final int currentLeft = releasedChild.getLeft();
				if (Math.abs(currentLeft - sideSheet.e.getMaxOffset())
						>= Math.abs(currentLeft - sideSheet.e.getMinOffset())) {
					targetState = 5;
				}
			} else {
				targetState = 5;
			}
		}
		sideSheet.z(releasedChild, targetState, true);
	}

	@Override
	public final int getViewHorizontalDragRange(final View child) {
		return sideSheet.p + sideSheet.s;
	}
}
