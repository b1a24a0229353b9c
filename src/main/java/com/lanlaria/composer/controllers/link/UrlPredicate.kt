/*
 * Passes only text containing at least one urlRegex match.
 */
package com.lanlaria.composer.controllers.link

import io.reactivex.functions.Predicate

class UrlPredicate : Predicate<CharSequence> {
    override fun test(t: CharSequence) = t.contains(LinkController.urlRegex)
}
