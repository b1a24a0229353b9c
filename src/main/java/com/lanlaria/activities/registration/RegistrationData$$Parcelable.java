/*
 * Parceler adapter that writes a RegistrationData into a Parcel and rebuilds it from one. It
 * tracks instances in an IdentityCollection, so an object already seen is written as just its
 * identity number. Each record is an int identity, followed for a new object only by countryCode,
 * phoneNumber and userId as strings. read() must consume them in exactly that order.
 */
package com.lanlaria.activities.registration;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

@SuppressWarnings("unchecked")
public class RegistrationData$$Parcelable implements Parcelable, ParcelWrapper<RegistrationData> {

	private RegistrationData registrationData;

	public RegistrationData$$Parcelable(RegistrationData registrationData) {
		this.registrationData = registrationData;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		write(registrationData, parcel, flags, new IdentityCollection());
	}

	public static void write(RegistrationData registrationData, Parcel parcel, int flags, IdentityCollection identityMap) {
		// -1 means this object has not yet been written in this pass.
		int identity = identityMap.getKey(registrationData);
		if (identity != -1) {
			parcel.writeInt(identity);
		} else {
			parcel.writeInt(identityMap.put(registrationData));
			parcel.writeString(registrationData.countryCode);
			parcel.writeString(registrationData.phoneNumber);
			parcel.writeString(registrationData.userId);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public RegistrationData getParcel() {
		return registrationData;
	}

	public static final Creator<RegistrationData$$Parcelable> CREATOR = new Creator<RegistrationData$$Parcelable>() {
		@Override
		public RegistrationData$$Parcelable createFromParcel(Parcel parcel) {
			// Each top-level read starts with a fresh identity map, matching writeToParcel().
			return new RegistrationData$$Parcelable(read(parcel, new IdentityCollection()));
		}

		@Override
		public RegistrationData$$Parcelable[] newArray(int size) {
			return new RegistrationData$$Parcelable[size];
		}

	};

	public static RegistrationData read(Parcel parcel, IdentityCollection identityMap) {
		int identity = parcel.readInt();
		if (identityMap.containsKey(identity)) {
			if (identityMap.isReserved(identity)) {
				throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
			}
			return (RegistrationData) identityMap.get(identity);
		}
		// A slot is reserved before the fields are read, so a reference back to an object still
		// being built is caught by the isReserved check above instead of recursing.
		int reservation = identityMap.reserve();
		RegistrationData registrationData = new RegistrationData();
		identityMap.put(reservation, registrationData);
		registrationData.countryCode = parcel.readString();
		registrationData.phoneNumber = parcel.readString();
		registrationData.userId = parcel.readString();
		identityMap.put(identity, registrationData);
		return registrationData;
	}

}
