package com.lanlaria.composer.controllers

import io.reactivex.Observable
import java.util.concurrent.TimeUnit

object TypingDetector: ReactiveSource<Boolean>() {
  /**
   * Each call adds two more subscriptions that are never disposed. All callers share one isTyping
   * flag and one emitted stream.
   */
  fun observeTyping(textObservable: Observable<CharSequence>): Observable<Boolean> {
    // Throttle the first interval
    // All subsequent events within the first 200ms received will be ignored
    textObservable
        .throttleFirst(200, TimeUnit.MILLISECONDS)
        .filter { !isTyping }
        .subscribe({ updateTyping(true) }, { it.printStackTrace() })

    // Debounce the second interval
    // Respond to the last typing event after there have been no more keystrokes in the last 3 seconds
    textObservable
        .debounce(3, TimeUnit.SECONDS)
        .filter { isTyping }
        .subscribe({ updateTyping(false) }, { it.printStackTrace() })

    // Emits true once typing starts and false after three quiet seconds. Repeated values are
    // suppressed by the isTyping checks.
    return observable
  }

  private var isTyping = false

  private fun updateTyping(newValue: Boolean) {
    try {
      emitter.onNext(newValue)
      isTyping = newValue
    } catch (e: UninitializedPropertyAccessException) {
      e.printStackTrace()
    }
  }
}
