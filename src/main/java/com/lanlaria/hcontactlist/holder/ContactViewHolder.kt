/*
 * Binds one user to a contact cell that shows either a loaded image, a coloured initials badge or
 * a default avatar, plus the user name. Each branch of bind makes exactly one of the image view
 * and the initials view visible and hides the other, so a recycled holder never shows both. A
 * nested Builder inflates the same contact layout outside a list, with an optional listener.
 */
package com.lanlaria.hcontactlist.holder

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.lanlaria.base.adapter.ItemListener
import com.lanlaria.base.adapter.holder.BaseViewHolder
import com.lanlaria.base.dialogs.AppResources
import com.lanlaria.base.model.UserInfo
import com.lanlaria.base.util.NameUtils
import com.lanlaria.hcontactlist.R
import kotlinx.android.extensions.LayoutContainer

class ContactViewHolder<T : UserInfo>(override val containerView : View, listener : ItemListener<T>?) : BaseViewHolder<T>(containerView, listener), LayoutContainer {

    private val contactImage : ImageView = containerView.findViewById(R.id.contactImage)
    private val contactImageLetter : TextView = containerView.findViewById(R.id.contactImageLetter)

    override fun bind(item : T) {
        super.bind(item)

        // Load profile image if available
        
        val imageUrl = item.imageUrl
        // The literal text "null" counts as a missing URL, so a stringified null never reaches the
        // image loader.
        if (imageUrl != null && imageUrl.isNotEmpty() && imageUrl != "null") {
            AppResources.getInstance().loadImage(imageUrl, contactImage)
            contactImage.visibility = View.VISIBLE
            contactImageLetter.visibility = View.GONE
        } else {
            // App users are shown with their name initials
            if (item.isIsUsingApp ) {
                contactImageLetter.text = NameUtils.getInitials(item.username)
                // The badge colour is chosen from the username and the view's context.
                val color = AppResources.getColorForName(item.username, contactImageLetter.context)
                contactImageLetter.setBackgroundColor(color)
                contactImageLetter.visibility = View.VISIBLE
                contactImage.visibility = View.GONE
            }
            else {
                // Show default avatar.
                val d : Drawable? = ContextCompat.getDrawable(context, R.drawable.default_user_image)
                contactImage.setImageDrawable(d)
                contactImage.visibility = View.VISIBLE
                contactImageLetter.visibility = View.GONE
            }
        }

        // The name view is looked up on every bind rather than cached like the two image views.
        val contactName = containerView.findViewById<TextView>(R.id.contact_name)
        contactName.text = item.username
    }

    class Builder<T: UserInfo>(context : Context) {
        private val inflater : LayoutInflater = LayoutInflater.from(context)
        private var listener : ItemListener<T>? = null

        fun setListener(listener : ItemListener<T>?) : Builder<T> {
            this.listener = listener
            return this
        }

        fun build() : ContactViewHolder<T> {
            // Inflated with no parent, so the layout params of the layout's root are not applied
            // the way they would be inside the list.
            val view = inflater.inflate(R.layout.col_selcontactlist, null, false)
            return ContactViewHolder(view, listener)
        }
    }
}
