/*
 * Stand-in for Realm (Realm's native engine can't run on the JVM): one handle on the in-memory store of a
 * Realm file. All the handles opened on a file share its store; a write transaction holds the store's write
 * lock, so one thread writes at a time. A cancelled transaction puts the store back as it was when the
 * transaction began; one that fails in executeTransaction is ended without being rolled back.
 */
package io.realm;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Realm {

    /** The directory given by Realm.init, where configurations name their files. */
    static File directory;

    private final RealmConfiguration configuration;
    private final RealmStore store;
    /** The thread in a write transaction on this handle, if any. */
    private volatile Thread writer;
    private boolean closed;

    private Realm(RealmConfiguration configuration, RealmStore store) {
        this.configuration = configuration;
        this.store = store;
    }

    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        directory = context.getFilesDir();
    }

    /**
     * A Realm on the configuration's file: its objects are in memory, read from the file when the file
     * exists and changed since it was last read.
     */
    public static Realm getInstance(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        return new Realm(configuration, RealmStore.open(configuration));
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(store, store::version, () -> store.rows(clazz));
    }

    public void beginTransaction() {
        checkOpen();
        if (isInTransaction()) {
            throw new IllegalStateException("The Realm is already in a write transaction.");
        }
        store.writeLock.lock();
        writer = Thread.currentThread();
        store.beginWrite();
    }

    public void commitTransaction() {
        checkOpen();
        if (!isInTransaction()) {
            throw new IllegalStateException("Changes cannot be committed if the Realm is not in a write transaction.");
        }
        endTransaction();
    }

    public void cancelTransaction() {
        checkOpen();
        if (!isInTransaction()) {
            throw new IllegalStateException("Can't cancel a non-existing write transaction.");
        }
        writer = null;
        store.rollback();
        store.writeLock.unlock();
    }

    public boolean isInTransaction() {
        return writer == Thread.currentThread();
    }

    public void executeTransaction(Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (RuntimeException | Error e) {
            if (isInTransaction()) {
                endTransaction();
            }
            throw e;
        }
        commitTransaction();
    }

    private void endTransaction() {
        writer = null;
        store.commit();
        store.writeLock.unlock();
    }

    /**
     * A new stored object with the given primary key; throws RealmPrimaryKeyConstraintException when the key
     * is taken.
     */
    public <E extends RealmModel> E createObject(Class<E> clazz, Object primaryKeyValue) {
        checkWrite();
        return store.createObject(clazz, primaryKeyValue);
    }

    /**
     * Stores a copy of the object and of all it links; a primary key that is already taken throws
     * RealmPrimaryKeyConstraintException. A stored object comes back as it is.
     */
    public <E extends RealmModel> E copyToRealm(E object) {
        checkWrite();
        checkNotNull(object);
        return store.copyToStore(object, false);
    }

    /**
     * Like copyToRealm, but an object whose primary key is taken overwrites the stored one.
     */
    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        checkWrite();
        checkNotNull(object);
        return store.copyToStore(object, true);
    }

    /**
     * A copy, not managed, of a stored object and of all it links.
     */
    public <E extends RealmModel> E copyFromRealm(E object) {
        checkOpen();
        checkStored(object);
        return store.copyFromStore(object);
    }

    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> objects) {
        checkOpen();
        List<E> copies = new ArrayList<>();
        if (objects == null) {
            return copies;
        }
        for (E object : objects) {
            checkStored(object);
            copies.add(store.copyFromStore(object));
        }
        return copies;
    }

    /**
     * Writes every object of this Realm to a new file, encrypted with the key unless the key is empty.
     */
    public void writeEncryptedCopyTo(File destination, byte[] key) {
        checkOpen();
        if (destination == null) {
            throw new IllegalArgumentException("The destination argument cannot be null");
        }
        if (destination.exists()) {
            throw new IllegalArgumentException("The destination file already exists: " + destination);
        }
        store.writeCopy(destination, key, configuration.getSchemaVersion());
    }

    public void close() {
        if (isInTransaction()) {
            endTransaction();
        }
        closed = true;
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    private void checkWrite() {
        checkOpen();
        if (!isInTransaction()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    private static void checkNotNull(Object object) {
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
    }

    private void checkStored(Object object) {
        if (!(object instanceof RealmObject) || ((RealmObject) object).realm$store != store
                || ((RealmObject) object).realm$deleted) {
            throw new IllegalArgumentException("Only valid managed objects can be copied from Realm.");
        }
    }

    public interface Transaction {

        void execute(Realm realm);
    }
}
