package app.bratevel;

import android.view.View;

/**
 * A screen that is told when its view is ready.
 */
public interface TaskResultListener {
    void onViewReady(View view);
}
