/*
 * Holds a key event callback together with a key code and declares no methods of its own.
 */
package app.bottomsheet;

import android.view.KeyEvent;

public final class KeyCallbackWrapper extends CheckInListener {
    public final KeyEvent.Callback callback;
    public final int keyCode;

    public KeyCallbackWrapper(KeyEvent.Callback callback, int keyCode) {
        this.keyCode = keyCode;
        this.callback = callback;
    }
}
