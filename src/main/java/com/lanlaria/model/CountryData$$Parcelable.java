/*
 * Writes a CountryData into an Android Parcel and rebuilds it. Like the Contacts wrapper, it
 * tracks instances in an IdentityCollection so that a repeated object is written as just its
 * integer key.
 */
package com.lanlaria.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;
import org.parceler.IdentityCollection;

@SuppressWarnings("unchecked")
public class CountryData$$Parcelable implements Parcelable, ParcelWrapper<CountryData> {

	private CountryData countryData;

	public CountryData$$Parcelable(CountryData countryData) {
		this.countryData = countryData;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		write(countryData, parcel, flags, new IdentityCollection());
	}

	/**
	 * Writes the key, then the ISO code, then the dialling code. countryName is not written
	 * because the constructor rebuilds it.
	 */
	public static void write(CountryData countryData, Parcel parcel, int flags, IdentityCollection context) {
		int identity = context.getKey(countryData);
		if (identity != -1) {
			parcel.writeInt(identity);
		} else {
			parcel.writeInt(context.put(countryData));
			parcel.writeString(countryData.getCountryISOCode());
			parcel.writeString(countryData.getCountryCode());
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public CountryData getParcel() {
		return countryData;
	}

	public static final Creator<CountryData$$Parcelable> CREATOR = new Creator<CountryData$$Parcelable>() {
		@Override
		public CountryData$$Parcelable createFromParcel(Parcel parcel) {
			return new CountryData$$Parcelable(read(parcel, new IdentityCollection()));
		}

		@Override
		public CountryData$$Parcelable[] newArray(int size) {
			return new CountryData$$Parcelable[size];
		}

	};

	/**
	 * A cached identity returns the stored instance, while a reserved but unfinished one throws.
	 * Otherwise the object is built and registered under both the reserved key and the identity
	 * that was read.
	 */
	public static CountryData read(Parcel parcel, IdentityCollection context) {
		int identity = parcel.readInt();
		if (context.containsKey(identity)) {
			if (context.isReserved(identity)) {
				throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
			}
			return (CountryData) context.get(identity);
		}
		int intent = context.reserve();
		// Java evaluates arguments from left to right, so the first readString becomes the ISO
		// argument, which matches the write order. The name is then recomputed from the ISO code
		// in the reading device's locale.
		CountryData countryData = new CountryData(parcel.readString(), parcel.readString());
		context.put(intent, countryData);
		context.put(identity, countryData);
		return countryData;
	}

}
