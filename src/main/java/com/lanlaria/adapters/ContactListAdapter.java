/*
 * Lists the contacts whose isBlocked flag is set and lets rows be selected, with selection work
 * handed to SelectionUtils and ThreadSafeListUtil. The base constructor runs the query once, and
 * the constructor then calls loadContacts, which runs it a single time more under the loaded flag;
 * reloadContacts reloads and redraws on demand.
 */
package com.lanlaria.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lanlaria.R;
import com.lanlaria.adapters.holders.ContactViewHolder;
import com.lanlaria.base.adapter.ItemListener;
import com.lanlaria.base.adapter.Selectable;
import com.lanlaria.base.adapter.SelectionListener;
import com.lanlaria.base.adapter.SelectionUtils;
import com.lanlaria.base.collections.ThreadSafeListUtil;
import com.lanlaria.base.common.Constants;
import com.lanlaria.model.Contacts;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

public class ContactListAdapter extends AbstractRealmAdapter<Contacts, ContactViewHolder> implements Selectable<Contacts> {

	/**
	 * This is the selection list returned by getSelectedItems, not the blocked contacts shown as
	 * rows.
	 */
	private List<Contacts> blockedContacts = new ArrayList<>();
	private List<SelectionListener> selectionHandlers = new ArrayList<>();
	/**
	 * Set by the first loadContacts call, so later calls leave items alone.
	 */
	private boolean loaded = false;

	public ContactListAdapter(Context context, Realm realm, ItemListener<Contacts> listener) {
		super(context, realm, listener);
		this.loadContacts(realm);
	}

	public void loadContacts(Realm realm) {
		if (!loaded) {
			loaded = true;
			items = loadItems(realm);
		}
	}

	/**
	 * Unlike loadContacts, this runs the query again on every call and redraws every row.
	 */
	public void reloadContacts(Realm realm) {
		items = loadItems(realm);
		notifyDataSetChanged();
	}

	@Override
	protected List<Contacts> loadItems(Realm realm) {
		// Realm results of every contact with isBlocked true, with no sort applied.
		return realm.where(Contacts.class)
				.equalTo("isBlocked", true)
				.findAll();
	}

	@Override
	public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = inflater.inflate(R.layout.row_contactlist, parent, false);
		// Each row receives this adapter as its selection source.
		return new ContactViewHolder(v, listener, this);
	}

	@Override
	public List<Contacts> getSelectedItems() {
		return blockedContacts;
	}

	/**
	 * Registers a row as a listener of selection changes, once.
	 */
	@Override
	public boolean addItem(SelectionListener item) {
		return ThreadSafeListUtil.addIfAbsent(this, item);
	}

	@Override
	public List<SelectionListener> getList() {
		return selectionHandlers;
	}

	@Override
	public void select(final Contacts m) {
		SelectionUtils.toggleSelected(this, m);
	}

	@Override
	public void setSelected(final Contacts m, boolean isSelected) {
		SelectionUtils.setSelected(this, m, isSelected);
	}
	@Override
	public void clearSelection(boolean forced) {
		SelectionUtils.resetSelection(this, forced);
	}


	@Override
	public void notifyListeners() {
		SelectionUtils.clearSelection(this);
	}

	@Override
	public boolean isSelected(final Contacts m) {
		return SelectionUtils.isSelected(this, m);
	}

	@Override
	public boolean canSelect(final Contacts m) {
		return ThreadSafeListUtil.addIfAbsent(this, m);
	}

	@Override
	public Constants.SelectionType getSelectionType() {
		return SelectionUtils.defaultSelectionType(this);
	}

	@Override
	public void onChanged() {
		SelectionUtils.notifyAllListeners(this);
	}
}
