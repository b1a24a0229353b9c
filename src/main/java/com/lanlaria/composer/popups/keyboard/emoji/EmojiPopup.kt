/*
 * Keyboard popup whose content is a StickerAdapter; the listener it receives goes straight to that
 * adapter, whose items are drawable resource ids.
 */
package com.lanlaria.composer.popups.keyboard.emoji

import android.annotation.SuppressLint
import android.content.Context
import com.lanlaria.base.adapter.ItemListener
import com.lanlaria.composer.popups.keyboard.KeyboardPopup2
import com.lanlaria.composer.popups.keyboard.emoji.sticker.StickerAdapter

/**
 * The popup has no (Context, AttributeSet) constructor, so it can only be created from code, not
 * inflated from XML.
 */
@SuppressLint("ViewConstructor")
class EmojiPopup(context: Context, private val itemListener: ItemListener<Int>) : KeyboardPopup2(context) {

    init {
        setAdapter(StickerAdapter(context, itemListener))
    }
}
