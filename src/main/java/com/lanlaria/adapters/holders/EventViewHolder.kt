/*
 * Renders one event card inside a FoldingCell. The card shows the author avatar, event picture,
 * title, optional date and location blocks, publish time, author name, participant count,
 * description and RSVP buttons. Every view is looked up by id from containerView on each bind, not
 * cached. The button listeners set in init pass the holder's current item and an action constant
 * to the ItemListener. A row click toggles the fold and logs an analytics event when the card is
 * being opened. Which groups are visible depends on the event's fields and the current user's
 * status.
 */
package com.lanlaria.adapters.holders

import android.support.constraint.Group
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.lanlaria.R
import com.lanlaria.ViewIds
import com.lanlaria.base.AppPreferences
import com.lanlaria.base.adapter.ItemListener
import com.lanlaria.base.adapter.holder.BaseViewHolder
import com.lanlaria.base.common.Constants
import com.lanlaria.base.common.EventName
import com.lanlaria.base.dialogs.AppResources
import com.lanlaria.base.views.TextAwesome
import com.lanlaria.database.RealmManager
import com.lanlaria.helper.DateHelper
import com.lanlaria.model.Contacts
import com.lanlaria.model.Event
import com.google.firebase.analytics.FirebaseAnalytics
import com.ramotion.foldingcell.FoldingCell
import de.hdodenhof.circleimageview.CircleImageView
import kotlinx.android.extensions.LayoutContainer
import java.util.Calendar

class EventViewHolder(override val containerView: View, listener: ItemListener<Event>) : BaseViewHolder<Event>(containerView, listener), LayoutContainer {

    init {
        setupListeners()
    }

    private fun setupListeners() {
        // These lambdas read item when clicked, so a recycled holder reports whichever event was
        // bound last.
        containerView.findViewById<Button>(ViewIds.eventYesBtn).setOnClickListener { v -> listener?.onItemAction(item, Constants.ItemActions.EventAccept, v) }
        containerView.findViewById<Button>(ViewIds.eventMaybeBtn).setOnClickListener { v -> listener?.onItemAction(item, Constants.ItemActions.EventMaybe, v) }
        containerView.findViewById<Button>(ViewIds.eventChatBtn).setOnClickListener { v -> listener?.onItemAction(item, Constants.ItemActions.EventChat, v) }
    }

    override fun bind(item: Event) {
        super.bind(item)

        val picUrl = item.profilePicUrl
        // A null or empty URL falls back to the default user drawable, which replaces any image
        // left from an earlier bind.
        if (!picUrl.isNullOrEmpty()) {
            AppResources.getInstance().loadImage(picUrl, containerView.findViewById(ViewIds.authorImg))
        } else {
            containerView.findViewById<CircleImageView>(ViewIds.authorImg)
                    .setImageResource(R.drawable.ic_default_user)
        }

        val eventDataPicUrl = item.url_picture
        if (!eventDataPicUrl.isNullOrEmpty()) {
            AppResources.getInstance().loadImage(eventDataPicUrl, containerView.findViewById(ViewIds.eventDataImage))
        } else {
            containerView.findViewById<ImageView>(ViewIds.eventDataImage)
                    .setImageResource(R.drawable.event_bg)
        }


        containerView.findViewById<TextView>(ViewIds.titleText).text = item.subject
        containerView.findViewById<TextView>(ViewIds.eventDataTitle).text = item.subject

        if (item.isHasDate) {
            // The formatted date is split on spaces, with the first token as the day and the
            // second as the month. If the formatter returned "12 Mar", parts would be ["12",
            // "Mar"]. dropLastWhile removes empty tokens left by trailing spaces.
            val parts = DateHelper.formatDayMonth(item.start_date).split(" ").dropLastWhile { it.isEmpty() }.toTypedArray()
            containerView.findViewById<TextView>(ViewIds.eventDay).text = parts[0]
            containerView.findViewById<TextView>(ViewIds.eventMonth).text = parts[1]

            val calStart = Calendar.getInstance()
            calStart.time = item.start_date
            // A Calendar is built from start_date because formatRelativeDate takes a Calendar,
            // while formatTime takes the Date directly.
            containerView.findViewById<TextView>(ViewIds.eventCalTitle).text = DateHelper.formatRelativeDate(calStart, context)
            containerView.findViewById<TextView>(ViewIds.eventCalText).text = context.getString(R.string.hour, DateHelper.formatTime(item.start_date))

            containerView.findViewById<Group>(ViewIds.dateGroup).visibility = View.VISIBLE
        } else {
            containerView.findViewById<Group>(ViewIds.dateGroup).visibility = View.GONE
        }

        // The address is shown only when location is non-empty. A non-empty address alone keeps
        // the map group hidden.
        if (!item.location.isNullOrEmpty()) {
            containerView.findViewById<TextView>(ViewIds.eventMapText).text = item.location
            containerView.findViewById<TextView>(ViewIds.eventMapTitle).text = item.address
            containerView.findViewById<Group>(ViewIds.mapGroup).visibility = View.VISIBLE
        } else {
            containerView.findViewById<Group>(ViewIds.mapGroup).visibility = View.GONE
        }

        containerView.findViewById<TextView>(ViewIds.pubDateText).text = DateHelper.formatSqlDateTime(item.updatedAt)


        // Owner name resolution starts with the embedded owner object. It uses the contact
        // username, then "you" if the owner's uuid matches the stored user uuid, then the owner's
        // own username. Next it tries ownerId: matched against the stored user id, then a local
        // contact lookup, then displayName. Otherwise the author line is hidden and ownerName
        // stays "".
        var ownerName = ""
        when {
            item.owner != null -> {
                ownerName = if (item.owner!!.contact != null)
                    item.owner!!.contact.username
                else if (item.owner!!.uuid == AppPreferences.getInstance().userUuid)
                    context.getString(R.string.you)
                else
                    item.owner!!.username
                containerView.findViewById<TextView>(ViewIds.authorText).visibility = View.VISIBLE
            }
            item.ownerId != null -> {
                when {
                    item.ownerId == AppPreferences.getInstance().userId -> {
                        ownerName = context.getString(R.string.you)
                        containerView.findViewById<TextView>(ViewIds.authorText).visibility = View.VISIBLE
                    }
                    else -> {
                        // This is a database query on every bind of an event that has an ownerId
                        // but no embedded owner.
                        val owner = Contacts.getById(item.ownerId, RealmManager.getDb())
                        if (owner != null) {
                            ownerName = owner.username
                            containerView.findViewById<TextView>(ViewIds.authorText).visibility = View.VISIBLE
                        } else if (!item.displayName.isNullOrEmpty()) {
                            ownerName = item.displayName
                            containerView.findViewById<TextView>(ViewIds.authorText).visibility = View.VISIBLE
                        } else {
                            containerView.findViewById<TextView>(ViewIds.authorText).visibility = View.GONE
                        }
                    }
                }
            }
            else -> {
                containerView.findViewById<TextView>(ViewIds.authorText).visibility = View.GONE
            }
        }
        containerView.findViewById<TextView>(ViewIds.authorText).text = ownerName

        // The group chat's member count takes precedence. If there is no groupChat, or its users
        // list is null, invitedNum is used.
        val usersLength = item.groupChat?.users?.size ?: item.invitedNum
        containerView.findViewById<TextAwesome>(ViewIds.participantsText).text =
                context.getString(R.string.invited_num, usersLength)

        // The subtitle is always set, so a hidden author yields the string formatted with an empty
        // name.
        containerView.findViewById<TextView>(ViewIds.eventDataSubtitle).text = context.getString(R.string.proposto_da, ownerName)

        containerView.findViewById<TextView>(ViewIds.eventDataDesc).text = item.desc

        // An Accepted or Maybe status hides the RSVP buttons and shows the chat button. Every
        // other status reverses that.
        when (Constants.EventUserStatus.fromIndex(item.status)) {
            Constants.EventUserStatus.Accepted, Constants.EventUserStatus.Maybe -> {
                containerView.findViewById<Group>(ViewIds.actionBtnGroup).visibility = View.GONE
                containerView.findViewById<Button>(ViewIds.eventChatBtn).visibility = View.VISIBLE
            }
            else -> {
                containerView.findViewById<Group>(ViewIds.actionBtnGroup).visibility = View.VISIBLE
                containerView.findViewById<Button>(ViewIds.eventChatBtn).visibility = View.GONE

            }
        }
    }

    override fun onClick(v: View?) {
        // The card is checked before toggling, so the event is logged only when this click will
        // unfold it.
        if (!containerView.findViewById<FoldingCell>(ViewIds.folding_cell).isUnfolded) {
            FirebaseAnalytics.getInstance(context).logEvent(EventName.PING_VIEW.eventName, null)
        }

        // Passing false to toggle keeps the fold animation; true would skip it.
        containerView.findViewById<FoldingCell>(ViewIds.folding_cell).toggle(false)
    }

}
