/*
 * Shows the user's chat list from the local database, or an empty-state prompt with a button to
 * start a new chat when the list is empty. The adapter is built only once the user is logged in,
 * and onTabShown reloads it and switches between the list and the empty-state views. Listeners
 * added in onResume and removed in onPause reload or redraw the list when messages, syncs or group
 * changes arrive. A long click starts a selection action mode whose delete action declines or
 * deletes event chats through EventController, or deletes plain chats in a Realm transaction, and
 * then closes the mode after a short delay.
 */
package com.lanlaria.activities.main

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.view.ActionMode
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import com.lanlaria.R
import com.lanlaria.activities.chat.ChatActivity
import com.lanlaria.activities.contacts.ContactActivity
import com.lanlaria.activities.events.EventDetailsActivity
import com.lanlaria.adapters.ChatListAdapter
import com.lanlaria.base.AppPreferences
import com.lanlaria.base.adapter.NoOpItemListener
import com.lanlaria.base.common.Constants
import com.lanlaria.base.model.GroupChat
import com.lanlaria.base.model.GroupChatUser2
import com.lanlaria.base.model.Message2
import com.lanlaria.callback.ChatCallbacks
import com.lanlaria.callback.SelectionListener
import com.lanlaria.database.RealmManager
import com.lanlaria.event.EventController
import com.lanlaria.helper.AlertDialogHelper
import com.lanlaria.helper.ChatHelper
import com.lanlaria.helper.JidHelper
import com.lanlaria.model.ChatLists
import com.lanlaria.model.Contacts
import com.lanlaria.model.Event
import com.lanlaria.service.AppServices
import com.kaopiz.kprogresshud.KProgressHUD
import io.realm.Realm
import kotlinx.android.synthetic.main.tab_chat.*
import org.parceler.Parcels

class ChatFragment : CachedViewFragment(){

    /**
     * Stays null until the user is logged in, which is why every use below is guarded or scoped
     * with let.
     */
    protected var adapter: ChatListAdapter? = null
        private set
    /**
     * A non-null value means selection mode is active, and item clicks then toggle selection
     * instead of opening a chat.
     */
    private var actionMode: ActionMode? = null
    /**
     * Built in onViewCreated; deleteChats and hideProgressDelayed use it with !! and so need the
     * view to have been created first.
     */
    private var progressHud: KProgressHUD? = null

    /**
     * Kept as fields so onPause removes the same listener instances that onResume added.
     */
    private val messageListener = MessageListener()
    private val eventListener = EventChangeListener()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.tab_chat, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        chatListView.layoutManager = LinearLayoutManager(activity)
        // When nobody is logged in, the list gets no adapter, so onTabShown does nothing and the
        // empty-state views keep their inflated visibility.
        if (AppPreferences.getInstance().isLoggedIn) {
            adapter = ChatListAdapter(context!!, RealmManager.getDb(), ChatItemCallback())
            chatListView.adapter = adapter
        }

        progressHud = KProgressHUD.create(context!!)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)

        mainImage.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.nochat))
        titleText.setText(R.string.CHAT_TITLE)
        descText.setText(R.string.CHAT_TEXT)
        buttonAct.setText(R.string.CHAT_BUTTON)
        bindButtonListeners()
        // Sets the list or empty state right away instead of waiting for onResume.
        onTabShown()
    }

    private fun bindButtonListeners() {
        buttonAct.setOnClickListener { this.startContactPicker() }
        newChatBtn.setOnClickListener { this.startContactPicker() }
    }

    override fun onPause() {
        super.onPause()
        AppServices.getInstance().notifier.removeListener(messageListener)
        AppServices.getInstance().syncService.removeListener(eventListener)
    }

    /**
     * Most listener callbacks end up here, so the list and the empty state always follow the
     * current database contents.
     */
    override fun onTabShown() {
        adapter?.let {
            it.reloadItems(RealmManager.getDb())
            updateEmptyState(it.itemCount > 0)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 105 is the request code that startContactPicker uses.
        if (resultCode == Activity.RESULT_OK && requestCode == 105) {
            val contact = Parcels.unwrap<Contacts>(data!!.getParcelableExtra<Parcelable>("CONTACT"))
            if (contact != null) {
                val intent = Intent(context, ChatActivity::class.java)
                // Opens a one-to-one chat under the same CONTACT key that onItemClick uses for
                // chats that are not event chats.
                intent.putExtra("CONTACT", contact.uuid)
                startActivity(intent)
            }
        }
    }

    private fun updateEmptyState(hasItems: Boolean) {
        if (hasItems) {
            chatListView.visibility = View.VISIBLE
            newChatBtn.visibility = View.VISIBLE
            mainImage.visibility = View.GONE
            titleText.visibility = View.GONE
            descText.visibility = View.GONE
            buttonAct.visibility = View.GONE
        } else {
            chatListView.visibility = View.GONE
            newChatBtn.visibility = View.GONE
            mainImage.visibility = View.VISIBLE
            titleText.visibility = View.VISIBLE
            descText.visibility = View.VISIBLE
            buttonAct.visibility = View.VISIBLE
        }
    }

    override fun onResume() {
        super.onResume()
        // Builds the adapter here too, so a login that happens after the view was created still
        // fills the list when the fragment resumes.
        if (AppPreferences.getInstance().isLoggedIn && adapter == null) {
            adapter = ChatListAdapter(context!!, RealmManager.getDb(), ChatItemCallback())
            chatListView.adapter = adapter
        }
        AppServices.getInstance().notifier.addListener(messageListener)
        AppServices.getInstance().syncService.addListener(eventListener)
        onTabShown()
    }

    private fun startContactPicker() {
        val activity = activity
        // Skips the picker while the activity is detached or finishing.
        if (null != activity && !activity.isFinishing) {
            val intent = Intent(this.activity, ContactActivity::class.java)
            intent.putExtra("SHOW_LIST", false)
            this.activity!!.startActivityForResult(intent, 105)
        }
    }

    override fun handleBackPress(): Boolean {
        return false
    }

    /**
     * Finishing the mode runs onDestroyActionMode, which clears the selection and resets
     * actionMode.
     */
    override fun clearSelectionMode() {
        if (actionMode != null) {
            actionMode!!.finish()
        }
    }

    /**
     * Callbacks that change the list contents reload it through onTabShown, while a read receipt
     * only redraws rows with the data already loaded.
     */
    private inner class MessageListener : ChatCallbacks {
        override fun onMessageAdded(message: Message2<*, *, *, *, *, *, *, *, *>) {
            onTabShown()
        }

        override fun onMessageRemoved(messages: Message2<*, *, *, *, *, *, *, *, *>) {
            onTabShown()
        }

        override fun onUnreadCount(unreadCount: Int) {

        }

        override fun onMessageRead(messagge: Message2<*, *, *, *, *, *, *, *, *>) {
            if (adapter != null) {
                adapter!!.notifyDataSetChanged()
            }
        }

        override fun onSyncComplete() {
            onTabShown()
        }


        /**
         * Each of the map-based callbacks below takes the username parsed from the "sender" entry
         * and changes the adapter's selectedIds, selectedNames and pendingIds sets. Events and
         * topics add to a set, users add to pendingIds, and polls and members remove the sender
         * from all three sets.
         */
        override fun onEventReceived(messageContent: Map<String, String>) {
            adapter?.let {
                val sender = JidHelper.parseUsername(messageContent["sender"], false)
                it.selectedIds.add(sender)
                it.notifyDataSetChanged()
            }
        }

        override fun onPollReceived(messageContent: Map<String, String>) {
            adapter?.let {
                val sender = JidHelper.parseUsername(messageContent["sender"], false)
                it.selectedIds.remove(sender)
                it.selectedNames.remove(sender)
                it.pendingIds.remove(sender)
                it.notifyDataSetChanged()
            }
        }

        override fun onMemberReceived(messageContent: Map<String, String>) {
            adapter?.let {
                val sender = JidHelper.parseUsername(messageContent["sender"], false)
                it.selectedIds.remove(sender)
                it.selectedNames.remove(sender)
                it.pendingIds.remove(sender)
                it.notifyDataSetChanged()
            }
        }

        override fun onNotification(sender: String, name: String, value: Map<String, String>) {

        }

        override fun onTopicReceived(messageContent: Map<String, String>) {
            adapter?.let {
                val sender = JidHelper.parseUsername(messageContent["sender"], false)
                it.selectedNames.add(sender)
                it.notifyDataSetChanged()
            }
        }

        override fun onUserReceived(messageContent: Map<String, String>) {
            adapter?.let {
                val sender = JidHelper.parseUsername(messageContent["sender"], false)
                it.pendingIds.add(sender)
                it.notifyDataSetChanged()
            }
        }

        override fun onMessageSent(messages: Message2<*, *, *, *, *, *, *, *, *>) {
            onTabShown()
        }

        override fun onMessageDeleted(messages: Message2<*, *, *, *, *, *, *, *, *>) {
            onTabShown()
        }

        override fun onMessageUpdated(message: Message2<*, *, *, *, *, *, *, *, *>, eventID: String) {
            onTabShown()
        }

    }

    private inner class ActionModeCallback : ActionMode.Callback {
        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            mode.menuInflater.inflate(R.menu.menu_action, menu)
            return true
        }

        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            when (item.itemId) {

                R.id.action_delete -> {
                    deleteSelected()
                    return true
                }
            }
            return false
        }

        /**
         * Returning false tells the framework the menu built in onCreateActionMode did not change.
         */
        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
            return false
        }

        /**
         * Clearing actionMode here lets a later long click start a new selection mode.
         */
        override fun onDestroyActionMode(mode: ActionMode) {
            adapter!!.clearSelection(false)
            onTabShown()
            actionMode = null
        }
    }

    private inner class ChatItemCallback : NoOpItemListener<ChatLists>() {

        override fun onItemLongClick(chatListts: ChatLists?, view: View?): Boolean {
            if (adapter != null) {
                // While a selection mode is already running, a long click is not consumed and
                // starts nothing new.
                if (actionMode != null) {
                    return false
                }
                actionMode = (activity as AppCompatActivity).startSupportActionMode(ActionModeCallback())
                adapter?.let {
                    it.setSelected(chatListts, true)
                    it.refreshItem(it.positionOf(chatListts!!))
                }
            }
            // Reports the long click as handled even when no adapter exists.
            return true
        }

        override fun onItemClick(chatlists: ChatLists?, view: View?) {
            if (actionMode == null) {
                val intent = Intent(context, ChatActivity::class.java)
                if (chatlists!!.isEventChat()) {

                    val event: Event = chatlists.event

                    // Opens the chat directly only for a Maybe, Accepted or Declined status on an
                    // event that is not banned, where the user created it or has Accepted or
                    // Maybe. For example, a Declined status on someone else's event falls through
                    // to the event details below.
                    when (Constants.EventUserStatus.fromIndex(event.status)) {
                        Constants.EventUserStatus.Maybe,
                        Constants.EventUserStatus.Accepted,
                        Constants.EventUserStatus.Declined -> {
                            if (!event.isBanned && (event.isCreatedByMe
                                            || event.status == Constants.EventUserStatus.Accepted.ordinal
                                            || event.status == Constants.EventUserStatus.Maybe.ordinal))  {
                                intent.putExtra("EVENT_ID", event.id)
                                startActivity(intent)
                                return
                            }
                        }

                        else -> {}
                    }


                    // If the event is already marked Updated, its details open straight away.
                    // Otherwise it is refreshed first and the details open with the refreshed
                    // copy, or an error message is shown on failure.
                    val doRefresh = {
                        if (event.updated == Constants.EventUpdateStatus.Updated.ordinal) {
                            openEventDetails(event)
                        } else {
                            EventController.getInstance(context).refreshEvent(event.id,
                                    object : EventController.EventResultCallback {
                                        override fun onComplete(success: Boolean) {
                                        }

                                        override fun onCompleteEvent(success: Boolean, response: Event) {
                                            if (success)
                                            openEventDetails(response)
                                            else
                                                AlertDialogHelper.showMessage(R.string.changestatuserror, activity)
                                        }
                                    })
                        }
                    }

                    doRefresh()
                } else {
                    intent.putExtra("CONTACT", chatlists.id_user)
                    startActivity(intent)
                }
            } else {
                // In selection mode a tap toggles the item and redraws only its row.
                adapter?.let {
                    it.selectItem(chatlists)
                    it.refreshItem(it.positionOf(chatlists!!))
                }
            }
        }
    }

    /**
     * Only onContactAdded reacts, by reloading the list; the other callbacks are required by the
     * interface and do nothing.
     */
    private inner class EventChangeListener : SelectionListener {

        override fun onDismiss() {
        }

        override fun onError(errorCode: Int, userUuid: String) {
        }

        override fun onMembersLoaded(sender: String, users: List<GroupChatUser2<*, *>>) {
        }

        override fun onWarning(warningCode: Int, userUuid: String) {
        }

        override fun onHide() {
        }

        override fun onContactAdded(event: GroupChat<*, *>) {
            onTabShown()
        }

        override fun onContactUpdated(event: GroupChat<*, *>) {
        }

        override fun onContactRemoved(user: GroupChatUser2<*, *>) {
        }

        override fun onContactBlocked(event: GroupChat<*, *>) {
        }

        override fun onMessage(messageCode: Int, userUuid: String) {
        }

        override fun onRefresh() {

        }

        override fun onClear() {
        }
    }

    private fun openEventDetails(event: Event) {
        // Returns without doing anything when the fragment is no longer attached, for example when
        // a refresh callback arrives late.
        val context = context ?: return
        val intent = Intent(context, EventDetailsActivity::class.java)
        intent.putExtra("event_id", event.id)
        intent.putExtra("start_chat", true)
        startActivity(intent)
    }

    /**
     * Asks for confirmation only when at least one selected chat belongs to an event the user
     * created; any other selection is deleted at once.
     */
    private fun deleteSelected() {
        adapter?.let {
            val selection = it.selectedItems
            if (selection != null && selection.isNotEmpty()) {
                if (selection.any { it.event?.isCreatedByMe == true })
                    buildDeleteDialog(selection).show()
                else
                    deleteChats(selection)
            }
        }
    }


    private fun buildDeleteDialog(selection: MutableList<ChatLists>): AlertDialog {
        return AlertDialog.Builder(activity!!)
                .setMessage(R.string.event_delete_message)
                .setTitle(R.string.dialog_title)
                .setPositiveButton(R.string.yes) { _, _ -> deleteChats(selection) }
                .setNegativeButton(R.string.no, null)
                .create()
    }

    /**
     * Removing each entry through the iterator empties the list passed in, which is the adapter's
     * own chatLists. With three selected chats a, b and c, the calls are deleteChat(a, false),
     * deleteChat(b, false) and deleteChat(c, true).
     */
    private fun deleteChats(selection: MutableList<ChatLists>) {
        progressHud!!.show()
        val iter = selection.iterator()
        // Only the last chat hides the progress once it has been handled
        while (iter.hasNext()) {
            val next = iter.next()
            iter.remove()
            deleteChat(next, !iter.hasNext())
        }
    }

    /**
     * Works in one of three ways: a closed or expired event is queued for deletion; any other
     * event is first set to Declined and queued for deletion only if that succeeds; a chat with no
     * event is deleted at once in the database.
     */
    private fun deleteChat(chatList: ChatLists, wait: Boolean) {
        if (chatList.event != null) {
            val event = chatList.event

            // An event counts as expired only when it has a date, so an undated open event always
            // goes down the decline path.
            if (event!!.isClosed || (event.isHasDate && event.isExpired)) {
                //Delete it

                EventController.getInstance(context).queueDeleteEvent(event.id, object : EventController.EventResultCallback {
                    override fun onComplete(success: Boolean) {
                        if (wait)
                            hideProgressDelayed()
                    }
                    override fun onCompleteEvent(success: Boolean, response: Event) {
                    }
                })
            } else {
                //Decline it

                EventController.getInstance(context).queueStatusUpdate(event.id, Constants.EventUserStatus.Declined, event.isCreatedByMe,
                        object : EventController.EventResultCallback {
                            override fun onCompleteEvent(success: Boolean, response: Event) {
                            }
                            override fun onComplete(success: Boolean) {
                                // The delete is queued only after a successful decline; if the
                                // decline fails, hideProgressDelayed runs straight away.
                                if (success) {
                                    val eventController = EventController.getInstance(context)
                                    eventController.queueDeleteEvent(event.id, object : EventController.EventResultCallback {
                                        override fun onComplete(success: Boolean) {

                                            if (wait)
                                                hideProgressDelayed()
                                        }
                                        override fun onCompleteEvent(success: Boolean, response: Event) {
                                        }
                                    })
                                } else if (wait) {
                                    hideProgressDelayed()
                                }
                            }

                        })
            }
        } else {
            // Runs synchronously on the calling thread, so the progress can be scheduled to hide
            // straight after.
            RealmManager.getDb().executeTransaction(DeleteTransaction(chatList))
            if (wait) hideProgressDelayed()
        }
    }

    private fun hideProgressDelayed() {
        // Posts to the main looper so the UI work runs on the main thread even if EventController
        // calls back on another thread; the 500 ms delay comes before finishing the mode, which
        // clears the selection and reloads the list.
        Handler(Looper.getMainLooper()).postDelayed({
            if (actionMode != null)
                actionMode!!.finish()

            progressHud!!.dismiss()
        }, 500)
    }

    /**
     * Wraps ChatHelper.deleteChatList in a Realm.Transaction so it runs inside executeTransaction;
     * the realm argument it receives is not used.
     */
    private class DeleteTransaction(private val lists: ChatLists) : Realm.Transaction {

        override fun execute(realm: Realm) {
            ChatHelper.deleteChatList(lists)
        }
    }
}
