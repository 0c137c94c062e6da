/*
 * Tracks two touch pointers to recognise a two-finger rotation on the map. onTouchEvent stores
 * pointer ids and the start positions, and on each move measures the angle between the line
 * joining the start positions and the line joining the current ones. Once that angle passes 10
 * degrees it starts rotating, takes the compass rotation and hands itself to the listener.
 * mapActivity must be set before two-pointer moves arrive, because its compass controller is read
 * there and only IllegalArgumentException is caught.
 */
package app.ui.gesture;

import android.util.Log;
import android.view.MotionEvent;

import map.orientation.CompassController;
import no.soldetec.ui.activities.MapActivity;
import no.soldetec.ui.views.map.MapView;

public final class RotationGestureDetector {
    /**
     * Marks an empty pointer slot; Android pointer ids are never negative.
     */
    private static final int INVALID_POINTER_ID = -1;
    /**
     * Latest angle in degrees between the start line and the current line, wrapped into -180 to
     * 180.
     */
    public float rotationDelta;
    /**
     * fX,fY and sX,sY are the first and second pointer positions read on ACTION_POINTER_DOWN;
     * initialZoom takes the compass rotation when rotating starts and gains rotationDelta whenever
     * a pointer lifts.
     */
    public float fX, fY, sX, sY, initialZoom;
    /**
     * Slot ids for the two tracked pointers, set to INVALID_POINTER_ID when their pointer lifts or
     * the gesture is cancelled.
     */
    public int ptrID1, ptrID2;
    /**
     * Becomes true once the delta passes 10 degrees in the current gesture; only then is the
     * listener called.
     */
    public boolean rotating;
    /**
     * Must be a MapView or null, since it is cast to MapView before onRotation is called.
     */
    public OnRotationListener listener;
    public MapActivity mapActivity;

    public void onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            // A new gesture puts the first finger in slot one and resets rotation state; ptrID2
            // keeps whatever it held.
            case MotionEvent.ACTION_DOWN:
                ptrID1 = event.getPointerId(event.getActionIndex());
                rotating = false;
                rotationDelta = 0;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                int pointerId = event.getPointerId(event.getActionIndex());
                // The last delta is folded into initialZoom before the lifting pointer's slot is
                // cleared.
                initialZoom += rotationDelta;
                // Any id other than slot one's clears slot two.
                if(this.ptrID1 == pointerId) {
                    this.ptrID1 = INVALID_POINTER_ID;
                }
                else {
                    this.ptrID2 = INVALID_POINTER_ID;
                }

                // Rotation state resets only once both slots are empty.
                if (ptrID1 == INVALID_POINTER_ID && ptrID2 == INVALID_POINTER_ID) {
                    rotating = false;
                    rotationDelta = 0;
                }
                break;
            case MotionEvent.ACTION_UP:
                // Unlike ACTION_POINTER_UP, lifting the last pointer does not add rotationDelta to
                // initialZoom.
                int pointerId2 = event.getPointerId(event.getActionIndex());
                if(ptrID1 == pointerId2) {
                    this.ptrID1 = INVALID_POINTER_ID;
                }
                else {
                    this.ptrID2 = INVALID_POINTER_ID;
                }

                if (ptrID1 == INVALID_POINTER_ID && ptrID2 == INVALID_POINTER_ID) {
                    rotating = false;
                    rotationDelta = 0;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // Cancel clears both slots and all rotation state at once.
                ptrID1 = INVALID_POINTER_ID;
                ptrID2 = INVALID_POINTER_ID;
                rotating = false;
                rotationDelta = 0;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                try {
                    // The new pointer fills slot two if slot one is taken, otherwise slot one. An
                    // id missing from the event gives index -1, and reading it throws
                    // IllegalArgumentException, which is caught and logged below.
                    if (ptrID1 != INVALID_POINTER_ID) {
                        ptrID2 = event.getPointerId(event.getActionIndex());
                    } else {
                        ptrID1 = event.getPointerId(event.getActionIndex());
                    }

                    fX = event.getX(event.findPointerIndex(ptrID1));
                    fY = event.getY(event.findPointerIndex(ptrID1));
                    sX = event.getX(event.findPointerIndex(ptrID2));
                    sY = event.getY(event.findPointerIndex(ptrID2));
                } catch (IllegalArgumentException e) {
                    Log.e(RotationGestureDetector.class.getSimpleName(), "Exception during rotation detection ACTION_POINTER_DOWN", e);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Rotation is measured only while both slots hold pointers.
                if (ptrID1 != INVALID_POINTER_ID && ptrID2 != INVALID_POINTER_ID) {
                    try {
                        float nfX, nfY, nsX, nsY;
                        nfX = event.getX(event.findPointerIndex(ptrID1));
                        nfY = event.getY(event.findPointerIndex(ptrID1));
                        nsX = event.getX(event.findPointerIndex(ptrID2));
                        nsY = event.getY(event.findPointerIndex(ptrID2));

                        // Measured against the ACTION_POINTER_DOWN positions, so the delta is the
                        // total turn since the second finger went down, not since the last move.
                        float angle = angleBetweenLines(fX, fY, sX, sY, nfX, nfY, nsX, nsY);
                        rotationDelta = angle;

                        CompassController controller = mapActivity.compassController;
                        // Example: deltas of 4 then 12 degrees start rotating at the 12-degree
                        // move, and initialZoom takes the compass rotation once; later moves keep
                        // rotating even if the delta drops back under 10.
                        if (Math.abs(rotationDelta) > 10 && !rotating) {
                            rotating = true;
                            initialZoom = controller.getRotation();
                        }

                        if (rotating) {
                            // let the listener apply the rotation
                            if(listener != null)
                                ((MapView) listener).onRotation(this);
                        }
                    } catch (IllegalArgumentException moveException) {
                        String message = "Exception during rotation detection ACTION_MOVE. "
                                + "ptrid1 " + ptrID1 + " ptrID2 " + ptrID2
                                + " pointer count " + event.getPointerCount();
                        Log.e(
                                RotationGestureDetector.class.getSimpleName(),
                                message,
                                moveException
                        );
                    }
                } else {
                    // With one pointer still down nothing changes here.
                    if (ptrID1 == INVALID_POINTER_ID && ptrID2 == INVALID_POINTER_ID) {
                        rotating = false;
                        rotationDelta = 0;
                    }
                }
                break;
        }
    }

    /**
     * Calculates the angle between two lines
     *
     * @return The angle in degrees
     */
    private float angleBetweenLines(float fX, float fY, float sX, float sY, float nfX, float nfY, float nsX, float nsY) {

        // Each line's direction is atan2 of its end minus its start, in radians; the difference
        // becomes degrees and is wrapped into -180 to 180. Example: a start line along +x (0) and
        // a current line along +y (90) give -90, and a raw -270 becomes 90.
        float angle1 = (float) Math.atan2(sY - fY, sX - fX);
        float angle2 = (float) Math.atan2(nsY - nfY, nsX - nfX);

        float angle = ((float) Math.toDegrees(angle1 - angle2)) % 360;
        if (angle < -180.f) angle += 360.0f;
        if (angle > 180.f) angle -= 360.0f;
        return angle;
    }
}
