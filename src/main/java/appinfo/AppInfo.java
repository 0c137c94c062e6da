package appinfo;

import android.graphics.drawable.Drawable;

/**
 * One installed app found by the installed-apps check (android.support.v4.media.g_2 kind 27).
 */
public final class AppInfo {
    public final int kind;
    public final String label;
    public final Drawable icon;
    public final String packageName;

    public AppInfo(int kind, String label, Drawable icon, String packageName) {
        this.kind = kind;
        this.label = label;
        this.icon = icon;
        this.packageName = packageName;
    }
}
