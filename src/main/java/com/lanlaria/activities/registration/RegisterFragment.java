/*
 * Collects and validates the user's phone number as the first registration step. On view creation
 * it either pre-fills the country, calling code and national number from the SIM line number (when
 * the SMS permission check passes) or shows a non-cancelable dialog that requests that permission;
 * the permission result re-runs the same pre-fill. A country picker activity returns a CountryData
 * that overwrites the country name and calling code fields. next() checks the code and number with
 * libphonenumber, stores them in both the activity's RegistrationData and AppPreferences, marks
 * step 1 complete, logs an analytics event and moves to VerifyFragment.
 */
package com.lanlaria.activities.registration;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.lanlaria.R;
import com.lanlaria.base.AppPreferences;
import com.lanlaria.base.common.EventName;
import com.lanlaria.base.common.EventParams;
import com.lanlaria.model.CountryData;
import com.lanlaria.permission.PermissionHelper;
import com.lanlaria.registration.CountryCodes;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.michaelrocks.libphonenumber.android.NumberParseException;
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;
import io.michaelrocks.libphonenumber.android.Phonenumber;

import java.util.Locale;

import org.parceler.Parcels;

/**
 * The three EditText fields are injected by RegisterFragment_ViewBinding in onCreateView and set
 * back to null by unbind in onDestroyView.
 */
public class RegisterFragment extends RegistrationBaseFragment {
    private Unbinder unbinder;

    private PhoneNumberUtil phoneNumberUtil;

    @BindView(R.id.edit_mobilenumber)
    EditText editNumber;

    @BindView(R.id.select_country)
    EditText editSelectCountry;

    @BindView(R.id.edit_countrycode)
    EditText editCountryCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once in onCreate, so fillPhoneFromSim and isValidPhoneNumber, which both run
        // after onCreateView, always find it set.
        phoneNumberUtil = PhoneNumberUtil.createInstance(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_register, container, false);

        // Binding must come before fillPhoneFromSim below, because that method writes into the
        // bound EditTexts; the Unbinder is kept for onDestroyView.
        unbinder = ButterKnife.bind(this, view);

        if (PermissionHelper.checkSms(getContext())) {
            fillPhoneFromSim();
        } else {
            // The dialog can only be closed with OK, which starts the permission request; the
            // outcome arrives in onRequestPermissionsResult, which calls fillPhoneFromSim whether
            // or not the permission was granted.
            new AlertDialog.Builder(getContext())
                    .setTitle(R.string.auto_activation_title)
                    .setMessage(R.string.auto_activation_msg)
                    .setPositiveButton(R.string.ok, (dialog, which) -> {
                        PermissionHelper.requestSms(RegisterFragment.this);
                    })
                    .setCancelable(false)
                    .show();
        }

        return view;
    }

    @SuppressLint("MissingPermission")
    private void fillPhoneFromSim() {
        Phonenumber.PhoneNumber phoneNumber = null;
        String unparsedNumber = null;

        // Checked again because this method also runs from onRequestPermissionsResult after a
        // possible denial; then unparsedNumber stays null and the locale fallback below is used.
        if (PermissionHelper.checkSms(getContext())) {
            TelephonyManager mTelephonyManager = (TelephonyManager) getContext().getSystemService(
                    Context.TELEPHONY_SERVICE);
            unparsedNumber = mTelephonyManager.getLine1Number();
        }

        if (unparsedNumber != null && !unparsedNumber.isEmpty()) {
            try {
                // With a null default region, parse only accepts numbers in international form
                // with a leading plus; anything else throws, phoneNumber stays null and the locale
                // fallback is used.
                phoneNumber = phoneNumberUtil.parse(unparsedNumber, null);
            } catch (NumberParseException e) {
                e.printStackTrace();
            }
        }

        if (phoneNumber != null) {
            // The region code is turned into a Locale only to get a country name in the device
            // language. For example, a parsed +14155550100 puts 1 into the code field and
            // 4155550100 into the number field.
            String countryISOCode = phoneNumberUtil.getRegionCodeForNumber(phoneNumber);
            Locale loc = new Locale("", countryISOCode);

            editSelectCountry.setText(loc.getDisplayCountry());
            editCountryCode.setText(String.valueOf(phoneNumber.getCountryCode()));
            editNumber.setText(String.valueOf(phoneNumber.getNationalNumber()));
        } else {
            // try to use default locale
            Locale loc = Locale.getDefault();
            // In this fallback only the country name and calling code are set; the number field
            // keeps whatever it held.
            setCountryFromLocale(loc);
        }
    }

    @OnClick
    void selecCountryClick() {
        Intent countryListActivity = new Intent(getContext(), CountryListActivity.class);

        // 108 is the request code that onActivityResult checks for. The request is started from
        // the host activity, not from this fragment.
        getActivity().startActivityForResult(countryListActivity, 108);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 108:
                if (resultCode == Activity.RESULT_OK) {
                    // The picker sends its CountryData wrapped by Parceler under COUNTRY_DATA; a
                    // null result leaves the fields unchanged.
                    CountryData newCountry = Parcels.unwrap(data.getParcelableExtra("COUNTRY_DATA"));

                    if (newCountry != null) {
                        setCountryFromData(newCountry);
                    }
                }
                break;
            default:
        }
    }

    public void setCountryFromData(CountryData loc) {
        editSelectCountry.setText(loc.getCountryName());
        // The calling code is looked up by ISO code in CountryCodes instead of being read from
        // CountryData.
        editCountryCode.setText(String.valueOf(
                CountryCodes.getInstance(getContext()).getCallingCode(loc.getCountryISOCode())));
    }

    public void setCountryFromLocale(Locale loc) {
        editSelectCountry.setText(loc.getDisplayCountry());
        // Uses the locale's region code; for example, a default locale of en_US looks up US.
        editCountryCode.setText(String.valueOf(
                CountryCodes.getInstance(getContext()).getCallingCode(loc.getCountry())));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this the EditText fields are null, so nothing may touch them until onCreateView
        // binds again.
        unbinder.unbind();
    }

    // Test number accepted without validation
    private boolean isTestNumber(String countryCode, String number) {
        // Both strings must match exactly after the trimming in next(); for this pair the
        // libphonenumber check is skipped entirely.
        return countryCode.equals("374") && number.equals("111111");
    }

    private boolean isValidPhoneNumber(String countryCode, String number) {
        // An empty code or number returns false without parsing. Otherwise the parts are joined
        // into international form; for example, code 44 and number 2071234567 become
        // +442071234567. A parse error also ends in false.
        if (!countryCode.isEmpty() && !number.isEmpty()) {
            if (isTestNumber(countryCode, number)) {
                return true;
            }

            try {
                Phonenumber.PhoneNumber testNumber = phoneNumberUtil.parse(
                        "+" + countryCode + number,
                        null);

                return phoneNumberUtil.isValidNumber(testNumber);
            } catch (NumberParseException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    @OnClick
    @Override
    public void next() {

        // Nothing is saved or sent once getActivity() is null or finishing.
        if (getActivity() != null && !getActivity().isFinishing()) {
            String number = editNumber.getText().toString().trim();
            String countryCode = editCountryCode.getText().toString().trim();

            // Each value is stored twice. RegistrationData holds it for the running activity, and
            // AppPreferences keeps it across restarts. setCompRegStep(1) makes
            // RegistrationActivity reopen at VerifyFragment.
            if (isValidPhoneNumber(countryCode, number)) {
                getRegistrationData().setCountryCode(countryCode);
                AppPreferences.getInstance().setCountryCode(countryCode);

                getRegistrationData().setPhoneNumber(number);
                AppPreferences.getInstance().setPhoneNumber(number);

                AppPreferences.getInstance().setCompRegStep(1);

                Bundle analyticsParams = new Bundle();

                // Records, as the string true or false, whether the SMS permission is granted at
                // the moment of submitting.
                analyticsParams.putString(EventParams.SMS_AUTH.getParam(),
                        PermissionHelper.checkSms(getContext()) ? "true" : "false");
                FirebaseAnalytics.getInstance(getContext()).logEvent(EventName.REG_1.getEventName(), analyticsParams);

                // navigateToNext calls createNextFragment only on the first call and reuses that
                // VerifyFragment after that.
                navigateToNext();
            } else {
                new AlertDialog.Builder(getContext())
                        .setTitle(R.string.error)
                        .setMessage(R.string.number_invalid_continue)
                        .setPositiveButton(R.string.ok, null)
                        .show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                  int[] grantResults) {
        // Runs for every request code and ignores grantResults; fillPhoneFromSim checks the
        // permission again by itself.
        fillPhoneFromSim();
    }

    @Override
    protected RegistrationBaseFragment createNextFragment() {
        // Passing this makes this instance the VerifyFragment's previousFragment, so going back
        // reuses it instead of calling createPreviousFragment.
        return new VerifyFragment(this);
    }
}
