// Stand-in for Firebase's FirebaseApp (com.google.firebase:firebase-common, which no registry here
// serves), under the name the in-tree dynamic-links copies (src/main/java/dynamiclinks) use: only the
// members they call.
package firebasecore;

import android.content.Context;

import components.Container;

public class CoreApp {
    /** The application context the app was set up with. */
    public final Context context;
    /** The app's components, by the class they were registered under. */
    public final Container components;
    /** Set once the app is deleted; a deleted app may no longer be used. */
    public volatile boolean deleted;

    public CoreApp(Context context, Container components) {
        this.context = context;
        this.components = components;
    }

    /** Throws once the app has been deleted. */
    public void ensureAlive() {
        if (deleted) {
            throw new IllegalStateException("FirebaseApp was deleted");
        }
    }
}
