/*
 * JobService that runs a backup with upload off. Each started job gets a JobBackupCallback, kept
 * by job id so onStopJob can find it.
 */
package com.lanlaria.backup;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.AsyncTask;
import android.util.SparseArray;

@TargetApi(21)
public class LocalBackupService extends JobService {
    private SparseArray<JobBackupCallback> handlers = new SparseArray<>();
    @Override
    public boolean onStartJob(final JobParameters params) {
        // The handler is built on a background thread. Returning true tells the system the job
        // keeps running until jobFinished is called.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void[] params1) {
                JobBackupCallback handler = new JobBackupCallback(LocalBackupService.this, params, false);
                synchronized (handlers) {
                    handlers.put(params.getJobId(), handler);
                }
                return null;
            }
        }.execute();
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        JobBackupCallback handler;
        // Locked because the put happens on the AsyncTask thread while this runs on the caller's
        // thread.
        synchronized (handlers) {
            handler = handlers.get(params.getJobId());
        }
        if (handler == null) {
            // Without a handler there is nothing to cancel, and false declines rescheduling.
            return false;
        }
        // With upload off the helper never starts an upload task, so this is always false and the
        // stopped job is not rescheduled.
        return handler.stopBackup();
    }
}
