/*
 * Holds one rendition URL, which stays empty if not sent.
 */
package com.lanlaria.composer.controllers.giphy

class GiphyImage {
    var url: String = ""
}
