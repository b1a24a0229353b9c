/*
 * Gives access to the app's single Realm database. It initializes Realm once and opens the
 * database file with DatabaseMigration. On first open it also converts a plain default.realm into
 * an encrypted default.realm.enc, and it makes and restores backup copies. The one shared instance
 * keeps the opened Realm; getDb returns it, and that value is null until initAndGetRealm has
 * opened the database on the main thread.
 */
package com.lanlaria.database;

import android.content.Context;
import android.util.Log;

import com.lanlaria.base.common.Constants;
import com.lanlaria.base.util.FileStorage;
import com.lanlaria.base.util.ThreadUtils;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.io.File;

public class RealmManager {

    private static final RealmManager INSTANCE = new RealmManager();
    private static final DatabaseMigration MIGRATION = new DatabaseMigration();

    /**
     * Shared handle, set once by initAndGetRealm and then returned by getDb and by later
     * initAndGetRealm calls.
     */
    private Realm realm = null;
    private boolean initialized = false;

    private RealmManager() {
    }

    public static RealmManager getInstance() {
        return INSTANCE;
    }

    public static Realm getDb() {
        Log.d("Frind DB", "GetDB() called");
        return getInstance().realm;
    }

    public static File getEncryptedRealmFile(Context context) {
        return new File(context.getFilesDir(), "default.realm.enc");
    }

    public static Realm openRealmFile(Context context) {
        // Locks the singleton, the same monitor initAndGetRealm uses, so two callers cannot
        // convert or open the files at the same time.
        synchronized (INSTANCE) {
            //Replace a plain database with an encrypted copy
            File dbPlain = new File(context.getFilesDir(), "default.realm");
            File dbLocked = getEncryptedRealmFile(context);

            // If only the plain file exists, it is opened unencrypted, written out as an encrypted
            // copy and closed; the plain file is deleted only once the encrypted one exists, so a
            // failed copy leaves the plain file in place, and when both files exist the plain one
            // is deleted without copying.
            if (dbPlain.exists()) {
                if (!dbLocked.exists()) {
                    Realm realm = createRealm(false);
                    realm.writeEncryptedCopyTo(dbLocked, Constants.EMPTY_KEY);
                    realm.close();
                }

                if (dbLocked.exists()) {
                    dbPlain.delete();
                }
            }

            // Opens the encrypted file whenever it exists or when neither file exists, so a fresh
            // install starts encrypted; only a plain file left without an encrypted copy is opened
            // unencrypted.
            return createRealm(dbLocked.exists() || !dbPlain.exists());
        }
    }

    /**
     * Schema version 20 with DatabaseMigration means an older file is upgraded on open; the
     * encrypted flag selects the .enc file name and the shared key.
     */
    private static Realm createRealm(boolean encrypted) {
        RealmConfiguration.Builder builder = new RealmConfiguration.Builder()
                .schemaVersion(20)
                .migration(MIGRATION);

        if (encrypted) {
            builder.name("default.realm.enc").encryptionKey(Constants.EMPTY_KEY);
        } else {
            builder.name("default.realm");
        }

        return Realm.getInstance(builder.build());
    }

    /**
     * Passes calledFromService as true, the only value that lets initAndGetRealm open the
     * database.
     */
    public static Realm getRealm(Context context) {
        return getInstance().initAndGetRealm(context, true);
    }

    @SuppressWarnings("all")
    public Realm initAndGetRealm(Context context, boolean calledFromService) {

        // The initialized flag, checked under the instance lock, makes Realm.init run only once
        // for this instance, before any file is opened.
        synchronized (this) {

            if (!initialized) {
                Log.d("Frind DB", "Inizializing...");
                Realm.init(context);
                initialized = true;
                Log.d("Frind DB", "Inizialized");
            }
        }

        // Opens the database only when calledFromService is true, nothing is cached yet and the
        // caller is on the main thread; any other call returns the cached value, which may be
        // null. A Realm instance may only be used on the thread that opened it, so the shared
        // handle belongs to the main thread.
        if (calledFromService && realm == null && ThreadUtils.isMainThread()) {
            Log.d("Frind DB", "Creating new instance...");
            realm = openRealmFile(context);
            Log.d("Frind DB", "New instance created");
        }

        return realm;
    }

    /**
     * Writes an encrypted copy of the given Realm into the directory from
     * FileStorage.getDirectory(5), named backup_ plus the current millis plus .realm.enc, and
     * returns that name; it returns null when realm is null, when an old file of that name cannot
     * be deleted, or when the copy throws, in which case the exception is only printed.
     */
    public String backupRealm(Realm realm) {
        String fileName = null;
        if (realm != null) {
            try {
                File copyLockedDb = new File(FileStorage.getDirectory(5),
                        "backup_" + System.currentTimeMillis() + ".realm.enc");

                // Any leftover file with the same name is deleted first, because
                // writeEncryptedCopyTo fails when the destination already exists.
                if (!copyLockedDb.exists() || copyLockedDb.delete()) {
                    realm.writeEncryptedCopyTo(copyLockedDb, Constants.EMPTY_KEY);
                    fileName = copyLockedDb.getName();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return fileName;
    }

    /**
     * Copies the backup database into the app files directory, as default.realm.enc or default.realm
     * depending on the backup's extension.
     * Synchronously
     *
     * @param context A context
     * @param from    the backup db
     * @return true well done
     */
    public boolean copyRealmFile(Context context, File from) {
        String path = from.getName();
        // The extension is the text after the last dot, e.g. backup_1.realm.enc gives enc; a name
        // ending in a dot gives an empty extension, and a name with no dot has lastIndexOf -1, so
        // posExt is 0 and the whole name counts as the extension.
        int posExt = path.lastIndexOf(".") + 1;
        String ext = posExt < path.length() ? path.substring(posExt) : "";

        File to = new File(context.getFilesDir(), ext.equalsIgnoreCase("") ? "default.realm.enc" : "default.realm");

        return FileStorage.copyFile(from, to);
    }
}
