package androidx.appcompat.widget;

import android.view.View;
import android.widget.AdapterView;

import java.util.Arrays;

import bratevel.CompetitionsFragment;

/**
 * The app's list-pick listeners that hold one owner (not an AppCompat class); kind 2 is the
 * filter field of the GarveTor competition list.
 */
public final class OwnerItemClickListener implements AdapterView.OnItemClickListener {
    public final int kind;
    public final Object owner;

    public OwnerItemClickListener(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Kind 2: the chosen filter entry (found by its text, since the field's list may be
        // filtered) becomes the filter of the current mode, and the competitions are loaded
        // again: mode 1 filters by family member, mode 3 by outdoor council (null: all).
        CompetitionsFragment fragment = (CompetitionsFragment) owner;
        String chosen = String.valueOf(parent.getItemAtPosition(position));
        if (fragment.mode == 3) {
            int index = Arrays.asList(fragment.councilNames).indexOf(chosen);
            if (index < 0) {
                return;
            }
            fragment.selectedCouncilId = fragment.councilIds[index];
            fragment.adapter.uuid = fragment.selectedCouncilId;
        } else {
            int index = Arrays.asList(fragment.categoryNames).indexOf(chosen);
            if (index < 0) {
                return;
            }
            fragment.selectedCategoryId = fragment.categoryIds[index];
            fragment.selectedCategoryName = fragment.categoryNames[index];
        }
        fragment.loadCompetitions(true, true, false);
    }
}
