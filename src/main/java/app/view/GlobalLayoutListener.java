package app.view;

import android.view.ViewTreeObserver;

import app.legend.LegendLayoutListener;
import app.map3.MapInfoFragment;

/**
 * Layout listeners of the map screens. Mode 9: the legend of a MapInfoFragment's map (its token,
 * the legend asset or file path) is shown in the fragment's two legend images once the first has
 * been laid out with a width; the listener then removes itself.
 */
public final class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final Object owner;
    public final int mode;

    public GlobalLayoutListener(Object owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public final void onGlobalLayout() {
        switch (mode) {
            case 9: {
                MapInfoFragment fragment = (MapInfoFragment) owner;
                if (fragment.getActivity() == null || fragment.legendImageFirst.getWidth() <= 0)
                    return;
                fragment.legendImageFirst.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                LegendLayoutListener.showHalves(fragment.getActivity(), fragment.map.token,
                        fragment.legendImageFirst, fragment.legendImageSecond);
                return;
            }
            default:
                throw new IllegalStateException("Layout listener " + mode + " is not implemented");
        }
    }
}
