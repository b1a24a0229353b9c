/*
 * Binds a poll message: once the balloon base class has bound it, the poll's question is written
 * into the message text view.
 */
package com.lanlaria.adapters.holders

import android.view.View
import android.widget.TextView
import kotlinx.android.extensions.LayoutContainer
import com.lanlaria.ViewIds
import com.lanlaria.base.adapter.ItemListener
import com.lanlaria.base.adapter.Selectable
import com.lanlaria.model.ChatMessages

class PollViewHolder(override val containerView: View, listener: ItemListener<ChatMessages>, adapter: Selectable<ChatMessages>) : BalloonMessageViewHolder(containerView, listener, adapter), LayoutContainer {

    override fun bindMessage(chatMessage: ChatMessages, prev: ChatMessages?, next: ChatMessages?) {
        super.bindMessage(chatMessage, prev, next)

        // Looked up by id on every bind instead of being held in a field.
        val messageText = containerView.findViewById<TextView>(ViewIds.Ids.message_text)

        val message = chatMessage.poll
        messageText.text = message.question
    }

}
