/*
 * Lazily built singleton that lists, for each ISO country the platform knows, its phone calling
 * code from libphonenumber, and looks up single codes on demand.
 */
package com.lanlaria.registration;

import android.content.Context;

import com.lanlaria.model.CountryData;

import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CountryCodes {
    private static CountryCodes instance;
    private static String[] isoCountries = Locale.getISOCountries();
    private ArrayList<CountryData> countries;

    private final PhoneNumberUtil phoneUtil;

    /**
     * Regions that libphonenumber does not support give code 0 and are left out of the list.
     */
    private CountryCodes(Context context) {
        countries = new ArrayList<>();
        phoneUtil = PhoneNumberUtil.createInstance(context);

        for (String iso : isoCountries) {
            int code = phoneUtil.getCountryCodeForRegion(iso);
            if (code > 0) {
                countries.add(new CountryData(iso, String.valueOf(code)));
            }
        }
    }

    public static CountryCodes getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, so the singleton does not hold on to an activity.
            instance = new CountryCodes(context.getApplicationContext());
        }
        return instance;
    }

    public List<CountryData> getCountries() {
        return countries;
    }

    /**
     * Returns the code as text, for example "1" for "US"; an unsupported region gives "0".
     */
    public String getCallingCode(String countryIso) {
        return String.valueOf(phoneUtil.getCountryCodeForRegion(countryIso));
    }
}
