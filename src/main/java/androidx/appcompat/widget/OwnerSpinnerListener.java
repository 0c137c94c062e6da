package androidx.appcompat.widget;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

import app.bratevel.CompetitionSignOffDialog;
import app.bratevel.SignOnDialog;
import app.category.DigiThemeRegListFragment;
import bratevel.GarveTorVisitedFragment;
import no.soldetec.ApplicationController;

/**
 * The app's spinner listeners that hold one owner (not an AppCompat class); kind tells which
 * spinner of which screen was changed: 2 the nickname of the competition sign-off, 3 the nickname
 * of the competition sign-on, 4 the family member of the visited list, 7 the sort order of a
 * registration list, -1 the category of the track form.
 */
public final class OwnerSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final int kind;
    public final Object owner;

    public OwnerSpinnerListener(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    /** The category spinner of the track form (kind -1). */
    public OwnerSpinnerListener(Object owner) {
        this(owner, -1);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (kind) {
            case 2:
                // Another nickname: the message about the previous one goes.
                ((CompetitionSignOffDialog) owner).errorView.setVisibility(View.GONE);
                break;
            case 3: {
                SignOnDialog dialog = (SignOnDialog) owner;
                dialog.errorView.setVisibility(View.GONE);
                dialog.signedOnView.setVisibility(View.GONE);
                break;
            }
            case 4: {
                // The visited destinations of the chosen family member are shown.
                GarveTorVisitedFragment fragment = (GarveTorVisitedFragment) owner;
                fragment.nickName = (String) fragment.memberNames.get(position);
                fragment.startVisitedLoad();
                break;
            }
            case 7: {
                // The chosen order is kept for the next time (RegistrationListSortType, the
                // spinner position) and the list is read again in that order. RegListLoader's
                // modes: 1 title ascending, 2 title descending, 3 distance from my position, 4
                // distance from the crosshair. The list without a time column lacks the second
                // entry.
                DigiThemeRegListFragment fragment = (DigiThemeRegListFragment) owner;
                ApplicationController.instance.preferences.edit().putInt("RegistrationListSortType", position).apply();
                int mode = parent.getCount() > 3 ? position + 1 : (position == 0 ? 1 : position + 2);
                if (mode != fragment.defaultColumnCount) {
                    fragment.defaultColumnCount = mode;
                    fragment.reloadRecords();
                }
                break;
            }
            default:
                // A category was picked: the keyboard of the name and description fields goes.
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
