/*
 * Adapts a list of users into contact cells, with an optional near-friends cell first and an
 * optional add-contact cell after the users. getItemCount, getItemViewType and getItem share one
 * offset rule: when near friends is shown, adapter position 0 is that cell and user rows shift
 * down by one. The adapter also acts as a Selectable holding a single list-wide flag, not per-item
 * selection. Changes to the flag go through onChanged to SelectionUtils, and holders such as the
 * near-friends cell register as listeners through addItem.
 */
package com.lanlaria.hcontactlist.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.lanlaria.base.adapter.BaseListAdapter
import com.lanlaria.base.adapter.ItemListener
import com.lanlaria.base.adapter.Selectable
import com.lanlaria.base.adapter.SelectionListener
import com.lanlaria.base.adapter.SelectionUtils
import com.lanlaria.base.adapter.holder.BaseViewHolder
import com.lanlaria.base.collections.ThreadSafeListUtil
import com.lanlaria.base.common.Constants
import com.lanlaria.base.model.UserInfo
import com.lanlaria.hcontactlist.R
import com.lanlaria.hcontactlist.holder.ContactViewHolder
import com.lanlaria.hcontactlist.holder.NearFriendsViewHolder

class ContactListAdapter<T: UserInfo>(context: Context, listener: ItemListener<T>) : BaseListAdapter<T, BaseViewHolder<T>>(context, listener), Selectable<Void?> {

    private var showAddContact: Boolean = false
    private var showNearFriends: Boolean = false
    private var selected: Boolean = false
    private val selectionItems: ArrayList<SelectionListener> = ArrayList()


    fun setShowAddContact(showAddContact : Boolean) {
        this.showAddContact = showAddContact
    }

    fun setShowNearFriends(showNearFriends : Boolean) {
        this.showNearFriends = showNearFriends
    }

    /**
     * Positions past the user list, including the add-contact slot, yield null.
     */
    override fun getItem(position : Int) : T? {
        var adjustedPosition = position
        // The near-friends cell occupies the first position
        if (showNearFriends && adjustedPosition > 0)
            --adjustedPosition
        return if (adjustedPosition < items.size)
            items[adjustedPosition]
        else
            null
    }

    companion object {

        const val ITEM_TYPE = 0

        const val ADD_ITEM_TYPE = 1

        const val NEAR_FRIENDS_ITEM_TYPE = 2
    }


    /**
     * Example with near friends on and 3 users: position 0 is the near-friends type, positions 1
     * to 3 map to users 0 to 2 as ITEM_TYPE, and position 4 maps to index 3, past the list, so it
     * becomes ADD_ITEM_TYPE.
     */
    override fun getItemViewType(position: Int): Int {
        var position : Int = position
        if (showNearFriends) {
            if (position == 0)
                return NEAR_FRIENDS_ITEM_TYPE
            else
                --position
        }
        return if (position < items.size) ITEM_TYPE else ADD_ITEM_TYPE
    }

    /**
     * Each enabled special cell adds one slot, so 3 users with both flags on give a count of 5.
     */
    override fun getItemCount(): Int {
        return items.size + (if (showAddContact) 1 else 0) + (if (showNearFriends) 1 else 0)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<T> {
        val viewHolder: BaseViewHolder<T>
        when(viewType) {
            ITEM_TYPE -> {
                val v = inflater.inflate(R.layout.col_selcontactlist, parent, false)
                viewHolder = ContactViewHolder(v, listener)
            }

            NEAR_FRIENDS_ITEM_TYPE -> {
                val v = inflater.inflate(R.layout.col_nearfriends, parent, false)
                // The near-friends holder gets this adapter so it can read the selection flag and
                // register itself as a listener.
                viewHolder = NearFriendsViewHolder(v, listener, this)
            }

            else -> {
                // Any view type other than the two handled above, in practice ADD_ITEM_TYPE, gets
                // an anonymous holder whose click reports an Add action with no item.
                val v = inflater.inflate(R.layout.col_addcontact, parent, false)
                viewHolder = object : BaseViewHolder<T>(v, listener) {
                    override fun onClick(view: View) {
                        if (listener != null)
                            listener!!.onItemAction(null, Constants.ItemActions.Add, view)
                    }
                }
            }
        }
        return viewHolder
    }

    override fun getList(): List<SelectionListener> = selectionItems

    /**
     * Holders call this on every bind, so registration goes through addIfAbsent rather than a
     * plain add.
     */
    override fun addItem(item: SelectionListener): Boolean = ThreadSafeListUtil.addIfAbsent(this, item)


    override fun isSelected(item: Void?): Boolean = selected

    /**
     * Every change of the flag runs onChanged so registered listeners can redraw.
     */
    override fun setSelected(item: Void?, selected : Boolean) {
        this.selected = selected
        onChanged()
    }

    override fun getSelectedItems(): List<Void?>? {
        return null
    }

    /**
     * Flips the whole-list flag.
     */
    fun toggleSelected(item: Void?) {
        setSelected(item, !isSelected(item))
    }

    /**
     * With update false the flag is cleared silently and listeners are not told.
     */
    override fun clearSelection(update: Boolean) {
        selected = false
        if (update) onChanged()
    }

    override fun getSelectionType(): Constants.SelectionType = SelectionUtils.defaultSelectionType(this)

    /**
     * Listeners are notified only after the flag has been reset, so they always see it as false.
     */
    override fun notifyListeners() {
        clearSelection(true)
    }

    override fun onChanged() {
        SelectionUtils.notifyAllListeners(this)
    }
}
