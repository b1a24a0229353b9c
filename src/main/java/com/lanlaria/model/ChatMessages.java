/*
 * Realm model of one chat message. It holds the text, sender and receiver, location strings, read
 * and delivery flags and a timestamp. It also links to its chat, author, media, poll, replied-to
 * message, links and mentions. The constructor fills in defaults, and every public accessor
 * forwards to a realmGet$/realmSet$ pair on one field, so a managed Realm proxy can supply stored
 * values. ChatLists reads isReadByMe and getTime of a chat's last message to rank chats, and it
 * queries readByMe by name to count unread messages.
 */
package com.lanlaria.model;

import com.lanlaria.base.model.Message2;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.com_lanlaria_model_ChatMessagesRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

public class ChatMessages extends RealmObject implements Message2<MediaItems, Polls, ChatLists, GroupChatUser, LinkItem, RealmList<LinkItem>, MentionItem, RealmList<MentionItem>, ChatMessages>,
		com_lanlaria_model_ChatMessagesRealmProxyInterface {

	@PrimaryKey
	private String messageID;
	private String receiver;
	private String sender;
	private String message;
	private String latitude;
	private String longitude;
	private boolean readByMe;
	private boolean readByDest;
	private boolean deliver;
	private String messageStatus;
	private Date time;
	private String messageType;
	private int style;

	private MediaItems media;
	private Polls poll;
	private ChatLists chatList;
	private GroupChatUser author;
	/**
	 * replyTo points to another ChatMessages, so replies form a chain within this same type.
	 */
	private ChatMessages replyTo;
	private RealmList<LinkItem> links;
	private RealmList<MentionItem> mentions;

	public ChatMessages() {
		// Done first so that the default setters below run with the proxy's Realm context in
		// place.
		if (this instanceof RealmObjectProxy) {
			((RealmObjectProxy) this).realm$injectObjectContext();
		}
		// A new message starts unread by me, unread by the receiver and undelivered, so it counts
		// in ChatLists.getUnreadMessages until it is marked read.
		setReadByMe(false);
		setReadByDest(false);
		setDeliver(false);

		// String fields default to empty strings and style to 0; time gets no default and stays
		// null until it is set.
		setLatitude("");
		setLongitude("");
		setMessage("");
		setMessageID("");
		setMessageStatus("");
		setMessageType("");
		setStyle(0);
		setReceiver("");
		setSender("");

		// To-one links start null and the to-many links start as empty lists, so getLinks and
		// getMentions are non-null on a newly built object.
		setChatList(null);
		setAuthor(null);
		setMedia(null);
		setReplyTo(null);
		setPoll(null);
		setLinks(new RealmList<>());
		setMentions(new RealmList<>());
	}

	public boolean isReadByMe() {
		return realmGet$readByMe();
	}

	public void setReadByMe(boolean readByMe) {
		realmSet$readByMe(readByMe);
	}

	/**
	 * This is a second setter name for the same readByMe field; both write identical state.
	 */
	public void setIsReadByMe(boolean readByMe) {
		realmSet$readByMe(readByMe);
	}

	public boolean isReadByDest() {
		return realmGet$readByDest();
	}

	public void setReadByDest(boolean readByDest) {
		realmSet$readByDest(readByDest);
	}

	public boolean isDeliver() {
		return realmGet$deliver();
	}

	public void setDeliver(boolean deliver) {
		realmSet$deliver(deliver);
	}

	public String getLatitude() {
		return realmGet$latitude();
	}

	public void setLatitude(String latitude) {
		realmSet$latitude(latitude);
	}

	public String getLongitude() {
		return realmGet$longitude();
	}

	public void setLongitude(String longitude) {
		realmSet$longitude(longitude);
	}

	@Override
	public String getMessage() {
		return realmGet$message();
	}

	public void setMessage(String message) {
		realmSet$message(message);
	}

	@Override
	public String getMessageID() {
		return realmGet$messageID();
	}

	public void setMessageID(String messageID) {
		realmSet$messageID(messageID);
	}

	public String getMessageStatus() {
		return realmGet$messageStatus();
	}

	public void setMessageStatus(String messageStatus) {
		realmSet$messageStatus(messageStatus);
	}

	@Override
	public String getMessageType() {
		return realmGet$messageType();
	}

	public void setMessageType(String messageType) {
		realmSet$messageType(messageType);
	}

	public String getReceiver() {
		return realmGet$receiver();
	}

	public void setReceiver(String receiver) {
		realmSet$receiver(receiver);
	}

	@Override
	public String getSender() {
		return realmGet$sender();
	}

	public void setSender(String sender) {
		realmSet$sender(sender);
	}

	/**
	 * ChatLists.getRanking reads this for a chat's last message to measure how old the chat is.
	 */
	public Date getTime() {
		return realmGet$time();
	}

	public void setTime(Date time) {
		realmSet$time(time);
	}

	@Override
	public MediaItems getMedia() {
		return realmGet$media();
	}

	public void setMedia(MediaItems media) {
		realmSet$media(media);
	}

	@Override
	public Polls getPoll() {
		return realmGet$poll();
	}

	public void setPoll(Polls poll) {
		realmSet$poll(poll);
	}

	/**
	 * getChatLists and getChatList are two names for the same chatList field, and so are their
	 * setters.
	 */
	@Override
	public ChatLists getChatLists() {
		return realmGet$chatList();
	}

	public void setChatLists(ChatLists chatLists) {
		realmSet$chatList(chatLists);
	}

	@Override
	public ChatLists getChatList() {
		return realmGet$chatList();
	}

	public void setChatList(ChatLists chatList) {
		realmSet$chatList(chatList);
	}

	@Override
	public GroupChatUser getAuthor() {
		return realmGet$author();
	}

	public void setAuthor(GroupChatUser groupChatUser) {
		realmSet$author(groupChatUser);
	}

	public int getStyle() {
		return realmGet$style();
	}

	public void setStyle(int style) {
		realmSet$style(style);
	}

	@Override
	public RealmList<LinkItem> getLinks() {
		return realmGet$links();
	}

	public void setLinks(RealmList<LinkItem> links) {
		realmSet$links(links);
	}

	@Override
	public RealmList<MentionItem> getMentions() {
		return realmGet$mentions();
	}

	public void setMentions(RealmList<MentionItem> mention) {
		realmSet$mentions(mention);
	}

	@Override
	public ChatMessages getReplyTo() {
		return realmGet$replyTo();
	}

	public void setReplyTo(ChatMessages replyTo) {
		realmSet$replyTo(replyTo);
	}

	/**
	 * These realmGet$ methods return the plain fields and are what each public getter above calls.
	 */
	@Override
	public GroupChatUser realmGet$author() {
		return author;
	}

	@Override
	public ChatLists realmGet$chatList() {
		return chatList;
	}

	@Override
	public boolean realmGet$deliver() {
		return deliver;
	}

	@Override
	public String realmGet$latitude() {
		return latitude;
	}

	@Override
	public RealmList realmGet$links() {
		return links;
	}

	@Override
	public String realmGet$longitude() {
		return longitude;
	}

	@Override
	public MediaItems realmGet$media() {
		return media;
	}

	@Override
	public RealmList realmGet$mentions() {
		return mentions;
	}

	@Override
	public String realmGet$message() {
		return message;
	}

	@Override
	public String realmGet$messageID() {
		return messageID;
	}

	@Override
	public String realmGet$messageStatus() {
		return messageStatus;
	}

	@Override
	public String realmGet$messageType() {
		return messageType;
	}

	@Override
	public Polls realmGet$poll() {
		return poll;
	}

	@Override
	public boolean realmGet$readByDest() {
		return readByDest;
	}

	@Override
	public boolean realmGet$readByMe() {
		return readByMe;
	}

	@Override
	public String realmGet$receiver() {
		return receiver;
	}

	@Override
	public ChatMessages realmGet$replyTo() {
		return replyTo;
	}

	@Override
	public String realmGet$sender() {
		return sender;
	}

	@Override
	public int realmGet$style() {
		return style;
	}

	@Override
	public Date realmGet$time() {
		return time;
	}

	/**
	 * These realmSet$ methods assign the field directly, without checks, and keep the reference
	 * they are given.
	 */
	@Override
	public void realmSet$author(GroupChatUser author) {
		this.author = author;
	}

	@Override
	public void realmSet$chatList(ChatLists chatList) {
		this.chatList = chatList;
	}

	@Override
	public void realmSet$deliver(boolean deliver) {
		this.deliver = deliver;
	}

	@Override
	public void realmSet$latitude(String latitude) {
		this.latitude = latitude;
	}

	@Override
	public void realmSet$links(RealmList links) {
		this.links = links;
	}

	@Override
	public void realmSet$longitude(String longitude) {
		this.longitude = longitude;
	}

	@Override
	public void realmSet$media(MediaItems media) {
		this.media = media;
	}

	@Override
	public void realmSet$mentions(RealmList mentions) {
		this.mentions = mentions;
	}

	@Override
	public void realmSet$message(String message) {
		this.message = message;
	}

	@Override
	public void realmSet$messageID(String messageID) {
		this.messageID = messageID;
	}

	@Override
	public void realmSet$messageStatus(String messageStatus) {
		this.messageStatus = messageStatus;
	}

	@Override
	public void realmSet$messageType(String messageType) {
		this.messageType = messageType;
	}

	@Override
	public void realmSet$poll(Polls poll) {
		this.poll = poll;
	}

	@Override
	public void realmSet$readByDest(boolean readByDest) {
		this.readByDest = readByDest;
	}

	/**
	 * readByMe is the field that ChatLists queries by name to count unread messages and reads when
	 * ranking.
	 */
	@Override
	public void realmSet$readByMe(boolean readByMe) {
		this.readByMe = readByMe;
	}

	@Override
	public void realmSet$receiver(String receiver) {
		this.receiver = receiver;
	}

	@Override
	public void realmSet$replyTo(ChatMessages replyTo) {
		this.replyTo = replyTo;
	}

	@Override
	public void realmSet$sender(String sender) {
		this.sender = sender;
	}

	@Override
	public void realmSet$style(int style) {
		this.style = style;
	}

	/**
	 * The Date reference itself is stored, so on an unmanaged instance, changing that Date object
	 * later also changes the time held here.
	 */
	@Override
	public void realmSet$time(Date time) {
		this.time = time;
	}
}
