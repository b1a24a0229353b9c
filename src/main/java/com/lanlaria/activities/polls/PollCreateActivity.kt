/*
 * Builds a poll from the launching intent, keeps it and the event id across recreation through the
 * saved-state bundle, and submits it once on request. The question fragments call setToolbarTitle
 * while they are shown and createPoll with their collected options. createPoll hands everything to
 * PollImporter with a callback. On success, the callback writes a poll chat message, refreshes the
 * poll and finishes. On failure, it shows an error and allows another attempt.
 */
package com.lanlaria.activities.polls

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.support.annotation.StringRes
import com.lanlaria.R
import com.lanlaria.activities.common.base.BaseActivity
import com.lanlaria.activities.common.base.BaseFragment
import com.lanlaria.base.AppPreferences
import com.lanlaria.base.common.Constants
import com.lanlaria.base.model.Poll
import com.lanlaria.callback.PollListener
import com.lanlaria.database.RealmManager
import com.lanlaria.helper.AlertDialogHelper
import com.lanlaria.helper.ChatHelper
import com.lanlaria.model.Event
import com.lanlaria.model.Polls
import com.lanlaria.service.AppServices
import org.parceler.Parcels

class PollCreateActivity : BaseActivity() {

    private var submitting: Boolean = false
    var poll = Polls()
        private set
    private var eventId: Int = 0

    /**
     * Each read calls createFragment, so every access yields a new PollCreateFragment instance
     * rather than the one on screen.
     */
    val fragment: BaseFragment
        get() = createFragment()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (savedInstanceState == null) {
            // Intent extras are read only on a fresh start; after recreation the saved bundle
            // supplies poll and event id instead.
            val question = intent.getStringExtra("question")
            eventId = intent.getIntExtra("EVENT_ID", 0)
            val startindex = (intent.getIntExtra("startindex", 0))
            poll.question = question ?: ""
            // startindex selects the category: 0 gives Text, 1 Date, 2 Photo; any other value,
            // such as 5, leaves poll.type null.
            poll.type = when (startindex) {
                0 -> Constants.PollCategory.Text.toString()
                1 -> Constants.PollCategory.Date.toString()
                2 -> Constants.PollCategory.Photo.toString()
                else -> null
            }
        } else {
            // The restored poll replaces the default Polls() created at field initialisation, so
            // question and type survive rotation.
            poll = Parcels.unwrap<Polls>(savedInstanceState.getParcelable<Parcelable>("POLL"))
            eventId = savedInstanceState.getInt("EVENT_ID", 0)
        }
    }

    override fun createFragment(): PollCreateFragment {
        return PollCreateFragment()
    }

    /**
     * The question fragments name their step in the title bar.
     */
    fun setToolbarTitle(@StringRes title: Int) {
        setTitle(title)
    }

    /**
     * Pickers that the question fragments start on this activity (the gallery, request 104) answer
     * here; the shown fragment passes the result on to its question fragment.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        supportFragmentManager.findFragmentById(android.R.id.content)?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable("POLL", Parcels.wrap(poll))
        outState.putInt("EVENT_ID", eventId)
        super.onSaveInstanceState(outState)
    }

    fun createPoll(options: List<String>) {
        // While a submission is pending, further calls return at once, so tapping next twice sends
        // one request; both callback branches reset the flag.
        if (submitting) return
        submitting = true
        com.lanlaria.event.PollImporter.createPoll(eventId.toString(), poll.question, options, poll.type, poll.isMultiple, poll.isPublic, PollCreateSaveCallback(), this)
    }

    private inner class PollCreateSaveCallback : PollListener {
        override fun onPollResult(success: Boolean?, polls: Polls?) {
            if (success!!) {
                // The chat message is created inside one Realm transaction, so the event lookup
                // and the message write share the same realm instance.
                RealmManager.getDb().executeTransaction { realm ->
                    ChatHelper.createPollMessage(AppPreferences.getInstance().xmppJid,
                            eventId.toString(), polls, Event.getById(eventId, realm),
                            realm, this@PollCreateActivity)
                }
                AppServices.getInstance().refreshService.refreshPoll(polls)
                submitting = false
                finish()
            } else {
                // Clearing the flag on failure lets the fragment call createPoll again after the
                // error dialog.
                submitting = false
                AlertDialogHelper.showMessage(R.string.erroresondaggio, this@PollCreateActivity)
            }
        }
    }
}
