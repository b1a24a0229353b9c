/*
 * Shows one chat entry in the chat list on top of what ChatListViewHolder.bind draws: it puts the
 * chat's picture and subject in the row. Tapping the picture opens ImagePreviewActivity with a
 * shared-element transition.
 */
package com.lanlaria.adapters.holders

import android.app.Activity
import android.content.Intent
import android.support.v4.app.ActivityOptionsCompat
import android.view.View
import com.lanlaria.activities.main.ImagePreviewActivity
import com.lanlaria.adapters.ChatListAdapter
import com.lanlaria.base.adapter.ItemListener
import com.lanlaria.base.dialogs.AppResources
import com.lanlaria.model.ChatLists

class ChatListItemViewHolder(itemView: View,
                             listener: ItemListener<ChatLists>,
                             adapter: ChatListAdapter) : ChatListViewHolder(itemView, listener, adapter) {

    init {
        // The listener reads item when the tap happens, so it always uses the chat that was bound
        // last. The literal string "null" counts as no picture. The scene transition needs an
        // Activity, so no preview opens from any other context.
        chatImage.setOnClickListener {
            if (item.event.url_picture != null && item.event.url_picture?.isNotEmpty()!!) {
                if (item.event.url_picture != "null" && context is Activity) {
                    val intent = Intent(context, ImagePreviewActivity::class.java)
                    intent.putExtra("imgURL", item?.event?.url_picture)
                    val options = ActivityOptionsCompat.makeSceneTransitionAnimation(context as Activity, chatImage, "profileImg")
                    context.startActivity(intent, options.toBundle())
                }
            }
        }
    }


    override fun bind(item: ChatLists) {
        super.bind(item)
        val urlPicture = item.event.url_picture
        val subject = item.event.subject
        // The picture is loaded only for a URL that is non-null, non-empty and not "null".
        // Otherwise this method leaves the visibility of chatImage and chatImageLetter as it was.
        if (urlPicture != null && urlPicture.isNotEmpty() && urlPicture != "null") {
            AppResources.getInstance().loadImage(urlPicture, chatImage)
            chatImage.visibility = View.VISIBLE
            chatImageLetter.visibility = View.GONE
        }
        chatListName.text = subject
    }

}
