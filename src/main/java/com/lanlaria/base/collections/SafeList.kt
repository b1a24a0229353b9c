/*
 * Keeps a list of items behind add and remove calls that hand off to ThreadSafeListUtil, and lets
 * subclasses run work while holding the list's monitor. Work started on the main thread runs at
 * once under the lock. Work from any other thread is posted to a main-looper handler, so it runs
 * later and the caller does not wait for it. toObservable streams the current items through
 * NonNullFilter, which passes only non-null items.
 */
package com.lanlaria.base.collections

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.lanlaria.base.util.ThreadUtils
import io.reactivex.Observable
import io.reactivex.functions.Predicate

open class SafeList<T> protected constructor(context: Context? = null) : ThreadSafeList<T> {

    protected val context: Context? = context
    protected val items: MutableList<T> = ArrayList<T>()
    /**
     * Bound to the main looper, so every posted action runs on the main thread.
     */
    protected val handler: Handler = Handler(Looper.getMainLooper())

    protected fun toObservable(): Observable<T> {
        return Observable.fromIterable<T>(items)
                .filter(NonNullFilter)
    }

    override fun getList(): MutableList<T> {
        return items
    }

    protected fun runLocked(runnable: Runnable) {
        if (ThreadUtils.isMainThread()) {
            synchronized(getList()) {
                runnable.run()
            }
        } else {
            // Off the main thread the work is deferred rather than run in place, so callers cannot
            // count on it having run when this method returns.
            handler.post {
                synchronized(getList()) {
                    runnable.run()
                }
            }
        }
    }

    protected fun runLockedAction(action: () -> Unit) {
        if (ThreadUtils.isMainThread()) {
            synchronized(getList()) {
                action()
            }
        } else {
            handler.post {
                synchronized(getList()) {
                    action()
                }
            }
        }
    }

    fun removeItem(obj: Any?): Boolean {
        return ThreadSafeListUtil.removeFromList(this, obj)
    }

    override fun addItem(item: T): Boolean {
        return ThreadSafeListUtil.addIfAbsent(this, item)
    }

    /**
     * The names the subclasses' users give addItem and removeItem.
     */
    fun addListener(item: T): Boolean = addItem(item)

    fun removeListener(item: T): Boolean = removeItem(item)

    fun register(item: T): Boolean = addItem(item)

    fun unregister(item: T): Boolean = removeItem(item)

    fun getList2(): MutableList<T> = getList()

    /**
     * Helper objects
     */
    private object NonNullFilter : Predicate<Any?> {
        override fun test(obj: Any): Boolean {
            return obj != null
        }
    }
}
