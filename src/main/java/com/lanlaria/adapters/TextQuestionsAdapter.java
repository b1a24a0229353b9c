/*
 * Edits a list of text answers in which the last entry is shown as the "add question" row. The
 * constructor seeds the list with one empty PollAnswers. getItemViewType treats only the final
 * position as type 1, so that entry becomes the input row and earlier entries show as plain
 * question rows.
 */
package com.lanlaria.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.lanlaria.R;
import com.lanlaria.adapters.holders.AddTextQuestionsViewHolder;
import com.lanlaria.adapters.holders.TextQuestionsViewHolder;
import com.lanlaria.base.adapter.BaseListAdapter;
import com.lanlaria.base.adapter.ItemListener;
import com.lanlaria.base.adapter.holder.BaseViewHolder;
import com.lanlaria.model.PollAnswers;

public class TextQuestionsAdapter extends BaseListAdapter {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public TextQuestionsAdapter(Context context, ItemListener listener) {
        super(context, listener);

        // Seeds one blank answer so the add-question row exists before anything is entered.
        items.add(new PollAnswers());
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 entries, positions 0 and 1 give type 0 and position 2 gives type 1; with only the
        // seeded entry, position 0 is type 1.
        return position < items.size() - 1 ? 0 : 1;
    }

    public BaseViewHolder<PollAnswers> createHolder(ViewGroup parent, int viewType) {
        BaseViewHolder<PollAnswers> holder = null;
        switch (viewType) {
            case 0:
                View view = inflater.inflate(R.layout.row_textquestion, parent, false);
                holder = new TextQuestionsViewHolder(view);
                break;
            case 1:
                View addView = inflater.inflate(R.layout.row_addquestion, parent, false);
                // Only the add row gets the listener; plain question rows are built without one.
                holder = new AddTextQuestionsViewHolder(addView, listener);
                break;
        }
        return holder;
    }
}
