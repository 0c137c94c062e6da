package sidesheet;

import android.view.View;

import com.google.android.material.sidesheet.SideSheetBehavior;

import q0.v_2;

/** Command that hands its state to the side sheet. */
public final class SheetStateCommand implements v_2 {

    public final SideSheetBehavior sideSheet;

    public final int state;

    public SheetStateCommand(final SideSheetBehavior behavior, final int st) {
        sideSheet = behavior;
        state = st;
    }

    @Override
    public final boolean g(final View unused) {
        sideSheet.w(state);
        return true;
    }
}
