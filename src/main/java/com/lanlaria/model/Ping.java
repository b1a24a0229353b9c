/*
 * Stores one ping as a Realm record keyed by id, holding its timestamp, duration, type, state,
 * category, coordinates as strings and message. It also links to a PingLists, a Contacts user and
 * an Event, and @Parcel lets it be parceled. Static helpers query a given Realm for a running ping
 * and for waiting incoming pings, and isExpired compares date with the current clock. range and
 * picUrl are marked @Ignore, so Realm does not persist them, though the parcel still carries them.
 */
package com.lanlaria.model;

import com.lanlaria.base.common.Constants;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

import org.parceler.Parcel;

@Parcel
public class Ping extends RealmObject {

    /**
     * Primary key: Realm allows only one Ping per id.
     */
    @PrimaryKey
    private String id;
    private Date date;
    private int duration;
    private int type;
    private String id_user = "";
    private String username;
    private String message;
    private int state;
    private int category;
    /**
     * The boxed Boolean can hold null, which the parcel encoding keeps distinct from false.
     */
    private Boolean running = false;
    private Boolean displayed = false;
    private PingLists pingList;
    private Event details;
    private String distanza;
    private String latitude;
    private String longitude;
    private String myLatitude;
    private String myLongitude;
    @Ignore private int range = 5000;
    private String phoneNumbers;
    private Contacts user;
    @Ignore private String picUrl = "";
    /**
     * Starts as an empty list rather than null.
     */
    private RealmList<PingedUsers> pingedUsers = new RealmList<>();

    /**
     * Sets the same defaults as the field initializers, so a new Ping is not running, not
     * displayed, and has duration, type, state and category 0.
     */
    public Ping() {
        duration = 0;
        type = 0;
        id_user = "";
        state = 0;
        category = 0;
        running = false;
        displayed = false;
    }

    /**
     * Returns one Ping whose running flag is true, or null when there is none. No sort is applied,
     * so with several running pings, which one is returned is not defined here.
     */
    public static Ping getLastRunningPing(Realm realm){
        return realm.where(Ping.class).equalTo("running",true).findFirst();
    }

    /**
     * Counts the pings from userId that are in the Wait state and of type In; the long count is
     * narrowed to int.
     */
    public static int getWaitCount(String userId, Realm realm){
         return (int) realm.where(Ping.class).
                 equalTo("state",Constants.PingState.Wait.getValue()).
                 equalTo("type", Constants.PingType.In.getValue()).
                 equalTo("id_user",userId).count();
    }

    /**
     * Same count as above, but across all users.
     */
    public static int getWaitCount(Realm realm){
        return (int) realm.where(Ping.class).
                equalTo("state", Constants.PingState.Wait.getValue()).
                equalTo("type", Constants.PingType.In.getValue()).
                count();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getId_user() {
        return id_user;
    }

    public void setId_user(String id_user) {
        this.id_user = id_user;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getMyLatitude() {
        return myLatitude;
    }

    public void setMyLatitude(String myLatitude) {
        this.myLatitude = myLatitude;
    }

    public String getMyLongitude() {
        return myLongitude;
    }

    public void setMyLongitude(String myLongitude) {
        this.myLongitude = myLongitude;
    }

    public String getPhoneNumbers() {
        return phoneNumbers;
    }

    public void setPhoneNumbers(String phoneNumbers) {
        this.phoneNumbers = phoneNumbers;
    }

    public Boolean getRunning() {
        return running;
    }

    public void setRunning(Boolean running) {
        this.running = running;
    }

    public Boolean getDisplayed() {
        return displayed;
    }
    public void setDisplayed(Boolean displayed) {
        this.displayed = displayed;
    }

    public PingLists getPingList() {
        return pingList;
    }

    public void setPingList(PingLists pingList) {
        this.pingList = pingList;
    }

    public Contacts getUser() {
        return user;
    }

    public void setUser(Contacts user) {
        this.user = user;
    }

    public Event getDetails() {
        return details;
    }

    public void setDetails(Event details) {
        this.details = details;
    }

    public String getDistanza() {
        return distanza;
    }

    public void setDistanza(String distanza) {
        this.distanza = distanza;
    }

    public RealmList<PingedUsers> getPingedUsers() {
        return pingedUsers;
    }

    public int getRange() {
        return range;
    }

    public void setRange(int range) {
        this.range = range;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    /**
     * A ping is expired once more than 30 minutes have passed since date, and a future date is
     * never expired. For example, a date 31 minutes ago gives diff 1,860,000 ms, which is 31.0
     * minutes, so the result is true; exactly 30 minutes gives false.
     */
    public boolean isExpired() {
        Date today = new Date();
        if (date.after(today)) return false;

        long diff = System.currentTimeMillis() - date.getTime();
        // Float division by 60,000 keeps the fraction, so 30.5 minutes already counts as over 30.
        float dMins = (diff / (1000*60f));
        return dMins > 30;
    }
}
