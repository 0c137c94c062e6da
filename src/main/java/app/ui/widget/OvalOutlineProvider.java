/*
 * Outline provider giving a view an oval outline sized by the width and height fields, not by the
 * view's bounds; both are zero until set.
 */
package app.ui.widget;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

public final class OvalOutlineProvider extends ViewOutlineProvider {

    public int width;
    public int height;

    @Override
    public final void getOutline(View view, Outline outline) {
        outline.setOval(0, 0, width, height);
    }
}
