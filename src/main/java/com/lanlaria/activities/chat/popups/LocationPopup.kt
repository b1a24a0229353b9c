/*
 * Shows an event's place inside a BasePopup. The init block inflates the layout, looks up its
 * views, wires the click handlers and then binds the event. bindLocation shows or hides the
 * location text, the address and a static map image, and stores a "lat,lon" string that the map
 * click later hands to MapsHelper. toggleSetPlace then decides whether a hint and a set-place or
 * edit-place button appear, based on whether any place is known and whether the current user
 * administers the event. refresh rebinds the event, and each navigation action starts another
 * activity and then dismisses the popup.
 */
package com.lanlaria.activities.chat.popups

import android.content.Context
import android.content.Intent
import android.support.constraint.Group
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.lanlaria.R
import com.lanlaria.ViewIds
import com.lanlaria.activities.events.EventCreateActivity
import com.lanlaria.activities.polls.PollCreateActivity
import com.lanlaria.base.dialogs.AppResources
import com.lanlaria.helper.MapsHelper
import com.lanlaria.model.Event

/**
 * Popup for displaying event location.
 */
class LocationPopup(context: Context, event: Event) : BasePopup(context, event) {

    private val locationTitleView: View
    private val locationText: TextView
    private val addressTitleView: View
    private val addressText: TextView
    private val mapImage: ImageView
    private val createPollView: View
    private val setPlaceButton: Button

    private val locationDetails: View
    private val addressDetails: View

    private val locationGroup: View
    private val addressGroup: View
    private val descriptionGroup: View

    /**
     * Set only by bindLocation when both coordinates are non-empty, for example "45.46,9.19";
     * openLocation reads it when the map is clicked.
     */
    private var coordinates: String = ""

    init {

        // The layout must be inflated into contentView first, because every findViewById below
        // searches that inflated hierarchy.
        inflater.inflate(R.layout.popup_location, contentView)

        locationTitleView = contentView.findViewById<TextView>(ViewIds.locationTitle)
        locationText = contentView.findViewById(ViewIds.textLocation)
        addressTitleView = contentView.findViewById<TextView>(ViewIds.addressTitle)
        addressText = contentView.findViewById(ViewIds.textAddress)
        mapImage = contentView.findViewById(ViewIds.mapView)
        createPollView = contentView.findViewById<Button>(ViewIds.createPollBtn)
        setPlaceButton = contentView.findViewById<Button>(ViewIds.setPlaceBtn)

        locationDetails = contentView.findViewById<TextView>(ViewIds.detailsPos1)
        addressDetails = contentView.findViewById<TextView>(ViewIds.detailsPos2)

        // A constraint Group applies its visibility to all the views it references, so one
        // assignment in bindLocation shows or hides a whole block.
        locationGroup = contentView.findViewById<Group>(ViewIds.locGroup)
        addressGroup = contentView.findViewById<Group>(ViewIds.addrGroup)
        descriptionGroup = contentView.findViewById<Group>(ViewIds.descGroup)

        setListeners()

        // This uses the constructor parameter, while refresh and toggleSetPlace use the event
        // property held by BasePopup.
        bindLocation(event)
    }

    /**
     * Assign actions to corresponding views.
     */
    private fun setListeners() {
        mapImage.setOnClickListener { openLocation() }
        createPollView.setOnClickListener { openCreatePoll() }
        setPlaceButton.setOnClickListener { openEditEvent() }
    }

    /**
     * Bind Event data to related views.
     * Hide views that are empty/null (location or address)
     * @param event The Event object containing data to be loaded.
     */
    private fun bindLocation(event: Event) {

        //text / address
        val hasLocation = !event.location.isNullOrEmpty()
        if (hasLocation) {
            locationGroup.visibility = View.VISIBLE
            locationText.text = event.location
        }
        else
        {
            locationGroup.visibility = View.GONE
        }

        // The map can appear only inside this branch, so an event with coordinates but no address
        // shows no map.
        val hasAddress = !event.address.isNullOrEmpty()
        if (hasAddress)
        {
            addressGroup.visibility = View.VISIBLE
            addressText.text = event.address

            val latitude = event.location_lat
            val longitude = event.location_lon
            if (!latitude.isNullOrEmpty() && !longitude.isNullOrEmpty())
            {
                // For latitude "45.46" and longitude "9.19" this gives "45.46,9.19", which serves
                // as both the map centre and the marker of a 200x200 static map at zoom 18.
                coordinates = "$latitude,$longitude"
                mapImage.visibility = View.VISIBLE
                val staticUrl = "https://maps.googleapis.com/maps/api/staticmap?center=$coordinates" +
                        "&zoom=18&size=200x200&markers=color:red%7Clabel:*%7C$coordinates&key=YOUR_API_KEY"
                AppResources.getInstance().loadImage(staticUrl, mapImage)
            }
            else
            {
                mapImage.visibility = View.GONE
            }
        }
        else
        {
            addressGroup.visibility = View.GONE
            mapImage.visibility = View.GONE
        }

        // Set-place mode turns on only when both location and address are null or empty; if either
        // one is present, toggleSetPlace takes its other branch.
        toggleSetPlace(!hasAddress && !hasLocation)
    }

    /**
     * Adjust the view to enable admin to set event location.
     * @param enabled true when the event has neither location nor address.
     */
    private fun toggleSetPlace(enabled: Boolean) {

        // With no place known, the description hint is always shown, and the button appears only
        // for an event admin, keeping the label it has at that point.
        if (enabled) {
            descriptionGroup.visibility = View.VISIBLE
            setPlaceButton.visibility = if (event.isAdminByMe) View.VISIBLE else View.GONE
        } else {
            descriptionGroup.visibility = View.GONE
            if (event.isAdminByMe) {
                // For an admin of an event that already has a place, the button is relabelled
                // edit_place and shown.
                setPlaceButton.setText(R.string.edit_place)
                setPlaceButton.visibility = View.VISIBLE
            } else {
                setPlaceButton.visibility = View.GONE
            }
        }
    }

    /**
     * Runs bindLocation again on the popup's event, so visibility, texts and the stored
     * coordinates follow the event's current fields.
     */
    fun refresh() {
        bindLocation(event)
    }

    /**
     * Opens up maps for event location. (coordinates)
     */
    private fun openLocation() {
        // This is reachable only while mapImage is visible, and bindLocation makes it visible only
        // right after it sets coordinates.
        MapsHelper.openMapsForLocation(coordinates, context)
    }

    /**
     * Opens Poll Create activity with a question on the location.
     */
    private fun openCreatePoll() {
        val intent = Intent(context, PollCreateActivity::class.java)

        // Prefills the poll question with the location question string and passes the event id, so
        // the poll is tied to this event; startindex 0 is passed on as given.
        intent.putExtra("question", context.getString(R.string.quale_luogo))
        intent.putExtra("EVENT_ID", event.id)
        intent.putExtra("startindex", 0)

        context.startActivity(intent)

        dismiss()
    }

    /**
     * Open event details to edit part of an event.
     */
    private fun openEditEvent() {

        // Only admins reach this action, because toggleSetPlace shows setPlaceButton only when
        // event.isAdminByMe is true.
        val intent = Intent(context, EventCreateActivity::class.java)
        intent.putExtra("EVENT_ID", event.id)

        context.startActivity(intent)

        dismiss()
    }
}
