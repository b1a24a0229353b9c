/*
 * Maps text to URLs, dropping items with no match first so UrlMapper's non-null assertion never
 * fails.
 */
package com.lanlaria.composer.controllers.link

import io.reactivex.Observable

class UrlTransform : (Observable<CharSequence>) -> Observable<String> {

    override fun invoke(maybe: Observable<CharSequence>): Observable<String> {
        return maybe.filter(UrlPredicate()).map(UrlMapper())
    }
}
