/*
 * Shows one photo answer of a poll in a list and lets the user tick it. bindAnswer stores the
 * item, registers this holder with the selector, loads the answer's image, hides the check area
 * for a closed poll and sets the tick from the selector. A tap on the photo reports PhotoClick and
 * a tap on the check area reports ToggleSelect to the ItemListener. Both the toggle and the
 * selector's change callback, onChanged, redraw the tick, and the position callbacks set the row
 * margins.
 */
package com.lanlaria.adapters.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanlaria.R;
import com.lanlaria.base.adapter.ItemListener;
import com.lanlaria.base.adapter.Selectable;
import com.lanlaria.base.adapter.SelectionListener;
import com.lanlaria.base.adapter.holder.BaseViewHolder;
import com.lanlaria.base.common.Constants;
import com.lanlaria.base.dialogs.AppResources;
import com.lanlaria.model.PollAnswers;

public class PollPhotoAnswersViewHolder extends BaseViewHolder<PollAnswers> implements SelectionListener {
    @BindView(R.id.ans_layout)
    View layout;

    @BindView(R.id.poll_answer)
    ImageView answerImg;

    @BindView(R.id.layout_check)
    View checkLayout;

    @BindView(R.id.poll_answer_chk)
    View checkText;

    private final Selectable<PollAnswers> selector;

    @Override
    public void bind(PollAnswers item) {
        bindAnswer(item);
    }

    public PollPhotoAnswersViewHolder(View v, ItemListener<PollAnswers> c, Selectable<PollAnswers> selectionHelper) {
        super(v, c);
        this.selector = selectionHelper;

        ButterKnife.bind(this, v);
    }

    /**
     * Sets top and right margins of 7 dp, with none on the left or bottom. bindMiddle reuses this,
     * so only the last row differs.
     */
    @Override
    public void bindFirst() {
        ((RecyclerView.LayoutParams)layout.getLayoutParams()).setMargins(
                0,
                Math.round(AppResources.dpToPx(7, context)),
                Math.round(AppResources.dpToPx(7, context)),
                0);
    }

    @Override
    public void bindMiddle() {
        bindFirst();
    }

    /**
     * The last row swaps the right margin for a bottom one: 7 dp above and below, and nothing at
     * the sides.
     */
    @Override
    public void bindLast() {
        ((RecyclerView.LayoutParams)layout.getLayoutParams()).setMargins(
                0,
                Math.round(AppResources.dpToPx(7, context)),
                0,
                Math.round(AppResources.dpToPx(7, context)));
    }

    public void bindAnswer(PollAnswers item) {
        // This must run first because it sets the item field that updateCheckState and the click
        // handlers read.
        super.bind(item);
        // Registers this holder as a SelectionListener so that selection changes reach onChanged.
        selector.addItem(this);

        String photoUrl = item.getAnswer();
        if (photoUrl != null && !photoUrl.isEmpty()) {
            // An answer not starting with "http" is treated as a relative key and gets a fixed
            // storage base URL. A null or empty answer loads nothing and leaves the view with its
            // image cleared.
            if (!photoUrl.startsWith("http"))
                photoUrl = "https://s3.amazonaws.com/example-bucket/" + photoUrl;
            AppResources.getInstance().loadImage(photoUrl, answerImg);
        } else {
            answerImg.setImageDrawable(null);
        }

        // A closed poll hides the whole check area, so no tick can be toggled; an open poll shows
        // it.
        checkLayout.setVisibility(item.getPolls().isClosed() ? View.GONE : View.VISIBLE);
        updateCheckState();
    }

    private void updateCheckState() {
        // The tick is only updated for a valid item. Otherwise the check text keeps whatever state
        // it had from an earlier bind.
        if (item.isValid()) {
            checkText.setVisibility(selector.isSelected(item) ? View.VISIBLE : View.GONE);
            checkLayout.invalidate();
        }
    }

    @Override
    public void onClick(View v) {
        if (listener != null){
            listener.onItemAction(item, Constants.ItemActions.PhotoClick, v);
        }
    }

    @OnClick
    void toggleCheckClick(View v) {
        if (listener != null){
            listener.onItemAction(item, Constants.ItemActions.ToggleSelect, v);
        }
        // This runs after the listener so that any selection change the listener makes before
        // returning is shown at once.
        updateCheckState();
    }

    @Override
    public void onChanged() {
        updateCheckState();
    }
}
