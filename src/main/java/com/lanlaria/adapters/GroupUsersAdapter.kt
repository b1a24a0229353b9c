/*
 * Adapter that lists the group chat users of one event, found by eventId in Realm, with rows built
 * by ContactViewHolder.Builder. The init block loads the list once, and an eventId of zero or less
 * gives an empty list.
 */
package com.lanlaria.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.lanlaria.base.adapter.ItemListener
import com.lanlaria.hcontactlist.holder.ContactViewHolder
import com.lanlaria.model.GroupChatUser
import io.realm.Realm

class GroupUsersAdapter(eventId: Int, context: Context, realm: Realm, listener: ItemListener<GroupChatUser>) : AbstractRealmAdapter<GroupChatUser, ContactViewHolder<GroupChatUser>>(context, realm, listener) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactViewHolder<GroupChatUser> {
        return createHolder(parent, viewType)
    }

    private val eventId: Int = eventId

    init {
        // This runs after eventId is assigned above, which loadItems needs. Kotlin runs property
        // initializers and init blocks in declaration order, so an init placed before the property
        // would read 0 and load an empty list.
        items = loadItems(realm)
    }

    override fun loadItems(realm: Realm): MutableList<GroupChatUser> {
        var chatUsers: MutableList<com.lanlaria.model.GroupChatUser>? = null
        if (eventId <= 0) {
            chatUsers = ArrayList<com.lanlaria.model.GroupChatUser>()
        } else {
            val event: com.lanlaria.model.Event? = realm.where(com.lanlaria.model.Event::class.java).equalTo("id", eventId).findFirst()
            // Uses the event's users list directly rather than a copy. Throws if no event has this
            // id or the event has no group chat.
            chatUsers = event!!.groupChat!!.users
        }
        return chatUsers!!
    }

    override fun createHolder(parent: ViewGroup, viewType: Int): ContactViewHolder<GroupChatUser> {

        val context: Context = parent.context
        val holder: ContactViewHolder.Builder<GroupChatUser>? = ContactViewHolder.Builder<com.lanlaria.model.GroupChatUser>(context)
        return holder!!.setListener(listener).build()
    }
}
