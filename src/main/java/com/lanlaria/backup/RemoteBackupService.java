/*
 * JobService that runs a backup and uploads it to Drive. Each started job gets a
 * JobBackupCallback, kept by job id so onStopJob can cancel its upload.
 */
package com.lanlaria.backup;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.AsyncTask;
import android.util.SparseArray;

@TargetApi(21)
public class RemoteBackupService extends JobService {
    private SparseArray<JobBackupCallback> handlers = new SparseArray<>();

    @Override
    public boolean onStartJob(final JobParameters params) {
        // The handler is built on a background thread. Returning true tells the system the job
        // keeps running until jobFinished is called.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void[] params1) {
                JobBackupCallback callback = new JobBackupCallback(RemoteBackupService.this, params, true);
                synchronized (handlers) {
                    handlers.put(params.getJobId(), callback);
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
        if (handler==null) {
            // Without a handler there is nothing to cancel, and false declines rescheduling.
            return false;
        }
        // True only when the Drive copy was running and got cancelled, which asks the system to
        // run the job again.
        return handler.stopBackup();
    }
}
