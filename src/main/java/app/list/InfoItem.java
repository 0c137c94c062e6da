package app.list;

/**
 * A row of the map and cache lists: a group title (TitleInfoItem) or a map with its cache size
 * (SizeInfoItem).
 */
public abstract class InfoItem {
}
