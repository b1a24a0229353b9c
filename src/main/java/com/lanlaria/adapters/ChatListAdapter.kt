/*
 * Adapter that shows every ChatLists record from Realm, using one of two row holders per record,
 * and supports selecting several rows. loadItems copies the query result into a list.
 * getItemViewType marks a chat as GROUP only when it is an event chat with an event attached.
 * createHolder maps that ordinal back to ViewType to pick ChatListItemViewHolder or
 * ChatListRowHolder, both inflated from row_chatlist. Each selection call is passed to
 * SelectionUtils along with this adapter, which exposes its selection and listener lists through
 * getSelectedItems and getList.
 */
package com.lanlaria.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.lanlaria.R
import com.lanlaria.adapters.holders.ChatListItemViewHolder
import com.lanlaria.adapters.holders.ChatListRowHolder
import com.lanlaria.adapters.holders.ChatListViewHolder
import com.lanlaria.base.adapter.ItemListener
import com.lanlaria.base.adapter.SelectionListener
import com.lanlaria.base.adapter.SelectionUtils
import com.lanlaria.base.adapter.Selectable
import com.lanlaria.base.collections.ThreadSafeListUtil
import com.lanlaria.base.common.Constants
import com.lanlaria.model.ChatLists
import io.realm.Realm
import io.realm.RealmResults

class ChatListAdapter(context: Context, realm: Realm, listener: ItemListener<ChatLists>) : AbstractRealmAdapter<ChatLists, ChatListViewHolder>(context, realm, listener), Selectable<ChatLists> {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatListViewHolder {
        return createHolder(parent, viewType)
    }

    override fun getSelectedItems(): MutableList<ChatLists>? {
        return chatLists
    }

    override fun getList(): MutableList<SelectionListener>? {
        return selectionItems
    }

    override fun loadItems(realm: Realm): MutableList<ChatLists> {
        val chatLists: RealmResults<ChatLists> = realm.where(ChatLists::class.java).findAll()
        // toMutableList copies the live RealmResults into a plain list. Which chats it contains
        // stays fixed until reloadItems runs, while the objects in it remain Realm-managed.
        return chatLists.toMutableList()
    }

    override fun getItemViewType(position: Int): Int {
        val chatLists: ChatLists = getItem(position)
        // An event chat whose event is null is shown as SINGLE. The ordinal returned here is what
        // createHolder receives as viewType, so the two must stay in step with the ViewType order.
        return (if (chatLists.isEventChat && chatLists.event != null) ViewType.GROUP else ViewType.SINGLE).ordinal
    }


    override fun createHolder(parent: ViewGroup, viewType: Int): ChatListViewHolder {
        // Indexes ViewType.values() with the ordinal from getItemViewType: 0 is SINGLE and 1 is
        // GROUP. Any other value throws ArrayIndexOutOfBoundsException.
        val type: ViewType = ViewType.values()[viewType]
        val holder: ChatListViewHolder = when (type) {
            ViewType.SINGLE -> {
                // Both branches inflate the same layout, using parent for layout params without
                // attaching to it. Only the holder class differs.
                val itemView: View = inflater!!.inflate(R.layout.row_chatlist, parent, false)
                ChatListRowHolder(itemView, listener, this)
            }
            ViewType.GROUP -> {
                val itemView: View = inflater!!.inflate(R.layout.row_chatlist, parent, false)
                ChatListItemViewHolder(itemView, listener, this)

            }
        }
        return holder
    }


    private enum class ViewType {
        SINGLE, GROUP
    }

    /**
     * The selection store exposed to SelectionUtils through getSelectedItems.
     */
    val chatLists: MutableList<ChatLists> = ArrayList<com.lanlaria.model.ChatLists>()!!
    /**
     * Row listeners registered through addItem, exposed to SelectionUtils through getList.
     */
    private val selectionItems: ArrayList<SelectionListener> = ArrayList()
    val selectedIds: MutableList<String> = ArrayList()
    val selectedNames: MutableList<String> = ArrayList()
    val pendingIds: MutableList<String> = ArrayList()
    override fun getSelectionType(): Constants.SelectionType {
        return SelectionUtils.defaultSelectionType(this)
    }

    override fun setSelected(`val`: ChatLists?, selected: Boolean) {
        SelectionUtils.setSelected(this, `val`, selected)
    }

    override fun clearSelection(isSelected: Boolean) {
        SelectionUtils.resetSelection(this, isSelected)
    }

    override fun select(`val`: ChatLists?) {
        SelectionUtils.toggleSelected(this, `val`)
    }

    fun reloadItems(realm: Realm) {
        refresh(realm)
    }

    /**
     * Returns the base adapter's index for chatList, which can be passed to refreshItem to redraw
     * only that row.
     */
    fun positionOf(chatList: ChatLists): Int {
        return indexOf(chatList)
    }

    fun refreshItem(position: Int) {
        notifyItemChanged(position)
    }

    /**
     * Registers a row as a listener of selection changes, once.
     */
    override fun addItem(item: SelectionListener?): Boolean {
        return ThreadSafeListUtil.addIfAbsent(this, item)
    }

    override fun notifyListeners() {
        SelectionUtils.clearSelection(this)
    }

    override fun isSelected(`val`: ChatLists?): Boolean {
        return SelectionUtils.isSelected(this, `val`)
    }

    override fun isSelectable(`val`: ChatLists?): Boolean {
        return ThreadSafeListUtil.addIfAbsent(this, `val`)
    }

    override fun onChanged() {
        SelectionUtils.notifyAllListeners(this)
    }
}
