/*
 * Checks two refusals on the registration screen against the server started from target/services.
 * An empty number must bring up the invalid-number dialog, keep the number field and leave the
 * registration step at 0. A wrong SMS code must bring up the verification-error dialog, keep the
 * code field and leave no user uuid stored. The helpers type into fields and then idle the main
 * looper, so work posted by each input runs before the next check.
 */
package com.lanlaria;

import android.Manifest;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.lanlaria.activities.registration.RegistrationActivity;
import com.lanlaria.base.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import server.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 2: what registration refuses, where it is typed, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationRefusalTest {

    /**
     * Built anew before each test, after the server is up and permissions are granted.
     */
    private RegistrationActivity activity;

    @Before
    public void openRegistration() throws Exception {
        ReplacementServer.start(new File("target/services"));
        // Granted before the activity is built, so the SMS and phone-state permissions are already
        // held when it is created.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS, Manifest.permission.READ_PHONE_STATE);
        activity = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
    }

    @Test
    public void anEmptyNumberOrAWrongCodeIsRefusedWhereItIsTyped() throws Exception {
        enterNumber("39", "");
        assertEquals(activity.getString(R.string.number_invalid_continue), shownMessage());
        assertNotNull(activity.findViewById(R.id.edit_mobilenumber));
        // Step 0 means the empty number moved registration no further.
        assertEquals(0, AppPreferences.getInstance().getCompRegStep());
        // Dismissing the dialog makes shownMessage return null until a new dialog appears, so the
        // later wait cannot pass on this old one.
        ShadowDialog.getLatestDialog().dismiss();

        enterNumber("39", "3331113333");
        Devices.waitFor(() -> activity.findViewById(R.id.edit_otp) != null);
        // Always types a code different from the one sent: if the real code is "000000" it types
        // "111111", otherwise "000000".
        type(R.id.edit_otp, Devices.smsCode("393331113333").equals("000000") ? "111111" : "000000");
        Devices.waitFor(() -> activity.getString(R.string.verificatoerrore).equals(shownMessage()));

        assertNotNull(activity.findViewById(R.id.edit_otp));
        // A refused code must not leave a user uuid stored.
        assertTrue(AppPreferences.getInstance().getUserUuid().isEmpty());
    }

    /** The message of the dialog in front, or null. */
    private static String shownMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when there is no dialog, when it is no longer showing, or when it has no
        // standard message view.
        if (dialog == null || !dialog.isShowing()) return null;
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    private void enterNumber(String countryCode, String number) {
        type(R.id.edit_countrycode, countryCode);
        type(R.id.edit_mobilenumber, number);
        activity.findViewById(R.id.btn_next).performClick();
        // Runs the work the click posted to the main thread before the caller checks the screen.
        ShadowLooper.idleMainLooper();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
        ShadowLooper.idleMainLooper();
    }
}
