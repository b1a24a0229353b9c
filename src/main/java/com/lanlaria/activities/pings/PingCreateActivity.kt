/*
 * Screen for creating a ping: after a circular reveal, the create button checks that location is
 * available and the title is not blank, then builds the event request map. If the stored location
 * is under three minutes old, its coordinates go in at once; otherwise a listener on the ping
 * client waits for the next fix before queueing the request. Both paths end in
 * EventCreateCallback, which on success marks a public ping as seen, logs analytics and opens its
 * chat, and on failure shows an error. The creating flag blocks repeat taps until a failure clears
 * it.
 */
package com.lanlaria.activities.pings

import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.ViewTreeObserver

import com.lanlaria.R
import com.lanlaria.activities.chat.ChatActivity
import com.lanlaria.base.common.EventName
import com.lanlaria.base.common.EventParams
import com.lanlaria.base.AppPreferences
import com.lanlaria.event.EventController
import com.lanlaria.database.RealmManager
import com.lanlaria.helper.AlertDialogHelper
import com.lanlaria.helper.createTransitionData
import com.lanlaria.helper.finishWithCircularReveal
import com.lanlaria.helper.showCircularReveal
import com.lanlaria.helper.TransitionData
import com.lanlaria.model.Event
import com.lanlaria.model.EventsSeen
import com.lanlaria.ping.LocationCallback
import com.lanlaria.ping.LocationHelper
import com.lanlaria.ping.PingServiceController
import com.lanlaria.service.AppServices
import com.google.firebase.analytics.FirebaseAnalytics
import com.kaopiz.kprogresshud.KProgressHUD

import io.realm.exceptions.RealmPrimaryKeyConstraintException

import kotlinx.android.synthetic.main.activity_ping_create.*

class PingCreateActivity : AppCompatActivity() {

    // Shown when a submit starts, and dismissed on success and on each failure path.
    private lateinit var progressHUD: KProgressHUD
    private lateinit var transitionData: TransitionData
    // Set when a submit begins and reset only on failure, because success finishes the activity.
    private var creating = false
    // Kept so onDestroy can detach a listener that is still waiting for a location.
    private var pendingLocationListener: PendingPingLocationListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ping_create)

        // Circular reveal animation
        transitionData = createTransitionData(rootLayout)
        // The reveal needs the laid-out root, so it runs on the first global layout, and the
        // listener then removes itself so it fires only once.
        rootLayout.viewTreeObserver.takeIf { it.isAlive }?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                this@PingCreateActivity.showCircularReveal(transitionData)
                rootLayout.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })

        // Add the bottom system window inset to the create button's margin
        pingCreateBtn.setOnApplyWindowInsetsListener(MarginInsetsListener)

        // Setup progress HUD
        progressHUD = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)

        // Setup click listener for create button
        setupCreateButton()
    }

    private fun setupCreateButton() {
        pingCreateBtn.setOnClickListener {
            // A tap while the ping is being created does nothing
            if (creating) return@setOnClickListener

            // Check that location is enabled
            if (!LocationHelper.isLocationAvailable(this)) {
                AlertDialogHelper.showMessage(R.string.enable_loc, this)
                return@setOnClickListener
            }

            // Validate form
            if (pingTitle.text.isBlank()) {
                AlertDialogHelper.showMessage(R.string.titoloevento, this)
                return@setOnClickListener
            }

            // Create the event
            submitEvent()
        }
    }

    private fun submitEvent() {
        // Every value is a string, the title is trimmed of leading and trailing whitespace and
        // control characters, and latitude and longitude are added below once a location is known.
        val eventDetails = hashMapOf(
                "subject" to pingTitle.text.trim { it <= ' ' }.toString(),
                "url_picture" to "https://api.company.example/public/eventimages/1.jpg",
                "hasDate" to "0",
                "date_start" to "",
                "date_end" to "",
                "location" to "",
                "location_lat" to "",
                "location_lon" to "",
                "location_address" to "",
                "status" to "1",
                "description" to "",
                "isPublic" to if (publicRadioBtn.isChecked) "1" else "0",
                "owner_id" to AppPreferences.getInstance().userUuid,
                "allcanwrite" to "1"
        )

        // Show progress
        creating = true
        progressHUD.show()

        // Check for a usable location object and submit the ping
        if (AppPreferences.getInstance().location != null && (System.currentTimeMillis() - AppPreferences.getInstance().location!!.time) < 180000) {
            eventDetails["latitude"] = AppPreferences.getInstance().location!!.latitude.toString()
            eventDetails["longitude"] = AppPreferences.getInstance().location!!.longitude.toString()
            EventController.getInstance(this).queueCreateEventForContacts(ArrayList(), 0, eventDetails, EventCreateCallback())
        } else {
            // Wait for a location update and save the request hash map
            val listener = PendingPingLocationListener(eventDetails)
            pendingLocationListener = listener
            AppServices.getInstance().pingClient.addListener(listener)
            PingServiceController.getInstance(this).runPendingTasks()
        }
    }

    override fun onBackPressed() {
        finishWithCircularReveal(transitionData)
    }

    override fun onDestroy() {
        // Detaches a listener that is still waiting, so a later fix cannot submit or touch the
        // views of a destroyed activity.
        pendingLocationListener?.let { AppServices.getInstance().pingClient.removeListener(it) }
        pendingLocationListener = null
        super.onDestroy()
    }

    // Only onCompleteEvent acts, and onComplete is ignored.
    private inner class EventCreateCallback : EventController.EventResultCallback {
        override fun onComplete(success: Boolean) {}

        override fun onCompleteEvent(success: Boolean, event: Event?) {
            if (success) {
                // An unmanaged result is read again from Realm by id, and the row must exist there
                // or the !! throws.
                val ping = if (event!!.isManaged) event else RealmManager.getDb().where(Event::class.java).equalTo("id", event.id).findFirst()!!
                if (ping.isPublic) {
                    // Register the ping in seen list
                    RealmManager.getDb().beginTransaction()
                    // If an EventsSeen row with this id already exists, the primary-key exception
                    // is swallowed and the transaction is still committed.
                    try {
                        RealmManager.getDb().createObject(EventsSeen::class.java, ping.id)
                    } catch (ex: RealmPrimaryKeyConstraintException) {
                    }
                    RealmManager.getDb().commitTransaction()
                }

                // Hide progress
                progressHUD.dismiss()

                // Log the analytics event
                val bundle = Bundle()
                bundle.putString(EventParams.PUBLIC_PING.param, if (ping.isPublic) "true" else "false")
                FirebaseAnalytics.getInstance(this@PingCreateActivity).logEvent(EventName.PING_CREATED.eventName, bundle)

                // Open the chat of the new ping
                val chatIntent = Intent(this@PingCreateActivity, ChatActivity::class.java)
                // ChatActivity gets the ping id under the EVENT_ID extra, and finish removes this
                // screen so back does not return to the form.
                chatIntent.putExtra("EVENT_ID", ping.id)
                startActivity(chatIntent)
                finish()
            } else {
                progressHUD.dismiss()
                AlertDialogHelper.showError(this@PingCreateActivity)
                creating = false
            }
        }

    }

    // Handles location updates for one pending submit and removes itself on its first callback,
    // whether or not a location came.
    private inner class PendingPingLocationListener(private val eventDetails: HashMap<String, String>) : LocationCallback {

        override fun onLocationChanged(location: Location?) {
            if (location != null) {
                AppServices.getInstance().pingClient.removeListener(this)
                eventDetails["latitude"] = location.latitude.toString()
                eventDetails["longitude"] = location.longitude.toString()
                EventController.getInstance(this@PingCreateActivity).queueCreateEventForContacts(ArrayList(), 0, eventDetails, EventCreateCallback())
            } else {
                // A null location ends the attempt like a failed create: the error is shown and
                // taps are allowed again.
                AppServices.getInstance().pingClient.removeListener(this)
                progressHUD.dismiss()
                AlertDialogHelper.showError(this@PingCreateActivity)
                creating = false
            }
        }

        override fun onGpsStateChanged(enabled: Boolean) {}
    }
}
