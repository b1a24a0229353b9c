/*
 * process runs convert on the input and passes the result to deliver, which by default only
 * signals the callback if one is set.
 */
package com.lanlaria.base.ranking

abstract class Transformer<T, Q, R> {

    private var callback: Callback? = null

    abstract fun convert(o: Q): R?

    fun process(o: Q) {
        deliver(convert(o))
    }

    open fun deliver(o: R?) {
        if (callback != null) {
            callback!!.onComplete()
        }
    }

    interface Callback {
        fun onComplete()
    }
}
