/*
 * Shows one chat in the chat list: a preview of the last message, its time, and a badge for an
 * event invite, the unread count or a selection mark. The adapter supplies the selection state and
 * three id lists that replace the preview with a writing, recording or uploading status. bind
 * fills the row and registers the holder with the adapter. onChanged, the SelectionListener
 * callback, redraws only the badge for the item already held.
 */
package com.lanlaria.adapters.holders;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanlaria.R;
import com.lanlaria.adapters.ChatListAdapter;
import com.lanlaria.base.adapter.ItemListener;
import com.lanlaria.base.adapter.SelectionListener;
import com.lanlaria.base.adapter.holder.BaseViewHolder;
import com.lanlaria.base.common.Constants;
import com.lanlaria.helper.DateHelper;
import com.lanlaria.model.ChatLists;
import com.lanlaria.model.ChatMessages;

import io.realm.RealmList;

public class ChatListViewHolder extends BaseViewHolder<ChatLists> implements SelectionListener {

    @BindView(R.id.chat_name)
    TextView chatListName;

    @BindView(R.id.chat_date)
    TextView dateLastMessage;

    @BindView(R.id.chat_lastmessage)
    TextView lastMessage;

    @BindView(R.id.chat_unread)
    TextView messageNotRead;

    @BindView(R.id.contactImage)
    ImageView chatImage;

    @BindView(R.id.contactImageLetter)
    TextView chatImageLetter;


    /**
     * Read on every bind for the selection state and the per-user status lists.
     */
    protected final ChatListAdapter adapter;

    protected Context context;


    @Override
    public void setItem(ChatLists object) {
        // Routes the base-class entry point through bind, which itself calls super.setItem so the
        // base class keeps the item.
        bind(object);
    }

    ChatListViewHolder(View itemView, ItemListener<ChatLists> listener, ChatListAdapter adapter) {
        super(itemView, listener);
        this.adapter = adapter;
        this.context = itemView.getContext();
        ButterKnife.bind(this, itemView);

    }

    public void bind(ChatLists chat) {
        super.setItem(chat);

        // Runs on each bind, so the adapter is handed this holder every time it shows a chat.
        adapter.addItem(this);

        // Stays empty when the chat has no messages; the final else then clears the preview, while
        // the date view is not touched.
        String lastMessageText = "";

        RealmList<ChatMessages> messages = chat.getMessages();

        int size = messages.size();

        if (size > 0) {
            ChatMessages message = messages.last();

            // Text is the fallback when the type field is null, empty or not a number; for example
            // "abc" is logged and the raw message text is shown.
            Constants.MessageType messageType = Constants.MessageType.Text;

            if (message.getMessageType() != null && !message.getMessageType().isEmpty()) {
                try {
                    messageType = Constants.MessageType.fromIndex(Integer.parseInt(message.getMessageType()));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            // Media types show an icon string instead of content; Text and any type not listed
            // fall to default and show the message body.
            switch (messageType) {
                case Photo:
                    lastMessageText = context.getString(R.string.image_icon);
                    break;
                case Audio:
                    lastMessageText = context.getString(R.string.audio_icon);
                    break;
                case Video:
                    lastMessageText = context.getString(R.string.video_icon);
                    break;
                case Contact:
                    lastMessageText = context.getString(R.string.contact_icon);
                    break;
                case Location:
                    lastMessageText = context.getString(R.string.location_icon);
                    break;
                case Poll:
                    lastMessageText = context.getString(R.string.poll_icon);
                    break;
                case Sticker:
                    lastMessageText = context.getString(R.string.sticker_icon);
                    break;
                case Gif:
                    lastMessageText = context.getString(R.string.gif_icon);
                    break;
                default:
                    lastMessageText = message.getMessage();
                    break;

            }

            lastMessage.setText(lastMessageText);
            dateLastMessage.setText(DateHelper.formatTime(message.getTime()));
        }

        // The order is invite, then unread count, then hidden: an invited chat with 5 unread
        // messages shows "!" rather than "5".
        if (chat.getEvent() != null && Constants.EventUserStatus.fromIndex(chat.getEvent().getStatus()) == Constants.EventUserStatus.Invited) {
            messageNotRead.setVisibility(View.VISIBLE);

            messageNotRead.setBackgroundColor(ContextCompat.getColor(context, R.color.system_green));
            messageNotRead.setText("!");

        } else if (chat.getUnreadMessages() > 0) {
            messageNotRead.setVisibility(View.VISIBLE);

            messageNotRead.setBackgroundColor(ContextCompat.getColor(context, R.color.system_green));

            messageNotRead.setText(String.valueOf(chat.getUnreadMessages()));
        } else {
            messageNotRead.setVisibility(View.GONE);
        }

        // Selection overrides whatever the badge got above, turning it red with the close icon.
        if (adapter.isSelected(chat)) {
            messageNotRead.setVisibility(View.VISIBLE);

            messageNotRead.setBackgroundColor(ContextCompat.getColor(context, R.color.system_red));

            messageNotRead.setText(context.getString(R.string.fa_times));
        }

        // Each flag is true when the chat's user id appears in the matching adapter list.
        boolean isWriting = adapter.getSelectedIds().indexOf(chat.getId_user()) >= 0;
        boolean isRecording = adapter.getSelectedNames().indexOf(chat.getId_user()) >= 0;
        boolean isUploading = adapter.getPendingIds().indexOf(chat.getId_user()) >= 0;


        // Only one status shows, in the order writing, recording, uploading. Otherwise the preview
        // is reset to gray with the last message text, which undoes a status color left on a
        // reused view.
        if (isWriting) {
            lastMessage.setTextColor(ContextCompat.getColor(context, R.color.system_azure));
            lastMessage.setText(context.getString(R.string.is_writing));
        } else if (isRecording) {
            lastMessage.setTextColor(ContextCompat.getColor(context, R.color.system_azure));
            lastMessage.setText(context.getString(R.string.is_recording));
        } else if (isUploading) {
            lastMessage.setTextColor(ContextCompat.getColor(context, R.color.system_azure));
            lastMessage.setText(context.getString(R.string.is_uploading));
        } else {
            lastMessage.setTextColor(ContextCompat.getColor(context, R.color.gray));
            lastMessage.setText(lastMessageText);
        }
    }


    @Override
    public void onChanged() {
        // Nothing is redrawn when the held item reports itself invalid.
        if (item.isValid()) {
            // Unlike bind, selection is checked first and the event invite is not considered, so
            // an invited chat with zero unread messages ends with the badge hidden.
            if (adapter.isSelected(item)) {
                messageNotRead.setVisibility(View.VISIBLE);

                messageNotRead.setBackgroundColor(ContextCompat.getColor(context, R.color.system_red));

                messageNotRead.setText(context.getString(R.string.fa_times));

            } else if (item.getUnreadMessages() > 0) {
                messageNotRead.setVisibility(View.VISIBLE);

                messageNotRead.setBackgroundColor(ContextCompat.getColor(context, R.color.system_green));

                messageNotRead.setText(String.valueOf(item.getUnreadMessages()));

            } else {
                messageNotRead.setVisibility(View.GONE);
            }

            // Requests a redraw of the badge after its state has changed.
            messageNotRead.invalidate();
        }
    }
}
