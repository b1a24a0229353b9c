package com.lanlaria.composer

import io.reactivex.functions.Consumer

/**
 * Logs link-detection errors. After an error, link previews stop for this view.
 */
internal object LinkErrorLogger : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        e.printStackTrace()
    }
}
