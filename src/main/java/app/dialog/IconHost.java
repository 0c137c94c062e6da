package app.dialog;

/**
 * A dialog that an IconGridDialog picks an icon for: it gives the size, in dp, that the chosen
 * icon is shown at.
 */
public interface IconHost {
    int getIconWidthDp();

    int getIconHeightDp();
}
