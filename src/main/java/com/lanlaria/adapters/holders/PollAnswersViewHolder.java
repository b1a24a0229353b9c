/*
 * Shows one poll answer with a check mark for whether it is selected. A Date-type poll's answer is
 * reformatted from its ISO form. bindAnswer registers the holder with the selection tracker, sets
 * the text and sets the check mark. A tap sends ToggleSelect to the listener and then calls
 * onChanged, which rereads the tracker to update the check. bindFirst and bindMiddle only adjust
 * the vertical margins.
 */
package com.lanlaria.adapters.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanlaria.R;
import com.lanlaria.base.adapter.ItemListener;
import com.lanlaria.base.adapter.Selectable;
import com.lanlaria.base.adapter.SelectionListener;
import com.lanlaria.base.adapter.holder.BaseViewHolder;
import com.lanlaria.base.common.Constants;
import com.lanlaria.base.dialogs.AppResources;
import com.lanlaria.helper.DateHelper;
import com.lanlaria.model.PollAnswers;

import java.text.ParseException;

public class PollAnswersViewHolder extends BaseViewHolder<PollAnswers> implements SelectionListener {

  @BindView(R.id.ans_layout)
  View layout;
  @BindView(R.id.poll_answer)
  TextView answerText;
  @BindView(R.id.poll_answer_chk)
  View checkText;

  /**
   * Provided at construction and never replaced. It is the only source of selection state for both
   * bindAnswer and onChanged.
   */
  private final Selectable<PollAnswers> selectionTracker;

  @Override
  public void bind(PollAnswers item) {
    bindAnswer(item);
  }



  public PollAnswersViewHolder(View itemView,
                               ItemListener<PollAnswers> itemListener,
                               Selectable<PollAnswers> selectionTracker) {
    super(itemView, itemListener);
    ButterKnife.bind(this, itemView);
    this.selectionTracker = selectionTracker;
  }

  @Override
  public void bindFirst() {
    // The cast expects the layout's parameters to be RecyclerView.LayoutParams, and it throws
    // ClassCastException otherwise.
    RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) layout.getLayoutParams();

    // The first item gets 5dp above and below, and middle items get 5dp only below, so every gap
    // between answers is 5dp.
    layoutParams.setMargins(0, Math.round(AppResources.dpToPx(5, context)), 0, Math.round(AppResources.dpToPx(5, context)));
  }

  @Override
  public void bindMiddle() {
    RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) layout.getLayoutParams();

    layoutParams.setMargins(0, 0, 0, Math.round(AppResources.dpToPx(5, context)));
  }

  public void bindAnswer(PollAnswers item) {
    super.setItem(item);
    this.selectionTracker.addItem(this);

    // Only Date polls are reformatted. If the category is null, not Date, or the date fails to
    // parse, the raw answer text is shown.
    Constants.PollCategory pollCategory = Constants.PollCategory.fromValue(item.getPolls().getType());
    String html = item.getAnswer();

    if(pollCategory != null) {
      switch(pollCategory) {
        case Date:
          try {
            html = DateHelper.formatFullDate(DateHelper.parseIsoDate(html));
          } catch (ParseException e) {
            e.printStackTrace();
          }
          break;
      }
    }

    answerText.setText(html);

    // Set on every bind so a recycled holder never keeps the previous answer's check mark.
    checkText.setVisibility(this.selectionTracker.isSelected(item) ? View.VISIBLE : View.GONE);
  }

  @Override
  public void onClick(View v) {
    // The listener toggles the selection first, and onChanged then reads the updated tracker to
    // show or hide the check at once.
    if (listener != null) {
      listener.onItemAction(this.item, Constants.ItemActions.ToggleSelect, v);
    }

    onChanged();
  }

  @Override
  public void onChanged() {
    // Skips the update when the item reports that it is no longer valid.
    if (item.isValid()) {
      checkText.setVisibility(this.selectionTracker.isSelected(this.item) ? View.VISIBLE : View.GONE);
      checkText.invalidate();
    }
  }
}
