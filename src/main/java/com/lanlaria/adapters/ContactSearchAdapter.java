/*
 * Lists contacts sorted by username, optionally only those flagged isUsingApp, and narrows them
 * through a username search whose results replace the rows. Row selection goes to the Selectable
 * passed in as listener2, not to this adapter. The search filter is an inner class that applies
 * the same isUsingApp restriction as the initial load.
 */
package com.lanlaria.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lanlaria.R;
import com.lanlaria.adapters.holders.ContactViewHolder;
import com.lanlaria.base.adapter.Selectable;
import com.lanlaria.callback.ItemProvider;
import com.lanlaria.callback.RealmRepository;
import com.lanlaria.base.adapter.ItemListener;
import com.lanlaria.model.Contacts;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.List;

public class ContactSearchAdapter extends AbstractRealmAdapter<Contacts, ContactViewHolder> implements ItemProvider {

	/**
	 * The base constructor calls loadItems before this is assigned, while the field still reads
	 * false, so that first load covers every contact; the loadContacts call at the end of the
	 * constructor replaces it using the real setting.
	 */
	private boolean usingAppOnly = true;
	private Selectable<Contacts> listener2;
	private ContactSearchFilter filter;
	private boolean loaded = false;

	public ContactSearchAdapter(Context context, Realm realm, ItemListener<Contacts> listener,
								boolean usingAppOnly, Selectable<Contacts> listener2) {
		super(context, realm, listener);
		this.usingAppOnly = usingAppOnly;
		filter = new ContactSearchFilter(realm);
		this.listener2 = listener2;
		this.loadContacts(realm);
	}

	public void loadContacts(Realm realm) {
		if (!loaded) {
			loaded = true;
			items = loadItems(realm);
		}
	}

	@Override
	protected List<Contacts> loadItems(Realm realm) {
		if (usingAppOnly) {
			return realm.where(Contacts.class)
					.equalTo("isUsingApp", true)
					.findAll()
					.sort("username");
		}
		else {
			return realm.where(Contacts.class)
					.findAll()
					.sort("username");
		}
	}

	@Override
	public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = inflater.inflate(R.layout.row_contactlist, parent, false);
		return new ContactViewHolder(v, listener, listener2);
	}

	@Override
	public RealmRepository getFilter() {
		return this.getValue();
	}

	@Override
	public RealmRepository getValue() {
		return filter;
	}

	private class ContactSearchFilter extends RealmRepository<Contacts, String> {

		ContactSearchFilter(Realm realm) {
			super(realm);
		}

		@Override
		public RealmResults<Contacts> convert(String query) {
			return queryByName(query);
		}

		@Override
		public void deliver(RealmResults<Contacts> results) {
			applyResults(results);
			super.deliver(results);
		}

		public RealmResults<Contacts> queryByName(String query) {
			RealmQuery<Contacts> q = getRealm().where(Contacts.class);
			if (usingAppOnly) {
				q = q.equalTo("isUsingApp", true);
			}
			// Both conditions stack: with usingAppOnly set and query "an", only app users whose
			// username contains "an" in any case match; an empty query keeps every contact the
			// first condition allows.
			if (!query.isEmpty()) {
				q = q.contains("username", query, Case.INSENSITIVE);
			}
			return q.findAll();
		}

		public void applyResults(RealmResults<Contacts> results) {
			// Sorting by username here keeps search results in the same order as loadItems.
			items = results.sort("username");
			notifyDataSetChanged();
		}
	}
}
