/*
 * A separator row of view type 0 that cannot be clicked, inflated from the divider layout or
 * reused unchanged when the list passes back a view.
 */
package app.drawer;

import android.content.Context;
import android.view.View;

import no.soldetec.norgeskart.R;

public final class DrawerDivider extends DrawerEntry {
    public DrawerDivider() {
        super();
    }

    public final int getViewType() {
        return 0;
    }

    public final View createView(Context context, View view) {
        return view != null ? view : View.inflate(context, R.layout.drawer_divider, null);
    }
}
