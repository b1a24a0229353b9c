/*
 * Adapter that lists the users who chose one poll answer, taken from the answer's answersUsers
 * links, with ContactViewHolder2 rows on row_contactlist. init calls loadUsers, which loads only
 * once because of the loaded flag.
 */
package com.lanlaria.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.lanlaria.R
import com.lanlaria.adapters.holders.ContactViewHolder2
import com.lanlaria.base.adapter.ItemListener
import com.lanlaria.model.GroupChatUser
import com.lanlaria.model.PollAnswers
import com.lanlaria.model.PollAnswersUsers
import io.realm.Realm
import io.realm.RealmList

class PollAnswerUsersAdapter(context: Context, realm: Realm, listener: ItemListener<GroupChatUser>?, private val answer: PollAnswers) : AbstractRealmAdapter<GroupChatUser, ContactViewHolder2>(context, realm, listener) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactViewHolder2 {
        return createHolder(parent, viewType)
    }

    /**
     * Declared before init, so it is false when loadUsers runs from init. loadItems returns null
     * until it becomes true.
     */
    private var loaded: Boolean = false

    init {
        loadUsers()
    }

    fun loadUsers() {
        if (!loaded) {
            loaded = true
            // loaded is set first because loadItems returns null while it is false. Passes null
            // because the users come from the answer object, not from a query.
            items = loadItems(null)
            notifyDataSetChanged()
        }
    }

    override fun loadItems(realm: Realm?): MutableList<GroupChatUser>? {
        if (!loaded)
            return null
        val answersUsers: RealmList<PollAnswersUsers>? = answer.answersUsers
        // Maps each link to its user and drops links without one: three links with one null user
        // give two rows. Throws if answersUsers is null.
        return answersUsers!!.map { it.eventUserEntity }.filterNotNull().toMutableList()
    }

    override fun createHolder(parent: ViewGroup, viewType: Int): ContactViewHolder2 {
        val itemView: View = inflater!!.inflate(R.layout.row_contactlist, parent, false)
        return ContactViewHolder2(itemView, listener)
    }

}
