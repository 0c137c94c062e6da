/*
 * An autocomplete field whose suggestion list opens as soon as it gains focus, even with nothing
 * typed. enoughToFilter accepts any text length, and onFocusChanged filters the current text and
 * then shows the drop-down.
 */
package no.soldetec.ui.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

/**
 * An autocomplete text view whose list may open with nothing typed, and opens as soon as the view
 * gets the focus.
 */
public class InstantAutoCompleteTextView extends AppCompatAutoCompleteTextView {

    public InstantAutoCompleteTextView(Context context) {
        super(context);
    }

    public InstantAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InstantAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean enoughToFilter() {
        // Returning true for every length, zero included, lets an empty field filter and list all
        // the adapter's items.
        return true;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // The list opens only on gaining focus, with an adapter set and the window visible.
        if (focused && getAdapter() != null && getWindowVisibility() == VISIBLE) {
            // Filtering the current text, even when empty, fills the list before showDropDown
            // displays it.
            performFiltering(getText(), 0);
            showDropDown();
        }
    }
}
