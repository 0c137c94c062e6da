package ui.widget;

/**
 * Listener for the selection of a colour swatch ({@link no.soldetec.ui.views.ColorSelectView}).
 */
public interface ColorSelectListener
{
	/**
	 * Called with the swatch's colour after the swatch was tapped.
	 */
	void colorSelected(int color);
}
