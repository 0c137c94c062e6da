package androidx.core.app;

import android.content.Intent;
import android.os.AsyncTask;

import app.background.GenericWorkItem;

/**
 * The app's own bridge (not part of AndroidX): the app's copies of JobIntentService's work processor
 * (app.background.BackgroundTask kind 0 and JobEngine) reach the service's package-private members through it.
 */
public final class JobIntentServiceAccess {

    private JobIntentServiceAccess() {
    }

    public static void processorFinished(JobIntentService service) {
        service.processorFinished();
    }

    public static void ensureProcessorRunning(JobIntentService service, boolean reportStarted) {
        service.ensureProcessorRunningLocked(reportStarted);
    }

    public static AsyncTask currentProcessor(JobIntentService service) {
        return service.mCurProcessor;
    }

    /** The next work item, from the job when there is one, else from the service's own queue; null when none is left. */
    public static GenericWorkItem dequeueWork(JobIntentService service) {
        JobIntentService.GenericWorkItem work = service.dequeueWork();
        if (work == null) {
            return null;
        }
        return new GenericWorkItem() {
            @Override
            public Intent getIntent() {
                return work.getIntent();
            }

            @Override
            public void complete() {
                work.complete();
            }
        };
    }

    public static void handleWork(JobIntentService service, Intent intent) {
        service.onHandleWork(intent);
    }
}
