/*
 * Fills one group-chat member row with an avatar, a name, a status and a role badge. bind hands
 * off to bindUser, which runs the base bind first. It then shows either the loaded avatar image or
 * a coloured initials letter, and fills name and status from the attached contact, from the stored
 * profile when the row is the current user, or else from the username. Finally it sets the ban or
 * key icon. Each branch sets the text and visibility it uses, so a recycled holder does not keep
 * values from its previous item.
 */
package com.lanlaria.adapters.holders

import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import kotlinx.android.extensions.LayoutContainer
import com.lanlaria.R
import com.lanlaria.ViewIds
import com.lanlaria.base.AppPreferences
import com.lanlaria.base.adapter.ItemListener
import com.lanlaria.base.adapter.holder.BaseViewHolder
import com.lanlaria.base.dialogs.AppResources
import com.lanlaria.base.util.NameUtils
import com.lanlaria.base.views.TextAwesome
import com.lanlaria.model.GroupChatUser

class ContactViewHolder2(override val containerView: View,  listener: ItemListener<GroupChatUser>?) : BaseViewHolder<GroupChatUser>(containerView, listener), LayoutContainer {

    /**
     * Both avatar views are looked up once here, while the name, status and role views are found
     * again by id on every bind.
     */
    private val avatarImage: ImageView = containerView.findViewById(R.id.contactImage)
    private val avatarLetter: TextView = containerView.findViewById(R.id.contactImageLetter)

    override fun bind(item: GroupChatUser) {
        bindUser(item)
    }


    fun bindUser(item: GroupChatUser) {
        super.bind(item)
        // An attached contact's URL replaces the user's URL even when it is null: imageUrl "a"
        // with contact.imageUrl null leaves url null, so initials are shown.
        var url = item.imageUrl
        val contact = item.contact
        if (contact != null) {
            url = contact.imageUrl
        }
        // If exist image url then bind it with image view else bind it with user name
        if (url != null && url.isNotEmpty() && url != "null") {
            avatarLetter.visibility = View.GONE
            avatarImage.visibility = View.VISIBLE
            AppResources.getInstance().loadImageWithPlaceholderRes(url, avatarImage, R.drawable.default_user_image)

        } else {
            avatarImage.visibility = View.GONE
            // Cleared so a background set on the image view by an earlier bind does not linger
            // while it is hidden.
            avatarImage.setBackgroundColor(Color.TRANSPARENT)
            // The letter's background colour is picked from the same username the initials come
            // from.
            avatarLetter.text = NameUtils.getInitials(item.username)
            avatarLetter.setBackgroundColor(
                    AppResources.getColorForName(item.username, avatarLetter.context)
            )
            avatarLetter.visibility = View.VISIBLE
        }

        // Bind contact info
        if (item.contact == null) {

            // Compare user uuid with the current user's uuid; if this is me, set my profile info
            val uuid = item.uuid
            // For the current user, the name and status come from the stored preferences rather
            // than from the item.
            if (uuid == AppPreferences.getInstance().userUuid) {
                val contactName = containerView.findViewById<TextView>(ViewIds.Ids.contactName)
                contactName.text = AppPreferences.getInstance().username
                val userStatus = containerView.findViewById<TextView>(ViewIds.Ids.contactStatus)
                userStatus.text = AppPreferences.getInstance().userStatus
            } else {
                // The status text is cleared so one from an earlier bind of this holder does not
                // stay visible.
                val contactName = containerView.findViewById<TextView>(ViewIds.Ids.contactName)
                contactName.text = item.username
                val userStatus = containerView.findViewById<TextView>(ViewIds.Ids.contactStatus)
                userStatus.text = ""
            }

        } else {
            // With a contact attached, the contact's own name and status take precedence over the
            // item's username.
            val contactName = containerView.findViewById<TextView>(ViewIds.Ids.contactName)
            contactName.text = item.contact.username
            val contactStatus = containerView.findViewById<TextView>(ViewIds.Ids.contactStatus)
            contactStatus.text = item.contact.status
        }


        // Ban is checked before admin, so a member who is both banned and an admin shows only the
        // red ban icon.
        val roleLabel = containerView.findViewById<TextAwesome>(ViewIds.Ids.contactCheck)

        if (item.isBanned) {
            roleLabel.text = roleLabel.context.getString(R.string.fa_ban)
            roleLabel.setTextColor(ContextCompat.getColor(roleLabel.context, R.color.system_red))
            roleLabel.visibility = View.VISIBLE
        } else if (item.isAdmin) {
            roleLabel.text = roleLabel.context.getString(R.string.fa_key)
            roleLabel.setTextColor(ContextCompat.getColor(roleLabel.context, R.color.system_green))
            roleLabel.visibility = View.VISIBLE
        } else {
            // Hidden explicitly so a badge from a previous item does not stay on a recycled row.
            roleLabel.visibility = View.GONE
        }
    }
}
