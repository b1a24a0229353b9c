/*
 * Horizontal overlay listing every fancy text style, each previewing the same text; setPreviewText
 * forwards new text to the adapter, which then rebinds all rows.
 */
package com.lanlaria.composer.popups.overlay.fancytext

import android.annotation.SuppressLint
import android.content.Context
import android.view.ViewGroup
import com.lanlaria.base.adapter.ItemListener
import com.lanlaria.composer.popups.overlay.OverlayRecyclerView
import com.lanlaria.composer.popups.overlay.fancytext.adapter.FancyTextAdapter

@SuppressLint("ViewConstructor")
class FancyTextOverlay(context: Context, container: ViewGroup, onItemActionListener: ItemListener<Int>)
    : OverlayRecyclerView(context, container, FancyTextAdapter(context, onItemActionListener)) {

    init {
        // With no item animator, rebinding every row on each text change plays no change
        // animations.
        itemAnimator = null
    }

    fun setPreviewText(text: String) {
        (adapter as? FancyTextAdapter)?.setPreviewText(text)
    }
}
