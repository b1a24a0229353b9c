/*
 * Lists the users of one event in a RecyclerView, optionally filtered by status, and lets an event
 * admin act on a user with a long press. Callers configure the fragment with setUserStatus and
 * setUsers before its view is created, because onViewCreated builds the list from those values. A
 * long press opens a menu whose entries depend on the user's admin, ban and status flags, and the
 * chosen position is mapped to setAdmin, toggleBan or inviteUser. These actions go through
 * EventController and share one progress HUD; toggleBan and setAdmin also redraw the affected row
 * or show an error.
 */
package com.lanlaria.activities.events

import android.app.Activity
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lanlaria.R
import com.lanlaria.ViewIds
import com.lanlaria.adapters.GroupChatUserAdapter
import com.lanlaria.base.adapter.NoOpItemListener
import com.lanlaria.base.common.Constants
import com.lanlaria.database.RealmManager
import com.lanlaria.event.EventController
import com.lanlaria.helper.AlertDialogHelper
import com.lanlaria.model.GroupChatUser
import com.kaopiz.kprogresshud.KProgressHUD
import io.reactivex.android.schedulers.AndroidSchedulers
import io.realm.RealmList

/**
 * User list of an Event, filtered by user status.
 */
class EventUsersFragment : Fragment() {

    private var adapter: GroupChatUserAdapter? = null
    /**
     * Holds an EventUserStatus ordinal and defaults to 0, so a fragment without a status set
     * filters by whichever constant has ordinal 0.
     */
    private var statusFilter: Int = 0 // EventUserStatus
    /**
     * Must be set through setUsers before onViewCreated, or the non-Invited branch below throws on
     * the !! dereference.
     */
    private var users: RealmList<GroupChatUser>? = null
    /**
     * Created in onViewCreated, and every action method shows or dismisses it, so no action may
     * run before the view exists.
     */
    private lateinit var progress: KProgressHUD

    override fun onCreateView(inflater: LayoutInflater, root: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.event_users_details, root, false)


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        progress =
                KProgressHUD.create(activity)
                        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                        .setAnimationSpeed(2)
                        .setDimAmount(0.5f)

        val recyclerView = view!!.findViewById<RecyclerView>(ViewIds.userListView)
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(activity)

        val realm = RealmManager.getDb()

        val itemListener = UserLongClickListener()
        val userList: List<GroupChatUser>?
        if (statusFilter == Constants.EventUserStatus.Invited.ordinal) {
            userList = users // filter is not applied for invited
        }
        else {
            userList = users!!.where().equalTo("status", statusFilter).findAll()
        }

        adapter = GroupChatUserAdapter(activity, realm, itemListener, userList)
        recyclerView.setAdapter(adapter)

        refresh()
    }

    fun refresh() {
        // Only asks the adapter to redraw; the Realm list or query result it holds is not fetched
        // again.
        adapter?.notifyDataSetChanged()
    }

    override fun onResume() {
        super.onResume()

        refresh()
    }

    /**
     * Returns this so the caller can chain setUserStatus and setUsers when building the fragment.
     */
    fun setUserStatus(userStatus: Constants.EventUserStatus): EventUsersFragment {
        this.statusFilter = userStatus.ordinal
        return this
    }

    fun setUsers(users: RealmList<GroupChatUser>): EventUsersFragment {
        this.users = users
        return this
    }

    /**
     * Invite a user for a specific event using EventController.queueInviteUsers method.
     */
    private fun inviteUser(user: GroupChatUser) {

        progress.show()

        // Wraps the single id in a list because queueInviteUsers takes a list of user ids.
        val userIds = arrayListOf(user.idString)

        val event = user.groupChat.event

        val eventController = EventController.getInstance(context)
        eventController.queueInviteUsers(userIds, event.id, object : EventController.InviteCallback {

            // Only failure is reported; on success the HUD closes and the list is not redrawn
            // here.
            override fun onDone(success: Boolean) {
                progress.dismiss()

                if (!success) {
                    AlertDialogHelper.showMessage(R.string.impossibileinvitare, activity)
                }
            }
        })
    }

    /**
     * Ban or unBan specified user.
     */
    private fun toggleBan(user: GroupChatUser) {

        progress.show()

        val eventController = EventController.getInstance(context)

        // Sends UnBan for a banned user and Ban otherwise, so one menu entry toggles the state;
        // copyFromRealm sends an unmanaged copy of the user in place of the managed object.
        eventController.postEventAction(
                user.groupChat.event.id,
                if (user.isBanned) Constants.AdministratorUserAction.UnBan else Constants.AdministratorUserAction.Ban,
                RealmManager.getDb().copyFromRealm(user))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { progress.show() }
                .subscribe({ response ->
                    progress.dismiss()
                    // The row redraw is posted 200 ms later on the list view, using the position
                    // of the original managed user; if the view is already gone, nothing is
                    // posted.
                    view?.findViewById<RecyclerView>(ViewIds.userListView)?.postDelayed({
                        adapter?.notifyItemChanged(adapter!!.indexOf(user))
                    }, 200)
                }, {e ->
                    progress.dismiss()
                    e.printStackTrace()
                    AlertDialogHelper.showError(activity)
                })
    }

    /**
     * Make specified user an Event admin.
     */
    private fun setAdmin(user: GroupChatUser) {

        val eventController = EventController.getInstance(context)

        // Unlike toggleBan, this shows the HUD only through doOnSubscribe, that is, when the
        // request is subscribed.
        eventController.postEventAction(
                user.groupChat.event.id,
                Constants.AdministratorUserAction.SetAdmin,
                RealmManager.getDb().copyFromRealm(user))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { progress.show() }
                .subscribe({ response ->
                    progress.dismiss()
                    view?.findViewById<RecyclerView>(ViewIds.userListView)?.postDelayed({
                        adapter?.notifyItemChanged(adapter!!.indexOf(user))
                    }, 200)
                }, {e ->
                    progress.dismiss()
                    e.printStackTrace()
                    AlertDialogHelper.showError(activity)
                })
    }

    /**
     * Long press action controller for a user..
     */
    private inner class UserLongClickListener : NoOpItemListener<GroupChatUser>() {

        override fun onItemLongClick(user: GroupChatUser?, view: View?): Boolean {

            // Only admins of the event get a menu; for anyone else the method returns false and
            // leaves the long press unconsumed.
            if (user!!.groupChat.event.isAdminByMe) {
                val menuList = mutableListOf<CharSequence>()

                // An admin row gets only invite_again. Other users get make_admin only when they
                // are neither banned nor Declined, followed by ban or unban, then invite_again.
                if (!user.isAdmin) {
                    if (!user.isBanned && user.status != Constants.EventUserStatus.Declined.ordinal) {
                        menuList.add(getString(R.string.make_admin))
                    }

                    var banned: CharSequence = getString(if (user.isBanned) R.string.unban else R.string.ban)

                    banned = SpannableString(banned)
                    // The span runs from 0 to the label's length, so the whole ban or unban entry
                    // is drawn red.
                    banned.setSpan(ForegroundColorSpan(Color.RED), 0, banned.length, 0)

                    menuList.add(banned)
                }

                menuList.add(getString(R.string.invite_again))

                AlertDialog.Builder(context!!).setItems(menuList.toTypedArray(), object : DialogInterface.OnClickListener {

                    override fun onClick(di: DialogInterface?, which: Int) {
                        if (!user.isAdmin) {

                            // The same condition that omits make_admin shifts the positions here.
                            // For a banned user the menu is [unban, invite_again], so tapping 0
                            // becomes 1 (toggleBan) and tapping 1 becomes 2 (inviteUser); this
                            // check must stay in step with the one that builds the menu.
                            var which = which; if (user.isBanned || user.status == Constants.EventUserStatus.Declined.ordinal) which++

                            when (which) {
                                0 -> setAdmin(user)
                                1 -> toggleBan(user)
                                2 -> inviteUser(user)
                            }

                        } else {
                            // For an admin user the menu holds only invite_again, at position 0.
                            if (which == 0)
                                inviteUser(user)
                        }
                    }
                }).show()

                // Returning true consumes the long press once the menu has been shown.
                return true
            }

            return false
        }
    }
}
