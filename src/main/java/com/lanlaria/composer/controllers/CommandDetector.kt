package com.lanlaria.composer.controllers

import com.lanlaria.composer.controllers.command.Command
import com.lanlaria.composer.controllers.command.CommandRegistry
import io.reactivex.Observable
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate

class CommandDetector {
  /**
   * [Command]s are strings that start with a forward slash.
   * If a command does not appear in the registered command list, the default command is used.
   */
  internal object CommandStream : (Observable<CharSequence>) -> Observable<Command> {

    /**
     * Drops the leading slash and picks the first registered command whose name prefixes the rest.
     * With overlapping names, map iteration order decides which one wins.
     */
    internal object CommandMapper : Function<CharSequence, Command> {
      override fun apply(text: CharSequence): Command {
        // Only reached after SlashFilter, so the text has at least one character and index 1 is
        // valid.
        val rawCommand = text.subSequence(1, text.length).toString()
        val command = CommandRegistry.commands.values.firstOrNull { rawCommand.startsWith(it.name) }
        // Unknown commands fall back to the default command, so this never returns null.
        return command ?: CommandRegistry.defaultCommand
      }
    }

    internal object SlashFilter : Predicate<CharSequence> {
      override fun test(text: CharSequence): Boolean {
        return text.startsWith("/")
      }
    }

    /**
     * Text that does not start with a slash produces no event at all.
     */
    override fun invoke(textChangeStream: Observable<CharSequence>): Observable<Command> {
      return textChangeStream
          .filter(SlashFilter)
          .map(CommandMapper)
    }
  }
}
