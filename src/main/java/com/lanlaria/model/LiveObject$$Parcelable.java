/*
 * Flattens a LiveObject into an Android Parcel and rebuilds it, wrapping the object so it can
 * travel as a Parcelable. write emits an identity int and, the first time an object is seen, its
 * ten fields; read consumes the same int and either returns an instance already rebuilt or reads
 * the fields back in exactly the write order. One IdentityCollection spans a single write or read
 * pass, so an instance written twice is sent once and restored as one shared object.
 */
package com.lanlaria.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.Date;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class LiveObject$$Parcelable
    implements Parcelable, ParcelWrapper<LiveObject> {

  private LiveObject liveObject;

  public LiveObject$$Parcelable(LiveObject object) {
    liveObject = object;
  }

  public void writeToParcel(Parcel parcel, int flags) {
    write(liveObject, parcel, flags, new IdentityCollection());
  }

  public static void write(LiveObject object, Parcel parcel, int i, IdentityCollection identityCollection) {
    // getKey gives -1 for an object not yet seen in this pass; otherwise only its key is written,
    // and the reader maps it back to the earlier instance.
    int identity = identityCollection.getKey(object);
    if (identity != -1) {
      parcel.writeInt(identity);
    } else {
      // put assigns the new key, written ahead of the fields; the field order below must match
      // read exactly, since a Parcel carries no field names.
      parcel.writeInt(identityCollection.put(object));
      // File and Date fields travel through Java serialization, and a null value reads back as
      // null.
      parcel.writeSerializable(object.localVideo);
      parcel.writeString(object.userImage);
      parcel.writeString(object.thumb);
      parcel.writeInt(object.id);
      parcel.writeString(object.id_user);
      parcel.writeSerializable(object.localImage);
      parcel.writeString(object.state);
      parcel.writeString(object.userName);
      parcel.writeSerializable(object.pubDate);
      parcel.writeString(object.url);
    }
  }

  public LiveObject getParcel() {
    return liveObject;
  }

  public static LiveObject read(Parcel parcel, IdentityCollection identityCollection) {
    int identity = parcel.readInt();
    if (identityCollection.containsKey(identity)) {
      // A key that is only reserved, with no finished instance behind it, ends reading with an
      // exception.
      if (identityCollection.isReserved(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (LiveObject) identityCollection.get(identity);
    }
    // The empty object is registered before its fields are read, so any reference to it met during
    // reading resolves to this same instance.
    int key = identityCollection.reserve();
    LiveObject object = new LiveObject();
    identityCollection.put(key, object);
    object.localVideo = (File) parcel.readSerializable();
    object.userImage = parcel.readString();
    object.thumb = parcel.readString();
    object.id = parcel.readInt();
    object.id_user = parcel.readString();
    object.localImage = (File) parcel.readSerializable();
    object.state = parcel.readString();
    object.userName = parcel.readString();
    object.pubDate = (Date) parcel.readSerializable();
    object.url = parcel.readString();
    // Also stored under the identity read from the parcel, so later entries carrying that identity
    // return this object.
    identityCollection.put(identity, object);
    return object;
  }

  public int describeContents() {
    return 0;
  }

  /**
   * Android looks up CREATOR to rebuild the wrapper; each parcel starts a fresh
   * IdentityCollection, so sharing holds only within one parcel.
   */
  public static final Creator<LiveObject$$Parcelable> CREATOR = new Creator<LiveObject$$Parcelable>() {

    public LiveObject$$Parcelable createFromParcel(Parcel parcel) {
      return fromParcel(parcel);
    }

    public LiveObject$$Parcelable fromParcel(Parcel parcel) {
      return new LiveObject$$Parcelable(read(parcel, new IdentityCollection()));
    }

    public LiveObject$$Parcelable[] newArray(int size) {
      return newArrayOf(size);
    }

    public LiveObject$$Parcelable[] newArrayOf(int size) {
      return new LiveObject$$Parcelable[size];
    }

  };

}
