/*
 * Shows a plain text message on top of MessagesViewHolder. It applies the message's style and
 * text, and marks selection with the text view's background colour.
 */
package com.lanlaria.adapters.holders

import android.support.v4.content.ContextCompat
import android.view.View
import com.lanlaria.R
import com.lanlaria.base.adapter.ItemListener
import com.lanlaria.base.adapter.Selectable
import com.lanlaria.base.views.TextViewOutline
import com.lanlaria.model.ChatMessages

class TextMessageViewHolder(item: View, listener: ItemListener<ChatMessages>, adapter: Selectable<ChatMessages>) : MessagesViewHolder(item, listener, adapter) {

    private val messageText = item.findViewById<TextViewOutline>(R.id.message_text)

    override fun bindMessage(item: ChatMessages, prevItem: ChatMessages?, nextItem: ChatMessages?) {
        super.bindMessage(item, prevItem, nextItem)
        messageText.setStyle(item.style)
        messageText.text = item.message
    }

    override fun updateSelection() {
        // Selected messages get the translucent select colour. Others get transparent, which also
        // clears the highlight from a recycled row.
        val bgColor = if (selectionHelper.isSelected(item)) R.color.select_color_transparent else android.R.color.transparent
        messageText.setBackgroundColor(ContextCompat.getColor(context, bgColor))
    }
}
