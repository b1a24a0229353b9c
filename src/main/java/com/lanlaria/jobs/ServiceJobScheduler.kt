/*
 * Wraps the platform JobScheduler so that a subclass only has to supply a job id and a minimum
 * latency. schedule() builds a JobInfo for the given service class that runs on any network after
 * at least that latency. isJobPending() looks among the pending jobs for one with the same id and
 * latency. Both methods read the abstract jobId and latencyMillis at call time, so a subclass may
 * return values that change between calls.
 */
package com.lanlaria.jobs

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context

/**
 * Base class for JobScheduler scheduling of JobService.
 */
internal abstract class ServiceJobScheduler<out T : Any> protected constructor(
    context: Context,
    private val serviceClass: Class<T>) {

    private val appContext: Context = context.applicationContext
    private val jobScheduler: JobScheduler?

    init {
        jobScheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
    }

    protected abstract val jobId: Int

    protected abstract val latencyMillis: Long

    fun isJobPending() : Boolean {
        jobScheduler?.let { scheduler ->
            scheduler.allPendingJobs.apply {
                // A pending job counts only when both id and minimum latency match, so a job
                // scheduled earlier with another latency reads as not pending.
                filter { jobInfo -> jobInfo.id == jobId }
                    .filter { jobInfo -> jobInfo.minLatencyMillis == latencyMillis }
                    .forEach { return true }
            }
        }

        return false
    }

    /**
     * Schedules (or reschedules) the job with a minimum latency of [latencyMillis].
     */
    fun schedule() {
        jobScheduler?.let { scheduler ->
            ComponentName(appContext, serviceClass).let { serviceComponent ->
                JobInfo.Builder(jobId, serviceComponent)
                        .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                        .apply {
                            setMinimumLatency(latencyMillis)
                        }
                        .build()
            }
                .apply {
                    scheduler.schedule(this)
                }
        }
    }
}
