/*
 * Stand-in for Realm's RealmConfiguration (Realm's native engine can't run on the JVM): which file the
 * in-memory store stands for (in the directory given to Realm.init), its key, schema version and migration.
 */
package io.realm;

import java.io.File;

public class RealmConfiguration {

    private final File file;
    private final byte[] encryptionKey;
    private final long schemaVersion;
    private final RealmMigration migration;

    private RealmConfiguration(Builder builder) {
        this.file = new File(builder.directory, builder.name);
        this.encryptionKey = builder.encryptionKey;
        this.schemaVersion = builder.schemaVersion;
        this.migration = builder.migration;
    }

    File getFile() {
        return file;
    }

    byte[] getEncryptionKey() {
        return encryptionKey;
    }

    long getSchemaVersion() {
        return schemaVersion;
    }

    RealmMigration getMigration() {
        return migration;
    }

    public static class Builder {

        private final File directory;
        private String name = "default.realm";
        private byte[] encryptionKey;
        private long schemaVersion;
        private RealmMigration migration;

        public Builder() {
            if (Realm.directory == null) {
                throw new IllegalStateException("Call `Realm.init(Context)` before creating a RealmConfiguration");
            }
            this.directory = Realm.directory;
        }

        public Builder name(String filename) {
            if (filename == null || filename.isEmpty()) {
                throw new IllegalArgumentException("A non-empty filename must be provided");
            }
            this.name = filename;
            return this;
        }

        public Builder encryptionKey(byte[] key) {
            // This stub refuses only a null key; Realm also throws IllegalArgumentException unless
            // the key is exactly 64 bytes long.
            if (key == null) {
                throw new IllegalArgumentException("A non-null key must be provided");
            }
            this.encryptionKey = key.clone();
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            if (schemaVersion < 0) {
                throw new IllegalArgumentException("Realm schema version numbers must be 0 (zero) or higher. Yours was: " + schemaVersion);
            }
            this.schemaVersion = schemaVersion;
            return this;
        }

        public Builder migration(RealmMigration migration) {
            if (migration == null) {
                throw new IllegalArgumentException("A non-null migration must be provided");
            }
            this.migration = migration;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
