/*
 * Shows one chat's messages as rows, choosing a layout and holder from each message's type, and
 * tracks which messages are selected. Messages come from the ChatLists object only after
 * initialize sets the loaded flag, so the empty list from the base constructor is replaced once
 * the chat is known. Each bind gives a row its first, middle or last position and its previous and
 * next messages. Every selection method except the two list getters passes this adapter to
 * SelectionUtils or ThreadSafeListUtil.
 */
package com.lanlaria.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lanlaria.R;
import com.lanlaria.adapters.holders.AudioMessagesViewHolder;
import com.lanlaria.adapters.holders.ImageMessageViewHolder;
import com.lanlaria.adapters.holders.LocationMessagesViewHolder;
import com.lanlaria.adapters.holders.MediaImageViewHolder;
import com.lanlaria.adapters.holders.MessagesViewHolder;
import com.lanlaria.adapters.holders.PhotoMessageViewHolder;
import com.lanlaria.adapters.holders.PollViewHolder;
import com.lanlaria.adapters.holders.SaveContactViewHolder;
import com.lanlaria.adapters.holders.StatusViewHolder;
import com.lanlaria.adapters.holders.SystemViewHolder;
import com.lanlaria.adapters.holders.TextMessageViewHolder;
import com.lanlaria.adapters.holders.TextMessageViewHolder2;
import com.lanlaria.adapters.holders.ThumbnailViewHolder;
import com.lanlaria.base.adapter.Selectable;
import com.lanlaria.base.adapter.SelectionListener;
import com.lanlaria.base.adapter.SelectionUtils;
import com.lanlaria.base.adapter.ItemListener;
import com.lanlaria.base.adapter.holder.BaseViewHolder;
import com.lanlaria.base.collections.ThreadSafeListUtil;
import com.lanlaria.base.common.Constants;
import com.lanlaria.model.ChatLists;
import com.lanlaria.model.ChatMessages;

import io.realm.Realm;
import io.realm.RealmList;

import java.util.ArrayList;
import java.util.List;

public class ChatMessageAdapter extends AbstractRealmAdapter<ChatMessages, BaseViewHolder<ChatMessages>> implements Selectable<ChatMessages> {

	/**
	 * Selection list returned by getSelectedItems.
	 */
	private List<ChatMessages> selectedMessages = new ArrayList<>();
	/**
	 * Listener list returned by getList.
	 */
	private List<SelectionListener> selectionHandlers = new ArrayList<>();
	private ChatLists chatLists;
	/**
	 * Reads false while the base constructor runs, so loadItems returns an empty list then instead
	 * of reading chatLists, which is still null at that point.
	 */
	private boolean loaded = false;

	public ChatMessageAdapter(Context context, Realm realm, ChatLists chatLists,
							  ItemListener<ChatMessages> listener) {
		super(context, realm, listener);
		this.chatLists = chatLists;
		this.initialize();
	}

	@Override
	protected List<ChatMessages> loadItems(Realm realm) {
		// Once loaded, the rows are the chat's own message list, so a refresh shows whatever it
		// holds now; the Realm argument is not used.
		if (loaded) {
			return chatLists.getMessages();
		}
		else {
			return new RealmList<>();
		}
	}

	/**
	 * call this method to load the initial chat list
	 */
	public void initialize() {
		// The constructor already calls this, so any later call finds loaded true and does
		// nothing; refresh is the way to reload.
		if (!loaded) {
			loaded = true;
			items = loadItems(null);
			notifyDataSetChanged();
		}
	}

	/**
	 * Reloads the chat's messages and redraws every row; the realm argument is ignored by loadItems.
	 */
	public void refresh() {
		refresh(null);
	}

	/**
	 * Matches by message ID rather than by object identity, so a different object for the same
	 * message is still found.
	 */
	public int indexOfMessage(ChatMessages message) {
		return indexOfMessageID(message.getMessageID());
	}

	public int  indexOfMessageID(String messageID){

		// Scans backwards from the last row and returns the highest position whose ID matches, or
		// -1 if none does; with duplicate IDs the later row wins.
		for(int i=items.size()-1;i>=0;i--){
			if(items.get(i).getMessageID().equals(messageID)){
				return i;
			}
		}

		return -1;
	}
	@Override
	public int getItemViewType(int position) {
		ChatMessages m = getItem(position);
		String mt = m.getMessageType();
		int mtype = 0;

		// A null, empty or non-numeric type string maps to 0; for example "abc" logs the
		// NumberFormatException and yields 0.
		if (mt != null && !mt.isEmpty()) {
			try {
				mtype = Integer.parseInt(mt);
			}
			catch (NumberFormatException e) {
				e.printStackTrace();
				mtype = 0;
			}
		}

		// detect text message styling and display accordingly
		if (mtype == Constants.MessageType.Text.ordinal() && m.getStyle() > 0) {
			// A text message with a positive style value gets the FancyText view type, so it is
			// drawn with the fancy text layout and TextMessageViewHolder instead of the plain text
			// row.
			mtype = Constants.MessageType.FancyText.ordinal();
		}
		return mtype;
	}

	/**
	 * Creates the view holder that matches the message type of the given view type.
	 *
	 * @param parent   RecyclerView parent
	 * @param viewType viewtype from getItemViewType()
	 * @return holder for the incoming viewType
	 */
	@Override
	public BaseViewHolder<ChatMessages> onCreateViewHolder(ViewGroup parent, int viewType) {
		View v;
		BaseViewHolder<ChatMessages> b;
		// The view type is turned back into a MessageType; several types share the image_message
		// layout with different holders, and any type without its own case falls back to the plain
		// text row.
		Constants.MessageType messageType = Constants.MessageType.fromIndex(viewType);

		switch (messageType) {
			case Text:
				v = inflater.inflate(R.layout.text_message, parent, false);
				b = new TextMessageViewHolder2(v, listener, this);
				break;
			case Photo:
				v = inflater.inflate(R.layout.image_message, parent, false);
				b = new MediaImageViewHolder(v, listener, this);
				break;
			case Gif:
				v = inflater.inflate(R.layout.image_message, parent, false);
				b = new ImageMessageViewHolder(v, listener, this);
				break;
			case Sticker:
				v = inflater.inflate(R.layout.image_message, parent, false);
				b = new PhotoMessageViewHolder(v, listener, this);
				break;
			case Audio:
				v = inflater.inflate(R.layout.audio_message, parent, false);
				b = new AudioMessagesViewHolder(v, listener, this);
				break;
			case Poll:
				v = inflater.inflate(R.layout.poll_message, parent, false);
				b = new PollViewHolder(v, listener, this);
				break;
			case Contact:
				v = inflater.inflate(R.layout.contact_message, parent, false);
				b = new SaveContactViewHolder(v, listener, this);
				break;
			case Location:
				v = inflater.inflate(R.layout.image_message, parent, false);
				b = new LocationMessagesViewHolder(v, listener, this);
				break;
			case Video:
				v = inflater.inflate(R.layout.image_message, parent, false);
				b = new ThumbnailViewHolder(v, listener, this);
				break;
			case FancyText:
				v = inflater.inflate(R.layout.row_fancytext_message, parent, false);
				b = new TextMessageViewHolder(v, listener, this);
				break;
			case Status:
				v = inflater.inflate(R.layout.row_status_message, parent, false);
				// Status and system rows get no selection source, unlike the other holders, which
				// receive this adapter.
				b = new StatusViewHolder(v, listener);
				break;
			case System:
				v = inflater.inflate(R.layout.row_system_message, parent, false);
				b = new SystemViewHolder(v, listener);
				break;
			default:
				v = inflater.inflate(R.layout.text_message, parent, false);
				b = new TextMessageViewHolder2(v, listener, this);
				break;
		}
		return b;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onBindViewHolder(BaseViewHolder holder, int position) {

		// A single-item list gets only bindFirst, because position 0 is tested before the
		// last-position check.
		if (position == 0) {
			holder.bindFirst();
		}
		else if (position == getItemCount() - 1) {
			holder.bindLast();
		}
		else {
			holder.bindMiddle();
		}

		// For position 1 of three rows, nearItem is row 0 and farItem is row 2; the first row has
		// no nearItem and the last has no farItem.
		ChatMessages nearItem = null;
		if (position > 0) {
			nearItem = getItem(position - 1);
		}

		ChatMessages farItem = null;
		if (position < getItemCount() - 1) {
			farItem = getItem(position + 1);
		}

		// Message holders get both neighbours, status holders only the previous one, and any other
		// holder only its own item.
		if (holder instanceof MessagesViewHolder) {
			((MessagesViewHolder)holder).bindMessage((ChatMessages)getItem(position), nearItem, farItem);
		}
		else if (holder instanceof StatusViewHolder) {
			((StatusViewHolder)holder).bindWithPrevious((ChatMessages)getItem(position), nearItem);
		}
		else {
			holder.setItem(getItem(position));
		}
	}

	/**
	 * Registers a row as a listener of selection changes, once.
	 */
	@Override
	public boolean addItem(SelectionListener item) {
		return ThreadSafeListUtil.addIfAbsent(this, item);
	}

	@Override
	public List<SelectionListener> getList() {
		return selectionHandlers;
	}

	@Override
	public List<ChatMessages> getSelectedItems() {
		return selectedMessages;
	}

	@Override
	public void select(final ChatMessages m) {
		// Toggling, setting, querying and resetting selection are delegated to SelectionUtils,
		// with this adapter passed as the Selectable it works on.
		SelectionUtils.toggleSelected(this, m);
	}

	@Override
	public void setSelected(final ChatMessages m, boolean isSelected) {
		SelectionUtils.setSelected(this, m, isSelected);
	}
	@Override
	public void clearSelection(boolean forced) {
		SelectionUtils.resetSelection(this, forced);
	}


	@Override
	public void notifyListeners() {
		SelectionUtils.clearSelection(this);
	}

	@Override
	public boolean isSelected(final ChatMessages m) {
		return SelectionUtils.isSelected(this, m);
	}

	@Override
	public boolean canSelect(final ChatMessages m) {
		return ThreadSafeListUtil.addIfAbsent(this, m);
	}

	@Override
	public Constants.SelectionType getSelectionType() {
		return SelectionUtils.defaultSelectionType(this);
	}

	@Override
	public void onChanged() {
		SelectionUtils.notifyAllListeners(this);
	}
}
