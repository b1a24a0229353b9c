/*
 * Shows one poll answer with its vote count, its share of all votes and the names of those who
 * voted. bindAnswer loads the poll's event once per holder, formats date answers, and shows the
 * choose-date button only for date polls whose event the current user administers; tapping the
 * button sends SetPollDate. The share comes from the answer's voter count and the total passed to
 * the constructor. Voter names come from the linked user, the event's group chat users or the
 * stored user id.
 */
package com.lanlaria.adapters.holders;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanlaria.R;
import com.lanlaria.base.adapter.ItemListener;
import com.lanlaria.base.adapter.holder.BaseViewHolder;
import com.lanlaria.base.common.Constants;
import com.lanlaria.base.AppPreferences;
import com.lanlaria.base.dialogs.AppResources;
import com.lanlaria.database.RealmManager;
import com.lanlaria.helper.DateHelper;
import com.lanlaria.model.Event;
import com.lanlaria.model.GroupChatUser;
import com.lanlaria.model.PollAnswers;
import com.lanlaria.model.PollAnswersUsers;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class VotesViewHolder extends BaseViewHolder {
    @BindView(R.id.vote_layout)
    View layout;

    @BindView(R.id.text_answer)
    TextView answerText;

    @BindView(R.id.vote_details)
    TextView voteDetails;

    @BindView(R.id.text_voteby)
    TextView voteByText;

    @BindView(R.id.progress_votes)
    ProgressBar voteProgress;

    @BindView(R.id.btn_thisdate)
    Button thisDateBtn;

    /**
     * The total number of votes in the poll is fixed when the holder is created and divides every
     * answer's count.
     */
    private int totalVotes;
    /**
     * Looked up on the first bind only; later binds of this holder reuse it.
     */
    private Event event = null;

    @Override
    public void bind(Object item) {
        bindAnswer((PollAnswers)item);
    }

    public VotesViewHolder(View v, int totalVotes, ItemListener<PollAnswers> l) {
        super(v, l);
        ButterKnife.bind(this, v);

        this.totalVotes = totalVotes;
    }

    @Override
    public void bindFirst() {
        ((RecyclerView.LayoutParams)layout.getLayoutParams()).setMargins(
            0,
            Math.round(AppResources.dpToPx(5, context)),
            0,
            Math.round(AppResources.dpToPx(5, context)));
    }

    public void bindAnswer(PollAnswers item) {
        super.bind(item);

        // Get Event for current Poll
        if (event == null)
            this.event = Event.getById(Integer.parseInt(item.getPolls().getEventId()), RealmManager.getDb());

        String answer = item.getAnswer();
        Constants.PollCategory category = Constants.PollCategory.fromValue(item.getPolls().getType());
        // An unknown poll type gives no category, and then the button's visibility is left as it
        // was.
        if (category != null) {
            switch (category) {
                case Date:
                    try {
                        // If parsing fails, the stack trace is printed and the raw answer text is
                        // shown unchanged.
                        Date date = DateHelper.parseIsoDate(answer);
                        answer = DateHelper.formatFullDate(date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // The button shows only when the event was found and isAdminByMe is true.
                    if (event != null && event.isAdminByMe()) {
                        thisDateBtn.setVisibility(View.VISIBLE);
                    } else {
                        thisDateBtn.setVisibility(View.GONE);
                    }
                    break;
                default:
                    thisDateBtn.setVisibility(View.GONE);
                    break;
            }
        }
        answerText.setText(answer);

        // Float maths keeps the fraction before rounding: 3 voters out of 8 total gives 300/8 =
        // 37.5, shown as 38.
        int percent = Math.round(item.getAnswersUsers().size() * 100.0f / totalVotes);
        voteProgress.setProgress(percent);

        // Exactly one voter uses the singular string with the percentage only. Any other count,
        // including zero, uses the plural string with the count and the percentage.
        if (item.getAnswersUsers().size() == 1)
            voteDetails.setText(context.getString(R.string.vote_perc, percent));
        else
            voteDetails.setText(context.getString(R.string.votes_perc, item.getAnswersUsers().size(), percent));

        // List who voted for this answer
        if (item.getAnswersUsers().size() > 0) {
            List<String> names = new ArrayList<>();
            for (PollAnswersUsers user : item.getAnswersUsers()) {
                // A linked user object gives its username directly; only without one is the id
                // looked up.
                if (user.getUser() != null)
                    names.add(user.getUser().getUsername());
                else {
                    // Look the user up among the event's group chat users
                    GroupChatUser chatUser = event == null ? null : event.getGroupChat_2().getUsers().where()
                            .equalTo("uuid", user.getIdUser()).findFirst();
                    if (chatUser != null) {
                        // The current user is shown with the "you" string instead of their own
                        // username.
                        if (!chatUser.getUuid().equalsIgnoreCase(AppPreferences.getInstance().getUserUuid()))
                            names.add(chatUser.getUsername());
                        else
                            names.add(context.getString(R.string.you));
                    }
                    else {
                        // A voter not found in the chat is still shown as "you" if the id matches
                        // the current user, and as a fixed literal name otherwise.
                        if (user.getIdUser().equalsIgnoreCase(AppPreferences.getInstance().getUserUuid()))
                            names.add(context.getString(R.string.you));
                        else
                            names.add("Sconosciuto");
                    }
                }
            }

            voteByText.setVisibility(View.VISIBLE);
            // Names keep the order of the answer's voter list.
            voteByText.setText(TextUtils.join(", ", names));
        } else
            voteByText.setVisibility(View.GONE);
    }

    @OnClick(R.id.btn_thisdate)
    void thisDateClick(View v) {
        if (listener != null){
            listener.onItemAction(item, Constants.ItemActions.SetPollDate, v);
        }
    }
}
