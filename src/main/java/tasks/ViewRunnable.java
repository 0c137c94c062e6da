package tasks;

import android.view.View;

import no.soldetec.ui.views.map.MapSelectionView;

/**
 * Work on a view that must run on the UI thread. Kind 4: the selection card shows or hides
 * itself after a track was selected.
 */
public final class ViewRunnable implements Runnable {
    public final View target;
    public final int kind;

    public ViewRunnable(View target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind == 4) {
            ((MapSelectionView) target).updateVisibility();
        }
    }
}
