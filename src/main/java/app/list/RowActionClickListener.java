/*
 * Handles taps on a registration row for DigithemeRegistrationAdapter: mode 0 opens the
 * RecordDraft, and any other mode records its viewed state from a check box. Both paths call the
 * adapter's listener, which must be a DigiThemeRegListFragment.
 */
package app.list;

import android.view.View;
import android.widget.CheckBox;

import app.category.DigiThemeRegListFragment;
import app.category.RecordDraft;

public final class RowActionClickListener implements View.OnClickListener {
   public final DigithemeRegistrationAdapter fragment;
   public final int mode;
   public final RecordDraft row;

    public RowActionClickListener(DigithemeRegistrationAdapter dataRowAdapter, RecordDraft row, int mode) {
        this.mode = mode;
        this.fragment = dataRowAdapter;
        this.row = row;
    }

    @Override
    public void onClick(View view) {
        switch (mode) {
            case 0:
                // poi_form records are opened directly; all other forms show the record's details.
                if (fragment.form.getTableName().equals("poi_form")) {
                    ((DigiThemeRegListFragment) this.fragment.listener).openItem(row);
                    return;
                } else {
                    ((DigiThemeRegListFragment) this.fragment.listener).showItemDetails(row);
                    return;
                }
            // The clicked view must be a CheckBox in this mode, since its checked state is what
            // gets passed on.
            default:
                ((DigiThemeRegListFragment) this.fragment.listener).markItemViewed(row, ((CheckBox) view).isChecked());
                return;
        }
    }
}
