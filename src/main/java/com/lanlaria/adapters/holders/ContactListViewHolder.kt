/*
 * Draws one contact-list row: an avatar decoded from Base64 image data or a coloured initial, the
 * list name, and a count of its member contacts. On every setItem the holder hands itself to the
 * Selectable adapter as a SelectionListener and then draws the selection mark. onChanged redraws
 * that mark when the selection changes. How the mark looks depends on the adapter's selectionType.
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
import com.lanlaria.base.common.Constants
import com.lanlaria.base.dialogs.AppResources
import com.lanlaria.base.util.ImageUtils
import com.lanlaria.base.util.NameUtils
import com.lanlaria.base.views.TextAwesome
import com.lanlaria.model.ContactLists
import kotlinx.android.extensions.LayoutContainer

class ContactListViewHolder(override val containerView: View, listener: ItemListener<ContactLists>, private val adapter: Selectable<ContactLists>) : BaseViewHolder<ContactLists>(containerView, listener), LayoutContainer, SelectionListener {

    /**
     * Both avatar views are looked up once, when the holder is built, and reused each time the
     * holder is bound.
     */
    private val contactImage = containerView.findViewById<ImageView>(R.id.contactImage)
    private val contactImageLetter = containerView.findViewById<TextView>(R.id.contactImageLetter)

    init {
        contactImage.setOnClickListener {
            // The preview gets the raw image data in the "imgData" extra, not a URL. It opens only
            // when that data is non-empty and the context is an Activity.
            if (item.image != null && item.image?.isNotEmpty()!! && context is Activity) {
                val intent = Intent(context, ImagePreviewActivity::class.java)
                intent.putExtra("imgData", item.image)
                val options = ActivityOptionsCompat.makeSceneTransitionAnimation(context as Activity, contactImage, "profileImg")
                context.startActivity(intent, options.toBundle())
            }

        }
    }

    override fun setItem(item: ContactLists) {
        super.setItem(item)
        // Registers this holder with the adapter on every bind, before the selection state is
        // drawn below.
        adapter.addItem(this)
        // The bitmap is decoded from Base64 on every bind. Without image data, the first letter of
        // the name is shown on a colour that AppResources.getColorForName picks from the name.
        if (item.image != null && item.image!!.isNotEmpty()) {
            contactImage.setImageBitmap(ImageUtils.getBitmapFromB64(item.image!!))
            contactImage.visibility = View.VISIBLE
            contactImageLetter.visibility = View.GONE
        } else {
            val nameLetter = NameUtils.getNameFirstLetter(item.name)
            contactImageLetter.text = nameLetter
            contactImageLetter.setBackgroundColor(AppResources.getColorForName(item.name, contactImageLetter.context))
            contactImageLetter.visibility = View.VISIBLE
            contactImage.visibility = View.GONE
        }
        containerView.findViewById<TextView>(ViewIds.contactName).text = item.name
        // The status line is a formatted string resource. For example, a list with 3 contacts
        // passes 3 into numerocontatti.
        containerView.findViewById<TextView>(ViewIds.contactStatus).text = context.getString(R.string.numerocontatti, item.contacts.size)
        updateSelectionState()
    }

    /**
     * Returns early when the item is no longer valid and leaves the check view untouched. A
     * selected item gets a green check-circle in Normal mode or a red times-circle in Delete mode.
     * A selection type other than these two also leaves the view as it was. An unselected item's
     * check is GONE.
     */
    private fun updateSelectionState() {
        if (!item.isValid) return
        if (adapter.isSelected(item)) {
            when (adapter.selectionType) {
                Constants.SelectionType.Normal -> containerView.findViewById<TextAwesome>(ViewIds.contactCheck).apply {
                    setTextColor(ContextCompat.getColor(context, R.color.system_green))
                    text = context.getString(R.string.fa_check_circle)
                    visibility = View.VISIBLE
                }
                Constants.SelectionType.Delete -> containerView.findViewById<TextAwesome>(ViewIds.contactCheck).apply {
                    setTextColor(ContextCompat.getColor(context, R.color.system_red))
                    text = context.getString(R.string.fa_times_circle)
                    visibility = View.VISIBLE
                }
            }
        } else {
            containerView.findViewById<TextAwesome>(ViewIds.contactCheck).visibility = View.GONE
        }
    }

    /**
     * Called when the selection changes. After the state is applied again, the check view is
     * invalidated so the new icon and colour are drawn.
     */
    override fun onChanged() {
        updateSelectionState()
        containerView.findViewById<TextAwesome>(ViewIds.contactCheck).invalidate()
    }
}
