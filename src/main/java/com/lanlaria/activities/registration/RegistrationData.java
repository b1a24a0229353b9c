package com.lanlaria.activities.registration;

import org.parceler.Parcel;

/**
 * What the registration steps collect: the country code and number typed in RegisterFragment and
 * the user id the code request returns.
 */
@Parcel
public class RegistrationData {
    String countryCode;
    String phoneNumber;
    String userId;

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
