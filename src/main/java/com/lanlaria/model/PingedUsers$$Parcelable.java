/*
 * Lets a PingedUsers travel through an Android Parcel by writing its fields in one fixed order and
 * reading them back in that same order. The static write and read both keep an IdentityCollection.
 * The first time an instance is seen, it is given an integer key that is written ahead of its
 * fields. Any later sighting writes only that key, so a shared reference comes back as a single
 * object. The CREATOR and writeToParcel each start a fresh collection. The ping and user fields
 * are not written, so an unparcelled copy has them null.
 */
package com.lanlaria.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import org.parceler.ParcelerRuntimeException;

public class PingedUsers$$Parcelable
    implements Parcelable, org.parceler.ParcelWrapper<PingedUsers>
{
  /**
   * The wrapped instance that writeToParcel serialises and getParcel hands back.
   */
  private PingedUsers pingedUsers;
  public static final Parcelable.Creator<PingedUsers$$Parcelable> CREATOR = new Parcelable.Creator<PingedUsers$$Parcelable>()
  {


    public PingedUsers$$Parcelable createFromParcel(android.os.Parcel parcel)
    {
      // Each unpack uses its own identity collection, so keys only refer to objects within this
      // one parcel.
      return new PingedUsers$$Parcelable(PingedUsers$$Parcelable.read(parcel, new org.parceler.IdentityCollection()));
    }

    public PingedUsers$$Parcelable[] newArray(int size)
    {
      return new PingedUsers$$Parcelable[size];
    }

  };

  public PingedUsers$$Parcelable(PingedUsers pingedUsers) {
    this.pingedUsers = pingedUsers;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags)
  {
    write(pingedUsers, parcel, flags, new org.parceler.IdentityCollection());
  }

  public static void write(PingedUsers pingedUsers, Parcel parcel, int flags, org.parceler.IdentityCollection identityMap)
  {
    // A key of -1 means this instance has not been written in this pass yet. Any other value means
    // only that key is written as a back-reference.
    int identity = identityMap.getKey(pingedUsers);
    if (identity != -1)
    {
      parcel.writeInt(identity);
    }
    else
    {
      // The new key goes out before the fields so that read can register the instance under the
      // same number.
      parcel.writeInt(identityMap.put(pingedUsers));


      // The nullable Boolean takes one or two ints: null writes just -1, false writes 1 then 0,
      // and true writes 1 then 1.
      if (pingedUsers.getDisplayed() == null) {
            parcel.writeInt(-1);
          } else {
            parcel.writeInt(1);
      parcel.writeInt(pingedUsers.getDisplayed() ? 1 : 0);
          }
      // The writes from here on must match the reads in read exactly, because a Parcel carries no
      // field names.
      parcel.writeSerializable(pingedUsers.getCreatedAt());
      parcel.writeString(pingedUsers.getLatitude());
      parcel.writeString(pingedUsers.getId());
      parcel.writeString(pingedUsers.getId_user());
      parcel.writeInt(pingedUsers.getState());
      parcel.writeString(pingedUsers.getDistanza());
      parcel.writeString(pingedUsers.getMessage());
      parcel.writeString(pingedUsers.getPhoneNumbers());
      parcel.writeString(pingedUsers.getUsername());
      parcel.writeString(pingedUsers.getLongitude());
    }
  }

  @Override
  public int describeContents() {
    // No file descriptors are written, so no content flags are reported.
    return 0;
  }

  @Override
  public PingedUsers getParcel() {
    return pingedUsers;
  }

  public static PingedUsers read(Parcel parcel, org.parceler.IdentityCollection identityMap)
  {
    // This is the key that write put first, either new or a back-reference.
    int identity = parcel.readInt();
    if (identityMap.containsKey(identity))
    {
      // A key that is reserved but not yet filled belongs to an instance still being built further
      // up the call chain, so read refuses it with an exception.
      if (identityMap.isReserved(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (PingedUsers) identityMap.get(identity);
    }
    else
    {
      // The empty instance is registered before its fields are read, so a back-reference met later
      // in the same parcel resolves to this object.
      int reservation = identityMap.reserve();
      PingedUsers pingedUsers = new PingedUsers();
      identityMap.put(reservation, pingedUsers);

      Boolean displayed;
      // This reads the null marker from write: a negative value means null, otherwise a second int
      // follows and only 1 means true.
      if (parcel.readInt() < 0)
      {
        displayed = null;
      }
      else {

          displayed = (parcel.readInt() == 1);
            }
      pingedUsers.setDisplayed(displayed);
      // readSerializable returns Object, so the value is cast back to Date; a null createdAt stays
      // null.
      pingedUsers.setCreatedAt((Date) parcel.readSerializable());
      pingedUsers.setLatitude(parcel.readString());
      pingedUsers.setId(parcel.readString());
      pingedUsers.setId_user(parcel.readString());
      pingedUsers.setState(parcel.readInt());
      pingedUsers.setDistanza(parcel.readString());
      pingedUsers.setMessage(parcel.readString());
      pingedUsers.setPhoneNumbers(parcel.readString());
      pingedUsers.setUsername(parcel.readString());
      pingedUsers.setLongitude(parcel.readString());
      // The object is filed under the key read from the parcel, the same number write assigned to
      // it.
      identityMap.put(identity, pingedUsers);
      return pingedUsers;
    }
  }
}
