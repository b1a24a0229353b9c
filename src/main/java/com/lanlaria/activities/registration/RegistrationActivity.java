/*
 * Hosts the registration flow and owns the RegistrationData that every step fragment reads and
 * fills through getRegistrationData(). The first fragment shown is chosen from the completed step
 * stored in AppPreferences, so a restarted app resumes at the stored step. RegistrationData is
 * saved to and restored from the instance state with Parceler.
 */
package com.lanlaria.activities.registration;

import android.os.Bundle;

import com.lanlaria.activities.common.base.BaseActivity;
import com.lanlaria.activities.common.base.BaseFragment;
import com.lanlaria.AppInitializer;
import com.lanlaria.base.AppPreferences;

import org.parceler.Parcels;

public class RegistrationActivity extends BaseActivity {
    private RegistrationData registrationData = new RegistrationData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppInitializer.init2(getApplicationContext(), "RegistrationActivity");

        // On recreation the saved object replaces the new one from the field initializer, so
        // fragments keep the values entered before the restart.
        if (savedInstanceState != null) {
            registrationData = Parcels.unwrap(savedInstanceState
                    .getParcelable("REGISTRATION_DATA"));
        }
    }


    @Override
    protected BaseFragment createFragment() {
        BaseFragment fragment;

        // Steps 1, 2 and 3 select VerifyFragment, RestoreBackupFragment and ProfileFragment; any
        // other value starts at RegisterFragment. For example, a user whose stored step is 1
        // reopens on the code screen.
        int regStep = AppPreferences.getInstance().init(getApplicationContext()).getCompRegStep();
        switch (regStep) {
            case 1:
                fragment = new VerifyFragment();
                break;
            case 2:
                fragment = new RestoreBackupFragment();
                break;
            case 3:
                fragment = new ProfileFragment();
                break;
            default:
                fragment = new RegisterFragment();
        }
        return fragment;
    }

    public RegistrationData getRegistrationData() {
        return registrationData;
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putParcelable("REGISTRATION_DATA", Parcels.wrap(registrationData));
        super.onSaveInstanceState(savedInstanceState);
    }

}
