/*
 * Holds listeners of type T under a lock on the list; subclasses read them through items and post
 * callbacks to the main thread.
 */
package com.galbevio.jinglecalls.common

import android.os.Handler
import android.os.Looper

/**
 * A list of listeners.
 */
open class ListenerRegistry<T> {

    private val listeners = mutableListOf<T>()

    private val mainHandler = Handler(Looper.getMainLooper())

    protected val items
        get() = listeners

    fun addListener(listener: T) {
        synchronized(listeners) {
            // Duplicates are skipped, so each listener is held at most once.
            if (!listeners.contains(listener)) {
                listeners.add(listener)
            }
        }
    }

    fun removeListener(listener: T) {
        synchronized(listeners) {
            listeners.remove(listener)
        }
    }

    protected fun runOnMainThread(runnable: () -> Unit) {
        mainHandler.post(runnable)
    }
}
