package com.lanlaria.composer

import io.reactivex.functions.Consumer

/**
 * Logs command-detection errors. After an error the subscription ends, so command detection stops.
 */
internal object CommandErrorLogger : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        e.printStackTrace()
    }
}
