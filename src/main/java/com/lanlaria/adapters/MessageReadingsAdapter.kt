/*
 * Adapter that lists the read records of one message, matched through the message link by
 * messageID and sorted by messageStatus. Each record is shown by a ReadingViewHolder on
 * row_reading. Items are loaded once, in init.
 */
package com.lanlaria.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.lanlaria.R
import com.lanlaria.adapters.holders.ReadingViewHolder
import com.lanlaria.model.ChatMessagesReadings
import io.realm.Realm
import io.realm.RealmList

class MessageReadingsAdapter(context: Context?, realm: Realm, private val messageID: String) : AbstractRealmAdapter<ChatMessagesReadings, ReadingViewHolder>(context, realm) {
    /**
     * Declared before init, so it is already true when init calls loadItems. While false,
     * loadItems returns an empty unmanaged RealmList instead of querying.
     */
    private var loaded: Boolean = true

    init {
        items = loadItems(realm)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReadingViewHolder {
        return createHolder(parent, viewType)
    }


    override fun loadItems(realm: Realm): MutableList<ChatMessagesReadings>? {
        if (loaded)
            // Filters on the linked message's messageID field path, then sorts ascending by
            // messageStatus.
            return realm.where(ChatMessagesReadings::class.java)?.
                    equalTo("message.messageID", messageID)?.
                    findAll()!!.sort("messageStatus")
        return RealmList<com.lanlaria.model.ChatMessagesReadings>()
    }

    override fun createHolder(parent: ViewGroup, viewType: Int): ReadingViewHolder {
        // With parent as root, the row root's layout_ attributes are applied.
        val view: View = inflater!!.inflate(R.layout.row_reading, parent, false)
        return ReadingViewHolder(view, listener)
    }

}
