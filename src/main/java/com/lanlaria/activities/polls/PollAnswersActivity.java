/*
 * Shows the list PollAnswerUsersAdapter builds for one poll answer. It reads POLL_ANSWER_ID from
 * the intent and loads that answer from Realm. The toolbar shows the answer text, or a fixed title
 * for photo polls. An id with no matching answer finishes the activity.
 */
package com.lanlaria.activities.polls;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanlaria.R;
import com.lanlaria.adapters.PollAnswerUsersAdapter;
import com.lanlaria.base.common.Constants;
import com.lanlaria.database.RealmManager;
import com.lanlaria.model.PollAnswers;

public class PollAnswersActivity extends AppCompatActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.userlistview)
    RecyclerView usersRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poll_answers);

        ButterKnife.bind(this);

        setSupportActionBar(toolbar);

        String ansId = getIntent().getStringExtra("POLL_ANSWER_ID");

        usersRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        usersRecyclerView.setHasFixedSize(true);

        // A null or empty id skips loading and leaves the list without an adapter instead of
        // finishing.
        if (ansId != null && !ansId.isEmpty()) {
            PollAnswers answer = RealmManager.getDb().where(PollAnswers.class).equalTo("id", ansId)
                    .findFirst();
            if (answer != null) {

                // The type is stored as a string and compared with the Photo ordinal, e.g. if
                // Photo were the constant at index 2 the type must equal "2"; photo answers get a
                // generic title instead of their text.
                if (!answer.getPolls().getType()
                        .equals(String.valueOf(Constants.PollCategory.Photo.ordinal()))) {
                    getSupportActionBar().setTitle(getString(R.string.answer, answer.getAnswer()));
                } else {
                    getSupportActionBar().setTitle(getString(R.string.answer_only));
                }

                PollAnswerUsersAdapter adp = new PollAnswerUsersAdapter(this, RealmManager.getDb(), null, answer);
                usersRecyclerView.setAdapter(adp);

            } else {
                finish();
            }
        }
    }
}
