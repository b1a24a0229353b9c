package com.galbevio.jinglecalls.util

import android.os.Handler
import java.util.TimerTask

/**
 * Generate timer task that posts the task to the given handler, or runs it directly when there is none.
 */
internal fun createTimerTask(
    handler: Handler? = null,
    task: () -> Unit
): TimerTask = object : TimerTask() {
    // With a handler the task runs on that handler's thread; without one it runs on the timer
    // thread.
    override fun run() {
        if (handler != null) {
            handler.post(task)
        } else {
            task()
        }
    }
}
