package com.lanlaria.composer.popups.overlay.fancytext.adapter

/**
 * Holds the text shown in every fancy text preview
 */
class PreviewText {

    /**
     * Null until the first preview is set.
     */
    var text: String? = null

}
