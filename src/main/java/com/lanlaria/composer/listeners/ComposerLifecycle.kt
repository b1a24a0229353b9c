package com.lanlaria.composer.listeners

interface ComposerLifecycle {
  /** The composer has appeared on screen. */
  fun onShow()

  /** The composer has been removed from the screen. */
  fun onHide()

  /** Fires to clear any old state data. */
  fun onClear()
}
