/*
 * Sets a GiphyAdapter on the keyboard popup base, so the popup's items come from that adapter and
 * the given listener is handed to it for GiphyImageList items.
 */
package com.lanlaria.composer.popups.keyboard.giphy

import android.annotation.SuppressLint
import android.content.Context
import com.lanlaria.base.adapter.ItemListener
import com.lanlaria.composer.controllers.giphy.GiphyImageList
import com.lanlaria.composer.popups.keyboard.KeyboardPopup2
import com.lanlaria.composer.popups.overlay.giphy.adapter.GiphyAdapter

@SuppressLint("ViewConstructor")
class GiphyPopup(context: Context, listener: ItemListener<GiphyImageList>)
    : KeyboardPopup2(context) {

    init {
        adapter = GiphyAdapter(context, listener)
    }
}
