/*
 * Gives subclasses one observable to push values into, plus a helper that debounces text input by
 * 200 ms before passing it to a caller's transform.
 */
package com.lanlaria.composer.controllers

import io.reactivex.Emitter
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

open class ReactiveSource<T> {
  protected lateinit var emitter: Emitter<T>
  /**
   * Each subscription replaces emitter, so only the newest subscriber receives values, and emitter
   * is unset until the first subscription.
   */
  protected val observable: Observable<T> = Observable.create<T> { emitter = it }

  fun applyDebounced(inputObservable: Observable<CharSequence>, block: (Observable<CharSequence>) -> Observable<T>): Observable<T> {
    val debounced = inputObservable
        .debounce(200, TimeUnit.MILLISECONDS)
        .subscribeOn(Schedulers.computation())

    return block(debounced)
  }
}
