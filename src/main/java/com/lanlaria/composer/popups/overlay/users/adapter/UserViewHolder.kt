package com.lanlaria.composer.popups.overlay.users.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.lanlaria.base.adapter.ItemListener
import com.lanlaria.base.adapter.holder.BaseViewHolder
import com.lanlaria.base.dialogs.AppResources
import com.lanlaria.base.model.GroupChatUser2
import com.lanlaria.composer.R

/**
 * One user that can be mentioned: picture and username.
 */
class UserViewHolder(itemView: View, listener: ItemListener<GroupChatUser2<*, *>>?) : BaseViewHolder<GroupChatUser2<*, *>>(itemView, listener) {

    private val userName: TextView = itemView.findViewById(R.id.userName)
    private val userImage: ImageView = itemView.findViewById(R.id.userImage)

    override fun setItem(item: GroupChatUser2<*, *>?) {
        super.setItem(item)
        userName.text = item?.username
        AppResources.getInstance().loadImageWithPlaceholderRes(item?.imageUrl, userImage, R.color.light_gray)
    }
}
