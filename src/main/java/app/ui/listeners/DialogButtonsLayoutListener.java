/*
 * Runs when an alert dialog is shown and rebuilds its button bar. It fetches the three buttons
 * from the dialog of a DialogButtonsHolder reached through a weak reference, widens the bar to
 * full width, and refills it with a flexible space followed by the negative and positive buttons.
 * When the holder asks for it, the buttons also get the background resource kept in
 * buttonBackground. Each step dereferences the holder, so it must still be reachable when the
 * dialog shows.
 */
package app.ui.listeners;

import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Space;

import java.lang.ref.WeakReference;

public final class DialogButtonsLayoutListener implements DialogInterface.OnShowListener {
    /**
     * The holder is read again from the reference at each step of onShow.
     */
    public WeakReference dialogRef;
    /**
     * This drawable resource id is applied only when the holder's customButtonBackground is set.
     */
    public int buttonBackground;

    @Override
    public final void onShow(DialogInterface dialog) {
        ((DialogButtonsHolder)this.dialogRef.get()).neutralButton = ((DialogButtonsHolder) this.dialogRef.get()).alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        ((DialogButtonsHolder)this.dialogRef.get()).negativeButton = ((DialogButtonsHolder) this.dialogRef.get()).alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        ((DialogButtonsHolder)this.dialogRef.get()).positiveButton = ((DialogButtonsHolder) this.dialogRef.get()).alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // The positive button's parent is taken to be the dialog's button bar.
        ViewGroup layout = (ViewGroup) ((DialogButtonsHolder)this.dialogRef.get()).positiveButton.getParent();
        ViewGroup.LayoutParams params = layout.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layout.setLayoutParams(params);
        // Every button is detached before the re-adding, so the neutral button does not come back
        // into the bar.
        layout.removeAllViews();
        ViewGroup.LayoutParams buttonParams = ((DialogButtonsHolder)this.dialogRef.get()).neutralButton.getLayoutParams();
        // The neutral button's own params object is changed and reused; in a LinearLayout, width 0
        // with weight 1 makes the space take whatever width the two buttons leave over.
        if (layout instanceof LinearLayout) {
            ((LinearLayout.LayoutParams)buttonParams).weight = 1f;
            ((LinearLayout.LayoutParams)buttonParams).width = 0;
        }
        ((DialogButtonsHolder)this.dialogRef.get()).getClass();
        // A space takes the neutral button's slot and pushes the other buttons to the end
        Space space = new Space(((DialogButtonsHolder)this.dialogRef.get()).context);
        layout.addView(space, 0, buttonParams);
        // Indices 1 and 2 place the negative button before the positive one, after the space at 0.
        layout.addView(((DialogButtonsHolder)this.dialogRef.get()).negativeButton, 1);
        layout.addView(((DialogButtonsHolder)this.dialogRef.get()).positiveButton, 2);
        ((DialogButtonsHolder)this.dialogRef.get()).getClass();

        // The background goes on all three buttons, and only when the holder requests a custom
        // one.
        if (((DialogButtonsHolder)this.dialogRef.get()).customButtonBackground) {
            ((DialogButtonsHolder)this.dialogRef.get()).neutralButton.setBackgroundResource(this.buttonBackground);
            ((DialogButtonsHolder)this.dialogRef.get()).negativeButton.setBackgroundResource(this.buttonBackground);
            ((DialogButtonsHolder)this.dialogRef.get()).positiveButton.setBackgroundResource(this.buttonBackground);
        }

        ((DialogButtonsHolder)this.dialogRef.get()).getClass();
    }
}
