/*
 * Schedules the heartbeat service as job id 2, with a latency taken from intervalMillis (180000
 * ms, three minutes, by default). Callers go through the companion's isScheduled and schedule,
 * which both route through one lazily created instance.
 */
package com.lanlaria.jobs.heartbeat

import android.content.Context

import com.lanlaria.jobs.ServiceJobScheduler

internal class HeartbeatSender private constructor(context: Context) : ServiceJobScheduler<HeartbeatService>(context, HeartbeatService::class.java) {


    override val latencyMillis: Long
        get() {
            return intervalMillis
        }

    override val jobId: Int
        get() {
            return 2
        }

    companion object {

        private var instance: HeartbeatSender? = null

        private var intervalMillis = 180000L

        /**
         * The instance is built from the context given on the first call, and later calls ignore
         * their context; the check-then-create is not synchronized.
         */
        fun obtain(context: Context): HeartbeatSender {
            // actual existence check
            if (HeartbeatSender.instance == null) {
                HeartbeatSender.instance = HeartbeatSender(context)
            }

            // safe to dereference
            return HeartbeatSender.instance!!
        }

        fun isScheduled(context: Context) : Boolean {
            return obtain(context).isJobPending()
        }

        fun schedule(context: Context) {
            return obtain(context).schedule()
        }
    }
}
