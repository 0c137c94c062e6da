/*
 * Callback pair for a menu being shown and being hidden.
 */
package app.map.gesture;

public interface MenuActionListener {
	public void onShow();
	public void onHide();
}
