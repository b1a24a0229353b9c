/*
 * Shows a poll in a list row with its question, short date and time, and either the number of
 * possible answers or a closed label. The question is bold only when the poll is open and not yet
 * answered.
 */
package com.lanlaria.adapters.holders;

import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanlaria.R;
import com.lanlaria.base.adapter.ItemListener;
import com.lanlaria.base.adapter.holder.BaseViewHolder;
import com.lanlaria.helper.DateHelper;
import com.lanlaria.model.Polls;

public class PollListViewHolder extends BaseViewHolder {

    @BindView(R.id.poll_text)
    TextView pollText;
    @BindView(R.id.poll_info)
    TextView pollInfo;
    @BindView(R.id.poll_answers)
    TextView pollAnswers;

    @Override
    public void bind(Object item) {
        // The raw base type lets any object through, and the cast throws ClassCastException for
        // anything that is not a Polls.
        bindPoll((Polls) item);
    }

    public PollListViewHolder(View itemView,
                              ItemListener itemListener) {
        super(itemView, itemListener);
        ButterKnife.bind(this, itemView);
    }

    public void bindPoll(Polls item) {
      super.setItem(item);

      pollText.setText(item.getQuestion());
      pollInfo.setText(DateHelper.formatShortDateTime(item.getDate()));
      // Bold marks open polls the user has not answered yet, and answered or closed polls use the
      // normal weight.
      if(item.isAnswer() || item.isClosed()) {
        pollText.setTypeface(null, Typeface.NORMAL);
      } else {
        pollText.setTypeface(null, Typeface.BOLD);
      }
      if(!item.isClosed()) {
        pollAnswers.setTextColor(ContextCompat.getColor(context, R.color.gray_holo_dark));
        // Open polls show the answer count in gray, for example possible_answers filled with 4.
        // Closed polls show poll_closed_short in red instead.
        pollAnswers.setText(context.getString(R.string.possible_answers, item.getAnswersList().size()));
      } else {
        pollAnswers.setTextColor(ContextCompat.getColor(context, R.color.system_red));
        pollAnswers.setText(R.string.poll_closed_short);
      }
    }
}
