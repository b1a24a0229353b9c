/*
 * Shows a fixed list of group chat users handed in by the caller, one contact row each. The base
 * constructor's loadItems call runs before users is assigned and so sets items to null; initialize
 * then loads the real list once and redraws.
 */
package com.lanlaria.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lanlaria.R;
import com.lanlaria.adapters.holders.ContactViewHolder2;
import com.lanlaria.base.adapter.ItemListener;
import com.lanlaria.model.GroupChatUser;

import io.realm.Realm;

import java.util.List;

public class GroupChatUserAdapter extends AbstractRealmAdapter<GroupChatUser, ContactViewHolder2> {

	private List<GroupChatUser> users;
	private boolean loaded = false;

	public GroupChatUserAdapter(Context context, Realm realm, ItemListener<GroupChatUser> listener,
								List<GroupChatUser> users) {
		super(context, realm, listener);
		this.users = users;
		this.initialize();
	}

	/**
	 * call this method to load the user list
	 */
	public void initialize() {
		if (!loaded) {
			loaded = true;
			items = loadItems(null);
			notifyDataSetChanged();
		}
	}

	@Override
	protected List<GroupChatUser> loadItems(Realm realm) {
		// Returns the caller's list object itself, so rows show its current contents after the
		// next redraw.
		return users;
	}

	@Override
	public ContactViewHolder2 onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = inflater.inflate(R.layout.row_contactlist, parent, false);
		return new ContactViewHolder2(v, listener);
	}
}
