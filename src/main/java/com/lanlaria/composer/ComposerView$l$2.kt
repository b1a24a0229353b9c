package com.lanlaria.composer

import io.reactivex.functions.Consumer

/**
 * Logs debounced text-change errors. After an error, send-button updates stop.
 */
internal object TextChangeErrorLogger : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        e.printStackTrace()
    }
}
