package androidx.appcompat.widget;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import app.dialog.WaypointDialog;

/**
 * The app's keyboard action listener for its text fields (not an AppCompat class); kind tells which
 * owner it holds. Only the keyboard's Done action (for the address search field also Search) is
 * taken; other actions are left to the field.
 */
public final class EditorDoneListener implements TextView.OnEditorActionListener {
    public final int kind;
    public final Object owner;

    /** A dialog or registration row whose fields finish on Done. */
    public EditorDoneListener(Object owner) {
        this(owner, 0);
    }

    /** Kind 1: the address search field of AddressSearchActivity. */
    public EditorDoneListener(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean done = actionId == EditorInfo.IME_ACTION_DONE
                || (kind == 1 && actionId == EditorInfo.IME_ACTION_SEARCH);
        if (!done) {
            return false;
        }
        // The waypoint dialog's fields act as its OK button ("clickOkOnEnter").
        if (owner instanceof WaypointDialog) {
            ((WaypointDialog) owner).okButton.performClick();
            return true;
        }
        // Every other field is finished: the keyboard goes away and the field loses focus. The
        // search field is searched while typing, so Search only closes the keyboard.
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        if (kind != 1) {
            v.clearFocus();
        }
        return true;
    }
}
