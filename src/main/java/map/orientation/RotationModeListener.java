/*
 * Receives the map rotation mode; osd is true only when setMode makes the call.
 */
package map.orientation;

public interface RotationModeListener {
	public void onModeChanged(int mode, boolean osd);
}
