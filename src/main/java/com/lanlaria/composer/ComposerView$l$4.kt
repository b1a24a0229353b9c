package com.lanlaria.composer

import io.reactivex.functions.Consumer

/**
 * Logs typing-detector errors. After an error, typing start and stop events stop.
 */
internal object TypingErrorLogger : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        e.printStackTrace()
    }
}
