/*
 * Passes selection events on to the listeners in its own list, and when that list is empty it
 * turns some of them into system notifications instead. Each callback runs its body inside
 * runLockedAction. The callbacks for removed, added, loaded and blocked contacts forward to
 * listeners when there are any. Otherwise they read the Notification_Event user setting from the
 * Realm database and post through NotificationHelper only when that setting equals the True
 * setting string. Most callbacks finish by asking BadgeCounter to refresh events, so badge counts
 * update whether or not anyone is listening.
 */
package com.lanlaria.delegates

import android.content.Context
import android.content.Intent
import com.lanlaria.R
import com.lanlaria.activities.main.MainActivity
import com.lanlaria.base.collections.SafeList
import com.lanlaria.base.common.Constants
import com.lanlaria.base.model.GroupChat
import com.lanlaria.base.model.GroupChatUser2
import com.lanlaria.callback.SelectionListener
import com.lanlaria.database.RealmManager
import com.lanlaria.helper.NotificationHelper
import com.lanlaria.helper.UserConfigHelper

/**
 * Is both a list of SelectionListener and a SelectionListener itself, so it can be handed out
 * wherever one listener is expected and relay each call to many.
 */
class NotificationDelegate(context: Context) : SafeList<SelectionListener>(context), SelectionListener {

    override fun onContactRemoved(user: GroupChatUser2<*, *>)//status and username
    {
        runLockedAction {
            // Registered listeners take priority: a notification is built only when the list is
            // empty.
            if (list.isNotEmpty()) {
                toObservable().forEach { it.onContactRemoved(user) }
            } else {
                val values = ArrayList<Constants.ConfigUserKey>()
                values.add(Constants.ConfigUserKey.Notification_Event)

                val db = RealmManager.getDb()
                val configs = UserConfigHelper.getConfigs(values,db)

                // The config lookup is keyed by the enum's string form, and the value is compared
                // as a string; a missing key gives null, which never equals the True string, so
                // nothing is posted.
                val notification = configs[Constants.ConfigUserKey.Notification_Event.toString()]
                if (notification == Constants.ConfigUserBoolean.True.toString()) {
                    val event = user.groupChat.event

                    // The event's own status decides whether a notification is sent at all, while
                    // the removed user's status only chooses the wording.
                    val isPartecipant =
                            event.status == Constants.EventUserStatus.Accepted.ordinal ||
                                    event.status == Constants.EventUserStatus.Maybe.ordinal

                    val status = Constants.EventUserStatus.fromIndex(user.status)
                    var message = ""

                    if (isPartecipant) {
                        // A status other than Accepted, Maybe or Declined leaves the message
                        // empty, and the notification is still posted with that empty text.
                        when(status)
                        {
                            Constants.EventUserStatus.Accepted->message = context!!.getString(R.string.will_partecipate, user.username)
                            Constants.EventUserStatus.Maybe-> message = context!!.getString(R.string.might_partecipate, user.username)
                            Constants.EventUserStatus.Declined->message = context!!.getString(R.string.wont_partecipate, user.username)
                            else -> {}
                        }
                        val intent = Intent(context, MainActivity::class.java)
                        val title = event.subject
                        NotificationHelper.getInstance(context).showNotification(
                                intent,
                                Constants.NotificationType.NOTIFICATION_MESSAGE,
                                null,
                                event.id.toString(),
                                message,
                                title
                        )
                    }
                }
            }
            // Sits after both branches, so badges refresh even when listeners handled the removal.
            BadgeCounter.getInstance().refreshEvents()
        }
    }

    override fun onContactAdded(event: GroupChat<*, *>) {
        runLockedAction {
            if (list.isNotEmpty()) {
                toObservable().forEach { it.onContactAdded(event) }
            } else {
                val db = RealmManager.getDb()

                val values = ArrayList<Constants.ConfigUserKey>()
                values.add(Constants.ConfigUserKey.Notification_Event)

                val configs = UserConfigHelper.getConfigs(values,db)

                val notification = configs[Constants.ConfigUserKey.Notification_Event.toString()]
                if (notification == Constants.ConfigUserBoolean.True.toString()) {

                    val intent = Intent(context, MainActivity::class.java)
                    val title = event.subject
                    val message = context!!.getString(R.string.sei_invitato)
                    // Posts with the event notification type, while the removal and member
                    // callbacks post with the message type.
                    NotificationHelper.getInstance(context).showNotification(
                            intent,
                            Constants.NotificationType.NOTIFICATION_EVENT,
                            null,
                            event.id.toString(),
                            message,
                            title
                    )
                }
            }
            BadgeCounter.getInstance().refreshEvents()
        }
    }

    override fun onContactUpdated(event: GroupChat<*, *>) {
        // Only forwards to listeners; with no listeners the update is dropped and badges are not
        // refreshed.
        runLockedAction { toObservable().forEach { it.onContactUpdated(event) } }

    }

    override fun onMembersLoaded(sender: String, users: List<GroupChatUser2<*, *>>) {
        runLockedAction {
            if (list.isNotEmpty()) {
                toObservable().forEach { it.onMembersLoaded(sender, users) }
            } else {
                val db = RealmManager.getDb()

                val values = ArrayList<Constants.ConfigUserKey>()
                values.add(Constants.ConfigUserKey.Notification_Event)

                val configs = UserConfigHelper.getConfigs(values,db)

                val notification = configs[Constants.ConfigUserKey.Notification_Event.toString()]
                if (notification == Constants.ConfigUserBoolean.True.toString()) {
                    // The event is taken from the first user, so users must hold at least one
                    // entry.
                    val event = users[0].groupChat.event

                    if (event != null) {
                        var isFromContact = event.isPublic && !event.isAdminByMe && users.map { it.contact }.any { it != null }

                        val isPartecipant = !(event.isPublic && !event.isAdminByMe && !isFromContact) && (
                                event.status == Constants.EventUserStatus.Accepted.ordinal || event.status == Constants.EventUserStatus.Maybe.ordinal
                                        )
                        if (isPartecipant) {
                            var message = ""
                            // For example, three users give contacts_invited with 3. A single user
                            // is named by username, or by phoneNumbers when the username is empty.
                            if (users.size > 1) {
                                message = context!!.getString(R.string.contacts_invited, users.size)
                            } else {
                                val user = users[0]

                                val name = if (user.username.isEmpty()) user.phoneNumbers else user.username
                                message = context!!.getString(R.string.contact_invited, name)
                            }

                            val intent = Intent(context, MainActivity::class.java)
                            val title = event.subject
                            NotificationHelper.getInstance(context).showNotification(
                                    intent,
                                    Constants.NotificationType.NOTIFICATION_MESSAGE,
                                    null,
                                    event.id.toString(),
                                    message,
                                    title
                            )
                        }
                    }
                }
            }

            BadgeCounter.getInstance().refreshEvents()
        }
    }

    override fun onContactBlocked(event: GroupChat<*, *>) {
        runLockedAction {
            // Every listener is dismissed before the blocked event is either forwarded or turned
            // into a notification.
            toObservable().forEach { it.onDismiss() }
            var prevList = list
            if (prevList.size > 0) {
                toObservable().forEach { it.onContactBlocked(event) }
            } else {
                val db = RealmManager.getDb()

                val values = ArrayList<Constants.ConfigUserKey>()
                values.add(Constants.ConfigUserKey.Notification_Event)

                val configs = UserConfigHelper.getConfigs(values,db)

                val notification = configs[Constants.ConfigUserKey.Notification_Event.toString()]
                // Both conditions must hold: Notification_Event is true and the event status is
                // Accepted or Maybe. The non-short-circuit `and` evaluates both sides either way.
                val isCancelled = (notification == Constants.ConfigUserBoolean.True.toString()) and (event.status == Constants.EventUserStatus.Accepted.ordinal || event.status == Constants.EventUserStatus.Maybe.ordinal)
                if (isCancelled) {
                    val intent = Intent(context, MainActivity::class.java)
                    val title = event.subject
                    val message = context!!.getString(R.string.event_has_been_canceled)

                    // Passes null as the notification type, unlike the other notifications posted
                    // here.
                    NotificationHelper.getInstance(context).showNotification(
                            intent,
                            null,
                            null,
                            event.id.toString(),
                            message,
                            title
                    )
                }
            }
            BadgeCounter.getInstance().refreshEvents()
        }
    }

    override fun onRefresh() {
        runLockedAction {
            // Refreshes badges before forwarding, which is the reverse of the order in the
            // message, error, warning and dismiss callbacks.
            BadgeCounter.getInstance().refreshEvents()
            toObservable().forEach { it.onRefresh() }
        }
    }


    override fun onClear() {
        runLockedAction {
            // Clear and hide only forward to listeners and leave the badge counts untouched.
            toObservable().forEach { it.onClear() }
        }
    }


    override fun onHide() {
        runLockedAction {
            toObservable().forEach { it.onHide() }
        }
    }


    override fun onMessage(msg: Int, userUuid: String) {
        runLockedAction {
            // Message, error and warning callbacks share one shape: forward the code and user uuid
            // to each listener, then refresh badges.
            toObservable().forEach { it.onMessage(msg, userUuid) }
            BadgeCounter.getInstance().refreshEvents()
        }
    }

    override fun onError(msg: Int, userUuid: String) {
        runLockedAction {
            toObservable().forEach { it.onError(msg, userUuid) }
            BadgeCounter.getInstance().refreshEvents()
        }
    }

    override fun onWarning(msg: Int, userUuid: String) {
        runLockedAction {
            toObservable().forEach { it.onWarning(msg, userUuid) }
            BadgeCounter.getInstance().refreshEvents()
        }
    }

    override fun onDismiss() {
        runLockedAction {
            toObservable().forEach { it.onDismiss() }
            BadgeCounter.getInstance().refreshEvents()
        }
    }
}
