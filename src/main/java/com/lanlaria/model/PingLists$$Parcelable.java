/*
 * Moves a PingLists through an Android Parcel using the same identity-key scheme as
 * Ping$$Parcelable. The linked Contacts is written through Contacts$$Parcelable under the shared
 * identity map. The pings list is not written, so a read PingLists gets the empty list from its
 * constructor. Read must follow the write order: picUrl, createdAt, id_user, type, user,
 * phoneNumbers, updatedAt, username.
 */
package com.lanlaria.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class PingLists$$Parcelable
    implements Parcelable, ParcelWrapper<PingLists>
{

    private PingLists pingLists;
    /**
     * Each unparcel starts with a fresh identity map.
     */
    public final static Parcelable.Creator<PingLists$$Parcelable> CREATOR = new Creator<PingLists$$Parcelable>() {


        public PingLists$$Parcelable createFromParcel(Parcel parcel) {
            return new PingLists$$Parcelable(PingLists$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public PingLists$$Parcelable[] newArray(int size) {
            return new PingLists$$Parcelable[size] ;
        }

    }
    ;

    public PingLists$$Parcelable(PingLists pingLists) {
        this.pingLists = pingLists;
    }

    public int describeContents() {
        return  0;
    }

    public void writeToParcel(Parcel parcel , int flags) {
        PingLists$$Parcelable.write(pingLists, parcel, flags, new IdentityCollection());
    }

    /**
     * Emits the identity key, followed by the fields only the first time this object appears in
     * the current identity map.
     */
    public static void write(PingLists pingLists, Parcel parcel, int flags, IdentityCollection identityMap) {
        int identity = identityMap .getKey(pingLists);
        if (identity != -1) {
            parcel .writeInt(identity);
        }  else {
            identity = identityMap .put(pingLists);
            parcel .writeInt(identity);
            parcel .writeString(pingLists .getPicUrl());
            // Dates go through Java serialization, which also carries a null date.
            parcel .writeSerializable(pingLists .getCreatedAt());
            parcel .writeString(pingLists .getId_user());
            parcel .writeInt(pingLists .getType());
            Contacts$$Parcelable.write(pingLists .getUser(), parcel , flags, identityMap );
            parcel .writeString(pingLists .getPhoneNumbers());
            parcel .writeSerializable(pingLists .getUpdatedAt());
            parcel .writeString(pingLists .getUsername());
        }
    }

    public PingLists getParcel() {
        return pingLists;
    }

    public static PingLists read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel .readInt();
        // A known key returns the instance already read; a key that is still reserved signals a
        // construction loop, so reading aborts.
        if (identityMap .containsKey(identity)) {
            if (identityMap .isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (PingLists) identityMap .get(identity);
        }
        PingLists pingLists = new PingLists();
        // Registered before its fields are read, so a nested reference back to it resolves to this
        // object.
        int reservation = identityMap .reserve();
        identityMap .put(reservation, pingLists);
        pingLists .setPicUrl(parcel .readString());
        pingLists .setCreatedAt(((Date) parcel .readSerializable()));
        pingLists .setId_user(parcel .readString());
        pingLists .setType(parcel .readInt());
        pingLists .setUser(Contacts$$Parcelable.read(parcel , identityMap ));
        pingLists .setPhoneNumbers(parcel .readString());
        pingLists .setUpdatedAt(((Date) parcel .readSerializable()));
        pingLists .setUsername(parcel .readString());
        // Stores the completed object under the key read from the parcel.
        identityMap .put(identity, pingLists);
        return pingLists;
    }

}
