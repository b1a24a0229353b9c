/*
 * Wraps a lambda in a TimerTask that, given a handler, posts the lambda to run on that handler's
 * thread; with a null handler it runs on the timer thread.
 */
package com.lanlaria.base.helpers

import android.os.Handler
import java.util.TimerTask

object TimerTaskFactory {

    @JvmStatic
    fun createTask(handler: Handler?, task: () -> Unit): TimerTask {
        return object: TimerTask() {
            override fun run() {
                if (handler != null) {
                    handler.post(task)
                } else {
                    task()
                }
            }
        }
    }

}
