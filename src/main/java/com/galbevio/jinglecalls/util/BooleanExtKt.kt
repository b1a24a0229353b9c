/*
 * Runs block only when condition is true, returning condition unchanged.
 */
package com.galbevio.jinglecalls.util

inline fun runIf(condition: Boolean, block: () -> Unit): Boolean {
    if (condition) {
        block()
    }

    return condition
}
