/*
 * Shows image messages. On each bind it first draws a bitmap built from the message's MediaItem,
 * then asks AppResources to load the media URL into the same view. The bitmap's drawable serves as
 * the placeholder while that load runs. Selection is shown as a multiply tint over the image.
 */
package com.lanlaria.adapters.holders

import android.graphics.PorterDuff
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ImageView
import com.lanlaria.ModuleRes.ViewIds
import com.lanlaria.R
import com.lanlaria.base.adapter.ItemListener
import com.lanlaria.base.adapter.Selectable
import com.lanlaria.base.dialogs.AppResources
import com.lanlaria.base.model.MediaItem
import com.lanlaria.base.util.ImageUtils
import com.lanlaria.model.ChatMessages
import kotlinx.android.extensions.LayoutContainer

class ImageMessageViewHolder(override val containerView: View,
                             listener: ItemListener<ChatMessages>,
                             adapter: Selectable<ChatMessages>) : MessagesViewHolder(containerView, listener, adapter), LayoutContainer {

    override fun bindMessage(item: ChatMessages, prevItem: ChatMessages?, nextItem: ChatMessages?) {
        super.bindMessage(item, prevItem, nextItem)

        // FIT_CENTER is set on every bind, so the whole image keeps its aspect ratio inside the
        // view bounds.
        containerView.findViewById<ImageView>(ViewIds.message_image).scaleType = ImageView.ScaleType.FIT_CENTER
        // The cast to MediaItem only checks for null, so binding throws if an image message has
        // no media.
        val sampleimage = ImageUtils.getBitmap(item.media as MediaItem)
        containerView.findViewById<ImageView>(ViewIds.message_image).setImageBitmap(sampleimage)
        // The drawable passed as the placeholder is the bitmap set on the line above, so these two
        // steps must stay in this order.
        AppResources.getInstance().loadImageWithPlaceholder(item.media.url, containerView.findViewById<ImageView>(ViewIds.message_image).drawable, containerView.findViewById<ImageView>(ViewIds.message_image))

    }

    /**
     * Selected messages are multiplied with select_color. The filter is cleared otherwise, so a
     * recycled view does not keep the tint of an earlier item.
     */
    override fun updateSelection() {
        if (selectionHelper.isSelected(item))
            containerView.findViewById<ImageView>(ViewIds.message_image).setColorFilter(ContextCompat.getColor(context, R.color.select_color), PorterDuff.Mode.MULTIPLY)
        else containerView.findViewById<ImageView>(ViewIds.message_image).colorFilter = null
    }


}
