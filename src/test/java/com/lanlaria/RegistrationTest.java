/*
 * Walks registration through the app's own screens against the server started from
 * target/services. A mistyped number is corrected from the code screen, and the SMS code for the
 * corrected number is typed. After that, a user uuid and an XMPP password must be stored. The user
 * then sets a username, and the activity must finish with RESULT_OK and the app logged in.
 */
package com.lanlaria;

import android.Manifest;
import android.app.Activity;
import android.widget.EditText;

import com.lanlaria.activities.registration.RegistrationActivity;
import com.lanlaria.base.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import server.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 2: registration through the app's own screens, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    private RegistrationActivity activity;

    @Before
    public void openRegistration() throws Exception {
        ReplacementServer.start(new File("target/services"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS, Manifest.permission.READ_PHONE_STATE);
        activity = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
    }

    @Test
    public void aVerifiedNumberEndsLoggedIn() throws Exception {
        // a slip in the number, mended from the code's screen: the mended number gets the code
        enterNumber("39", "3331112221");
        // The edit button appears only on the code screen, so its presence shows the first number
        // was accepted.
        Devices.waitFor(() -> activity.findViewById(R.id.edit_num_btn) != null);
        activity.findViewById(R.id.edit_num_btn).performClick();
        Devices.waitFor(() -> activity.findViewById(R.id.edit_mobilenumber) != null);
        enterNumber("39", "3331112222");
        Devices.waitFor(() -> activity.findViewById(R.id.edit_otp) != null);

        // The code is fetched for country code plus number, "39" + "3331112222" = "393331112222",
        // the corrected number, so only a code sent to that number passes.
        type(R.id.edit_otp, Devices.smsCode("393331112222"));
        // The cancel button appears only once the code is verified, after which the uuid and XMPP
        // password are checked.
        Devices.waitFor(() -> activity.findViewById(R.id.cancel_btn) != null);
        assertFalse(AppPreferences.getInstance().getUserUuid().isEmpty());
        assertNotNull(AppPreferences.getInstance().getXmppPassword());

        // Leaving the verified screen through the cancel button leads to the username step.
        activity.findViewById(R.id.cancel_btn).performClick();
        Devices.waitFor(() -> activity.findViewById(R.id.edit_username) != null);
        type(R.id.edit_username, "Anna");
        activity.findViewById(R.id.btn_next).performClick();
        // Finishing the activity with the username saved ends registration; its result code is
        // then checked.
        Devices.waitFor(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(AppPreferences.getInstance().isLoggedIn());
    }

    private void enterNumber(String countryCode, String number) {
        type(R.id.edit_countrycode, countryCode);
        type(R.id.edit_mobilenumber, number);
        activity.findViewById(R.id.btn_next).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
        ShadowLooper.idleMainLooper();
    }
}
