/*
 * Pairs one dequeued JobWorkItem with the engine that produced it, so the processor can read its
 * intent and then report it done. Completion goes through the engine's current parameters under
 * its lock, so an item finished after the job stopped is not reported.
 */
package app.background;

import android.app.job.JobParameters;
import android.app.job.JobWorkItem;
import android.content.Intent;

import app.background.GenericWorkItem;

public final class JobWorkItemWrapper implements GenericWorkItem {

    public final JobEngine engine;
    public final JobWorkItem workItem;

    public JobWorkItemWrapper(JobEngine engine, JobWorkItem workItem) {
        this.engine = engine;
        this.workItem = workItem;
    }

    @Override
    public final Intent getIntent() {
        return workItem.getIntent();
    }

    /**
     * Marks the wrapped work item as completed.
     */
    @Override
    public final void complete() {
        synchronized (engine.lock) {
            JobParameters params = engine.params;
            if (params != null) {
                params.completeWork(workItem);
            }
        }
    }
}
