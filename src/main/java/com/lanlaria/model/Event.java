/*
 * Holds one event record: a Realm object keyed by id, with dates, location, flags and links to an
 * owner and a group chat. Several setters call notifyPropertyChanged, but only while the object is
 * unmanaged; this feeds data-binding listeners kept in a registry that is created lazily.
 * getRanking turns status, unread chat activity, recency and time left before the end date into
 * one integer whose decimal digits act as separate priorities, and compareTo orders events by that
 * number. invitedNum and the listener registry are marked @Ignore, so Realm does not store them.
 */
package com.lanlaria.model;

import android.databinding.Observable;
import android.databinding.PropertyChangeRegistry;

import com.lanlaria.base.common.Constants;
import com.lanlaria.base.model.ChatList;
import com.lanlaria.base.model.ChatUser;
import com.lanlaria.base.model.GroupChat;
import com.lanlaria.base.ranking.RankComparator;
import com.lanlaria.base.ranking.Ranked;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

import org.parceler.Parcel;

@Parcel
public class Event extends RealmObject implements Observable, GroupChat<GroupChatUser, ChatLists>{

    @PrimaryKey
    private int id;

    private Date end_date;

    private Date updatedAt;
    private GroupChatUser owner;

    private String url_picture;
    private String location;
    private String location_lat;
    private String location_lon;
    private String address;

    /**
     * Backs both isPublic and isIspublic; the two accessor pairs read and write this one field.
     */
    private boolean isPublic;

    /**
     * Holds an ordinal of Constants.EventUpdateStatus, and the constructor starts it at Updated.
     */
    private int updated;

    private Date start_date;
    private String desc;
    private String subject;
    private String systemID;
    private int maxMemeber;
    private boolean isClosed;
    private ChatLists groupChat;
    private String ownerId;

    private boolean createdByMe;
    private boolean adminByMe;
    /**
     * getRanking reads this index through Constants.EventUserStatus.fromIndex. Invited, Accepted
     * and Maybe raise the rank, and any other status adds nothing.
     */
    private int status;
    private boolean banned;
    private boolean hasDate;
    private boolean allcanwrite;
    private String directlink;

    private String displayName;
    private String phoneNumber;
    private String profilePicUrl;

    /**
     * Realm does not store this value, but the parcel wrapper still carries it.
     */
    @Ignore
    private int invitedNum;

    /**
     * This getter and getOwner serve the interface and forward to the _2 getters, which return the
     * raw fields.
     */
    public ChatLists getGroupChat(){

        return getGroupChat_2();
    }
    public GroupChatUser getOwner(){

        return getOwner_2();
    }
    /**
     * Takes the interface type and casts it, so a ChatList that is not a ChatLists throws
     * ClassCastException; setOwner with a ChatUser behaves the same way.
     */
    public void setGroupChat(ChatList cl){
        setGroupChat((ChatLists)cl);
    }

    public void setOwner(ChatUser owner){setOwner((GroupChatUser)owner);}

    /**
     * Most strings start empty, but desc, subject and all three dates stay null, which isExpired
     * and getRanking check for. allcanwrite defaults to true and every other flag to false. The
     * setters called here notify no one, because mCallbacks is still null.
     */
    public Event(){
        setOwnerId("");
        setOwner(null);

        setCreatedByMe(false);
        setAdminByMe(false);
        setUrl_picture("");
        location = "";
        location_lat = "";
        location_lon = "";
        status = 0;
        address = "";
        isPublic = false;
        isClosed = false;
        setBanned(false);
        setMaxMemeber(0);
        hasDate = false;
        setSystemID("");
        setUpdated(Constants.EventUpdateStatus.Updated.ordinal());
        allcanwrite = true;

        setDisplayName("");
        setPhoneNumber("");
        setProfilePicUrl("");
        setDirectlink("");

        setInvitedNum(0);
    }
    /**
     * Returns the Event with this primary key from the given Realm, or null if there is none. The
     * result is managed, so its setters skip notifications.
     */
    public static Event getById(int id, Realm realm){
        return realm.where(Event.class).equalTo("id", id).findFirst();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Date getStart_date() {
        return start_date;
    }

    /**
     * Listeners hear of a change only while the object is unmanaged. On a managed object the value
     * is set with no callback, and every setter that calls notifyPropertyChanged follows this
     * rule.
     */
    public void setStart_date(Date start_date) {
        this.start_date = start_date;
        if (!this.isManaged()) {
            notifyPropertyChanged(16);
        }
    }

    public Date getEnd_date() {
        return end_date;
    }

    public void setEnd_date(Date end_date) {
        this.end_date = end_date;
        if (!this.isManaged()) {
            notifyPropertyChanged(7);
        }
    }

    public GroupChatUser getOwner_2() {
        return owner;
    }

    public void setOwner(GroupChatUser owner) {
        this.owner = owner;
    }

    public String getOwnerId() {return ownerId;}

    public void setOwnerId(String id){
        this.ownerId = id;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String title) {
        this.subject = title;
        if (!this.isManaged()) {
            notifyPropertyChanged(18);
        }
    }

    public String getUrl_picture() {
        return url_picture;
    }

    public void setUrl_picture(String url_picture) {
        this.url_picture = url_picture;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
        if (!this.isManaged()) {
            notifyPropertyChanged(11);
        }
    }

    public String getLocation_lat() {
        return location_lat;
    }

    public void setLocation_lat(String location_lat) {
        this.location_lat = location_lat;
        if (!this.isManaged()) {
            notifyPropertyChanged(12);
        }
    }

    public String getLocation_lon() {
        return location_lon;
    }

    public void setLocation_lon(String location_lon) {
        this.location_lon = location_lon;
        if (!this.isManaged()) {
            notifyPropertyChanged(13);
        }
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
        if (!this.isManaged()) {
            notifyPropertyChanged(17);
        }
    }

    public ChatLists getGroupChat_2() {
        return groupChat;
    }

    public void setGroupChat(ChatLists groupChat) {
        this.groupChat = groupChat;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
        if (!this.isManaged()) {
            notifyPropertyChanged(5);
        }
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
        if (!this.isManaged()) {
            notifyPropertyChanged(1);
        }
    }

    public String getSystemID() {
        return systemID;
    }

    public void setSystemID(String systemID) {
        this.systemID = systemID;
    }

    public boolean isIspublic() {
        return isPublic();
    }

    public void setIspublic(boolean ispublic) {
        setPublic(ispublic);
    }

    public boolean isPublic() {
        return isPublic;
    }

    public void setPublic(boolean isPublic) {
        this.isPublic = isPublic;
        if (!this.isManaged()) {
            notifyPropertyChanged(10);
        }
    }

    public boolean isClosed() {
        return isClosed;
    }

    public void setClosed(boolean closed) {
        isClosed = closed;
        if (!this.isManaged()) {
            notifyPropertyChanged(4);
        }
    }

    public int getMaxMemeber() {
        return maxMemeber;
    }

    public void setMaxMemeber(int maxMemeber) {
        this.maxMemeber = maxMemeber;
    }

    public boolean isHasDate() {
        return hasDate;
    }

    public void setHasDate(boolean hasDate) {
        this.hasDate = hasDate;
        if (!this.isManaged()) {
            notifyPropertyChanged(9);
        }
    }

    public int getUpdated() {
        return updated;
    }

    public void setUpdated(int updated) {
        this.updated = updated;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public boolean isCreatedByMe(){
        return createdByMe;
    }

    public void setCreatedByMe(boolean createdByMe){
        this.createdByMe = createdByMe;
    }

    /**
     * True only when an end date exists and the current time is strictly after it, so an event
     * with no end date never expires.
     */
    public boolean isExpired(){
        Date now = new Date();
        return (getEnd_date()!=null)&&now.after(getEnd_date());
    }

    /**
     * Looks the id up among the group chat's users by idString. It returns true only if that user
     * exists and is an admin; no chat or an empty user list gives false.
     */
    public Boolean isAdministrateBy(String id){
        if(getGroupChat_2() != null && getGroupChat_2().getUsers().size()>0){
            GroupChatUser me = getGroupChat_2().getUsers().where().equalTo("idString", id).findFirst();

            if(me != null && me.isAdmin())
                return true;
            else
                return false;
        }else{
            return false;
        }
    }

    @Ignore
    private transient PropertyChangeRegistry mCallbacks;

    @Override
    public void addOnPropertyChangedCallback(Observable.OnPropertyChangedCallback callback) {
        if (mCallbacks == null) {
            mCallbacks = new PropertyChangeRegistry();
        }
        mCallbacks.add(callback);
    }

    @Override
    public void removeOnPropertyChangedCallback(Observable.OnPropertyChangedCallback callback) {
        if (mCallbacks != null) {
            mCallbacks.remove(callback);
        }
    }

    // fieldId is the generated data-binding id of the changed property
    public void notifyPropertyChanged(int fieldId) {
        if (mCallbacks != null) {
            mCallbacks.notifyCallbacks(this, fieldId, null);
        }
    }

    /**
     * Id 0 tells listeners that any property may have changed.
     */
    public void notifyChange() {
        if (mCallbacks != null) {
            mCallbacks.notifyCallbacks(this, 0, null);
        }
    }

    public boolean isAdminByMe() {
        return adminByMe;
    }

    public void setAdminByMe(boolean adminByMe) {
        this.adminByMe = adminByMe;
    }

    public boolean isBanned() {
        return banned;
    }

    public void setBanned(boolean banned) {
        this.banned = banned;
    }

    /**
     * Builds a rank whose thousands digit is unread news (0 or 1) and whose hundreds digit is
     * status (0 to 3). The tens digit is recency of last activity (0 to 9) and the units digit is
     * nearness of the end date (0 to 9). Each part stays within its own digit, so a higher digit
     * always outweighs all lower ones.
     */
    @Override
    public int getRanking() {
        int statusValue = 0;
        switch (Constants.EventUserStatus.fromIndex(getStatus())) {
            case Invited:
                statusValue = 3;
                break;
            case Accepted:
                statusValue = 2;
                break;
            case Maybe:
                statusValue = 1;
                break;
        }

        // Unread news comes only from the last message in the group chat; an event with no chat or
        // no messages has none.
        boolean hasNews = false;
        long newsDate = 0;
        ChatLists chatLists = getGroupChat_2();

        if (chatLists != null && getGroupChat_2().getMessages().size() > 0) {
            ChatMessages last_chatmessage = getGroupChat_2().getMessages().last();
            hasNews = !last_chatmessage.isReadByMe();
            // Falls back to updatedAt when the last message has no time, and to 0 like the branch
            // below if updatedAt is also null.
            newsDate = last_chatmessage.getTime() != null
                    ? last_chatmessage.getTime().getTime()
                    : (this.getUpdatedAt() != null ? this.getUpdatedAt().getTime() : 0);

        } else {
            newsDate = this.getUpdatedAt() != null ? this.getUpdatedAt().getTime() : 0;
        }

        // Seconds since the last activity. A time now or in the future gives 0 or less and so the
        // highest recency.
        long diffNews = Math.round((System.currentTimeMillis() - newsDate) / 1000);
        // Rounded log base 4.4 of the age in seconds. For example, one hour is 3600 s, log 3600 /
        // log 4.4 is about 5.53 and rounds to 6, and 9 - 6 leaves a tens digit of 3.
        long timePriority = diffNews > 0
                ? Math.round(Math.log(diffNews)/Math.log(4.4))
                : 0;

        // Ages of about 4.4^8.5 seconds (roughly 3.4 days) or more round to 9 or higher and are
        // capped, so they all score 0 after the flip below.
        if (timePriority > 9) {
            timePriority = 9;
        }

        timePriority = 9 - timePriority;
        long dateDiffPriority = 0;

        // Counts only when hasDate is set and an end date exists. The same log scale runs on
        // seconds left until the end, so an end about two seconds away scores 9. An end already
        // past also scores 9, because diff is not positive.
        if(isHasDate() && getEnd_date() != null){
            long diff = Math.round((getEnd_date().getTime() - System.currentTimeMillis()) / 1000);
            dateDiffPriority = diff > 0 ? Math.round(Math.log(diff) / Math.log(4.4)) : 0;

            if (dateDiffPriority > 9) {
                dateDiffPriority = 9;
            }

            dateDiffPriority = 9 - dateDiffPriority;
        }

        // Example: Invited (300), an unread last message (1000), last activity an hour ago (30)
        // and no date (0) give 1330.
        return (int) ((statusValue * 100) + (hasNews ? 1 : 0) * 1000 + (timePriority * 10) + dateDiffPriority);
    }

    @Override
    public int compareTo(Ranked otherRanked) {
        return RankComparator.compareByRanking(this, otherRanked);
    }

    public boolean isAllcanwrite() {
        return allcanwrite;
    }

    public void setAllcanwrite(boolean allcanwrite) {
        this.allcanwrite = allcanwrite;
        if (!this.isManaged()) {
            notifyPropertyChanged(3);
        }
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getProfilePicUrl() {
        return profilePicUrl;
    }

    public void setProfilePicUrl(String profilePicUrl) {
        this.profilePicUrl = profilePicUrl;
    }

    public String getDirectlink() {
        return directlink;
    }

    public void setDirectlink(String directlink) {
        this.directlink = directlink;
    }

    public int getInvitedNum() {
        return invitedNum;
    }

    public void setInvitedNum(int invitedNum) {
        this.invitedNum = invitedNum;
    }
}
