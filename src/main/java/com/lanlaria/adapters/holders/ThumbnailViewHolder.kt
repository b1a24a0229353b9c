/*
 * Shows a media message as a thumbnail only. When the media item has a thumb, its bitmap goes into
 * messageImage. With an empty thumb the image is left as it was, and the status and animate
 * arguments are not used.
 */
package com.lanlaria.adapters.holders

import android.view.View
import com.lanlaria.base.adapter.ItemListener
import com.lanlaria.base.adapter.Selectable
import com.lanlaria.base.common.Constants
import com.lanlaria.base.util.ImageUtils
import com.lanlaria.model.ChatMessages
import com.lanlaria.model.MediaItems

class ThumbnailViewHolder(itemView: View, listener: ItemListener<ChatMessages>, adapter: Selectable<ChatMessages>)
    : MediaViewHolder(itemView, listener, adapter) {

    override fun updateMedia(mediaItem: MediaItems, mediaStatus: Constants.MediaStatus, animate: Boolean) {
        val thumb = mediaItem.thumb
        if (thumb.isNotEmpty())
            messageImage.setImageBitmap(ImageUtils.getBitmap(mediaItem))
    }
}
