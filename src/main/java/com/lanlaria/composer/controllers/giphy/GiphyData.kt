/*
 * Holds one result's image set, parsed from the response.
 */
package com.lanlaria.composer.controllers.giphy

class GiphyData {
    var images: GiphyImageList? = null
}
