package app.alnozo;

/**
 * Implemented by the screen that hosts ZoomLevelsDialog (the map screen); the dialog keeps it as
 * its listener when attached, and the chosen zoom levels go back to that screen's deep-load
 * dialog (see ClickAction case 17).
 */
public interface ZoomLevelsListener {
}
