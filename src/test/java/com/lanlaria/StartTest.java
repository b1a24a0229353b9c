/*
 * Launches the launcher activity and checks that it forwards straight to registration. It then
 * builds the registration activity from the very intent the launcher sent, and checks that its
 * first page holds the country picker, the number field and the country code field.
 */
package com.lanlaria;

import android.content.Intent;
import android.widget.EditText;

import com.lanlaria.activities.main.MainActivity;
import com.lanlaria.activities.registration.RegistrationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: the launcher sends a new user to registration, whose first page asks for country and number. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void newUserStartsAtTheRegistrationPage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // getNextStartedActivity returns the intent the launcher queued during setup, or null if
        // it started nothing, in which case the next line throws.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(RegistrationActivity.class.getName(), next.getComponent().getClassName());

        RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class, next).setup().get();
        assertNotNull(registration.findViewById(R.id.select_country));
        EditText number = registration.findViewById(R.id.edit_mobilenumber);
        assertNotNull(number);
        assertNotNull(registration.findViewById(R.id.edit_countrycode));
    }
}
