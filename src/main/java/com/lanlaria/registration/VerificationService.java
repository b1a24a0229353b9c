/*
 * IntentService that reads a verification code from an SMS body passed by SMSReceiver and submits
 * it with RegistrationApi.verifyCode. It registers itself with VerificationNotifier on creation
 * and unregisters on destroy. When activation is reported, it disables SMSReceiver and stops.
 */
package com.lanlaria.registration;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.lanlaria.AppInitializer;
import com.lanlaria.R;
import com.lanlaria.base.AppPreferences;
import com.lanlaria.permission.PermissionHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VerificationService extends IntentService implements VerificationListener {

    public VerificationService() {
        super("VerificationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String smsBody = intent.getStringExtra("MSG_BODY");

            String code = extractCode(smsBody);

            if (code != null) {
                activate(code);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The service stops at once when the user is already logged in or SMS permission is
        // missing; only otherwise does it initialize the app and start listening.
        if (AppPreferences.getInstance().init(getApplicationContext()).isLoggedIn() || !PermissionHelper.checkSms(getApplicationContext())) {
            stopSelf();
        } else {
            AppInitializer.INSTANCE.init2(getApplicationContext(), VerificationService.class.getSimpleName());
            VerificationNotifier.getInstance().addListener(this);
            Log.d("Locato Activation", "VerificationService avviato");
        }
    }

    /**
     * Returns the last run of six digits, or null when there is none. Matches do not overlap, so
     * "12345678" gives "123456" and "code 111111 or 222222" gives "222222".
     */
    private String extractCode(String smsBody) {
        String code = null;
        Pattern pattern = Pattern.compile("(\\d{6})");
        Matcher matcher = pattern.matcher(smsBody);
        while (matcher.find()) {
            code = matcher.group();
        }
        return code;
    }

    private void activate(String code) {
        Log.d("Locato Activation", "Activating...");
        // The country code and phone number are read from AppPreferences, so they must already be
        // saved there; a failed verification shows nothing.
        RegistrationApi.verifyCode(
                AppPreferences.getInstance().getCountryCode(),
                AppPreferences.getInstance().getFullPhoneNumber(false),
                code,
                result -> {
                    if (result) {
                        Toast.makeText(VerificationService.this, R.string.frind_is_active, Toast.LENGTH_LONG).show();
                    }
                });
    }

    @Override
    public void onActivated() {
        Log.d("Locato Activation", "User activated!");
        // Disabling SMSReceiver stops later messages from starting this service once the user is
        // active.
        ReceiverToggle.disableReceiver(this, SMSReceiver.class);
        stopSelf();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        VerificationNotifier.getInstance().removeListener(this);
    }

    @Override
    public void onVerificationRequested() {

    }
}
