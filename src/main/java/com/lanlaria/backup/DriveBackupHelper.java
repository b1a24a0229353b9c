/*
 * Creates local Realm backups, uploads the newest one to the Drive root folder, and restores the
 * app database from a local or Drive copy. The constructor builds a Drive client. connect leads to
 * onConnected, which loads the metadata of the most recently modified root file and hands it to
 * the callback. startBackup runs BackupFileTask, which writes a backup, prunes old ones and
 * records it as the latest file, then either reports success or calls uploadFile. checkBackupState
 * picks the restore source and prefers a local backup over the Drive metadata. Outcomes are
 * reported through the BackupCallback, mostly from asynchronous result callbacks.
 */
package com.lanlaria.backup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.lanlaria.base.util.FileStorage;
import com.lanlaria.database.RealmManager;
import com.lanlaria.mediatransfer.DownloadTask;
import com.lanlaria.mediatransfer.FileDownloader;
import com.lanlaria.network.NetworkManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SortOrder;
import com.google.android.gms.drive.query.SortableField;

import io.realm.Realm;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DriveBackupHelper
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Process-wide cache shared by all helpers. It is null until a scan finds a backup or
     * setLatestFile stores one, and after that getLatestBackupFile stops rescanning the directory.
     */
    private static File latestBackupFile;
    /**
     * Replaces the cache directly. BackupFileTask calls it so that uploadFile, which reads this
     * field, sends the file that was just written.
     */
    static File setLatestFile(File file) {
        latestBackupFile = file;
        return latestBackupFile;
    }
    /**
     * Matches names that start with backup_ followed by digits and .realm. Because find is used
     * with no end anchor, a name such as backup_100.realm.enc matches too. The digits are read as
     * a millisecond time, as getLatestBackupDate shows.
     */
    private static final Pattern backupPattern = Pattern.compile("^backup_(\\d+)\\.realm");
    private final GoogleApiClient apiClient;
    private final BackupCallback callback;
    private final Context appContext;
    /**
     * Metadata of the most recently modified file in the Drive root, set only by onConnected. It
     * keeps the value from an earlier query if a later one finds nothing.
     */
    @Nullable
    private Metadata metadata = null;
    /**
     * The running upload copy, if any. It is cleared on completion, failure or cancel, and
     * cancelBackup reads it.
     */
    private AsyncTask<Void, Long, Boolean> uploadTask;

    public DriveBackupHelper(@NonNull Context appContext, BackupCallback callback,
                             @Nullable GoogleApiClient.OnConnectionFailedListener failedListener) {
        this.callback = callback;
        this.appContext = appContext.getApplicationContext();
        // Connection failures go to the given listener when one is passed, and otherwise to this
        // class's empty onConnectionFailed.
        apiClient = new GoogleApiClient.Builder(appContext)
                .addApi(Drive.API)
                .addScope(Drive.SCOPE_FILE)
                .addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks)this)
                .addOnConnectionFailedListener(failedListener==null? this : failedListener)
                .build();
    }

    /**
     * Keeps the matching file with the largest number. Only a strictly larger number replaces the
     * current pick, and latest starts at 0, so backup_0 is never picked and on equal numbers the
     * first file listed is kept. With no match the cache is left as it was.
     */
    private static File findLatestBackupFile() {
        long latest = 0;
        // Directory type 5 holds the local backups
        for (File file : FileStorage.getDirectory(5).listFiles()) {
            Matcher m = backupPattern.matcher(file.getName());
            if (m.find()) {
                try {
                    long backup = Long.parseLong(m.group(1));
                    if (backup > latest) {
                        latest = backup;
                        latestBackupFile = file;
                    }
                }
                catch (NumberFormatException e) {
                    // Just ignore
                }
            }
        }
        return latestBackupFile;
    }

    @Nullable
    public static File getLatestBackupFile() {
        // Scans only while the cache is empty, so a file deleted after being cached is still
        // returned; restoreFromFile checks existence itself.
        if (latestBackupFile==null) {
            findLatestBackupFile();
        }
        return latestBackupFile;
    }

    @Nullable
    public static Date getLatestBackupDate() {
        if (getLatestBackupFile() != null) {
            Matcher m = backupPattern.matcher(getLatestBackupFile().getName());
            if (m.find()) {
                try {
                    // Example: backup_60000.realm gives the Date 60000 ms after the epoch, one
                    // minute past it.
                    long backup = Long.parseLong(m.group(1));
                    return new Date(backup);
                }
                catch (NumberFormatException e) {
                    // Just ignore
                }
            }
        }
        return null;
    }

    /**
     * Keeps the entries in the top three slots of the sorted array and deletes both the .realm and
     * .realm.enc file for each older one. Both files of one backup match the pattern, so each
     * takes its own slot and the three kept slots count files, not backups.
     */
    private void deleteOldBackups() {
        File dir = FileStorage.getDirectory(5);
        File[] files = dir.listFiles();
        // One slot per directory entry, so non-matching files leave zeros that sort first and are
        // skipped.
        long backupTimes[] = new long[files.length];
        int i = 0;
        for (File file : files) {
            Matcher m = backupPattern.matcher(file.getName());
            if (m.find()) {
                try {
                    long backup = Long.parseLong(m.group(1));
                    backupTimes[i++] = backup;
                }
                catch (NumberFormatException e) {
                    // Digits too long for a long end up here. The file is removed and its slot
                    // stays zero.
                    backupTimes[i++] = 0;
                    file.delete();
                }
            }
        }
        Arrays.sort(backupTimes);
        // Example: slots [0, 100, 200, 300, 400] have length 5, so indexes 0 and 1 qualify. Index
        // 0 is skipped, so only backup_100 is deleted, leaving 200, 300 and 400.
        for (i=0; i< backupTimes.length; i++) {
            if (backupTimes[i]>0 && i< backupTimes.length - 3) {
                new File(dir, "backup_" + backupTimes[i] + ".realm").delete();
                new File(dir, "backup_" + backupTimes[i] + ".realm.enc").delete();
            }
        }
    }

    /**
     * Returns true once the Drive request has started and false only when the client is not
     * connected. The real outcome comes later through onSuccess or onFailure. The content is read
     * from latestBackupFile; fileName only becomes the Drive title.
     */
    private boolean uploadFile(final String fileName) {
        if (apiClient.isConnected()) {
            Drive.DriveApi.newDriveContents(apiClient)
                    .setResultCallback(new ResultCallback<DriveApi.DriveContentsResult>() {
                        @Override
                        public void onResult(@NonNull DriveApi.DriveContentsResult result) {
                            if (!result.getStatus().isSuccess()) {
                                Log.d("Chatter Drive Api", "Error while trying to create new file contents");
                                callback.onFailure();
                                return;
                            }
                            // This contents object is used again after the copy finishes, as the
                            // body of the created file.
                            final DriveContents contents = result.getDriveContents();
                            try {
                                FileInputStream input = new FileInputStream(latestBackupFile);
                                OutputStream output = contents.getOutputStream();
                                // DownloadTask gets the local file stream and the Drive contents
                                // stream and reports its end through onStateChanged. It is stored
                                // in uploadTask so cancelBackup can reach it.
                                uploadTask = new DownloadTask(0, input, output, new TransferListener() {
                                    @Override
                                    public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {

                                    }

                                    @Override
                                    public void onStateChanged(int id, TransferState state) {
                                        switch (state) {
                                            case COMPLETED:
                                                // The file is created in the root folder, titled
                                                // with the backup name, only after the copy has
                                                // completed.
                                                MetadataChangeSet setFile =
                                                        new MetadataChangeSet.Builder()
                                                                .setTitle(fileName)
                                                                .setMimeType("text/plain")
                                                                .build();
                                                Drive.DriveApi.getRootFolder(apiClient)
                                                        .createFile(apiClient, setFile, contents)
                                                        .setResultCallback(new ResultCallback<DriveFolder.DriveFileResult>() {
                                                            @Override
                                                            public void onResult(@NonNull DriveFolder.DriveFileResult result) {
                                                                if (!result.getStatus().isSuccess()) {
                                                                    callback.onFailure();
                                                                }
                                                                else {
                                                                    callback.onSuccess();
                                                                }
                                                            }
                                                        });
                                                // Cleared before createFile answers, so cancelBackup
                                                // returns false during this last step.
                                                uploadTask = null;
                                                break;
                                            case FAILED:
                                            case CANCELED:
                                                callback.onFailure();
                                                uploadTask = null;
                                                break;
                                        }
                                    }

                                    @Override
                                    public void onError(int id, Exception ex) {

                                    }
                                });
                                uploadTask.execute();
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                callback.onFailure();
                            }
                        }
                    });
            return true;
        }
        return false;
    }

    /**
     * The backup runs off the main thread, and results arrive through the callback from
     * onPostExecute or later upload callbacks.
     */
    public void startBackup(boolean startUpload) {
        new BackupFileTask(startUpload).execute();
    }

    // The download task is not kept, so it cannot be cancelled
    private boolean downloadFromDrive() {
        // Needs metadata from onConnected and a live connection. Otherwise it returns false
        // without calling the callback and leaves reporting to the caller.
        if (metadata != null && apiClient.isConnected()) {
            metadata.getDriveId().asDriveFile().open(apiClient, DriveFile.MODE_READ_ONLY, null)
                    .setResultCallback(new ResultCallback<DriveApi.DriveContentsResult>() {
                        @Override
                        public void onResult(@NonNull DriveApi.DriveContentsResult result) {
                            if (result.getStatus().isSuccess()) {
                                final DriveContents contents = result.getDriveContents();
                                // The download goes into the local backup folder under the Drive
                                // title, so a title matching backupPattern joins the files that
                                // deleteOldBackups counts.
                                final File file = new File(FileStorage.getDirectory(5),
                                        metadata.getTitle());
                                FileDownloader downloader = new FileDownloader(contents.getInputStream(), file,
                                        new TransferListener() {
                                            @Override
                                            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {

                                            }

                                            @Override
                                            public void onStateChanged(int id, TransferState state) {
                                                switch (state) {
                                                    case COMPLETED:
                                                        // The saved file is reported before the restore, so
                                                        // onFileSaved comes ahead of onRestoreReady or
                                                        // onNothingToRestore.
                                                        callback.onFileSaved(file);
                                                        restoreFromFile(file);
                                                        break;
                                                    case FAILED:
                                                    case CANCELED:
                                                        callback.onFileSaved((File) null);
                                                        callback.onNothingToRestore();
                                                        break;
                                                }
                                                // Runs for every state change, not only for the two
                                                // states handled above.
                                                NetworkManager.getInstance().hideProgress();
                                            }
                                            @Override
                                            public void onError(int id, Exception ex) {

                                            }
                                        });
                                downloader.execute();
                            }
                            else {
                                // Opening the Drive file failed. Progress is hidden here because
                                // no downloader will run to hide it.
                                NetworkManager.getInstance().hideProgress();
                                callback.onNothingToRestore();
                            }
                        }
                    });
            return true;
        }
        return false;
    }

    public boolean cancelBackup() {
        // True only while an upload copy is running and AsyncTask.cancel accepts the request. A
        // backup still inside BackupFileTask cannot be stopped here.
        return (uploadTask != null && uploadTask.cancel(true));
    }

    /**
     * An existing encrypted database reports ready at once. Otherwise a local backup is restored
     * first, then a Drive copy is tried, and nothing to restore is reported when neither exists.
     */
    public void checkBackupState() {
        if (!RealmManager.getEncryptedRealmFile(appContext).exists()) {
            if (getLatestBackupFile() != null) {
                restoreFromFile(getLatestBackupFile());
            }
            else if (getMetadata() != null) {
                // If Drive is no longer connected this returns false and nothing is restored.
                if (!downloadFromDrive()) {
                    callback.onNothingToRestore();
                }
            }
            else {
                callback.onNothingToRestore();
            }
        }
        else {
            callback.onRestoreReady();
        }
    }

    /**
     * A missing file or a failed copy ends in onNothingToRestore, so each call fires one of the
     * two callbacks.
     */
    private void restoreFromFile(File file) {
        if (file != null && file.exists()) {
            if (RealmManager.getInstance().copyRealmFile(appContext, file)) {
                callback.onRestoreReady();
                return;
            }
        }
        callback.onNothingToRestore();
    }

    @Nullable
    public Metadata getMetadata() {
        return metadata;
    }

    public boolean isDriveConnected() {
        // A connection still being set up counts as connected, so true does not mean uploadFile or
        // downloadFromDrive will proceed.
        return apiClient.isConnected() || apiClient.isConnecting();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Sorting newest-modified first makes index 0 the most recent file in the root folder,
        // whatever its name.
        Query query = new Query.Builder()
                .setSortOrder(new SortOrder.Builder()
                        .addSortDescending(SortableField.MODIFIED_DATE)
                        .build())
                .build();
        Drive.DriveApi.getRootFolder(apiClient)
                .queryChildren(apiClient, query)
                .setResultCallback(new ResultCallback<DriveApi.MetadataBufferResult>() {
                    @Override
                    public void onResult(@NonNull DriveApi.MetadataBufferResult result) {
                        if (result.getStatus().isSuccess()) {
                            if (result.getMetadataBuffer().getCount() > 0 ) {
                                // freeze copies the entry so it stays usable after the buffer is
                                // released below.
                                metadata = result.getMetadataBuffer().get(0).freeze();
                            }
                            result.getMetadataBuffer().release();
                        }
                        // Called whether or not the query worked, so listeners such as
                        // JobBackupCallback always move on. The value may be null or left from an
                        // earlier query.
                        callback.onMetadataLoaded(metadata);
                    }
                });
    }

    /**
     * Connects the Drive client; onConnected then loads the metadata of the backup to restore.
     */
    public void connect() {
        apiClient.connect();
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult result) {

    }

    /**
     * Writes a backup off the main thread and hands the file to onPostExecute, which reports it or
     * uploads it.
     */
    @SuppressLint("StaticFieldLeak")
    private class BackupFileTask extends AsyncTask<Void, Long, File> {
        boolean shouldUpload = false;
        BackupFileTask(boolean startUpload) {
            this.shouldUpload = startUpload;
        }

        @Override
        protected File doInBackground(Void[] params) {
            // Realm must be initialised before RealmManager opens a file, and this is repeated on
            // every backup.
            Realm.init(appContext);
            Realm realm = RealmManager.openRealmFile(appContext);
            File file = null;
            // A null name means the backup was not written. Pruning is then skipped and
            // onPostExecute reports failure.
            String fileName = RealmManager.getInstance().backupRealm(realm);
            if (fileName != null) {
                file = new File(FileStorage.getDirectory(5), fileName);
                // Pruning runs after the new file exists, so the new file counts among the three
                // kept.
                deleteOldBackups();
            }
            return file;
        }
        @Override
        protected void onPostExecute(File file) {
            if (file != null) {
                // This must come before uploadFile, which reads latestBackupFile rather than the
                // name it is passed.
                setLatestFile(file);
                if (shouldUpload) {
                    // False means Drive is not connected, so no upload callback will ever come and
                    // failure is reported here.
                    if (!uploadFile(file.getName())) {
                        callback.onFailure();
                    }
                }
                else {
                    callback.onSuccess();
                }
            }
            else {
                callback.onFailure();
            }
        }
    }
}
