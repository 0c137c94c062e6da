package app.background;

import android.content.Intent;

/**
 * One queued piece of work of a job intent service: its intent, and complete() to mark it completed (the
 * work item interface of androidx's JobIntentService, which the library keeps package-private).
 */
public interface GenericWorkItem {
    Intent getIntent();

    void complete();
}
