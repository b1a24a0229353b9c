/*
 * Runs a scheduled job that logs a "Heartbeat" analytics event and then calls HeartbeatSender's
 * schedule with the application context. On Nougat and later the work runs inline in onStartJob
 * and the job ends when that method returns. On older releases an AsyncTask posts the work back to
 * the main thread and then calls jobFinished itself. The static flag chooses the path once per
 * process.
 */
package com.lanlaria.jobs.heartbeat;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lanlaria.Analytics;

public class HeartbeatService extends JobService {

    /**
     * Used only before Nougat. doInBackground hands the heartbeat to the main looper and passes
     * the job parameters through to onPostExecute, which ends the job without asking for a
     * reschedule.
     */
    private class HeartbeatTask extends AsyncTask<JobParameters, Object, JobParameters> {

        @Override
        protected JobParameters doInBackground(JobParameters... jobParameters) {
            return this.postHeartbeat(jobParameters);
        }

        @Override
        protected void onPostExecute(JobParameters jobParameters) {
            this.finish(jobParameters);
        }

        protected JobParameters postHeartbeat(JobParameters... jobParameters) {
            // The heartbeat itself runs on the main thread, not on this background thread.
            new Handler(Looper.getMainLooper()).post(() -> HeartbeatService.runHeartbeat(HeartbeatService.this));

            return jobParameters[0];
        }

        protected void finish(JobParameters jobId) {
            HeartbeatService.this.jobFinished(jobId, false);
        }
    }

    static void runHeartbeat(HeartbeatService service) {
        service.sendHeartbeat();
    }

    private static final boolean nougatOrLater = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N);

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        Log.d("Acme HB", "Heartbeat");

        if (HeartbeatService.nougatOrLater) {
            this.sendHeartbeat();
        } else {
            new HeartbeatTask().execute(jobParameters);
        }

        return !HeartbeatService.nougatOrLater; // Nougat+ does not call 'jobFinished'
    }

    private void sendHeartbeat() {
        Analytics.logEvent(this.getApplicationContext(), "Heartbeat");
        HeartbeatSender.Companion.schedule(this.getApplicationContext());
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // Returning false tells the scheduler not to retry a job that was stopped early.
        return false;
    }
}
