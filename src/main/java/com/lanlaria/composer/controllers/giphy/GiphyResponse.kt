/*
 * Holds the parsed reply body; data stays null if omitted.
 */
package com.lanlaria.composer.controllers.giphy

class GiphyResponse {
    var data: List<GiphyData>? = null
}
