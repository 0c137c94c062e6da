package app.settings;

import android.content.SharedPreferences;

/**
 * The app's stored settings as the map screen applies them when it is created
 * (MapActivity.configHandler): value is the app's shared preferences.
 */
public final class AppSettings {
    public final SharedPreferences value;

    public AppSettings(SharedPreferences value) {
        this.value = value;
    }
}
