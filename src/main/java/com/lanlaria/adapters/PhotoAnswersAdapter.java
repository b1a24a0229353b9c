/*
 * Lists photo answers and adds one extra "add photo" cell at the end. getItemCount reports the
 * number of items plus one, getItemViewType marks each real position as type 0 and the trailing
 * position as type 1, and createHolder inflates a photo row or the add cell to match. The add cell
 * gets its own listener, while photo rows use the adapter's listener.
 */
package com.lanlaria.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.lanlaria.R;
import com.lanlaria.adapters.holders.AddPhotoViewHolder;
import com.lanlaria.adapters.holders.PhotoQuestionViewHolder;
import com.lanlaria.base.adapter.BaseListAdapter;
import com.lanlaria.base.adapter.ItemListener;
import com.lanlaria.base.adapter.holder.BaseViewHolder;

import java.io.File;

public class PhotoAnswersAdapter extends BaseListAdapter {

    /**
     * Listener for the trailing add cell, kept separate from the per-photo listener passed to the
     * base class.
     */
    private final ItemListener<Void> addListener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public PhotoAnswersAdapter(Context context, ItemListener<File> listener,  ItemListener<Void> addListener) {
        super(context, listener);

        this.addListener = addListener;
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 photos, positions 0 to 2 give type 0 and position 3, the extra cell, gives type
        // 1.
        return position < items.size() ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        return items.size() + 1;
    }

    public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder = null;
        switch (viewType) {
            case 0:
                View view = inflater.inflate(R.layout.row_photo_answer, parent, false);
                holder = new PhotoQuestionViewHolder(view, listener);
                break;
            case 1:
                View addView = inflater.inflate(R.layout.col_addphoto, parent, false);
                holder = new AddPhotoViewHolder(addView, addListener);
                break;
        }
        // A view type other than 0 or 1 leaves the holder null.
        return holder;
    }
}
