package ui.widget;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Scroller that ignores the requested duration and always scrolls in a fixed time
 */
public final class FixedDurationScroller extends Scroller
{
	/**
	 * Duration in milliseconds for every scroll.
	 */
	private static final int ANIMATION_TIME = 350;


	public FixedDurationScroller (final Context context, final Interpolator interpolator)
	{
		super (context, interpolator);
	}


	@Override
	public void startScroll (final int startX, final int startY, final int dx, final int dy, final int duration)
	{
		// The requested duration is discarded; e.g. a 1000 ms request still scrolls in 350 ms.
		super.startScroll (startX, startY, dx, dy, ANIMATION_TIME);
	}
}
