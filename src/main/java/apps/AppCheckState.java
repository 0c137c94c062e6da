package apps;

import java.util.Vector;

import appinfo.AppInfo;

/**
 * The installed-apps check: the package names to look for and their labels (String[], same
 * order), the apps found installed, and the app preselected when exactly one was found.
 */
public final class AppCheckState {
    public final Object packageNames;
    public final Object labels;
    public final Object results = new Vector<AppInfo>();
    public AppInfo selected;

    public AppCheckState(String[] packageNames, String[] labels) {
        this.packageNames = packageNames;
        this.labels = labels;
    }
}
