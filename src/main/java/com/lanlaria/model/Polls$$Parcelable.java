/*
 * Lets a Polls travel through an Android Parcel, using the same key-then-fields scheme as the
 * other wrappers. The nested creator Contacts is written and read through Contacts$$Parcelable
 * with the same IdentityCollection, so a contact met twice in one pass becomes a back-reference.
 * Only scalar fields and that contact are copied; the answers list is not. An unparcelled poll
 * therefore keeps the empty list its constructor creates.
 */
package com.lanlaria.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import org.parceler.ParcelerRuntimeException;

public class Polls$$Parcelable
    implements Parcelable, org.parceler.ParcelWrapper<Polls>
{
  /**
   * The wrapped poll that writeToParcel serialises and getParcel returns.
   */
  private Polls polls;
  public static final Parcelable.Creator<Polls$$Parcelable> CREATOR = new Parcelable.Creator<Polls$$Parcelable>()
  {


    public Polls$$Parcelable createFromParcel(android.os.Parcel parcel)
    {
      // Each unpack starts a new identity map, so keys are only valid within this parcel.
      return new Polls$$Parcelable(Polls$$Parcelable.read(parcel, new org.parceler.IdentityCollection()));
    }

    public Polls$$Parcelable[] newArray(int size)
    {
      return new Polls$$Parcelable[size];
    }
  };

  public Polls$$Parcelable(Polls polls) {
    this.polls = polls;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags)
  {
    write(polls, parcel, flags, new org.parceler.IdentityCollection());
  }

  public static void write(Polls polls, Parcel parcel, int flags, org.parceler.IdentityCollection identityMap) {
    // A value of -1 means the poll has not been written in this pass; any other value means only
    // the key goes out.
    int identity = identityMap.getKey(polls);
    if (identity != -1) {
      parcel.writeInt(identity);
    } else {
      // The key is written before the fields so that read can register the poll under it.
      parcel.writeInt(identityMap.put(polls));
      parcel.writeSerializable(polls.getDate());
      parcel.writeString(polls.getEventId());
      parcel.writeString(polls.getQuestion());
      // The four primitive flags are written as 1 or 0 with no null marker, and read treats only 1
      // as true.
      parcel.writeInt(polls.isAnswer() ? 1 : 0);
      parcel.writeInt(polls.isPublic() ? 1 : 0);
      parcel.writeInt(polls.isMultiple() ? 1 : 0);
      parcel.writeInt(polls.isClosed() ? 1 : 0);
      parcel.writeString(polls.getId());
      parcel.writeString(polls.getOwnerId());
      parcel.writeString(polls.getType());
      // The nested contact shares this identity map, so a Contacts reached again in the same pass
      // becomes a back-reference.
      Contacts$$Parcelable.write(polls.getUserEntity(), parcel, flags, identityMap);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public Polls getParcel() {
    return polls;
  }

  public static Polls read(Parcel parcel, org.parceler.IdentityCollection identityMap) {
    int identity = parcel.readInt();
    // The key was seen earlier in this parcel, so the stored instance is returned instead of
    // reading fields.
    if (identityMap.containsKey(identity)) {
      // A key that is reserved but unfilled belongs to an instance still being built, so read
      // stops with an exception.
      if (identityMap.isReserved(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (Polls) identityMap.get(identity);
    }
    // The empty poll is registered before reading, so a back-reference met while reading the
    // nested contact finds this poll.
    int reservation = identityMap.reserve();
    Polls polls = new Polls();
    identityMap.put(reservation, polls);
    polls.setDate((Date) parcel.readSerializable());
    polls.setEventId(parcel.readString());
    polls.setQuestion(parcel.readString());
    polls.setAnswer(parcel.readInt() == 1);
    polls.setPublic(parcel.readInt() == 1);
    polls.setMultiple(parcel.readInt() == 1);
    polls.setClosed(parcel.readInt() == 1);
    polls.setId(parcel.readString());
    polls.setOwnerId(parcel.readString());
    polls.setType(parcel.readString());
    // The contact is read last, matching its place in write.
    polls.setUser(Contacts$$Parcelable.read(parcel, identityMap));
    // The poll is filed under the key read from the parcel, the number write assigned to it.
    identityMap.put(identity, polls);
    return polls;
  }
}
