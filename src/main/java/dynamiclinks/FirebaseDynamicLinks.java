/*
 * Public entry point for Dynamic Links. Each instance wraps a DynamicLinksClient built from the
 * app context with default settings, and getInstance returns the instance held in the app's
 * component container.
 */
package dynamiclinks;

import android.util.Log;

import firebasecore.CoreApp;
import com.google.android.gms.common.api.GoogleApi;

public final class FirebaseDynamicLinks {

    public final GoogleApi client;

    public FirebaseDynamicLinks(CoreApp firebaseApp) {
        // The constructor and getInstance both call ensureAlive before they use the app.
        firebaseApp.ensureAlive();
        client = new DynamicLinksClient(
                firebaseApp.context, DynamicLinksClient.API,
                null, GoogleApi.Settings.DEFAULT_SETTINGS);
        // This warning is logged on every construction, with no condition.
        Log.w("FDL",
                "FDL logging failed. Add a dependency for Firebase Analytics to your app to enable " + "logging of Dynamic Link events.");
    }

    /**
     * Returns the {@link FirebaseDynamicLinks} instance registered with the given app.
     */
    public static synchronized FirebaseDynamicLinks getInstance(CoreApp firebaseApp) {
        firebaseApp.ensureAlive();
        return (FirebaseDynamicLinks)firebaseApp.components.get(FirebaseDynamicLinks.class);
    }
}
