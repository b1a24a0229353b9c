/*
 * Moves a Ping through an Android Parcel field by field so it can travel in intents or bundles.
 * The CREATOR and writeToParcel each start a fresh IdentityCollection and hand off to the static
 * read and write methods. Those methods pass the same identity map to PingLists$$Parcelable and
 * Contacts$$Parcelable, so an object reachable twice is written once and read back as one
 * instance. Read must consume values in exactly the order write emits them. The details and
 * pingedUsers fields are not carried, so a read Ping keeps what its constructor and field
 * initializers give them.
 */
package com.lanlaria.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Ping$$Parcelable
    implements Parcelable, ParcelWrapper<Ping>
{

    /**
     * The instance that writeToParcel serializes and getParcel hands back.
     */
    private Ping ping;
    /**
     * Rebuilds a wrapper from a parcel; each call gets its own identity map, so shared references
     * are resolved only within one parcel.
     */
    public final static Parcelable.Creator<Ping$$Parcelable> CREATOR = new Creator<Ping$$Parcelable>() {


        public Ping$$Parcelable createFromParcel(Parcel parcel) {
            return new Ping$$Parcelable(Ping$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public Ping$$Parcelable[] newArray(int size) {
            return new Ping$$Parcelable[size] ;
        }

    }
    ;

    public Ping$$Parcelable(Ping ping) {
        this.ping = ping;
    }

    public int describeContents() {
        return  0;
    }

    public void writeToParcel(Parcel parcel , int flags) {
        Ping$$Parcelable.write(ping, parcel, flags, new IdentityCollection());
    }

    /**
     * Writes the ping's identity key. On first encounter it registers the ping and follows the key
     * with every field; otherwise the key alone tells read to reuse the instance it already built.
     */
    public static void write(Ping ping, Parcel parcel, int flags, IdentityCollection identityMap) {
        int identity = identityMap .getKey(ping);
        if (identity != -1) {
            parcel .writeInt(identity);
        }  else {
            identity = identityMap .put(ping);
            parcel .writeInt(identity);
            parcel .writeSerializable(ping .getDate());
            // A nullable Boolean takes two ints: -1 marks null, otherwise 1 comes before the value
            // as 1 or 0, so FALSE is written as 1,0.
            if (ping .getDisplayed() == null) {
                parcel .writeInt(-1);
            }  else {
                parcel .writeInt(1);
                parcel .writeInt((ping .getDisplayed())?1 :0);
            }
            // Nested objects share identityMap, so a PingLists or Contacts already written in this
            // parcel becomes just its key.
            PingLists$$Parcelable.write(ping .getPingList(), parcel , flags, identityMap );
            parcel .writeString(ping .getLatitude());
            parcel .writeInt(ping .getRange());
            parcel .writeString(ping .getId_user());
            parcel .writeString(ping .getDistanza());
            parcel .writeInt(ping .getType());
            parcel .writeString(ping .getMessage());
            parcel .writeString(ping .getPhoneNumbers());
            parcel .writeInt(ping .getDuration());
            if (ping .getRunning() == null) {
                parcel .writeInt(-1);
            }  else {
                parcel .writeInt(1);
                parcel .writeInt((ping .getRunning())?1 :0);
            }
            parcel .writeString(ping .getPicUrl());
            parcel .writeString(ping .getId());
            parcel .writeInt(ping .getState());
            parcel .writeString(ping .getMyLatitude());
            parcel .writeString(ping .getMyLongitude());
            parcel .writeInt(ping .getCategory());
            Contacts$$Parcelable.write(ping .getUser(), parcel , flags, identityMap );
            parcel .writeString(ping .getUsername());
            parcel .writeString(ping .getLongitude());
        }
    }

    public Ping getParcel() {
        return ping;
    }

    /**
     * Mirrors write: the leading int is either a key already in identityMap, which returns that
     * object, or a new key followed by the fields.
     */
    public static Ping read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel .readInt();
        if (identityMap .containsKey(identity)) {
            // A key that is still reserved belongs to an object under construction that cannot be
            // returned, so reading stops with an exception.
            if (identityMap .isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (Ping) identityMap .get(identity);
        }
        Ping ping = new Ping();
        // The empty ping is registered before its fields are read, so a nested reference back to
        // it resolves to this same instance.
        int reservation = identityMap .reserve();
        identityMap .put(reservation, ping);
        ping .setDate(((Date) parcel .readSerializable()));
        // Reads the marker int first and a second int only when the marker is non-negative,
        // matching the -1 or 1,value pairs that write emits.
        ping .setDisplayed(((parcel .readInt() < 0)?null :((parcel .readInt() == 1)? Boolean.valueOf(true): Boolean.valueOf(false))));
        ping .setPingList(PingLists$$Parcelable.read(parcel , identityMap ));
        ping .setLatitude(parcel .readString());
        ping .setRange(parcel .readInt());
        ping .setId_user(parcel .readString());
        ping .setDistanza(parcel .readString());
        ping .setType(parcel .readInt());
        ping .setMessage(parcel .readString());
        ping .setPhoneNumbers(parcel .readString());
        ping .setDuration(parcel .readInt());
        ping .setRunning(((parcel .readInt() < 0)?null :((parcel .readInt() == 1)? Boolean.valueOf(true): Boolean.valueOf(false))));
        ping .setPicUrl(parcel .readString());
        ping .setId(parcel .readString());
        ping .setState(parcel .readInt());
        ping .setMyLatitude(parcel .readString());
        ping .setMyLongitude(parcel .readString());
        ping .setCategory(parcel .readInt());
        ping .setUser(Contacts$$Parcelable.read(parcel , identityMap ));
        ping .setUsername(parcel .readString());
        ping .setLongitude(parcel .readString());
        // Stores the finished ping under the key read from the parcel, so later references with
        // that key return it.
        identityMap .put(identity, ping);
        return ping;
    }

}
