/*
 * Looks up the message by messageID, fills in its text, sent time and one status line, then lists
 * per-member readings through MessageReadingsAdapter. Without the extra, or without a stored
 * message for that id, the screen closes at once.
 */
package com.lanlaria.activities.chat;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.lanlaria.R;
import com.lanlaria.adapters.MessageReadingsAdapter;
import com.lanlaria.database.RealmManager;
import com.lanlaria.helper.DateHelper;
import com.lanlaria.model.ChatMessages;

/**
 * Information about one of the user's own messages (extra MESSAGE_ID): its text, when it was sent,
 * whether it was delivered and read and, in group chats, each member's delivery and read time.
 */
public class MsgInfoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_msginfo);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.msg_info);
        }

        // A missing extra leaves message null below, and the activity finishes.
        String messageId = getIntent().getStringExtra("MESSAGE_ID");
        // findFirst returns null when no stored message has this id, which is handled just below.
        ChatMessages message = messageId != null
                ? RealmManager.getDb().where(ChatMessages.class).equalTo("messageID", messageId).findFirst()
                : null;

        if (message == null) {
            // Returning after finish keeps the code below from filling views for a message that
            // does not exist.
            finish();
            return;
        }

        TextView text = findViewById(R.id.msgText);
        TextView time = findViewById(R.id.msgTime);
        TextView status = findViewById(R.id.msgStatus);

        text.setText(message.getMessage());
        time.setText(getString(R.string.msg_sent_at, DateHelper.formatShortDateTime(message.getTime())));

        // Read is checked before delivered, so a message with both flags set shows msg_read. Only
        // when neither flag is set does it show msg_not_delivered.
        if (message.isReadByDest()) {
            status.setText(R.string.msg_read);
        } else if (message.isDeliver()) {
            status.setText(R.string.msg_delivered);
        } else {
            status.setText(R.string.msg_not_delivered);
        }

        RecyclerView readings = findViewById(R.id.readingsList);
        readings.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets the id rather than the message object and does its own lookup against
        // the same database.
        readings.setAdapter(new MessageReadingsAdapter(this, RealmManager.getDb(), messageId));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow acts like back, returning to whatever screen opened this one.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
