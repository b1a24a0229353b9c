/*
 * Shows the stored contacts as a list inside a tab, or, when there are none, an empty-state image,
 * title, text and button. The adapter is built once in onCreate from the database and attached to
 * the list in onViewCreated. It is reloaded from the database on every resume through onTabShown.
 * updateEmptyState reads the adapter's items after each load, so it must run after the adapter is
 * filled and while the view exists. Tapping a row opens that contact's profile screen.
 */
package com.lanlaria.activities.main

import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.lanlaria.R
import com.lanlaria.ViewIds
import com.lanlaria.activities.contacts.ContactProfileActivity
import com.lanlaria.adapters.ContactSearchAdapter
import com.lanlaria.base.adapter.NoOpItemListener
import com.lanlaria.database.RealmManager
import com.lanlaria.model.Contacts
import org.parceler.Parcels

class ContactsFragment : CachedViewFragment() {

    /**
     * Created in onCreate and kept for the fragment's life, so a view made again reuses the same
     * adapter and its items.
     */
    internal lateinit var contactAdapter: ContactSearchAdapter


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        contactAdapter = ContactSearchAdapter(context, RealmManager.getDb(), ContactClickListener(),true, null)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.tab_contatti,container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view!!.findViewById<RecyclerView>(ViewIds.contactListView).apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(context)
            adapter = contactAdapter
        }

        // The image is set only while the fragment has a context; otherwise the view keeps the
        // drawable from the layout.
        context?.let {
            view!!.findViewById<ImageView>(ViewIds.mainImage).setImageDrawable(ContextCompat.getDrawable(it,R.drawable.nocontact))
        }
        view!!.findViewById<TextView>(ViewIds.titleText).setText(R.string.ops)
        view!!.findViewById<TextView>(ViewIds.descText).setText(R.string.CONTACT_TEXT)
        view!!.findViewById<Button>(ViewIds.buttonAct).setText(R.string.CONTACT_BUTTON)

        // Sets the first state from what the adapter loaded in onCreate. With 0 items the
        // empty-state views show and the list is GONE; with 3 items the list shows instead.
        updateEmptyState(contactAdapter.items.isEmpty())
    }

    /**
     * Exactly one group is visible at a time: either the four empty-state views or the list. It
     * uses view!!, so it is only called while the view exists, from onViewCreated and onResume.
     */
    private fun updateEmptyState(empty: Boolean) {
        if (empty) {
            view!!.findViewById<ImageView>(ViewIds.mainImage).visibility = View.VISIBLE
            view!!.findViewById<TextView>(ViewIds.titleText).visibility = View.VISIBLE
            view!!.findViewById<TextView>(ViewIds.descText).visibility = View.VISIBLE
            view!!.findViewById<Button>(ViewIds.buttonAct).visibility = View.VISIBLE
            view!!.findViewById<RecyclerView>(ViewIds.contactListView).visibility = View.GONE
        } else {
            view!!.findViewById<ImageView>(ViewIds.mainImage).visibility = View.GONE
            view!!.findViewById<TextView>(ViewIds.titleText).visibility = View.GONE
            view!!.findViewById<TextView>(ViewIds.descText).visibility = View.GONE
            view!!.findViewById<Button>(ViewIds.buttonAct).visibility = View.GONE
            view!!.findViewById<RecyclerView>(ViewIds.contactListView).visibility = View.VISIBLE
        }
    }

    private inner class ContactClickListener : NoOpItemListener<Contacts>() {

        override fun onItemClick(contacts: Contacts?, v: View?) {
            openProfile(contacts, v)
        }

        fun openProfile(contacts: Contacts?, v: View?) {
            // Passes the tapped contact to ContactProfileActivity, wrapped with Parceler under the
            // "CONTACT" key.
            startActivity(Intent(activity, ContactProfileActivity::class.java).putExtra("CONTACT", Parcels.wrap(contacts)))
        }
    }

    override fun onTabSelected() {
    }

    /**
     * onTabSelected is empty, so resume is the only point here that reloads the list.
     */
    override fun onResume() {
        super.onResume()
        onTabShown()
    }

    /**
     * Contacts a sync stored after the view was made show when the tab comes back.
     */
    override fun onTabShown() {
        contactAdapter.refresh(RealmManager.getDb())
        updateEmptyState(contactAdapter.items.isEmpty())
    }

    override fun handleBackPress(): Boolean {
        // Returning false leaves the back press to the host.
        return false
    }

}
