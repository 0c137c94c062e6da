/*
 * Edge-dependent geometry for a side sheet. It gives the min and max horizontal offsets built from
 * the behavior's p, q, r and s, the drag fraction between them, and the release tests that
 * SideSheetDragCallback uses to pick a target state.
 */
package sidesheet;

import android.view.View;

import com.google.android.material.sidesheet.SideSheetBehavior;

public final class SideSheetDragHelper {
	// 0: the sheet sits at the left edge, any other value: at the right edge.
	public final int edge;
	public final SideSheetBehavior sideSheet;

	public SideSheetDragHelper(final SideSheetBehavior behavior, final int edge) {
		this.edge = edge;
		this.sideSheet = behavior;
	}

	public final float computeFraction(final int currentLeft) {
		switch (edge) {
			case 0: {
				final float minOffset = getMinOffset();
				// Example with edge 0, p 300, s 20 and r 0: min is -320 and max is 20, so a left
				// of -150 gives 170/340 = 0.5.
				return (currentLeft - minOffset) / (getMaxOffset() - minOffset);
			}
			default: {
				final float minOffset = getMinOffset();
				return (minOffset - currentLeft) / (minOffset - getMaxOffset());
			}
		}
	}

	public final int getMaxOffset() {
		switch (edge) {
			case 0:
				return Math.max(0, sideSheet.r + sideSheet.s);
			default:
				// Clamped at 0, so a q smaller than p plus s gives a max offset of 0.
				return Math.max(0, getMinOffset() - sideSheet.p - sideSheet.s);
		}
	}

	public final int getMinOffset() {
		switch (edge) {
			case 0:
				return -sideSheet.p - sideSheet.s;
			default:
				return sideSheet.q;
		}
	}

	public final boolean shouldHideOnFling(final float xVelocity) {
		switch (edge) {
			case 0:
				return xVelocity > 0;
			default:
				return xVelocity < 0;
		}
	}

	public final boolean isPastHalfway(final View child) {
		switch (edge) {
			case 0:
				// Integer division halves the offset span, so a span of 341 gives 170.
				return child.getRight() < ((getMaxOffset() - getMinOffset()) / 2);
			default:
				return child.getLeft() > ((getMinOffset() + getMaxOffset()) / 2);
		}
	}

	public final boolean isFastFling(final float xvel, final float yvel) {
		switch (edge) {
			case 0:
				return Math.abs(xvel) > Math.abs(yvel)
						&& Math.abs(xvel) > 500;
			default:
				return Math.abs(xvel) > Math.abs(yvel)
						&& Math.abs(xvel) > 500;
		}
	}

	public final boolean isDraggedPastThreshold(final View draggedView, final float xvel) {
		switch (edge) {
			case 0:
				return Math.abs(xvel * sideSheet.o + draggedView.getLeft())
						> 0.5f;
			default:
				return Math.abs(xvel * sideSheet.o + draggedView.getRight())
						> 0.5f;
		}
	}
}
