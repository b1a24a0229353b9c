/*
 * Shows every contact list sorted by name and narrows it through a search filter whose results
 * replace the rows. Rows get this adapter as their selection source; isSelected, setSelected,
 * select, notifyListeners and onChanged check the current selection type on each call, so
 * switching with setSelectionType redirects them at once. The filter is an inner class that writes
 * straight into the adapter's items.
 */
package com.lanlaria.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lanlaria.R;
import com.lanlaria.adapters.holders.ContactListViewHolder;
import com.lanlaria.base.adapter.ItemListener;
import com.lanlaria.base.adapter.Selectable;
import com.lanlaria.base.adapter.SelectionListener;
import com.lanlaria.base.adapter.SelectionUtils;
import com.lanlaria.base.collections.ThreadSafeListUtil;
import com.lanlaria.base.common.Constants;
import com.lanlaria.callback.ItemProvider;
import com.lanlaria.callback.RealmRepository;
import com.lanlaria.model.ContactLists;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

/**
 * Contact lists with two selection modes: in Delete mode this adapter keeps the selection itself;
 * in any other mode each selection call goes to selector.
 */
public class ContactListsAdapter extends AbstractRealmAdapter<ContactLists, ContactListViewHolder> implements Selectable<ContactLists>, ItemProvider {

	/**
	 * Selection list returned by getSelectedItems; outside Delete mode, isSelected asks the
	 * selector instead of this list.
	 */
	private List<ContactLists> contactLists = new ArrayList<>();
	private List<SelectionListener> selectionHandlers = new ArrayList<>();
	private final Selectable<ContactLists> selector;
	private ContactListsSearchFilter filter;
	private boolean loaded = false;
	/**
	 * Starts in Delete mode, so until setSelectionType is called the adapter keeps its own
	 * selection.
	 */
	private Constants.SelectionType selectionType = Constants.SelectionType.Delete;

	public ContactListsAdapter(Context context, Realm realm, ItemListener<ContactLists> listener, Selectable<ContactLists> selector) {
		super(context, realm, listener);
		// The search filter is built on the same Realm, and queryByName reads it back through
		// getRealm.
		filter = new ContactListsSearchFilter(realm);
		this.selector = selector;
		this.loadContacts(realm);
	}

	public void loadContacts(Realm realm) {
		if (!loaded) {
			loaded = true;
			items = loadItems(realm);
		}
	}

	@Override
	protected List<ContactLists> loadItems(Realm realm) {
		// Realm results of all contact lists, sorted by name in ascending order.
		return realm.where(ContactLists.class)
				.findAll().sort("name");
	}

	@Override
	public ContactListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = inflater.inflate(R.layout.row_list, parent, false);
		return new ContactListViewHolder(v, listener, this);
	}

	@Override
	public RealmRepository getFilter() {
		// getFilter and getValue return the same search filter.
		return this.getValue();
	}

	@Override
	public RealmRepository getValue() {
		return filter;
	}

	@Override
	public List<ContactLists> getSelectedItems() {
		return contactLists;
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

	public boolean isSelected(final ContactLists m) {
		if (getSelectionType() == Constants.SelectionType.Delete) {
			return SelectionUtils.isSelected(this, m);
		}
		else {
			return selector.isSelected(m);
		}
	}

	public void setSelected(final ContactLists m, boolean isSelected) {
		if (getSelectionType() == Constants.SelectionType.Delete) {
			SelectionUtils.setSelected(this, m, isSelected);
		}
		else {
			selector.setSelected(m, isSelected);
		}
	}

	@Override
	public void select(ContactLists object) {
		if (getSelectionType() == Constants.SelectionType.Delete) {
			SelectionUtils.toggleSelected(this, object);
		}
		else {
			selector.select(object);
		}
	}

	@Override
	public void notifyListeners() {
		if (getSelectionType() == Constants.SelectionType.Delete) {
			SelectionUtils.clearSelection(this);
		}
		else {
			selector.notifyListeners();
		}
	}
	@Override
	public void onChanged() {
		if (getSelectionType() == Constants.SelectionType.Delete) {
			SelectionUtils.notifyAllListeners(this);
		}
		else {
			selector.onChanged();
		}
	}
	@Override
	public Constants.SelectionType getSelectionType() {
		return selectionType;
	}

	public void setSelectionType(Constants.SelectionType selectionType) {
		// Setting the current mode again does nothing. Otherwise notifyListeners runs while the
		// old mode is still set, so the reset goes to whichever side held the selection before,
		// and onChanged runs afterwards, so the repaint goes to the new side.
		if (this.selectionType != selectionType) {
			/**
			 * Notify all existing listeners that the current list is being reset.
			 */
			notifyListeners();
			this.selectionType = selectionType;
			/**
			 * Notify listeners to repaint their views
			 */
			onChanged();
		}
	}

	@Override
	public void clearSelection(boolean forced) {
		// Not routed by mode: clearing works on this adapter through SelectionUtils in every mode,
		// as does canSelect.
		SelectionUtils.resetSelection(this, forced);
	}

	@Override
	public boolean canSelect(ContactLists m) {
		return ThreadSafeListUtil.addIfAbsent(this, m);
	}

	/**
	 * convert turns a query string into Realm results, and deliver installs them as the adapter's
	 * rows before handing them on to the base RealmRepository.
	 */
	private class ContactListsSearchFilter extends RealmRepository<ContactLists, String> {

		ContactListsSearchFilter(Realm realm) {
			super(realm);
		}

		@Override
		public RealmResults<ContactLists> convert(String query) {
			return queryByName(query);
		}

		@Override
		public void deliver(RealmResults<ContactLists> results) {
			applyResults(results);
			super.deliver(results);
		}

		public RealmResults<ContactLists> queryByName(String query) {
			RealmQuery<ContactLists> q = getRealm().where(ContactLists.class);
			// An empty query keeps the whole table; otherwise names containing the text in any
			// case match, so "fam" finds "Family".
			if (!query.isEmpty()) {
				q = q.contains("name", query, Case.INSENSITIVE);
			}
			return q.findAll();
		}

		public void applyResults(RealmResults<ContactLists> results) {
			// queryByName returns unsorted results, so sorting by name here keeps search results
			// in the same order as the initial load.
			items = results.sort("name");
			notifyDataSetChanged();
		}
	}
}
