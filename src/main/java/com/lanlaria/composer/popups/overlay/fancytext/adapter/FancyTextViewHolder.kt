/*
 * Shows the shared preview text rendered in the style whose key is the bound item.
 */
package com.lanlaria.composer.popups.overlay.fancytext.adapter

import android.view.View
import com.lanlaria.base.adapter.ItemListener
import com.lanlaria.base.adapter.holder.BaseViewHolder
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.col_fancytext.*

/**
 * View holder showing the preview text in one fancy text style
 */
class FancyTextViewHolder(override val containerView: View, private val text: PreviewText,
                          listener: ItemListener<Int>?) : BaseViewHolder<Int>(containerView, listener), LayoutContainer {

    override fun setItem(item: Int) {
        super.setItem(item)

        // The text is read from the shared holder on each bind, so after setPreviewText("hi")
        // every rebound row shows "hi" in its own style.
        fancyPreviewText.text = text.text
        fancyPreviewText.setStyle(item)
    }
}
