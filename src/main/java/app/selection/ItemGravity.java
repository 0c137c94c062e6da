package app.selection;

import android.view.Gravity;

/**
 * Which side of a list row its text (and its radio or checkbox) sits on.
 */
public enum ItemGravity {
    START,
    END;

    public int getGravityInt() {
        return this == END ? Gravity.END : Gravity.START;
    }
}
