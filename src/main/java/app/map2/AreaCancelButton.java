/*
 * A floating action button on the map whose onAreaChanged asks the ControlPanel to show it while
 * view_ has a menuActionListener and hide it otherwise. Its other lifecycle hooks do nothing.
 */
package app.map2;

import android.content.Context;

import db.MessageListener;

import no.soldetec.ui.buttons.floatingaction.BaseActionButton;
import no.soldetec.ui.views.map.MapView;

public final class AreaCancelButton extends BaseActionButton implements ButtonLifecycle, MessageListener {
    public MapView view_;
    public ControlPanel controller;

    public AreaCancelButton(Context context) {
        super(context);
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void release() {
        // Both references are cleared here, so onAreaChanged must only run between assignment and
        // release.
        view_ = null;
        controller = null;
    }

    @Override
    public void refresh() {
    }

    @Override
    public void onAreaChanged() {
        if (view_.menuActionListener != null) {
            controller.setVisible(this, true);
        } else {
            controller.setVisible(this, false);
        }
    }

}
