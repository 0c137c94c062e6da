/*
 * One TextWatcher class whose mode picks between two behaviours on the address search field. Mode
 * 3 normalises the typed text into activity.lastQuery, toggles the clear icon and schedules a
 * delayed search. Every other mode ignores the text after edits. Instead it clears the field and
 * query before each change, and it may start a numeric search while the text changes.
 */
package app.search;

import android.text.Editable;
import android.text.TextWatcher;

import compat.DrawableLoader;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.activities.AddressSearchActivity;
import places.PlaceType;
import tasks.InvalidateTask;

public final class AddressSearchTextWatcher implements TextWatcher {
    public final AddressSearchActivity activity;
    public final int mode;

    public AddressSearchTextWatcher(final AddressSearchActivity activity, final int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(final Editable s) {
        switch (mode) {
        case 0:
        case 1:
        case 2:
        default:
            break;
        case 3: 
            // Strips degree, minute and second marks so pasted coordinates become plain numbers.
            // The forms with an N or E suffix go first so the letters leave with them, then the
            // lone marks go. For example, "59° 54' N, 10° 45' E" becomes "59° 54, 10° 45" and then
            // "59 54, 10 45".
            activity.lastQuery = activity.searchEditText.getText().toString();
            
            activity.lastQuery = activity.lastQuery.replace("° N", "");
            activity.lastQuery = activity.lastQuery.replace("° E", "");
            activity.lastQuery = activity.lastQuery.replace("' N", "");
            activity.lastQuery = activity.lastQuery.replace("' E", "");
            activity.lastQuery = activity.lastQuery.replace("\" N", "");
            activity.lastQuery = activity.lastQuery.replace("\" E", "");
            activity.lastQuery = activity.lastQuery.replace("'", "");
            activity.lastQuery = activity.lastQuery.replace("\"", "");
            activity.lastQuery = activity.lastQuery.replace("°", "");
            // Trims the text and collapses runs of whitespace to one space, so "59  54 " becomes
            // "59 54".
            activity.lastQuery = activity.lastQuery.trim().replaceAll("\\s+"," ");
            // Shows the clear-text icon on the right only while text remains after cleaning.
            if (activity.lastQuery.length() > 0) {                            
                activity.searchEditText.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        DrawableLoader.getDrawable(activity.getResources(), R.drawable.ic_clear_text, null), null);
            } else if (activity.lastQuery.length() == 0)
                activity.searchEditText.setCompoundDrawables(null, null, null, null);

            // Queries shorter than two characters start no search. Removing every pending handler
            // callback before posting means each keystroke restarts the 500 ms wait, so only the
            // last one in a burst runs the task.
            if (activity.lastQuery.length() > 1) {
                activity.selectedPlaceType = PlaceType.None;
                activity.filterMenuItem.setIcon(R.drawable.ic_filter);
                activity.handler.removeCallbacksAndMessages(null);
                activity.handler.postDelayed(new InvalidateTask(this, 24), 500L);
            }
            break;
        }
    }

    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
        // For modes other than 3, the field and lastQuery are emptied before every change.
        switch (mode) {
        case 3:
            break;
        case 0:
        case 1:
        case 2:
        default:
            activity.searchEditText.setText("");
            activity.lastQuery = "";
            break;
        }
    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        // For modes other than 3, checks on every text change whether numeric fields are filled
        // and, if so, starts a number search.
        switch (mode) {
        case 3:
            break;
        case 0:
        case 1:
        case 2:
        default:
            if (AddressSearchActivity.hasNumericFields(activity))
                AddressSearchActivity.startNumberSearch(activity);                        
            break;
        }
    }
}
