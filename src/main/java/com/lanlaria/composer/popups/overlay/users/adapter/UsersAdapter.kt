package com.lanlaria.composer.popups.overlay.users.adapter

import android.content.Context
import android.view.ViewGroup
import com.lanlaria.base.adapter.BaseListAdapter
import com.lanlaria.base.adapter.ItemListener
import com.lanlaria.base.model.GroupChatUser2
import com.lanlaria.base.ranking.Filterable2
import com.lanlaria.base.ranking.Transformer
import com.lanlaria.composer.R
import io.reactivex.Observable
import io.reactivex.Single

/**
 * Lists the chat's users that can be mentioned, narrowed down to the usernames containing the
 * typed text.
 */
class UsersAdapter(context: Context, listener: ItemListener<GroupChatUser2<*, *>>, private val users: List<GroupChatUser2<*, *>>)
    : BaseListAdapter<GroupChatUser2<*, *>, UserViewHolder>(context, listener), Filterable2<UsersAdapter.UsersFilter> {

    private val usersFilter = UsersFilter()

    init {
        // Every user is listed until a query narrows the list.
        usersFilter.process(null)
    }

    inner class UsersFilter : Transformer<GroupChatUser2<*, *>, String?, Single<List<GroupChatUser2<*, *>>>>() {

        /**
         * Always searches the full user list, so deleting characters brings users back.
         */
        override fun convert(query: String?): Single<List<GroupChatUser2<*, *>>> =
                Observable.fromIterable(users)
                        .filter(UsernameFilterPredicate(query))
                        .toList()

        override fun deliver(results: Single<List<GroupChatUser2<*, *>>>?) {
            results?.subscribe({
                items = it
                notifyDataSetChanged()
            }, UsersSearchErrorLogger)
            super.deliver(results)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            UserViewHolder(inflater.inflate(R.layout.row_user, parent, false), listener)

    override fun getFilter() = usersFilter
}
