/*
 * Writes an Event's fields into an Android Parcel and rebuilds an Event from one. writeToParcel
 * and CREATOR.createFromParcel are the platform entry points, and each creates a fresh
 * IdentityCollection and passes it to the static write or read. Sharing that collection through
 * one pass means an Event met twice is written once and read back as the same instance. The parcel
 * holds no field names, only a sequence of values, so write and read must list the fields in
 * exactly the same order.
 */
package com.lanlaria.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Event$$Parcelable
        implements Parcelable, ParcelWrapper<Event>
{

    /**
     * The wrapped instance, set by the constructor or by createFromParcel and returned by
     * getParcel.
     */
    private Event event;

    public Event$$Parcelable(Event event)
    {
        this.event = event;
    }

    public void writeToParcel(Parcel parcel, int i)
    {
        // A new IdentityCollection for each top-level write means identity numbers are shared only
        // within this one parcel.
        write(event, parcel, i, new IdentityCollection());
    }

    public static void write(Event event, Parcel parcel, int i, IdentityCollection parcelcontext)
    {
        // getKey gives -1 when this Event has not yet been written in this pass; otherwise only
        // its number goes out, and read resolves that number back to the earlier instance.
        int identity = parcelcontext.getKey(event);
        if(identity != -1)
        {
            parcel.writeInt(identity);
        } else
        {
            // The Event is registered before its fields are written, so any later reference to it
            // in the same pass writes just the number.
            identity = parcelcontext.put(event);
            parcel.writeInt(identity);
            // The field order is fixed from here on, and read consumes the same sequence, so
            // adding, removing or moving a field means changing both methods together. Booleans go
            // out as 1 or 0. owner and groupChat are not written, so a rebuilt Event has both
            // null.
            parcel.writeSerializable(event.getEnd_date());
            parcel.writeString(event.getDirectlink());
            parcel.writeString(event.getSystemID());
            parcel.writeString(event.getSubject());
            parcel.writeString(event.getDisplayName());
            parcel.writeString(event.getLocation_lon());
            parcel.writeString(event.getOwnerId());
            parcel.writeInt(event.getMaxMemeber());
            parcel.writeInt(event.isCreatedByMe() ? 1 : 0);
            parcel.writeInt(event.isPublic() ? 1 : 0);
            parcel.writeString(event.getUrl_picture());
            // isIspublic reads the same flag as isPublic, so that value appears twice in the
            // parcel and read applies it twice.
            parcel.writeInt(event.isIspublic() ? 1 : 0);
            parcel.writeInt(event.getId());
            parcel.writeInt(event.isBanned() ? 1 : 0);
            parcel.writeString(event.getLocation_lat());
            parcel.writeSerializable(event.getStart_date());
            parcel.writeSerializable(event.getUpdatedAt());
            parcel.writeString(event.getAddress());
            parcel.writeInt(event.isHasDate() ? 1 : 0);
            parcel.writeString(event.getPhoneNumber());
            parcel.writeString(event.getProfilePicUrl());
            parcel.writeInt(event.isClosed() ? 1 : 0);
            parcel.writeString(event.getLocation());
            parcel.writeInt(event.isAllcanwrite() ? 1 : 0);
            parcel.writeInt(event.isAdminByMe() ? 1 : 0);
            parcel.writeInt(event.getInvitedNum());
            parcel.writeInt(event.getUpdated());
            parcel.writeInt(event.getStatus());
            parcel.writeString(event.getDesc());
        }
    }

    public int describeContents()
    {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    public Event getParcel()
    {
        return event;
    }

    public static final Creator<Event$$Parcelable> CREATOR = new Creator<Event$$Parcelable>() {

        public Event$$Parcelable createFromParcel(Parcel parcel)
        {
            // Each rebuild starts its own IdentityCollection, mirroring writeToParcel.
            return new Event$$Parcelable(Event$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public Event$$Parcelable[] newArray(int i)
        {
            return new Event$$Parcelable[i];
        }

    };

    public static Event read(Parcel parcel, IdentityCollection parcelcontext)
    {
        // This is the identity number assigned in write, and it is present whether or not field
        // data follows it.
        int i = parcel.readInt();
        if(parcelcontext.containsKey(i))
        {
            // For a known number, a reserved slot makes the read throw ParcelerRuntimeException.
            // Otherwise the instance already rebuilt under that number is returned, so shared
            // references stay shared.
            if(parcelcontext.isReserved(i))
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            else
                return (Event)parcelcontext.get(i);
        }
        else
        {
            // The empty Event is stored under the reservation before any field is read. Once
            // filled, it is stored again under i.
            int reservation = parcelcontext.reserve();
            Event event = new Event();
            parcelcontext.put(reservation, event);
            // These reads mirror write one for one, and a read out of step hands the wrong value
            // to a setter. Each boolean is true only when its stored int equals 1.
            event.setEnd_date((Date)parcel.readSerializable());
            event.setDirectlink(parcel.readString());
            event.setSystemID(parcel.readString());
            event.setSubject(parcel.readString());
            event.setDisplayName(parcel.readString());
            event.setLocation_lon(parcel.readString());
            event.setOwnerId(parcel.readString());
            event.setMaxMemeber(parcel.readInt());
            event.setCreatedByMe(parcel.readInt() == 1);
            event.setPublic(parcel.readInt() == 1);
            event.setUrl_picture(parcel.readString());
            event.setIspublic(parcel.readInt() == 1);
            event.setId(parcel.readInt());
            event.setBanned(parcel.readInt() == 1);
            event.setLocation_lat(parcel.readString());
            event.setStart_date((Date)parcel.readSerializable());
            event.setUpdatedAt((Date)parcel.readSerializable());
            event.setAddress(parcel.readString());
            event.setHasDate(parcel.readInt() == 1);
            event.setPhoneNumber(parcel.readString());
            event.setProfilePicUrl(parcel.readString());
            event.setClosed(parcel.readInt() == 1);
            event.setLocation(parcel.readString());
            event.setAllcanwrite(parcel.readInt() == 1);
            event.setAdminByMe(parcel.readInt() == 1);
            event.setInvitedNum(parcel.readInt());
            event.setUpdated(parcel.readInt());
            event.setStatus(parcel.readInt());
            event.setDesc(parcel.readString());
            parcelcontext.put(i, event);
            return event;
        }
    }


}
