/*
 * Base for list adapters whose rows come from a subclass's loadItems: both constructors fill items
 * through it, refresh reloads and redraws every row, and adding single rows is refused.
 */
package com.lanlaria.adapters;

import android.content.Context;

import com.lanlaria.base.adapter.ItemListener;
import com.lanlaria.base.adapter.BaseListAdapter;
import com.lanlaria.base.adapter.holder.BaseViewHolder;

import io.realm.Realm;
import io.realm.RealmModel;

import java.util.List;

public abstract class AbstractRealmAdapter<T extends RealmModel, VH extends BaseViewHolder> extends BaseListAdapter<T, VH> {

	public AbstractRealmAdapter(Context context, Realm realm) {
		this(context, realm, null);
	}

	public AbstractRealmAdapter(Context context, Realm realm, ItemListener<T> listener) {
		super(context, listener);
		// This runs inside the superclass constructor, before any subclass field initializer or
		// constructor body, so subclass fields that loadItems reads still hold their default
		// values here.
		items = loadItems(realm);
	}

	protected abstract List<T> loadItems(Realm realm);

	public final void addItem(T item) {
		throw new UnsupportedOperationException("Cannot addItem to AbstractRealmAdapter");
	}

	public void refresh(Realm realm) {
		items = loadItems(realm);
		notifyDataSetChanged();
	}
}
