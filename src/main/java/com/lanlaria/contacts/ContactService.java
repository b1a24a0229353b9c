package com.lanlaria.contacts;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Process;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.lanlaria.base.AppPreferences;
import com.lanlaria.callback.RestErrorListener;
import com.lanlaria.database.RealmManager;
import com.lanlaria.model.Contacts;
import com.lanlaria.network.NetworkManager;
import com.lanlaria.service2.BaseServiceBinder;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.realm.Realm;

/**
 * Keeps Contacts in step with the device's address book: reads the device's phone numbers, asks
 * the API which of them belong to registered users, and stores those users as contacts, each with
 * its welcome chat. Bound through ContactSyncManager; a ContactObserver asks for a new sync when
 * the address book changes.
 */
public class ContactService extends Service {

    public enum SyncStatus {
        Idle,
        Syncing,
        Synced,
        Failed
    }

    private final BaseServiceBinder<ContactService> binder = new LocalBinder();
    private Handler handler;
    private Realm realm;
    private ContactObserver observer;
    private SyncStatus status = SyncStatus.Idle;
    private boolean refreshPending = false;

    @Override
    public void onCreate() {
        super.onCreate();

        HandlerThread thread = new HandlerThread("ContactServiceThread", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        handler = new Handler(thread.getLooper());
        handler.post(() -> realm = RealmManager.openRealmFile(getApplicationContext()));

        observer = new ContactObserver(getApplicationContext());
        try {
            getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, observer);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        sync(false);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        getContentResolver().unregisterContentObserver(observer);
        handler.post(() -> {
            if (realm != null)
                realm.close();
            handler.getLooper().quit();
        });
        super.onDestroy();
    }

    /**
     * Starts a sync unless one is running; a refresh asked for meanwhile runs when it ends. A
     * refresh also drops the app flag from contacts no longer matched.
     */
    public void sync(boolean refresh) {
        handler.post(() -> {
            if (status == SyncStatus.Syncing) {
                refreshPending |= refresh;
                return;
            }

            if (!AppPreferences.getInstance().isLoggedIn())
                return;

            status = SyncStatus.Syncing;

            Map<String, DeviceContact> deviceContacts = readDeviceContacts();
            if (deviceContacts.isEmpty()) {
                finishSync(SyncStatus.Synced);
                return;
            }

            Map<String, String> params = new HashMap<>();
            params.put("phones", TextUtils.join(",", deviceContacts.keySet()));

            NetworkManager.getInstance().request("https://api.app.example/public/api/user/contacts",
                    Request.Method.POST,
                    params,
                    true,
                    new MatchCallback(deviceContacts, refresh));
        });
    }

    private void finishSync(SyncStatus result) {
        status = result;
        Log.d("App Contacts", "Sync " + result);

        if (refreshPending) {
            refreshPending = false;
            sync(true);
        }
    }

    /**
     * One entry per phone number, spaces and punctuation removed; a number shared by two device
     * contacts keeps the first.
     */
    private Map<String, DeviceContact> readDeviceContacts() {
        Map<String, DeviceContact> contacts = new LinkedHashMap<>();

        String[] projection = new String[]{
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER
        };

        Cursor c = null;
        try {
            c = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, null);
            if (c != null && c.moveToFirst()) {
                do {
                    String number = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    String phone = normalizePhone(number);
                    if (phone.isEmpty() || contacts.containsKey(phone))
                        continue;

                    DeviceContact contact = new DeviceContact();
                    contact.contactId = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                    contact.rawContactId = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID));
                    contact.displayName = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    contacts.put(phone, contact);
                } while (c.moveToNext());
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        } finally {
            if (c != null)
                c.close();
        }

        return contacts;
    }

    private static String normalizePhone(String number) {
        if (number == null)
            return "";

        StringBuilder phone = new StringBuilder();
        for (int i = 0; i < number.length(); i++) {
            char ch = number.charAt(i);
            if (Character.isDigit(ch) || (ch == '+' && phone.length() == 0))
                phone.append(ch);
        }
        return phone.toString();
    }

    /**
     * Stores each matched user as a contact (keyed by the user's id) with the device's name for it,
     * and gives each new contact its welcome chat.
     */
    private void storeMatches(JSONArray users, Map<String, DeviceContact> deviceContacts, boolean refresh) {
        List<Contacts> added = new ArrayList<>();
        List<String> matchedIds = new ArrayList<>();

        realm.beginTransaction();
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.optJSONObject(i);
            if (user == null)
                continue;

            String id = user.optString("id");
            String uuid = user.optString("uuid");
            String phone = user.optString("phone");
            if (id.isEmpty() || uuid.isEmpty() || uuid.equals(AppPreferences.getInstance().getUserUuid()))
                continue;

            DeviceContact device = deviceContacts.get(phone);

            Contacts contact = Contacts.getById(id, realm);
            boolean isNew = contact == null;
            if (isNew) {
                contact = realm.createObject(Contacts.class, id);
                contact.setIdString(id);
                contact.setCreatedAt(new Date());
            }

            contact.setUuid(uuid);
            contact.setPhoneNumbers(phone);
            contact.setIsUsingApp(true);
            contact.setImageUrl(user.optString("image_url", null));
            contact.setStatus(user.optString("status", null));

            String name = device != null && device.displayName != null ? device.displayName : user.optString("username");
            contact.setUsername(name);
            contact.setFirstName(name);
            if (device != null) {
                contact.setContactId(device.contactId);
                contact.setRawContactId(device.rawContactId);
            }

            matchedIds.add(id);
            if (isNew)
                added.add(contact);
        }

        if (refresh) {
            for (Contacts contact : realm.where(Contacts.class).equalTo("isUsingApp", true).findAll()) {
                if (!matchedIds.contains(contact.getIdString()))
                    contact.setIsUsingApp(false);
            }
        }
        realm.commitTransaction();

        for (Contacts contact : added) {
            ContactUtils.ensureWelcomeMessage(contact, realm, getApplicationContext());
        }
    }

    private static class DeviceContact {
        String contactId;
        String rawContactId;
        String displayName;
    }

    private class MatchCallback extends RestErrorListener<JSONObject> {

        private final Map<String, DeviceContact> deviceContacts;
        private final boolean refresh;

        MatchCallback(Map<String, DeviceContact> deviceContacts, boolean refresh) {
            this.deviceContacts = deviceContacts;
            this.refresh = refresh;
        }

        @Override
        public void onResponse(JSONObject response) {
            handler.post(() -> {
                JSONArray users = response.optJSONArray("users");
                if (!response.optBoolean("success") || users == null) {
                    finishSync(SyncStatus.Failed);
                    return;
                }

                storeMatches(users, deviceContacts, refresh);
                finishSync(SyncStatus.Synced);
            });
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
            handler.post(() -> finishSync(SyncStatus.Failed));
        }
    }

    public class LocalBinder extends BaseServiceBinder<ContactService> {
        @Override
        public ContactService getService() {
            return ContactService.this;
        }
    }
}
