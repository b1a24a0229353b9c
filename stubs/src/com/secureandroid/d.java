// Stand-in for com.secureandroid, the encrypted store AppPreferences keeps its tokens in (an unknown, shrunk library
// that cannot be had; the class and member names are the ones the code calls, as no real names are known): it keeps
// each value AES-encrypted in its own shared-preferences file, under a key made from the device's id and a stored
// random salt, so the app reads its values back after a restart.
package com.secureandroid;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

public class d {
    private static final String FILE = "com.secureandroid.store";
    private static final String SALT = "__salt";

    private final SharedPreferences prefs;
    private final CryptoIOHelper crypto;

    public d(Context context)
            throws CryptoIOHelper.NoAlgorithmAvailableException, InvalidKeySpecException, NoSuchAlgorithmException {
        prefs = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
        String salt = prefs.getString(SALT, null);
        if (salt == null) {
            byte[] bytes = new byte[16];
            new SecureRandom().nextBytes(bytes);
            salt = Base64.encodeToString(bytes, Base64.NO_WRAP);
            prefs.edit().putString(SALT, salt).commit();
        }
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String password = context.getPackageName() + ":" + deviceId;
        crypto = new CryptoIOHelper(password.toCharArray(), Base64.decode(salt, Base64.NO_WRAP));
    }

    /** Reads a value back; null when none is stored. */
    public String a(String key) throws GeneralSecurityException {
        String sealed = prefs.getString(key, null);
        return sealed == null ? null : crypto.decrypt(sealed);
    }

    /** Stores a value; a null value removes the key. */
    public void a(String key, String value) throws GeneralSecurityException {
        if (value == null) {
            prefs.edit().remove(key).commit();
        } else {
            prefs.edit().putString(key, crypto.encrypt(value)).commit();
        }
    }

    /** Removes every stored value; the salt stays, so the key stays the same. */
    public void a() {
        String salt = prefs.getString(SALT, null);
        prefs.edit().clear().putString(SALT, salt).commit();
    }
}
