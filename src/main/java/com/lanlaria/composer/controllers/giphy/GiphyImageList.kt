/*
 * Lists the renditions for each result; Gson skips the transient previewData when parsing.
 */
package com.lanlaria.composer.controllers.giphy

import android.graphics.Bitmap
import kotlin.jvm.Transient

class GiphyImageList {
    var fixed_height_small: GiphyImage? = null
    var fixed_height_small_still: GiphyImage? = null
    var fixed_width: GiphyImage? = null
    @Transient var previewData: Bitmap? = null
}
