package com.lanlaria.composer.listeners

interface ComposerLifecycle {
  /** The user has stopped typing: three seconds passed without a keystroke. */
  fun onTypingStopped()

  /** The user has started typing. */
  fun onTypingStarted()

  /** The composer text has changed, outside of a command. */
  fun onTextChanged()
}
