/*
 * Writes a Contacts into an Android Parcel and rebuilds it, using Parceler's IdentityCollection so
 * that an instance met twice in one pass is written once and afterwards referred to by an integer
 * key. writeToParcel and CREATOR each start a fresh IdentityCollection and hand off to the static
 * write and read, which must handle the same fields in exactly the same order.
 */
package com.lanlaria.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;
import org.parceler.IdentityCollection;

@SuppressWarnings("unchecked")
public class Contacts$$Parcelable implements Parcelable, ParcelWrapper<Contacts> {

	/**
	 * The wrapped instance, handed back unchanged by getParcel.
	 */
	private Contacts contacts;

	public Contacts$$Parcelable(Contacts contacts) {
		this.contacts = contacts;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		write(contacts, parcel, flags, new IdentityCollection());
	}

	/**
	 * If the context already holds a key for this object, only that key is written. Otherwise the
	 * object is registered, its new key is written, and then its values follow. Booleans become
	 * the ints 1 or 0, and createdAt goes through writeSerializable. isOnline, isChat, chatList
	 * and phoneNumberList are not written, so a read copy has their default values.
	 */
	public static void write(Contacts contacts, Parcel parcel, int flags, IdentityCollection context) {
		int identity = context.getKey(contacts);
		if (identity != -1) {
			parcel.writeInt(identity);
		} else {
			parcel.writeInt(context.put(contacts));
			parcel.writeString(contacts.getLastName());
			parcel.writeString(contacts.getRawContactId());
			parcel.writeString(contacts.getEmailLabels());
			parcel.writeString(contacts.getContactId());
			parcel.writeString(contacts.getIdString());
			parcel.writeInt(contacts.isIsBlocked() ? 1 : 0);
			parcel.writeString(contacts.getUuid());
			parcel.writeString(contacts.getPhoneNumbers());
			parcel.writeString(contacts.getFacebook_id());
			parcel.writeString(contacts.getEmails());
			parcel.writeString(contacts.getFirstName());
			parcel.writeSerializable(contacts.getCreatedAt());
			parcel.writeString(contacts.getImageUrl());
			parcel.writeString(contacts.getName());
			parcel.writeInt(contacts.isChecked() ? 1 : 0);
			parcel.writeString(contacts.getId());
			parcel.writeString(contacts.getUsername());
			parcel.writeString(contacts.getStatus());
			parcel.writeInt(contacts.isIsUsingApp() ? 1 : 0);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public Contacts getParcel() {
		return contacts;
	}

	public static final Creator<Contacts$$Parcelable> CREATOR = new Creator<Contacts$$Parcelable>() {
		@Override
		public Contacts$$Parcelable createFromParcel(Parcel parcel) {
			return new Contacts$$Parcelable(read(parcel, new IdentityCollection()));
		}

		@Override
		public Contacts$$Parcelable[] newArray(int size) {
			return new Contacts$$Parcelable[size];
		}

	};

	/**
	 * The first int is the identity. A known and finished identity returns the cached instance. A
	 * known identity that is still reserved means the object refers back to itself during
	 * construction, so reading throws. Otherwise a slot is reserved and the empty instance is
	 * stored before its fields are read, and the fields are read in write's order. Any change to
	 * that order shifts every later value.
	 */
	public static Contacts read(Parcel parcel, IdentityCollection context) {
		int identity = parcel.readInt();
		if (context.containsKey(identity)) {
			if (context.isReserved(identity)) {
				throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
			}
			return (Contacts) context.get(identity);
		}
		int intent = context.reserve();
		Contacts contacts = new Contacts();
		context.put(intent, contacts);
		contacts.setLastName(parcel.readString());
		contacts.setRawContactId(parcel.readString());
		contacts.setEmailLabels(parcel.readString());
		contacts.setContactId(parcel.readString());
		contacts.setIdString(parcel.readString());
		// Only the int 1 maps back to true, and any other value gives false.
		contacts.setIsBlocked(parcel.readInt() == 1);
		contacts.setUuid(parcel.readString());
		contacts.setPhoneNumbers(parcel.readString());
		contacts.setFacebook_id(parcel.readString());
		contacts.setEmails(parcel.readString());
		contacts.setFirstName(parcel.readString());
		contacts.setCreatedAt((Date)parcel.readSerializable());
		contacts.setImageUrl(parcel.readString());
		// setName writes firstName again with the value getName wrote, which was firstName, so the
		// result does not change.
		contacts.setName(parcel.readString());
		contacts.setChecked(parcel.readInt() == 1);
		contacts.setId(parcel.readString());
		contacts.setUsername(parcel.readString());
		contacts.setStatus(parcel.readString());
		contacts.setIsUsingApp(parcel.readInt() == 1);
		// Also registers the instance under the identity read from the parcel, so later
		// back-references that use that key resolve to it.
		context.put(identity, contacts);
		return contacts;
	}

}
