/*
 * Holds commands keyed by name; registering a same-named command replaces the earlier entry.
 */
package com.lanlaria.composer.controllers.command

object CommandRegistry {
    lateinit var defaultCommand: Command
    val commands: HashMap<String, Command> = HashMap()

    fun register(command: Command) = commands.set(command.name, command)
}
