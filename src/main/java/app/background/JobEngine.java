/*
 * Connects a JobIntentService to the platform job scheduler. onStartJob keeps the job parameters
 * and starts the service's processor, which pulls intents through nextWorkItem until none remain.
 * nextWorkItem, onStopJob and JobWorkItemWrapper.complete read or clear params under lock. Once
 * onStopJob has cancelled the processor and cleared params, nextWorkItem returns null and
 * completions are no longer reported.
 */
package app.background;

import android.app.job.JobParameters;
import android.app.job.JobServiceEngine;
import android.app.job.JobWorkItem;
import android.os.AsyncTask;

import androidx.core.app.JobIntentService;
import androidx.core.app.JobIntentServiceAccess;

public final class JobEngine extends JobServiceEngine {
    public final JobIntentService service;
    public JobParameters params;
    public final Object lock = new Object();

    public JobEngine(JobIntentService service) {
        super(service);
        this.service = service;
    }

    public final JobWorkItemWrapper nextWorkItem() {
        JobWorkItem work;
        synchronized (lock) {
            if (params == null) {
                return null;
            }
            work = params.dequeueWork();
         }
        if (work != null) {
            // Lets the intent's extras be unparceled with the service's class loader, so that
            // app-defined Parcelable classes resolve.
            work.getIntent().setExtrasClassLoader(service.getClassLoader());
            return new JobWorkItemWrapper(this, work);
        } else {
            return null;
        }
    }

    @Override
    public final boolean onStartJob(JobParameters params) {
        this.params = params;
        JobIntentServiceAccess.ensureProcessorRunning(service, false);
        return true;
    }

    @Override
    public final boolean onStopJob(JobParameters params) {
        AsyncTask task = JobIntentServiceAccess.currentProcessor(service);
        if (task != null) {
            task.cancel(false);
        }
        synchronized (lock) {
            this.params = null;
        }
        // Returning true asks the scheduler to reschedule the job.
        return true;
    }
}
