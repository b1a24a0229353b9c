/*
 * Renders the near-friends cell, whose avatar reflects the adapter's list-wide selection flag.
 * Binding registers the holder as a SelectionListener on the adapter and paints the avatar, and
 * later onChanged calls repaint it. A click only reports a ToggleNearFriends action to the
 * listener, leaving it to whoever handles that action to change the flag.
 */
package com.lanlaria.hcontactlist.holder

import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.view.View
import com.lanlaria.base.R
import com.lanlaria.base.adapter.ItemListener
import com.lanlaria.base.adapter.Selectable
import com.lanlaria.base.adapter.SelectionListener
import com.lanlaria.base.adapter.holder.BaseViewHolder
import com.lanlaria.base.common.Constants
import com.lanlaria.base.model.UserInfo
import de.hdodenhof.circleimageview.CircleImageView
import kotlinx.android.extensions.LayoutContainer

class NearFriendsViewHolder<T: UserInfo>(override val containerView : View, listener : ItemListener<T>, private val adapter: Selectable<Void?>) : BaseViewHolder<T>(containerView, listener), LayoutContainer, SelectionListener {

    private val avatar : CircleImageView = containerView.findViewById<CircleImageView>(R.id.contactImage) as CircleImageView

    override fun bind(item : T?) {
        super.bind(item)

        // Let adapter know that we want to listen for events from.
        adapter.addItem(this)
        updateAvatar()
    }

    override fun onChanged() {
        updateAvatar()
        avatar.invalidate()
    }

    private fun updateAvatar() {
        val tint : Int
        val alpha : Float

        // Selected gives an opaque azure background; otherwise the avatar turns grey at half
        // opacity.
        if(adapter.isSelected(null)) {
            val context = avatar.context
            val color = ContextCompat.getColor(context, R.color.system_azure)
            tint = color
            alpha = 1.0f
        }
        else {
            // If not selected, dim the avatar.
            tint = Color.GRAY
            alpha = 0.5f
        }

        avatar.setBackgroundColor(tint)
        avatar.alpha = alpha
    }

    override fun onClick(view: View) {
        listener?.onItemAction(null, Constants.ItemActions.ToggleNearFriends, view)
    }
}
