/*
 * Gives one row per style key from TextStickerRegistry, and all rows share a single PreviewText,
 * so one assignment followed by a rebind updates every preview.
 */
package com.lanlaria.composer.popups.overlay.fancytext.adapter

import android.content.Context
import android.view.ViewGroup
import com.lanlaria.base.adapter.BaseListAdapter
import com.lanlaria.base.adapter.ItemListener
import com.lanlaria.base.views.TextStickerRegistry
import com.lanlaria.composer.R

/**
 * Adapter used for [FancyTextOverlay]
 */
class FancyTextAdapter(context: Context?, listener: ItemListener<Int>?) :
        BaseListAdapter<Int, FancyTextViewHolder>(context, listener) {

    // Preview container
    private val textHolder = PreviewText()

    /**
     * Style keys are copied into a list once here, so the rows are fixed when the adapter is
     * built.
     */
    init {
        items = TextStickerRegistry.getStyles().keys.toList()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FancyTextViewHolder =
            inflater.inflate(R.layout.col_fancytext, parent, false).let {
                // Every holder gets the same PreviewText instance rather than its own copy of the
                // string.
                FancyTextViewHolder(it, textHolder, listener)
            }

    fun setPreviewText(text: String) {
        // Set the text
        textHolder.text = text
        // Notify the view holders
        notifyItemRangeChanged(0, itemCount)
    }
}
