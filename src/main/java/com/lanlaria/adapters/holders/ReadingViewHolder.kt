/*
 * Shows one read-receipt row: the reader's name, then a blue double-check with the read time or a
 * grey one with the received time.
 */
package com.lanlaria.adapters.holders

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.lanlaria.R
import com.lanlaria.ViewIds
import com.lanlaria.base.adapter.ItemListener
import com.lanlaria.base.adapter.holder.BaseViewHolder
import com.lanlaria.base.common.Constants
import com.lanlaria.helper.DateHelper
import com.lanlaria.model.ChatMessagesReadings
import kotlinx.android.extensions.LayoutContainer

class ReadingViewHolder(override val containerView: View, listener: ItemListener<ChatMessagesReadings>?) : BaseViewHolder<ChatMessagesReadings>(containerView, listener), LayoutContainer {

    override fun bind(item: ChatMessagesReadings) {
        super.bind(item)

        // The name falls back to the message author's username when the reading has no user.
        containerView.findViewById<TextView>(ViewIds.readingUser).text = item.user?.username?:item.message?.author?.username

        // The stored status is compared with the enum's ordinal, so the integer must follow
        // MessageStatus declaration order. Any value other than Read is shown as received, using
        // receivedAt.
        if (item.messageStatus == Constants.MessageStatus.Read.ordinal) {
            containerView.findViewById<ImageView>(ViewIds.readingImg).setImageResource(R.drawable.double_check_blue)
            containerView.findViewById<TextView>(ViewIds.readingData).text = DateHelper.formatShortDateTime(item.readAt)
        } else {
            containerView.findViewById<ImageView>(ViewIds.readingImg).setImageResource(R.drawable.double_check)
            containerView.findViewById<TextView>(ViewIds.readingData).text = DateHelper.formatShortDateTime(item.receivedAt)
        }
    }
}
