/*
 * Holds an immutable country entry, an ISO code and a dialling code, and derives a display name
 * from the ISO code.
 */
package com.lanlaria.model;

import java.util.Locale;

import org.parceler.Parcel;

@Parcel
public class CountryData {
    private final String countryCode;
    private final String countryISOCode;
    private final String countryName;

    public CountryData(String ISO, String code) {
        this.countryISOCode = ISO;
        this.countryCode = code;
        // Uses a Locale with an empty language, so the result is just the country name in the
        // default locale, for example "Italy" for "IT" under English.
        this.countryName = new Locale("", countryISOCode).getDisplayName();
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getCountryISOCode() {
        return countryISOCode;
    }
}
