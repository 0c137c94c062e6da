package app.bratevel;

import android.view.View;

/**
 * A screen that is told when its view is ready.
 */
public interface ViewReadyListener {
    void onViewReady(View view);
}
