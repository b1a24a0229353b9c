/*
 * Returns the first URL match; the call throws if none, so filter first.
 */
package com.lanlaria.composer.controllers.link

import io.reactivex.functions.Function

class UrlMapper : Function<CharSequence, String> {
    override fun apply(t: CharSequence) = LinkController.urlRegex.find(t)!!.value
}
