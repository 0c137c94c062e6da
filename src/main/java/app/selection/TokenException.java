/*
 * BadTokenException subtype that is built from a message string alone.
 */
package app.selection;

import android.view.WindowManager;

public final class TokenException extends WindowManager.BadTokenException {

    public TokenException(String str) {
        super(str);
    }
}
