/*
 * Plain data holder for one live item, covering owner id and name, local image and video files,
 * url, thumbnail, state and publish date, marked for Parceler so it can pass between Android
 * components through LiveObject$$Parcelable. Fields are package-private so that wrapper, in the
 * same package, reads and writes them directly. Setters return this so calls chain, as in new
 * LiveObject(5).setUrl(u).setState(s).
 */
package com.lanlaria.model;

import java.io.File;
import java.util.Date;

import org.parceler.Parcel;

@Parcel
public class LiveObject {

    /**
     * Text fields default to empty strings, while the two File fields and pubDate start as null
     * until set.
     */
    int id = 0;
    String id_user = "";
    File localImage = null, localVideo = null;

    String userName = "";
    String userImage = "";

    String url = "";
    String thumb = "";

    String state = "";

    Date pubDate = null;

    public LiveObject() { }

    public LiveObject(int id) { this.id = id; }

    public int getId() { return id; }

    public LiveObject setId(int id) { this.id = id; return this; }

    public String getUrl() { return url; }

    public LiveObject setUrl(String url) { this.url = url; return this; }

    public String getState() { return state; }

    public LiveObject setState(String state) { this.state = state; return this; }

    public String getId_user() { return id_user; }

    public LiveObject setId_user(String id_user) { this.id_user = id_user; return this; }

    public String getThumb() { return thumb; }

    public LiveObject setThumb(String thumb) { this.thumb = thumb; return this; }

    public File getLocalImage() { return localImage; }

    public LiveObject setLocalImage(File localImage) { this.localImage = localImage; return this; }

    public String getUserName() { return userName; }

    public LiveObject setUserName(String userName) { this.userName = userName; return this; }

    public String getUserImage() { return userImage; }

    public LiveObject setUserImage(String userImage) { this.userImage = userImage; return this; }

    public Date getPubDate() { return pubDate; }

    public LiveObject setPubDate(Date pubDate) { this.pubDate = pubDate; return this;}

    public File getLocalVideo() { return localVideo; }

    public LiveObject setLocalVideo(File localVideo) {this.localVideo = localVideo; return this;}

    /**
     * Equality rests on id alone, so two objects with id 0 (the default) compare equal whatever
     * their url or state; hashCode likewise rests on id alone.
     */
    @Override
    public boolean equals(Object o) {
        // instanceof also rejects null, so equals(null) is false, and a subclass instance with the
        // same id still compares equal.
        if (!(o instanceof LiveObject)) {
            return  false;
        }
        LiveObject live = (LiveObject) o;
        return id == live.getId();
    }

    @Override
    public int hashCode() {
        // Matches equals, since equal ids give equal hashes: id 7 hashes to 7.
        return id;
    }
}
