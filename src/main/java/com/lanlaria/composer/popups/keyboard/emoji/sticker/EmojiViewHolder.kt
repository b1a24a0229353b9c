/*
 * Holds one row that shows a drawable resource id in the emojiImage view of row_emoji. The nested
 * Builder inflates that layout and attaches an optional listener before creating the holder.
 */
package com.lanlaria.composer.popups.keyboard.emoji.sticker

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.lanlaria.base.adapter.holder.BaseViewHolder
import com.lanlaria.base.adapter.ItemListener
import com.lanlaria.composer.R
import kotlinx.android.extensions.LayoutContainer

class EmojiViewHolder(
    override val containerView : View,
    listener: ItemListener<Int>?
) : BaseViewHolder<Int>(containerView, listener), LayoutContainer {

    override fun setItem(item: Int) {
        bindEmoji(item)
    }

    fun bindEmoji(item: Int) {
        // This calls the base setItem explicitly, because this class's own setItem forwards to
        // bindEmoji and calling it here would recurse.
        super.setItem(item)
        // The image view is looked up again on every bind rather than cached in a field.
        containerView.findViewById<ImageView>(R.id.emojiImage).setImageResource(item)
    }

    class Builder(private val parent: ViewGroup) {

        private var listener : ItemListener<Int>? = null

        fun listener(listener: ItemListener<Int>): Builder {
            this.listener = listener
            return this
        }

        fun build(): EmojiViewHolder {

            // With attachToRoot false, parent only supplies layout params, and the view is not
            // added to it here.
            val view = LayoutInflater.from(parent.context).inflate(R.layout.row_emoji, parent, false)
            return EmojiViewHolder(view, listener)
        }
    }
}
