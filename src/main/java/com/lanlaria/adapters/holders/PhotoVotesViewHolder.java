/*
 * Shows one photo answer of a poll with its vote share and voter names. totalVoters comes from the
 * constructor and is the denominator of every row's percentage. The poll's Event is read from the
 * Realm database on the first bind and kept, so voter names can be resolved through the event's
 * group chat members. Taps on the photo reach the item listener as a PhotoClick action.
 */
package com.lanlaria.adapters.holders;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanlaria.R;
import com.lanlaria.base.AppPreferences;
import com.lanlaria.base.adapter.ItemListener;
import com.lanlaria.base.adapter.holder.BaseViewHolder;
import com.lanlaria.base.common.Constants;
import com.lanlaria.base.dialogs.AppResources;
import com.lanlaria.database.RealmManager;
import com.lanlaria.model.Event;
import com.lanlaria.model.GroupChatUser;
import com.lanlaria.model.PollAnswers;
import com.lanlaria.model.PollAnswersUsers;

import java.util.ArrayList;
import java.util.List;

public class PhotoVotesViewHolder extends BaseViewHolder {

    @BindView(R.id.vote_layout)
    View layout;

    @BindView(R.id.answer_img)
    ImageView answerImg;

    @BindView(R.id.vote_details)
    TextView voteDetails;

    @BindView(R.id.text_voteby)
    TextView voteByText;

    @BindView(R.id.progress_votes)
    ProgressBar voteProgress;

    private int totalVoters = 0;
    private Event pollEvent = null;

    public PhotoVotesViewHolder(View v, int totalVoters, ItemListener<PollAnswers> listener) {
        super(v, listener);

        ButterKnife.bind(this, v);

        this.totalVoters = totalVoters;
    }

    @Override
    public void bindFirst() {
        ((RecyclerView.LayoutParams) layout.getLayoutParams()).setMargins(0, Math.round(AppResources.dpToPx(5, context)), 0, Math.round(AppResources.dpToPx(20, context)));
    }

    @Override
    public void bind(Object o) {
        bindAnswers((PollAnswers)o);
    }

    public void bindAnswers(PollAnswers answer) {
        super.bind(answer);

        // The event is looked up once per holder and reused by later binds. If the lookup yields
        // null, it is retried on the next bind. parseInt throws if the event id is not numeric.
        if (pollEvent == null) {
            pollEvent = Event.getById(Integer.parseInt(answer.getPolls().getEventId()), RealmManager.getDb());
        }

        String imgLink = answer.getAnswer();
        // An answer that does not start with "http" is treated as a stored file name and is given
        // a fixed base address.
        if (!imgLink.startsWith("http") ) {
            imgLink = "https://userfiles.example/" + imgLink;
        }

        AppResources.getInstance().loadImage(imgLink, answerImg);

        // With 3 votes out of 8 voters, 3 * 100 / 8 = 37.5, which rounds to 38.
        int percent = Math.round(answer.getAnswersUsers().size() * 100.0f / totalVoters);
        voteProgress.setProgress(percent);
        // Exactly one vote picks the singular string, which carries only the percentage. Zero
        // votes, or more than one, use the plural string with both the count and the percentage.
        if (answer.getAnswersUsers().size() == 1) {
            voteDetails.setText(context.getString(R.string.vote_perc, percent));
        }
        else {
            voteDetails.setText(context.getString(R.string.votes_perc,  answer.getAnswersUsers().size(), percent));
        }

        if (answer.getAnswersUsers().size() > 0) {
            List<String> users = new ArrayList<>();
            for (PollAnswersUsers pau: answer.getAnswersUsers()) {
                // A linked user gives the username directly. Otherwise the voter id is matched
                // against the event's group chat members. The current user's own uuid, compared
                // ignoring case, shows as the you string, and an id found nowhere shows a fixed
                // placeholder name.
                if (pau.getUser() != null) {
                    users.add(pau.getUser().getUsername());
                }
                else {
                    GroupChatUser gcu = pollEvent == null ? null : pollEvent
                            .getGroupChat_2()
                            .getUsers()
                            .where()
                            .equalTo("uuid", pau.getIdUser())
                            .findFirst();

                    if (gcu != null) {
                        if (!gcu.getUuid().equalsIgnoreCase(AppPreferences.getInstance().getUserUuid())) {
                            users.add(gcu.getUsername());
                        } else {
                            users.add(context.getString(R.string.you));
                        }
                    }
                    else {
                        if (pau.getIdUser().equalsIgnoreCase((AppPreferences.getInstance().getUserUuid()))) {
                            users.add(context.getString(R.string.you));
                        }
                        else {
                            users.add("Sconosciuto");
                        }
                    }
                }
            }

            voteByText.setVisibility(View.VISIBLE);
            voteByText.setText(TextUtils.join(", ", users));
        }
        else {
            voteByText.setVisibility(View.GONE);
        }
    }

    /**
     * No id is given here; the binding attaches this handler to the answer image.
     */
    @OnClick
    void photoClick(View v) {
        if (listener != null) {
            listener.onItemAction(item, Constants.ItemActions.PhotoClick, v);
        }
    }
}
