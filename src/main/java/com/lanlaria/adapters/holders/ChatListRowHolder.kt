/*
 * Fills one chat-list row with a display name and either a remote avatar or a coloured initials
 * tile. Tapping the avatar opens a full-screen preview with a shared-element transition. The
 * views, item and context come from ChatListViewHolder. The click handler is set once in init and
 * reads the current item at tap time, so it always follows the latest bind.
 */
package com.lanlaria.adapters.holders

import android.app.Activity
import android.content.Intent
import android.support.v4.app.ActivityOptionsCompat
import android.view.View
import com.lanlaria.R
import com.lanlaria.activities.main.ImagePreviewActivity
import com.lanlaria.adapters.ChatListAdapter
import com.lanlaria.base.adapter.ItemListener
import com.lanlaria.base.dialogs.AppResources
import com.lanlaria.base.util.NameUtils
import com.lanlaria.model.ChatLists

class ChatListRowHolder(itemView: View, listener: ItemListener<ChatLists>, adapter: ChatListAdapter) : ChatListViewHolder(itemView,listener,adapter) {

    init {
        chatImage.setOnClickListener {
            val uri = item?.imageUrl
            // The literal string "null" counts as a missing URL, as it does in bind. The scene
            // transition needs an Activity, so a tap from any other context does nothing.
            if(!uri.isNullOrEmpty() && item?.imageUrl!="null" && context is Activity){
                val intent = Intent(context, ImagePreviewActivity::class.java)
                intent.putExtra("imgURL",item?.imageUrl)
                // "profileImg" is the shared-element name that links the row avatar to the preview
                // image.
                val options = ActivityOptionsCompat.makeSceneTransitionAnimation( context as Activity, chatImage, "profileImg" )
                context.startActivity(intent,options.toBundle())
            }
        }
    }

    override fun bind(item: ChatLists) {
        super.bind(item)

        var name: String? = null
        var image = item.imageUrl

        // Fallback order for the name is username, then phone numbers, then the localized
        // "unknown" string.
        if (!item.username.isNullOrEmpty()) {
            name = item.username
        } else if (!item.phoneNumbers.isNullOrEmpty()) {
            name = item.phoneNumbers
        } else {
            name = context.getString(R.string.unknown)
        }
        // A linked user replaces both the image and the name, even when the user's username is
        // empty. For example, item.username "Ann" with user.username "Anna" shows "Anna".
        if (item.user != null) {
            image = item.user!!.imageUrl
            name = item.user!!.username
        }
        val loadedImage = !image.isNullOrEmpty() && image != "null"
        val colorLetter: Int
        if (loadedImage) {
            AppResources.getInstance().loadImage(image, chatImage)
            chatImage.visibility = View.VISIBLE
            chatImageLetter.visibility = View.GONE
        } else {
            // The initials and colour come from the linked user first, then item.username. An
            // empty but non-null item.username still takes the second branch.
            if (item.user != null) {
                chatImageLetter.text = NameUtils.getInitials(item.user!!.username)
                colorLetter = AppResources.getColorForName(item.user!!.username, context)
            } else if (item.username != null) {
                chatImageLetter.text = NameUtils.getInitials(item.username)
                colorLetter = AppResources.getColorForName(item.username, context)
            } else {
                // A colour of 0 is fully transparent ARGB, so the tile gets no background.
                colorLetter = 0
            }
            chatImageLetter.setBackgroundColor(colorLetter)
            chatImageLetter.visibility = View.VISIBLE
            chatImage.visibility = View.GONE
        }
        chatListName.text = name

    }
}
