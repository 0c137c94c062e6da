/*
 * Accessibility action that, when performed, sets the side sheet to the state fixed at
 * construction; it ignores the view and arguments and always reports success.
 */
package sidesheet;

import android.view.View;

import com.google.android.material.sidesheet.SideSheetBehavior;

import androidx.core.view.accessibility.AccessibilityViewCommand;

/** Command that hands its state to the side sheet. */
public final class SheetStateCommand implements AccessibilityViewCommand {

    public final SideSheetBehavior sideSheet;

    public final int state;

    public SheetStateCommand(final SideSheetBehavior behavior, final int st) {
        sideSheet = behavior;
        state = st;
    }

    @Override
    public final boolean perform(final View unused, final AccessibilityViewCommand.CommandArguments arguments) {
        sideSheet.setState(state);
        return true;
    }
}
