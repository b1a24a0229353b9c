/*
 * Schedules two persisted periodic JobScheduler jobs, a local backup (id 1) and a remote backup
 * (id 3), and reports whether both are pending. Both jobs require the device to be idle.
 * isScheduled looks for those same ids, so they must stay in step with schedule. A third helper
 * handles a Google Play services ConnectionResult by starting its resolution or showing an error
 * dialog.
 */
package com.lanlaria.backup

import android.app.Activity
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.content.IntentSender
import android.os.Build
import com.lanlaria.helper.AlertDialogHelper
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GooglePlayServicesUtil

object BackupScheduler {

    @JvmStatic
    fun schedule(context: Context, frequency: Int, wifiOnly: Boolean) {
        var jobScheduler: JobScheduler? = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler?
        jobScheduler?.let {
            val localBackupServiceComponent = ComponentName(context, LocalBackupService::class.java)
            val remoteBackupServiceComponent = ComponentName(context, RemoteBackupService::class.java)

            // One day in milliseconds as an Int; multiplying by a Long below keeps the product
            // Long, so 30 days (2,592,000,000 ms) does not overflow Int.
            val dayMilli = 86400000
            val localBackupBuilder = JobInfo.Builder(1, localBackupServiceComponent)
                    .setRequiresDeviceIdle(true)
                    .setPersisted(true)
            // Frequency 1 gives 604,800,000 ms (a week), 2 gives 30 days, and any other value
            // gives one day.
            val interval = when (frequency) {
                1 -> dayMilli * 7.toLong()
                2 -> dayMilli * 30.toLong()
                else -> dayMilli.toLong()
            }
            val remoteBackupBuilder = JobInfo.Builder(3, remoteBackupServiceComponent)
                    .setRequiredNetworkType(if (wifiOnly) JobInfo.NETWORK_TYPE_UNMETERED else JobInfo.NETWORK_TYPE_ANY)
                    .setRequiresDeviceIdle(true)
                    .setPersisted(true)
            // A flex interval can only be given from API 24 on
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                // These periods are three quarters of the interval with no flex: the local job
                // runs every 64,800,000 ms (18 h), and a weekly remote job every 453,600,000 ms.
                localBackupBuilder.setPeriodic(dayMilli * 3L / 4L)
                remoteBackupBuilder.setPeriodic(interval * 3L / 4L)
            } else {
                // Flex is a seventh of the period, so a weekly remote job may run anywhere in the
                // last 86,400,000 ms (one day) of each week.
                localBackupBuilder.setPeriodic(dayMilli.toLong(), dayMilli / 7L)
                remoteBackupBuilder.setPeriodic(interval.toLong(), interval / 7L)
            }
            // The ids are fixed, so calling schedule again replaces the earlier jobs instead of
            // adding copies.
            jobScheduler.schedule(localBackupBuilder.build())
            jobScheduler.schedule(remoteBackupBuilder.build())
        }
    }

    @JvmStatic
    fun isScheduled(context: Context): Boolean {
        var jobScheduler: JobScheduler? = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler?
        jobScheduler?.let {
            val jobInfos = jobScheduler.allPendingJobs
            var local = false
            var remote = false
            // The return inside forEach leaves isScheduled as soon as both ids have been seen; a
            // missing service or either job being absent yields false.
            jobInfos.forEach {
                local = local || (it.id == 1)
                remote = remote || (it.id == 3)
                if (local && remote) {
                    return true
                }
            }
        }
        return false
    }

    @JvmStatic
    fun resolveConnectionError(activity: Activity?, connectionResult: ConnectionResult): Boolean {
        activity?.let {
            if (activity.isFinishing) {
                return false
            }
            if (connectionResult.hasResolution()) {
                try {
                    connectionResult.startResolutionForResult(activity, 107)
                    return true
                } catch (e: IntentSender.SendIntentException) {
                    AlertDialogHelper.showError(activity)
                }
            } else {
                GooglePlayServicesUtil.getErrorDialog(connectionResult.errorCode, activity, 0).show()
            }
        }
        return false
    }
}
