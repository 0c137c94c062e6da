package appinfo;

/**
 * One installed app found by the installed-apps check (android.support.v4.media.g_2 kind 27).
 */
public final class AppInfo {
}
