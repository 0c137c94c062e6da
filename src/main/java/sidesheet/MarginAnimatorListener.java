/*
 * Animates the content view's side margin from the start margin down to zero as the animator
 * progresses. It writes the left margin when the drag helper's edge is 0 and the right margin
 * otherwise, then requests a new layout so the change shows.
 */
package sidesheet;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.sidesheet.SideSheetBehavior;

public final class MarginAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
	public final int startMargin;
	public final SideSheetBehavior sideSheet;
	public final ViewGroup.MarginLayoutParams marginParams;
	public final View contentView;

	public MarginAnimatorListener(final SideSheetBehavior sheet,
						   final ViewGroup.MarginLayoutParams params,
						   final int sMargin,
						   final View contentView) {
		sideSheet = sheet;
		marginParams = params;
		startMargin = sMargin;
		this.contentView = contentView;
	}

	@Override
	public final void onAnimationUpdate(final ValueAnimator animation) {
		final SideSheetDragHelper helper = sideSheet.e;
		// Linear interpolation: with a start margin of 200 and an animated fraction of 0.25, the
		// margin becomes 150.
		final int margin = com.google.android.material.animation.AnimationUtils.lerp(startMargin, 0, animation.getAnimatedFraction());
		switch (helper.edge) {
			case 0: marginParams.leftMargin = margin; break;
			default: marginParams.rightMargin = margin; break;
		}
		contentView.requestLayout();
	}
}
