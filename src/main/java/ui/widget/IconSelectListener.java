package ui.widget;

import no.soldetec.ui.views.IconSelectView;

/**
 * Listener for selection of an {@link IconSelectView}.
 */
public interface IconSelectListener
{
	/**
	 * Called when the given view is selected
	 */
	void onIconSelected (final IconSelectView iconSelectView);
}
