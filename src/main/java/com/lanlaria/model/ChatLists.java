/*
 * Realm model of one chat conversation, either a single chat with a linked contact or an event
 * chat tied to an Event, holding its messages and group members. Public getters and setters go
 * through each field's realmGet$/realmSet$ pair, so a managed Realm proxy can back them with
 * stored data instead of the plain fields. Several getters derive values. Image and username fall
 * back from the linked contact to stored fields, and the full user id is built from the event or
 * user id. getRanking scores the chat from its last message, and compareTo uses that score for
 * ordering.
 */
package com.lanlaria.model;

import com.lanlaria.base.common.Constants;
import com.lanlaria.base.model.ChatList;
import com.lanlaria.base.ranking.RankComparator;
import com.lanlaria.base.ranking.Ranked;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.com_lanlaria_model_ChatListsRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

public class ChatLists extends RealmObject implements ChatList<ChatMessages, RealmList<ChatMessages>, GroupChatUser, RealmList<GroupChatUser>, Contacts, Event>,
		com_lanlaria_model_ChatListsRealmProxyInterface {

	@PrimaryKey
	private String id;
	private String title;
	private String id_user;
	private Date createdAt;
	private Date updatedAt;
	private String username;
	private String phoneNumbers;
	private RealmList<ChatMessages> messages;
	private RealmList<GroupChatUser> users;
	private String wallpaper;
	private Date silentDate;
	private int type;
	private Contacts user;
	private Event event;
	private boolean eventChat;
	private String imageUrl;
	private String wallpaper_url;

	public ChatLists() {
		// Only a managed proxy needs its Realm context injected, and this happens before the
		// defaults below are written through the setters.
		if (this instanceof RealmObjectProxy) {
			((RealmObjectProxy) this).realm$injectObjectContext();
		}
		setId_user("");
		setMessages(new RealmList<>());
		setUsers(new RealmList<>());
		// The type field stores an enum ordinal, so reordering Constants.ChatListsType would
		// change the meaning of values already stored.
		setType(Constants.ChatListsType.Single.ordinal());
		setUser(null);
		setEvent(null);
		setEventChat(false);
		setWallpaper("");
		setWallpaper_url("");
	}

	public String getImageUrl() {
		// A linked contact's image takes precedence; the stored imageUrl is used only when no
		// contact is set.
		if (getUser() != null) {
			return getUser().getImageUrl();
		}
		return realmGet$imageUrl();
	}

	public void setImageUrl(String imageUrl) {
		realmSet$imageUrl(imageUrl);
	}

	public String getWallpaper_url() {
		return realmGet$wallpaper_url();
	}

	public void setWallpaper_url(String wallpaper_url) {
		realmSet$wallpaper_url(wallpaper_url);
	}

	public String getTitle() {
		return realmGet$title();
	}

	public void setTitle(String title) {
		realmSet$title(title);
	}

	public String getId_user() {
		return realmGet$id_user();
	}

	public void setId_user(String id_user) {
		realmSet$id_user(id_user);
	}

	public String getFullUserId() {
		// An event chat yields the event id followed by "@conference."; any other chat yields
		// id_user followed by "@". Both end in the same fixed host suffix.
		return new StringBuilder().append(realmGet$event() != null ? realmGet$event().getId() + "@conference." : realmGet$id_user() + "@").append("node0.chat.example").toString();
	}

	public Date getCreatedAt() {
		return realmGet$createdAt();
	}

	public void setCreatedAt(Date createdAt) {
		realmSet$createdAt(createdAt);
	}

	@Override
	public String getUsername() {
		// As with the image, the linked contact's username overrides the stored one.
		if (getUser() != null) {
			return getUser().getUsername();
		}
		return realmGet$username();
	}

	public void setUsername(String username) {
		realmSet$username(username);
	}

	public String getPhoneNumbers() {
		return realmGet$phoneNumbers();
	}

	public void setPhoneNumbers(String phoneNumbers) {
		realmSet$phoneNumbers(phoneNumbers);
	}

	@Override
	public RealmList<ChatMessages> getMessages() {
		return realmGet$messages();
	}

	public void setMessages(RealmList<ChatMessages> messages) {
		realmSet$messages(messages);
	}

	@Override
	public RealmList<GroupChatUser> getUsers() {
		return realmGet$users();
	}

	public void setUsers(RealmList<GroupChatUser> users) {
		realmSet$users(users);
	}

	public int getType() {
		return realmGet$type();
	}

	public void setType(int type) {
		realmSet$type(type);
	}

	@Override
	public Contacts getUser() {
		return realmGet$user();
	}

	public void setUser(Contacts user) {
		realmSet$user(user);
	}

	@Override
	public Event getEvent() {
		return realmGet$event();
	}

	public void setEvent(Event event) {
		realmSet$event(event);
	}

	public String getWallpaper() {
		return realmGet$wallpaper();
	}

	public void setWallpaper(String wallpaper) {
		realmSet$wallpaper(wallpaper);
	}

	public int getUnreadMessages() {
		// Counts through a Realm query on the message field named readByMe, so renaming that field
		// in ChatMessages breaks this count; the long result is narrowed to int.
		return (int) getMessages().where().equalTo("readByMe", false).count();
	}

	@Override
	public Date getSilentDate() {
		return realmGet$silentDate();
	}

	public void setSilentDate(Date silentDate) {
		realmSet$silentDate(silentDate);
	}

	public Date getUpdatedAt() {
		return realmGet$updatedAt();
	}

	public void setUpdatedAt(Date updatedAt) {
		realmSet$updatedAt(updatedAt);
	}

	public String getUsersListStr() {
		// Members with uuids a and b build ",a,b", and the leading comma is cut to give "a,b";
		// with no members, the empty string is returned as is.
		String users = "";
		for (GroupChatUser user : getUsers()) {
			users += "," + user.getUuid();
		}
		return users.isEmpty() ? users : users.substring(1);
	}

	@Override
	public String getId() {
		return realmGet$id();
	}

	public void setId(String id) {
		realmSet$id(id);
	}

	@Override public boolean isEventChat() {
		return realmGet$eventChat();
	}

	public void setEventChat(boolean eventChat) {
		realmSet$eventChat(eventChat);
	}

	// An unread last message adds 100; the rest falls with the log2 of the seconds since the last activity.
	@Override public int getRanking() {
		long time;
		int unread = 0;
		// The last message decides both the unread flag and the time. With no messages, updatedAt
		// is used and unread stays 0; a null updatedAt counts from epoch zero, which gives a large
		// age.
		if (getMessages().size() > 0) {
			ChatMessages lastMsg = getMessages().last();
			unread = lastMsg.isReadByMe() ? 0 : 1;
			time = lastMsg.getTime().getTime();
		} else {
			time = getUpdatedAt() != null ? getUpdatedAt().getTime() : 0;
		}
		// The millisecond difference is divided as a long, so it is truncated to whole seconds
		// before Math.round sees it.
		time = Math.round((System.currentTimeMillis() - time) / 1000);
		long level = 0;
		// An age of zero or below (a timestamp in the future) keeps level 0, which is the highest
		// score.
		if (time > 0) {
			level = Math.round(Math.log(time) / Math.log(2));
		}
		// Level is capped at 99, so results run from 0 to 199. For example, an unread last message
		// 1024 s old gives level 10 and a score of 100 + 89 = 189, while the same message once
		// read scores 89.
		return (int)(unread * 100 + (99 - (level > 99 ? 99 : level)));
	}

	@Override
	public int compareTo(Ranked another) {
		// Ordering is handed to RankComparator together with both objects, so changing getRanking
		// changes the sort order.
		return RankComparator.compareByRanking(this, another);
	}

	/**
	 * The realmGet$ methods below return the plain fields and are what every public getter above
	 * calls.
	 */
	@Override
	public Date realmGet$createdAt() {
		return createdAt;
	}

	@Override
	public Event realmGet$event() {
		return event;
	}

	@Override
	public boolean realmGet$eventChat() {
		return eventChat;
	}

	@Override
	public String realmGet$id() {
		return id;
	}

	@Override
	public String realmGet$id_user() {
		return id_user;
	}

	@Override
	public String realmGet$imageUrl() {
		return imageUrl;
	}

	@Override
	public RealmList realmGet$messages() {
		return messages;
	}

	@Override
	public String realmGet$phoneNumbers() {
		return phoneNumbers;
	}

	@Override
	public Date realmGet$silentDate() {
		return silentDate;
	}

	@Override
	public String realmGet$title() {
		return title;
	}

	@Override
	public int realmGet$type() {
		return type;
	}

	@Override
	public Date realmGet$updatedAt() {
		return updatedAt;
	}

	@Override
	public Contacts realmGet$user() {
		return user;
	}

	@Override
	public String realmGet$username() {
		return username;
	}

	@Override
	public RealmList realmGet$users() {
		return users;
	}

	@Override
	public String realmGet$wallpaper() {
		return wallpaper;
	}

	@Override
	public String realmGet$wallpaper_url() {
		return wallpaper_url;
	}

	/**
	 * The realmSet$ methods assign the field directly, with no check, and keep the reference
	 * passed in.
	 */
	@Override
	public void realmSet$createdAt(Date createdAt) {
		this.createdAt = createdAt;
	}

	@Override
	public void realmSet$event(Event event) {
		this.event = event;
	}

	@Override
	public void realmSet$eventChat(boolean eventChat) {
		this.eventChat = eventChat;
	}

	@Override
	public void realmSet$id(String id) {
		this.id = id;
	}

	@Override
	public void realmSet$id_user(String id_user) {
		this.id_user = id_user;
	}

	@Override
	public void realmSet$imageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	/**
	 * The list is taken as a raw RealmList, and getMessages hands back this same reference
	 * unchanged.
	 */
	@Override
	public void realmSet$messages(RealmList messages) {
		this.messages = messages;
	}

	@Override
	public void realmSet$phoneNumbers(String phoneNumbers) {
		this.phoneNumbers = phoneNumbers;
	}

	@Override
	public void realmSet$silentDate(Date silentDate) {
		this.silentDate = silentDate;
	}

	@Override
	public void realmSet$title(String title) {
		this.title = title;
	}

	@Override
	public void realmSet$type(int type) {
		this.type = type;
	}

	@Override
	public void realmSet$updatedAt(Date updatedAt) {
		this.updatedAt = updatedAt;
	}

	@Override
	public void realmSet$user(Contacts user) {
		this.user = user;
	}

	@Override
	public void realmSet$username(String username) {
		this.username = username;
	}

	@Override
	public void realmSet$users(RealmList users) {
		this.users = users;
	}

	@Override
	public void realmSet$wallpaper(String wallpaper) {
		this.wallpaper = wallpaper;
	}

	@Override
	public void realmSet$wallpaper_url(String wallpaper_url) {
		this.wallpaper_url = wallpaper_url;
	}
}
