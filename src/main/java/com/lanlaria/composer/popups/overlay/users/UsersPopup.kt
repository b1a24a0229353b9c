package com.lanlaria.composer.popups.overlay.users

import android.content.Context
import android.view.ViewGroup
import com.lanlaria.base.adapter.NoOpItemListener
import com.lanlaria.base.model.ChatList
import com.lanlaria.base.model.GroupChatUser2
import com.lanlaria.base.ranking.Filterable2
import com.lanlaria.composer.popups.overlay.OverlayRecyclerView
import com.lanlaria.composer.popups.overlay.users.adapter.UsersAdapter

/**
 * Passes the chat's user list to the adapter as its candidates; the list cast is unchecked and
 * only widens the generic type.
 */
class UsersPopup(context: Context, override var container: ViewGroup, listener: NoOpItemListener<GroupChatUser2<*, *>>, chatLists: ChatList<*, *, *, *, *, *>) : OverlayRecyclerView(context, container, UsersAdapter(context, listener, chatLists.users as List<GroupChatUser2<*, *>>)), Filterable2<UsersAdapter.UsersFilter?> {
    override fun getFilter(): UsersAdapter.UsersFilter? {
        // Null when the adapter is not a Filterable2.
        return (adapter as? Filterable2<*>)?.getFilter() as UsersAdapter.UsersFilter?
    }
}
