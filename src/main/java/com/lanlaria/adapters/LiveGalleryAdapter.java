/*
 * Shows live gallery items as rows, padding a lone item with an empty second row.
 */
package com.lanlaria.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lanlaria.R;
import com.lanlaria.adapters.holders.LiveViewHolder;
import com.lanlaria.base.adapter.BaseListAdapter;
import com.lanlaria.base.adapter.ItemListener;
import com.lanlaria.base.adapter.holder.BaseViewHolder;
import com.lanlaria.model.LiveObject;

public class LiveGalleryAdapter extends BaseListAdapter<LiveObject, BaseViewHolder<? extends LiveObject>> {

	public LiveGalleryAdapter(Context context, ItemListener listener) {
		super(context, listener);
	}

	@Override
	public BaseViewHolder<LiveObject> onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == 1) {
			View v = inflater.inflate(R.layout.row_livegallery, parent, false);
			return new LiveViewHolder(v, listener);
		}
		else {
			View v = inflater.inflate(R.layout.row_empty, parent, false);
			return new BaseViewHolder<>(v);
		}
	}

	@Override
	public int getItemCount() {
		// One item reports two rows: position 0 is the item and position 1 is the empty padding
		// row; zero or several items report their real count.
		return (items.size() == 1) ? 2 : items.size();
	}

	@Override
	public int getItemViewType(int position) {
		// Only the padding row gets type 2, which onCreateViewHolder maps to the empty layout with
		// a plain holder; every other row is type 1, a LiveViewHolder.
		return (items.size() == 1 && position == 1) ? 2 : 1;
	}
}
