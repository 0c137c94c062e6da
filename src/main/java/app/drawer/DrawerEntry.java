/*
 * Base for drawer rows: each row gets a unique, increasing id from the controller's shared
 * counter, and subclasses supply its view type and view.
 */
package app.drawer;

import android.content.Context;
import android.view.View;

public abstract class DrawerEntry {
    public final long id;

    public DrawerEntry() {
        super();

        this.id = ++DrawerController.idCounter;
    }

    public abstract View createView(Context context, View view);

    public abstract int getViewType();
}
