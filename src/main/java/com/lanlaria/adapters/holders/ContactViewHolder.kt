/*
 * Draws one contact row: a rounded avatar loaded from the contact's URL, the contact's name and
 * status, and an optional selection check. Without a picture, app users get a coloured initial and
 * other contacts get the default user image. The Selectable adapter may be null. In that case the
 * holder never registers and the check stays hidden.
 */
package com.lanlaria.adapters.holders

import android.app.Activity
import android.content.Intent
import android.support.v4.app.ActivityOptionsCompat
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.lanlaria.ModuleRes.ViewIds
import com.lanlaria.R
import com.lanlaria.activities.main.ImagePreviewActivity
import com.lanlaria.base.adapter.ItemListener
import com.lanlaria.base.adapter.Selectable
import com.lanlaria.base.adapter.SelectionListener
import com.lanlaria.base.adapter.holder.BaseViewHolder
import com.lanlaria.base.dialogs.AppResources
import com.lanlaria.base.util.NameUtils
import com.lanlaria.base.views.TextAwesome
import com.lanlaria.model.Contacts
import kotlinx.android.extensions.LayoutContainer

class ContactViewHolder(override val containerView: View,
                        listener: ItemListener<Contacts>,
                        private val adapter: Selectable<Contacts>?) : BaseViewHolder<Contacts>(containerView, listener), LayoutContainer, SelectionListener {

    private val contactImage = containerView.findViewById<ImageView>(R.id.contactImage)
    private val contactImageLetter = containerView.findViewById<TextView>(R.id.contactImageLetter)

    init {
        contactImage.setOnClickListener {
            // Opens the preview only for a URL that is non-null, not "null" and non-empty, and
            // only from an Activity context.
            if (item.imageUrl != null && item.imageUrl != "null") {
                if (item.imageUrl != null && item.imageUrl?.isNotEmpty()!! && context is Activity) {
                    val intent = Intent(context, ImagePreviewActivity::class.java)
                    intent.putExtra("imgURL", item.imageUrl)
                    val options = ActivityOptionsCompat.makeSceneTransitionAnimation(context as Activity, contactImage, "profileImg")
                    context.startActivity(intent, options.toBundle())
                }
            }
        }
    }

    override fun setItem(item: Contacts) {
        super.setItem(item)
        // There are three avatar cases. A usable URL is loaded rounded, with default_user_image as
        // the fallback. For example, with an empty URL, isIsUsingApp true gives the initial of the
        // username, and false gives the default image.
        if (item.imageUrl != null && item.imageUrl!!.isNotEmpty() && item.imageUrl != "null") {
            AppResources.getInstance().loadRoundedImage(item.imageUrl, contactImage, R.drawable.default_user_image)
            contactImage.visibility = View.VISIBLE
            contactImageLetter.visibility = View.GONE
        } else {
            if (item.isIsUsingApp) {
                val nameLetter = NameUtils.getNameFirstLetter(item.username)
                contactImageLetter.text = nameLetter
                contactImageLetter.setBackgroundColor(AppResources.getColorForName(item.username, contactImageLetter.context))
                contactImageLetter.visibility = View.VISIBLE
                contactImage.visibility = View.GONE
            } else {
                val placeholder = ContextCompat.getDrawable(context, R.drawable.default_user_image)
                contactImage.setImageDrawable(placeholder)
                contactImage.visibility = View.VISIBLE
                contactImageLetter.visibility = View.GONE
            }
        }
        containerView.findViewById<TextView>(ViewIds.contactName).text = item.username
        containerView.findViewById<TextView>(ViewIds.contactStatus).text = item.status
        // The holder registers after its fields are bound, then calls onChanged so the check
        // matches the selection at once.
        adapter?.addItem(this)
        onChanged()
    }

    override fun onChanged() {
        if (!item.isValid) return
        // A null adapter makes the comparison false, so the check stays hidden. INVISIBLE rather
        // than GONE keeps the check's space, so the row layout does not shift when the selection
        // toggles.
        containerView.findViewById<TextAwesome>(ViewIds.contactCheck).visibility = if (adapter?.isSelected(item) == true) View.VISIBLE else View.INVISIBLE
        containerView.findViewById<TextAwesome>(ViewIds.contactCheck).invalidate()
    }

}
