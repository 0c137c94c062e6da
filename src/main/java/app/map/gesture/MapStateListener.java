/*
 * Map callbacks for animation start, animation end and map changes.
 */
package app.map.gesture;

public interface MapStateListener {

	void onAnimationEnd();

	void onMapChanged();

	void onAnimationStart();
}
