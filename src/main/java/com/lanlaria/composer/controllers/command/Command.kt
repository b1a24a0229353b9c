/*
 * Wraps a named action that takes optional text, plus its cleanup callback, and prints as the name
 * with a leading slash.
 */
package com.lanlaria.composer.controllers.command

data class Command(val name: String, private val exec: (text: String?) -> Unit, private val close: () -> Unit) {
    fun execute(text: String?) = exec(text)
    fun close() = close.invoke()
    override fun toString() = "/$name"
}
