package com.lanlaria.composer

import io.reactivex.functions.Consumer

/**
 * Logs mention errors; the stream retries, so this is normally not reached.
 */
internal object MentionErrorLogger : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        e.printStackTrace()
    }
}
