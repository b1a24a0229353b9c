/*
 * Stand-in for Realm's native storage engine, which can't run on the JVM: the in-memory store behind every
 * Realm opened on one file. It keeps the model objects themselves, by class and primary key (the @PrimaryKey
 * field, found by reflection), hands them out as the managed objects, and writes and reads its copies on disk.
 */
package io.realm;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.exceptions.RealmPrimaryKeyConstraintException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class RealmStore {

    private static final String MAGIC = "io.realm in-memory store";
    private static final int FORMAT = 1;

    private static final Map<String, RealmStore> STORES = new HashMap<>();
    private static final Map<Class<?>, List<Field>> FIELDS = new HashMap<>();

    /** One write transaction at a time on a store, as Realm allows one writer per file. */
    final ReentrantLock writeLock = new ReentrantLock();

    private final File file;
    private final Map<Class<?>, LinkedHashMap<Object, RealmObject>> tables = new LinkedHashMap<>();
    /** Moves at each commit or reload; results run their query again when it has moved. */
    private volatile long version;
    /** Last-modified time and length of the file when this store last read or wrote it. */
    private long fileStamp = -1;
    private long rowCounter;
    /** The tables, each object's field values and each list's elements as the write transaction began. */
    private Map<Class<?>, LinkedHashMap<Object, RealmObject>> tablesBefore;
    private Map<RealmObject, Object[]> valuesBefore;
    private Map<RealmList<?>, List<?>> elementsBefore;

    private RealmStore(File file) {
        this.file = file;
    }

    /**
     * The store of the configuration's file. A file that exists and changed since this store last saw it
     * (a restored copy, say) is read into the store, through the migration when it is at an older version.
     */
    static RealmStore open(RealmConfiguration configuration) {
        File file = configuration.getFile();
        String path = file.getAbsolutePath();
        RealmStore store;
        synchronized (STORES) {
            store = STORES.get(path);
            if (store == null) {
                store = new RealmStore(file);
                STORES.put(path, store);
            }
        }
        synchronized (store) {
            if (file.exists() && stamp(file) != store.fileStamp) {
                store.load(configuration);
            }
        }
        return store;
    }

    long version() {
        return version;
    }

    void commit() {
        synchronized (this) {
            version++;
            tablesBefore = null;
            valuesBefore = null;
            elementsBefore = null;
        }
    }

    /** Notes the tables and every stored object's values as a write transaction begins, for a rollback. */
    void beginWrite() {
        synchronized (this) {
            tablesBefore = new LinkedHashMap<>();
            valuesBefore = new IdentityHashMap<>();
            elementsBefore = new IdentityHashMap<>();
            for (Map.Entry<Class<?>, LinkedHashMap<Object, RealmObject>> entry : tables.entrySet()) {
                tablesBefore.put(entry.getKey(), new LinkedHashMap<>(entry.getValue()));
                for (RealmObject object : entry.getValue().values()) {
                    List<Field> fields = fields(object.getClass());
                    Object[] values = new Object[fields.size()];
                    for (int i = 0; i < values.length; i++) {
                        values[i] = get(fields.get(i), object);
                        if (values[i] instanceof RealmList) {
                            elementsBefore.put((RealmList<?>) values[i], snapshot((RealmList<?>) values[i]));
                        }
                    }
                    valuesBefore.put(object, values);
                }
            }
        }
    }

    /** Puts back the tables, the objects' values and the lists' elements noted as the write transaction began. */
    void rollback() {
        synchronized (this) {
            for (LinkedHashMap<Object, RealmObject> table : tables.values()) {
                for (RealmObject object : table.values()) {
                    object.realm$deleted = true;
                }
            }
            tables.clear();
            tables.putAll(tablesBefore);
            for (Map.Entry<RealmObject, Object[]> entry : valuesBefore.entrySet()) {
                List<Field> fields = fields(entry.getKey().getClass());
                entry.getKey().realm$deleted = false;
                for (int i = 0; i < fields.size(); i++) {
                    set(fields.get(i), entry.getKey(), entry.getValue()[i]);
                }
            }
            for (Map.Entry<RealmList<?>, List<?>> entry : elementsBefore.entrySet()) {
                @SuppressWarnings("unchecked")
                RealmList<Object> list = (RealmList<Object>) entry.getKey();
                list.clearDirect();
                for (Object element : entry.getValue()) {
                    list.addDirect(element);
                }
            }
            commit();
        }
    }

    void checkInTransaction() {
        if (!writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    // ----- objects -----

    /** The objects of a class, in the order they were stored. */
    <E> List<E> rows(Class<E> clazz) {
        synchronized (this) {
            LinkedHashMap<Object, RealmObject> table = tables.get(clazz);
            List<E> rows = new ArrayList<>();
            if (table != null) {
                for (RealmObject object : table.values()) {
                    rows.add(clazz.cast(object));
                }
            }
            return rows;
        }
    }

    <E extends RealmModel> E createObject(Class<E> clazz, Object primaryKeyValue) {
        synchronized (this) {
            Field primaryKey = primaryKey(clazz);
            if (primaryKey == null) {
                throw new IllegalArgumentException(clazz.getSimpleName() + " has no primary key defined");
            }
            Object key = coerce(primaryKey.getType(), primaryKeyValue);
            LinkedHashMap<Object, RealmObject> table = table(clazz);
            if (table.containsKey(key)) {
                throw new RealmPrimaryKeyConstraintException("Value already exists: " + key);
            }
            RealmObject object = (RealmObject) newInstance(clazz);
            set(primaryKey, object, key);
            table.put(key, object);
            object.realm$store = this;
            // The constructor's defaults stay, as Realm keeps them; what they link is stored too.
            IdentityHashMap<Object, Object> done = new IdentityHashMap<>();
            done.put(object, object);
            for (Field field : fields(clazz)) {
                Object value = get(field, object);
                if (value instanceof RealmList) {
                    RealmList<Object> list = managedList(object, field);
                    for (Object element : snapshot((RealmList<?>) value)) {
                        list.addDirect(copyIn(element, true, done));
                    }
                } else if (value instanceof RealmModel) {
                    set(field, object, copyIn(value, true, done));
                }
            }
            return clazz.cast(object);
        }
    }

    /** Copies an object and all it links into the store, or, for an object already in it, gives it back. */
    @SuppressWarnings("unchecked")
    <E> E copyToStore(E object, boolean update) {
        synchronized (this) {
            return (E) copyIn(object, update, new IdentityHashMap<>());
        }
    }

    /** The element to keep in a managed list: the stored object for a model object, else the value. */
    Object adopt(Object element) {
        synchronized (this) {
            return copyIn(element, true, new IdentityHashMap<>());
        }
    }

    private Object copyIn(Object source, boolean update, IdentityHashMap<Object, Object> done) {
        if (!(source instanceof RealmObject) || source instanceof DynamicRealmObject) {
            return source;
        }
        RealmObject object = (RealmObject) source;
        if (object.realm$store == this) {
            if (object.realm$deleted) {
                throw new IllegalArgumentException("Only valid, managed objects can be copied into Realm: this one was deleted.");
            }
            return object;
        }
        Object copied = done.get(object);
        if (copied != null) {
            return copied;
        }
        Class<?> clazz = object.getClass();
        Field primaryKey = primaryKey(clazz);
        LinkedHashMap<Object, RealmObject> table = table(clazz);
        RealmObject target;
        if (primaryKey != null) {
            Object key = get(primaryKey, object);
            target = table.get(key);
            if (target != null && !update) {
                throw new RealmPrimaryKeyConstraintException("Value already exists: " + key);
            }
            if (target == null) {
                target = (RealmObject) newInstance(clazz);
                table.put(key, target);
            }
        } else {
            target = (RealmObject) newInstance(clazz);
            table.put(++rowCounter, target);
        }
        target.realm$store = this;
        done.put(object, target);
        for (Field field : fields(clazz)) {
            Object value = get(field, object);
            if (value instanceof RealmList) {
                List<?> elements = snapshot((RealmList<?>) value);
                RealmList<Object> list = managedList(target, field);
                list.clearDirect();
                for (Object element : elements) {
                    list.addDirect(copyIn(element, update, done));
                }
            } else if (value instanceof RealmModel) {
                set(field, target, copyIn(value, update, done));
            } else {
                set(field, target, copyValue(value));
            }
        }
        return target;
    }

    /** The managed list in a stored object's field, made when the field holds none of this store's. */
    @SuppressWarnings("unchecked")
    private RealmList<Object> managedList(RealmObject target, Field field) {
        Object current = get(field, target);
        if (current instanceof RealmList && ((RealmList<?>) current).store == this) {
            return (RealmList<Object>) current;
        }
        RealmList<Object> list = new RealmList<>();
        list.store = this;
        set(field, target, list);
        return list;
    }

    /** An unmanaged copy of a stored object and of all it links. */
    @SuppressWarnings("unchecked")
    <E> E copyFromStore(E object) {
        // This method does not check that the object belongs to this store or is still undeleted,
        // so a deleted object is copied as it stands; Realm's copyFromRealm throws
        // IllegalArgumentException for any object that is not a valid managed object.
        synchronized (this) {
            return (E) copyOut(object, new IdentityHashMap<>());
        }
    }

    private Object copyOut(Object source, IdentityHashMap<Object, Object> done) {
        if (!(source instanceof RealmObject)) {
            return source;
        }
        Object copied = done.get(source);
        if (copied != null) {
            return copied;
        }
        Class<?> clazz = source.getClass();
        Object copy = newInstance(clazz);
        done.put(source, copy);
        for (Field field : fields(clazz)) {
            Object value = get(field, source);
            if (value instanceof RealmList) {
                RealmList<Object> list = new RealmList<>();
                for (Object element : snapshot((RealmList<?>) value)) {
                    list.addDirect(copyOut(element, done));
                }
                set(field, copy, list);
            } else if (value instanceof RealmModel) {
                set(field, copy, copyOut(value, done));
            } else {
                set(field, copy, copyValue(value));
            }
        }
        return copy;
    }

    /** Deletes stored objects, clearing the links to them and taking them out of every list. */
    void delete(Collection<? extends RealmObject> objects) {
        synchronized (this) {
            Set<Object> deleted = Collections.newSetFromMap(new IdentityHashMap<>());
            for (RealmObject object : objects) {
                if (object.realm$store != this || object.realm$deleted) {
                    continue;
                }
                LinkedHashMap<Object, RealmObject> table = tables.get(object.getClass());
                Field primaryKey = primaryKey(object.getClass());
                if (table != null) {
                    if (primaryKey != null && table.get(get(primaryKey, object)) == object) {
                        table.remove(get(primaryKey, object));
                    } else {
                        table.values().removeIf(row -> row == object);
                    }
                }
                object.realm$deleted = true;
                deleted.add(object);
            }
            if (deleted.isEmpty()) {
                return;
            }
            for (LinkedHashMap<Object, RealmObject> table : tables.values()) {
                for (RealmObject row : table.values()) {
                    for (Field field : fields(row.getClass())) {
                        Object value = get(field, row);
                        if (value instanceof RealmList) {
                            ((RealmList<?>) value).removeDirect(deleted);
                        } else if (value != null && deleted.contains(value)) {
                            set(field, row, null);
                        }
                    }
                }
            }
        }
    }

    // ----- files -----

    /** Writes every stored object to a file, encrypted when a key is given. */
    void writeCopy(File destination, byte[] key, long schemaVersion) {
        synchronized (this) {
            // Each object gets a place (table, row) that links and lists refer to.
            List<Class<?>> classes = new ArrayList<>(tables.keySet());
            IdentityHashMap<Object, int[]> places = new IdentityHashMap<>();
            for (int t = 0; t < classes.size(); t++) {
                int r = 0;
                for (RealmObject row : tables.get(classes.get(t)).values()) {
                    places.put(row, new int[] {t, r++});
                }
            }
            // The file is this store's own stream of values, not Realm's file format: a header,
            // then for each class its names and its rows. Only this store can open it, and it
            // cannot open a file written by Realm.
            try (OutputStream raw = new FileOutputStream(destination);
                 DataOutputStream out = new DataOutputStream(encrypt(raw, key))) {
                out.writeUTF(MAGIC);
                out.writeInt(FORMAT);
                out.writeLong(schemaVersion);
                out.writeInt(classes.size());
                for (Class<?> clazz : classes) {
                    Field primaryKey = primaryKey(clazz);
                    out.writeUTF(clazz.getSimpleName());
                    out.writeUTF(clazz.getName());
                    out.writeUTF(primaryKey != null ? primaryKey.getName() : "");
                    List<Field> fields = fields(clazz);
                    Collection<RealmObject> rows = tables.get(clazz).values();
                    out.writeInt(rows.size());
                    for (RealmObject row : rows) {
                        out.writeInt(fields.size());
                        for (Field field : fields) {
                            out.writeUTF(field.getName());
                            writeValue(out, get(field, row), places);
                        }
                    }
                }
            } catch (IOException | GeneralSecurityException e) {
                throw new IllegalStateException("Could not write the Realm copy " + destination, e);
            }
            if (destination.getAbsoluteFile().equals(file.getAbsoluteFile())) {
                fileStamp = stamp(file);
            }
        }
    }

    private static final int NULL = 0, STRING = 1, INT = 2, LONG = 3, BOOLEAN = 4, FLOAT = 5, DOUBLE = 6,
            SHORT = 7, BYTE = 8, DATE = 9, BYTES = 10, LINK = 11, LIST = 12;

    private static void writeValue(DataOutputStream out, Object value, IdentityHashMap<Object, int[]> places) throws IOException {
        if (value == null) {
            out.writeByte(NULL);
        } else if (value instanceof String) {
            out.writeByte(STRING);
            writeLongString(out, (String) value);
        } else if (value instanceof Integer) {
            out.writeByte(INT);
            out.writeInt((Integer) value);
        } else if (value instanceof Long) {
            out.writeByte(LONG);
            out.writeLong((Long) value);
        } else if (value instanceof Boolean) {
            out.writeByte(BOOLEAN);
            out.writeBoolean((Boolean) value);
        } else if (value instanceof Float) {
            out.writeByte(FLOAT);
            out.writeFloat((Float) value);
        } else if (value instanceof Double) {
            out.writeByte(DOUBLE);
            out.writeDouble((Double) value);
        } else if (value instanceof Short) {
            out.writeByte(SHORT);
            out.writeShort((Short) value);
        } else if (value instanceof Byte) {
            out.writeByte(BYTE);
            out.writeByte((Byte) value);
        } else if (value instanceof Date) {
            out.writeByte(DATE);
            out.writeLong(((Date) value).getTime());
        } else if (value instanceof byte[]) {
            out.writeByte(BYTES);
            out.writeInt(((byte[]) value).length);
            out.write((byte[]) value);
        } else if (value instanceof RealmList) {
            List<?> elements = snapshot((RealmList<?>) value);
            out.writeByte(LIST);
            out.writeInt(elements.size());
            for (Object element : elements) {
                writeValue(out, element, places);
            }
        } else if (value instanceof RealmObject) {
            int[] place = places.get(value);
            if (place == null) {
                // A link to an object that is not stored (set on a stored object by hand) is kept out.
                out.writeByte(NULL);
            } else {
                out.writeByte(LINK);
                out.writeInt(place[0]);
                out.writeInt(place[1]);
            }
        } else {
            throw new IOException("Realm cannot store a " + value.getClass().getName());
        }
    }

    private static void writeLongString(DataOutputStream out, String value) throws IOException {
        byte[] bytes = value.getBytes("UTF-8");
        out.writeInt(bytes.length);
        out.write(bytes);
    }

    private static String readLongString(DataInputStream in) throws IOException {
        byte[] bytes = new byte[in.readInt()];
        in.readFully(bytes);
        return new String(bytes, "UTF-8");
    }

    /** Reads the file into rows of a DynamicRealm, migrates them when needed, and makes them the store's objects. */
    private void load(RealmConfiguration configuration) {
        DynamicRealm rows = new DynamicRealm();
        long fileVersion;
        Map<String, String> javaNames = new HashMap<>();
        try (InputStream raw = new FileInputStream(file);
             DataInputStream in = new DataInputStream(decrypt(raw, configuration.getEncryptionKey()))) {
            if (!MAGIC.equals(in.readUTF()) || in.readInt() != FORMAT) {
                throw new IOException("not a Realm file, or the wrong key");
            }
            fileVersion = in.readLong();
            int tableCount = in.readInt();
            List<List<DynamicRealmObject>> placed = new ArrayList<>();
            List<Object[]> pendingLinks = new ArrayList<>();
            for (int t = 0; t < tableCount; t++) {
                String name = in.readUTF();
                javaNames.put(name, in.readUTF());
                String primaryKey = in.readUTF();
                RealmObjectSchema schema = rows.getSchema().create(name);
                if (!primaryKey.isEmpty()) {
                    schema.addField(primaryKey, Object.class, FieldAttribute.PRIMARY_KEY);
                }
                List<DynamicRealmObject> tableRows = new ArrayList<>();
                int rowCount = in.readInt();
                for (int r = 0; r < rowCount; r++) {
                    DynamicRealmObject row = rows.newRow(name);
                    int fieldCount = in.readInt();
                    for (int f = 0; f < fieldCount; f++) {
                        String field = in.readUTF();
                        schema.addFieldName(field);
                        row.values.put(field, readValue(in, row, field, pendingLinks));
                    }
                    tableRows.add(row);
                }
                placed.add(tableRows);
            }
            // Links and list elements point at (table, row) places, known once every row is read.
            for (Object[] link : pendingLinks) {
                DynamicRealmObject target = placed.get((Integer) link[2]).get((Integer) link[3]);
                if (link[1] instanceof RealmList) {
                    @SuppressWarnings("unchecked")
                    RealmList<Object> list = (RealmList<Object>) link[1];
                    list.setDirect((Integer) link[4], target);
                } else {
                    ((DynamicRealmObject) link[0]).values.put((String) link[1], target);
                }
            }
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalArgumentException("Could not open the Realm file " + file + ": " + e.getMessage(), e);
        }

        long schemaVersion = configuration.getSchemaVersion();
        if (fileVersion > schemaVersion) {
            throw new IllegalArgumentException("The Realm file " + file + " has schema version " + fileVersion
                    + ", newer than the configuration's " + schemaVersion);
        }
        if (fileVersion < schemaVersion) {
            if (configuration.getMigration() == null) {
                // When no migration is set, this throws IllegalStateException; Realm reports the
                // same case with RealmMigrationNeededException.
                throw new IllegalStateException("The Realm file " + file + " needs a migration from schema version "
                        + fileVersion + " to " + schemaVersion);
            }
            configuration.getMigration().migrate(rows, fileVersion, schemaVersion);
        }

        // The rows become model objects of the classes named in the file, or of a class of the same
        // simple name in one of their packages for a table that a migration created.
        Map<DynamicRealmObject, RealmObject> made = new IdentityHashMap<>();
        Map<Class<?>, LinkedHashMap<Object, RealmObject>> loaded = new LinkedHashMap<>();
        for (String name : rows.tableNames()) {
            Class<?> clazz = modelClass(name, javaNames);
            LinkedHashMap<Object, RealmObject> table = new LinkedHashMap<>();
            loaded.put(clazz, table);
            for (DynamicRealmObject row : rows.rowsOf(name)) {
                made.put(row, (RealmObject) newInstance(clazz));
            }
        }
        for (Map.Entry<DynamicRealmObject, RealmObject> entry : made.entrySet()) {
            RealmObject object = entry.getValue();
            object.realm$store = this;
            for (Field field : fields(object.getClass())) {
                if (!entry.getKey().values.containsKey(field.getName())) {
                    continue;
                }
                Object value = entry.getKey().values.get(field.getName());
                if (value instanceof RealmList) {
                    RealmList<Object> list = new RealmList<>();
                    list.store = this;
                    for (Object element : snapshot((RealmList<?>) value)) {
                        list.addDirect(element instanceof DynamicRealmObject ? made.get(element) : element);
                    }
                    set(field, object, list);
                } else if (value instanceof DynamicRealmObject) {
                    set(field, object, made.get(value));
                } else {
                    set(field, object, coerce(field.getType(), value));
                }
            }
        }
        for (String name : rows.tableNames()) {
            Class<?> clazz = modelClass(name, javaNames);
            Field primaryKey = primaryKey(clazz);
            LinkedHashMap<Object, RealmObject> table = loaded.get(clazz);
            for (DynamicRealmObject row : rows.rowsOf(name)) {
                RealmObject object = made.get(row);
                table.put(primaryKey != null ? get(primaryKey, object) : ++rowCounter, object);
            }
        }

        for (LinkedHashMap<Object, RealmObject> table : tables.values()) {
            for (RealmObject object : table.values()) {
                object.realm$deleted = true;
            }
        }
        tables.clear();
        tables.putAll(loaded);
        version++;
        fileStamp = stamp(file);
    }

    private Object readValue(DataInputStream in, DynamicRealmObject row, Object slot, List<Object[]> pendingLinks) throws IOException {
        byte type = in.readByte();
        switch (type) {
            case NULL: return null;
            case STRING: return readLongString(in);
            case INT: return in.readInt();
            case LONG: return in.readLong();
            case BOOLEAN: return in.readBoolean();
            case FLOAT: return in.readFloat();
            case DOUBLE: return in.readDouble();
            case SHORT: return in.readShort();
            case BYTE: return in.readByte();
            case DATE: return new Date(in.readLong());
            case BYTES: {
                byte[] bytes = new byte[in.readInt()];
                in.readFully(bytes);
                return bytes;
            }
            case LINK: {
                int table = in.readInt();
                int index = in.readInt();
                if (slot instanceof Object[]) {
                    Object[] listSlot = (Object[]) slot;
                    pendingLinks.add(new Object[] {row, listSlot[0], table, index, listSlot[1]});
                } else {
                    pendingLinks.add(new Object[] {row, slot, table, index});
                }
                return null;
            }
            case LIST: {
                RealmList<Object> list = new RealmList<>();
                int size = in.readInt();
                for (int i = 0; i < size; i++) {
                    list.addDirect(readValue(in, row, new Object[] {list, i}, pendingLinks));
                }
                return list;
            }
            default:
                throw new IOException("unknown value type " + type);
        }
    }

    private static Class<?> modelClass(String name, Map<String, String> javaNames) {
        List<String> candidates = new ArrayList<>();
        if (javaNames.containsKey(name)) {
            candidates.add(javaNames.get(name));
        }
        for (String javaName : javaNames.values()) {
            int dot = javaName.lastIndexOf('.');
            candidates.add((dot >= 0 ? javaName.substring(0, dot + 1) : "") + name);
        }
        for (String candidate : candidates) {
            try {
                Class<?> clazz = Class.forName(candidate);
                if (RealmObject.class.isAssignableFrom(clazz)) {
                    return clazz;
                }
            } catch (ClassNotFoundException e) {
                // try the next package
            }
        }
        throw new IllegalArgumentException("No model class for the Realm table " + name);
    }

    /**
     * Any non-empty key, whatever its length, is hashed with SHA-256 into an AES key for CTR mode;
     * Realm itself accepts only a 64-byte encryption key.
     */
    private static OutputStream encrypt(OutputStream out, byte[] key) throws IOException, GeneralSecurityException {
        if (key == null || key.length == 0) {
            out.write(0);
            return out;
        }
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        out.write(1);
        out.write(iv);
        return new CipherOutputStream(out, cipher(Cipher.ENCRYPT_MODE, key, iv));
    }

    private static InputStream decrypt(InputStream in, byte[] key) throws IOException, GeneralSecurityException {
        int encrypted = in.read();
        boolean hasKey = key != null && key.length > 0;
        if ((encrypted == 1) != hasKey) {
            throw new IOException(hasKey ? "the file is not encrypted" : "the file is encrypted and no key was given");
        }
        if (!hasKey) {
            return in;
        }
        byte[] iv = new byte[16];
        new DataInputStream(in).readFully(iv);
        return new CipherInputStream(in, cipher(Cipher.DECRYPT_MODE, key, iv));
    }

    private static Cipher cipher(int mode, byte[] key, byte[] iv) throws GeneralSecurityException {
        byte[] aesKey = MessageDigest.getInstance("SHA-256").digest(key);
        Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
        cipher.init(mode, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(iv));
        return cipher;
    }

    private static long stamp(File file) {
        return file.exists() ? file.lastModified() * 31 + file.length() : -1;
    }

    // ----- reflection -----

    private LinkedHashMap<Object, RealmObject> table(Class<?> clazz) {
        return tables.computeIfAbsent(clazz, c -> new LinkedHashMap<>());
    }

    /** The stored fields of a model class: not static, transient or @Ignore. */
    static List<Field> fields(Class<?> clazz) {
        synchronized (FIELDS) {
            List<Field> fields = FIELDS.get(clazz);
            if (fields == null) {
                fields = new ArrayList<>();
                for (Class<?> c = clazz; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                    for (Field field : c.getDeclaredFields()) {
                        int modifiers = field.getModifiers();
                        if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)
                                || field.isAnnotationPresent(Ignore.class) || field.isSynthetic()) {
                            continue;
                        }
                        field.setAccessible(true);
                        fields.add(field);
                    }
                }
                FIELDS.put(clazz, fields);
            }
            return fields;
        }
    }

    static Field field(Class<?> clazz, String name) {
        for (Field field : fields(clazz)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + name + "' is not a field of " + clazz.getSimpleName());
    }

    static Field primaryKey(Class<?> clazz) {
        for (Field field : fields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void set(Field field, Object object, Object value) {
        try {
            field.set(object, coerce(field.getType(), value));
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A number as the field's number type, and the default of a primitive field for null. */
    static Object coerce(Class<?> type, Object value) {
        if (value == null) {
            if (type == boolean.class) return false;
            if (type == int.class) return 0;
            if (type == long.class) return 0L;
            if (type == float.class) return 0f;
            if (type == double.class) return 0d;
            if (type == short.class) return (short) 0;
            if (type == byte.class) return (byte) 0;
            return null;
        }
        if (value instanceof Number) {
            Number number = (Number) value;
            if (type == int.class || type == Integer.class) return number.intValue();
            if (type == long.class || type == Long.class) return number.longValue();
            if (type == float.class || type == Float.class) return number.floatValue();
            if (type == double.class || type == Double.class) return number.doubleValue();
            if (type == short.class || type == Short.class) return number.shortValue();
            if (type == byte.class || type == Byte.class) return number.byteValue();
        }
        return value;
    }

    private static Object copyValue(Object value) {
        if (value instanceof Date) {
            return new Date(((Date) value).getTime());
        }
        if (value instanceof byte[]) {
            return ((byte[]) value).clone();
        }
        return value;
    }

    static Object newInstance(Class<?> clazz) {
        try {
            Constructor<?> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not make a " + clazz.getName() + " (a model needs a constructor without arguments)", e);
        }
    }

    private static List<?> snapshot(RealmList<?> list) {
        return list.snapshot();
    }
}
