/*
 * Adapter for one poll's answers in two modes chosen by showVotes: a results view with vote-count
 * rows, or an answering view with selectable rows. init runs loadAnswers once. loadItems returns
 * every answer in both modes, and in the answering view it first marks the current user's own
 * answers as selected. createHolder picks the row layout and holder from the poll's category: Text
 * and Date share one pair, Photo uses another. The selection calls pass this adapter to
 * SelectionUtils, which gets the answers and selectionItems lists through getSelectedItems and
 * getList.
 */
package com.lanlaria.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.lanlaria.R
import com.lanlaria.adapters.holders.PhotoVotesViewHolder
import com.lanlaria.adapters.holders.PollAnswersViewHolder
import com.lanlaria.adapters.holders.PollPhotoAnswersViewHolder
import com.lanlaria.adapters.holders.VotesViewHolder
import com.lanlaria.base.adapter.ItemListener
import com.lanlaria.base.adapter.SelectionListener
import com.lanlaria.base.adapter.SelectionUtils
import com.lanlaria.base.adapter.Selectable
import com.lanlaria.base.adapter.holder.BaseViewHolder
import com.lanlaria.base.common.Constants
import com.lanlaria.base.collections.ThreadSafeListUtil
import com.lanlaria.database.RealmManager
import com.lanlaria.model.PollAnswers
import com.lanlaria.model.Polls
import io.realm.Realm
import io.realm.RealmList

/**
 * The holder type is BaseViewHolder<*> because createHolder returns one of four holder classes
 * depending on mode and category.
 */
class PollAnswersAdapter(context: Context, realm: Realm, private val poll: Polls, private val showVotes: Boolean, listener: ItemListener<PollAnswers>) : AbstractRealmAdapter<PollAnswers, BaseViewHolder<*>>(context, realm, listener), Selectable<PollAnswers> {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> {
        return createHolder(parent, viewType)
    }

    /**
     * Guard for loadAnswers. loadItems returns an empty list while it is false.
     */
    private var loaded: Boolean = false

    // Both lists must exist before the first load, which already marks answers as selected
    private val selectionItems: ArrayList<SelectionListener> = ArrayList()
    private val answers: MutableList<PollAnswers> = ArrayList()

    init {
        loadAnswers()
    }

    override fun loadItems(realm: Realm?): MutableList<PollAnswers>? {
        if (!loaded)
            return ArrayList<PollAnswers>()
        if (showVotes)
            // Results view: a copy of all answers, with nothing marked as selected.
            return poll.answers.toMutableList()

        val myAnswers: MutableList<PollAnswers>? = ArrayList<PollAnswers>();
        val answers: RealmList<PollAnswers>? = poll.answers
        // Collects the answers the current user chose. For answers A, B and C where only B was
        // answered by me, only B is marked.
        for (answer: PollAnswers? in answers!!) {
            if (answer!!.isAnswerByMe)
                myAnswers!!.add(answer)
        }
        for (answer: PollAnswers? in myAnswers!!) {
            // Goes through SelectionUtils with this adapter, whose answers and selectionItems
            // lists must already exist at this point.
            setSelected(answer, true)
        }
        // Returns the poll's RealmList itself without copying it, unlike the results view.
        return answers
    }

    fun loadAnswers() {
        if (!loaded) {
            loaded = true
            // loaded is set first because loadItems returns an empty list while it is false.
            // notifyDataSetChanged then redraws with the new items.
            items = loadItems(RealmManager.getDb())
            notifyDataSetChanged()
        }
    }

    override fun createHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> {
        var holder: BaseViewHolder<*>? = null
        // The category comes from the poll's type value. fromValue can return null for a value
        // that has no category.
        val category: Constants.PollCategory? = Constants.PollCategory.fromValue(poll.getType())
        if (category == null) {
            return holder!!
        }
        // In the results view, rows receive poll.totalVotes(). In the answering view, rows receive
        // this adapter so they can take part in the selection.
        if (showVotes) {
            when (category) {
                Constants.PollCategory.Text, Constants.PollCategory.Date -> {
                    val voteView: View = inflater!!.inflate(R.layout.row_vote_count, parent, false)
                    holder = VotesViewHolder(voteView, poll.totalVotes(), listener)
                }
                Constants.PollCategory.Photo -> {
                    val voteView: View = inflater!!.inflate(R.layout.row_photo_votes, parent, false)
                    holder = PhotoVotesViewHolder(voteView, poll.totalVotes(), listener)
                }
                else -> {
                }
            }
        } else {
            when (category) {
                Constants.PollCategory.Text, Constants.PollCategory.Date -> {
                    val itemView: View = inflater!!.inflate(R.layout.row_pollanswer, parent, false)
                    holder = PollAnswersViewHolder(itemView, listener, this)
                }
                Constants.PollCategory.Photo -> {
                    val itemView: View = inflater!!.inflate(R.layout.row_pollphotoanswer, parent, false)
                    holder = PollPhotoAnswersViewHolder(itemView, listener, this)
                }
                else -> {
                }
            }
        }
        return holder!!
    }

    override fun getSelectedItems(): MutableList<PollAnswers>? {
        return answers
    }

    override fun getList(): MutableList<SelectionListener>? {
        return selectionItems
    }

    override fun getSelectionType(): Constants.SelectionType {
        return SelectionUtils.defaultSelectionType(this)
    }

    override fun setSelected(`val`: PollAnswers?, selected: Boolean) {
        SelectionUtils.setSelected(this, `val`, selected)
    }

    override fun clearSelection(isSelected: Boolean) {
        SelectionUtils.resetSelection(this, isSelected)
    }

    override fun select(`val`: PollAnswers?) {
        SelectionUtils.toggleSelected(this, `val`)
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

    override fun isSelected(`val`: PollAnswers?): Boolean {
        return SelectionUtils.isSelected(this, `val`)
    }

    /**
     * Every answer can be selected, including null.
     */
    override fun isSelectable(`val`: PollAnswers?): Boolean {
        return true
    }

    override fun onChanged() {
        SelectionUtils.notifyAllListeners(this)
    }
}
