package app.list;

/**
 * The dialog a ZoomLevelAdapter lists zoom levels for (ZoomLevelsDialog); the adapter marks it
 * loaded once the user changes a level.
 */
public interface ZoomLevelSource {
}
