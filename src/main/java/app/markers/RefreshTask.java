/*
 * Runs one of three controller actions on the thread it is posted to, chosen by mode.
 */
package app.markers;

import java.util.Vector;

import db.MessageListener;

// 'mode' selects which action run() performs.
public final class RefreshTask implements Runnable {
    public final PoiController controller;
    public int mode;

    /**
     * Uses mode 2, which falls through to the default branch.
     */
    public RefreshTask(PoiController controller) {
        this(controller, 2);
    }

    public RefreshTask(PoiController controller, int initialKind) {
        mode = initialKind;
        this.controller = controller;
    }

    @Override
    public void run() {
        switch(mode)
        {

        case 0:
            controller.updateSelection(true, true);
            return;

        case 1:
            controller.updateSelection(false, false);
            return;

        default:
            // Every pending MessageListener is called in Vector order; no entry is removed here.
            for (MessageListener messageListener : (Vector<MessageListener>) controller.pendingTasks) {
                messageListener.getTaskFinished();
            }
           return;
        }
    }
}
