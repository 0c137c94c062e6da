package app.ui.listeners;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Button;

/**
 * What DialogButtonsLayoutListener works on: the dialog, its context, its three buttons (looked up
 * once the dialog shows) and whether the buttons get a custom background.
 */
public class DialogButtonsHolder {
    public AlertDialog alertDialog;
    public Context context;
    public Button neutralButton;
    public Button negativeButton;
    public Button positiveButton;
    public boolean customButtonBackground;
}
