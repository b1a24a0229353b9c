/*
 * Adapter over a fixed list of 40 sticker drawable resource ids that lives in memory. The
 * companion list becomes the items at construction, and nothing is loaded or filtered later. Each
 * row holder is built through EmojiViewHolder.Builder with the listener stored by the base class,
 * so every row works with an Int resource id. A sticker's position in the companion list is its
 * position in the adapter.
 */
package com.lanlaria.composer.popups.keyboard.emoji.sticker

import android.content.Context
import android.view.ViewGroup
import com.lanlaria.base.adapter.BaseListAdapter
import com.lanlaria.base.adapter.ItemListener
import com.lanlaria.composer.R

class StickerAdapter(context: Context, listener : ItemListener<Int>) : BaseListAdapter<Int, EmojiViewHolder>(context, listener) {

    init {
        // Every StickerAdapter instance is given the same companion list object.
        items = stickers
    }

    /**
     * This forwards to createHolder so both entry points build the same holder. viewType is
     * ignored because every row is the same kind.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = createHolder(parent, viewType)

    /**
     * listener here is the property inherited from BaseListAdapter, set from the constructor
     * argument.
     */
    override fun createHolder(parent: ViewGroup, viewType: Int) =
            EmojiViewHolder.Builder(parent)
                    .listener(listener)
                    .build()

    companion object {
        // These are R.drawable constants, which are ints, so the list holds resource ids and not
        // image data. Adding a sticker means adding its drawable and one entry here.
        private val stickers  = listOf( R.drawable.sticker_1294818_key2x,
                R.drawable.sticker_1294819_key2x,
                R.drawable.sticker_1294820_key2x,
                R.drawable.sticker_1294821_key2x,
                R.drawable.sticker_1294822_key2x,
                R.drawable.sticker_1294823_key2x,
                R.drawable.sticker_1294824_key2x,
                R.drawable.sticker_1294825_key2x,
                R.drawable.sticker_1294826_key2x,
                R.drawable.sticker_1294827_key2x,
                R.drawable.sticker_1294828_key2x,
                R.drawable.sticker_1294829_key2x,
                R.drawable.sticker_1294830_key2x,
                R.drawable.sticker_1294831_key2x,
                R.drawable.sticker_1294832_key2x,
                R.drawable.sticker_1294833_key2x,
                R.drawable.sticker_1294834_key2x,
                R.drawable.sticker_1294835_key2x,
                R.drawable.sticker_1294836_key2x,
                R.drawable.sticker_1294837_key2x,
                R.drawable.sticker_1294838_key2x,
                R.drawable.sticker_1294839_key2x,
                R.drawable.sticker_1294840_key2x,
                R.drawable.sticker_1294841_key2x,
                R.drawable.sticker_1294842_key2x,
                R.drawable.sticker_1294843_key2x,
                R.drawable.sticker_1294844_key2x,
                R.drawable.sticker_1294845_key2x,
                R.drawable.sticker_1294846_key2x,
                R.drawable.sticker_1294847_key2x,
                R.drawable.sticker_1294848_key2x,
                R.drawable.sticker_1294849_key2x,
                R.drawable.sticker_1294850_key2x,
                R.drawable.sticker_1294851_key2x,
                R.drawable.sticker_1294852_key2x,
                R.drawable.sticker_1294853_key2x,
                R.drawable.sticker_1294854_key2x,
                R.drawable.sticker_1294855_key2x,
                R.drawable.sticker_1294856_key2x,
                R.drawable.sticker_1294857_key2x)
    }
}
