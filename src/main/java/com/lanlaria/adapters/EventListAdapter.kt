/*
 * Adapter that lists events from Realm, with optional date-range filtering and selection of
 * several rows. The first list comes from loadItems, which keeps events that have no date or have
 * not yet ended. An inner EventFilter, a RealmRepository exposed through getFilter and getValue,
 * runs a date-range query. When results arrive, it replaces items with them sorted by end_date and
 * redraws. loadData clears the filter and reloads, refresh reapplies it, and the selection calls
 * pass this adapter to SelectionUtils.
 */
package com.lanlaria.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.lanlaria.R
import com.lanlaria.adapters.holders.EventListViewHolder
import com.lanlaria.base.adapter.ItemListener
import com.lanlaria.base.adapter.SelectionListener
import com.lanlaria.base.adapter.SelectionUtils
import com.lanlaria.base.adapter.Selectable
import com.lanlaria.base.collections.ThreadSafeListUtil
import com.lanlaria.base.common.Constants
import com.lanlaria.callback.ItemProvider
import com.lanlaria.callback.Marker
import com.lanlaria.callback.RealmRepository
import com.lanlaria.database.RealmManager
import com.lanlaria.model.DateRange
import com.lanlaria.model.Event
import io.realm.Realm
import io.realm.RealmQuery
import io.realm.RealmResults
import java.util.Date

class EventListAdapter(context: Context, realm: Realm, listener: ItemListener<Event>, adapterListener: Marker) : AbstractRealmAdapter<Event, EventListViewHolder>(context, realm, listener), Selectable<Event>, ItemProvider {
    private val eventFilter: EventFilter = EventFilter(realm)


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EventListViewHolder {
        return createHolder(parent, viewType)
    }

    override fun getFilter(): RealmRepository<*, *>? {
        return getValue()
    }

    override fun getValue(): RealmRepository<*, *>? {
        return eventFilter
    }

    override fun loadItems(realm: Realm?): MutableList<Event> {
        // Queries through RealmManager.getDb() rather than the realm argument. An event is kept
        // when hasDate is false or end_date is at or after now: an event that ended yesterday is
        // dropped, while one ending tomorrow stays.
        val events: RealmResults<Event>? = RealmManager.getDb()?.where(Event::class.java)?.equalTo("hasDate", false)?.or()?.greaterThanOrEqualTo("end_date", Date())?.findAll()
        val validEvents: MutableList<Event> = ArrayList()
        // If any step of the ?. chain yields null, events is null and this throws
        // NullPointerException.
        for (event: Event in events!!) {
            // Skips Realm objects that isValid reports as no longer usable, such as deleted ones.
            if (event.isValid)
                validEvents!!.add(event)
        }
        return validEvents!!.toMutableList()
    }


    override fun createHolder(parent: ViewGroup, viewType: Int): EventListViewHolder {
        val itemView: View = inflater!!.inflate(R.layout.row_eventlist, parent, false)
        return EventListViewHolder(itemView, listener, this)
    }

    /**
     * Backing list for getSelectedItems, the selection store handed to SelectionUtils. It is
     * separate from items.
     */
    private val events: MutableList<Event> = ArrayList<com.lanlaria.model.Event>()!!
    private val selectionItems: ArrayList<SelectionListener> = ArrayList()

    override fun getSelectedItems(): MutableList<Event>? {
        return events
    }

    override fun getList(): MutableList<SelectionListener>? {
        return selectionItems
    }

    override fun getSelectionType(): Constants.SelectionType {
        return SelectionUtils.defaultSelectionType(this)
    }

    override fun setSelected(`val`: Event?, selected: Boolean) {
        SelectionUtils.setSelected(this, `val`, selected)
    }

    override fun clearSelection(isSelected: Boolean) {
        SelectionUtils.resetSelection(this, isSelected)
    }

    override fun select(`val`: Event?) {
        SelectionUtils.toggleSelected(this, `val`)
    }

    /**
     * Reloads every current event and drops the date filter.
     */
    fun loadData(realm: Realm) {
        eventFilter.dateFilter = null
        refresh(realm)
    }

    /**
     * Applies the date filter set on getValue(), or just redraws when there is none.
     */
    fun refresh() {
        // Without a range, the current items are redrawn as they are. With one, EventFilter's
        // processing is left to update items.
        val range = eventFilter.dateFilter
        if (range != null) {
            eventFilter.process(range)
        } else {
            notifyDataSetChanged()
        }
    }

    /**
     * Counts the base items, which hold the filtered results after a filter has been applied, not
     * the selection.
     */
    fun getEventCount(): Int {
        return items.size
    }

    /**
     * Leaving selection mode clears the selection and redraws the rows.
     */
    fun setSelectionMode(enabled: Boolean) {
        if (!enabled) {
            clearSelection(false)
        }
        notifyDataSetChanged()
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

    override fun isSelected(`val`: Event?): Boolean {
        return SelectionUtils.isSelected(this, `val`)
    }

    override fun isSelectable(`val`: Event?): Boolean {
        return `val` != null
    }

    override fun onChanged() {
        SelectionUtils.notifyAllListeners(this)
    }

    /**
     * An inner class, so applyResults can replace the outer adapter's items and call its
     * notifyDataSetChanged.
     */
    private inner class EventFilter(realm: Realm) : RealmRepository<Event, DateRange>(realm) {

        /**
         * The range set through setDateFilter wins over the one passed in.
         */
        override fun convert(o: DateRange): RealmResults<Event>? {
            return queryEvents(dateFilter ?: o)
        }

        override fun deliver(o: RealmResults<Event>?) {
            applyResults(o)
        }


        fun queryEvents(query: DateRange?): RealmResults<Event>? {
            val events: RealmQuery<Event>?
            if (query!!.endDate == null || query?.start == null) {
                events = realm!!.where(Event::class.java)
            } else {
                // Overlap test: an event is kept when it starts on or before the range end and
                // ends on or after the range start. For a range of days 10 to 20, an event on days
                // 18 to 25 matches and one ending on day 9 does not. Events without a date are
                // excluded in this branch.
                events = realm!!.where(Event::class.java).equalTo("hasDate", true)?.lessThanOrEqualTo("start_date", query.endDate)?.greaterThanOrEqualTo("end_date", query.start)
            }

            return events!!.findAll()
        }

        fun applyResults(results: RealmResults<Event>?) {
            // sort returns a new RealmResults in ascending end_date order. items is replaced
            // wholesale, so row positions can change.
            this@EventListAdapter.items = results!!.sort("end_date")
            notifyDataSetChanged()
            // The base deliver runs after the redraw, so it sees the new items.
            super.deliver(results)
        }

    }
}
