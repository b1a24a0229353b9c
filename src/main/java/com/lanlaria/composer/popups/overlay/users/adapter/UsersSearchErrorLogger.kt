/*
 * Rx error consumer that only prints the stack trace of each throwable it receives.
 */
package com.lanlaria.composer.popups.overlay.users.adapter

import io.reactivex.functions.Consumer

internal object UsersSearchErrorLogger : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        throwable.printStackTrace()
    }
}
