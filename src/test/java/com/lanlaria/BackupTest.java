/*
 * Runs the app's local backup from end to end. Login leaves the backup jobs pending, and the local
 * one is started by hand and writes one file to storage. Then the contacts are wiped, the same
 * number registers again, and the registration screen's confirm restores that file. The restored
 * contact shows only after the Realm file is reopened, because the open instance still holds the
 * emptied data.
 */
package com.lanlaria;

import android.Manifest;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Context;

import com.lanlaria.activities.registration.RegistrationActivity;
import com.lanlaria.backup.LocalBackupService;
import com.lanlaria.base.AppPreferences;
import com.lanlaria.base.util.FileStorage;
import com.lanlaria.database.RealmManager;
import com.lanlaria.model.Contacts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import host.DeviceContext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 13: the local backup that the app's start schedules is written by its job, and restored when the user registers anew. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceContext.class)
public class BackupTest {

    @Test
    public void theScheduledBackupIsRestoredAtANewRegistration() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Devices.start();
        Devices.registerApp("3335512001");
        // Bea is the record the restore is checked for at the end.
        Devices.addContact("bea-uuid", "Bea");
        // The job lookups below expect the jobs to be pending by the time registration and this
        // login step have run.
        AppInitializer.onLoggedIn();

        // the start scheduled the backups; the system runs the local one (job 1)
        JobInfo local = context.getSystemService(JobScheduler.class).getPendingJob(1);
        assertEquals(LocalBackupService.class.getName(), local.getService().getClassName());
        // Another scheduled job must be pending as well, beside the local one.
        assertNotNull(context.getSystemService(JobScheduler.class).getPendingJob(3));
        JobService job = Robolectric.buildService(LocalBackupService.class).create().get();
        // Of the pending job, only its id and extras are handed over, so the service runs as if
        // the scheduler had started job 1.
        job.onStartJob(new JobParameters(null, null, local.getId(), local.getExtras(), null, null, 0,
                false, false, false, null, null, null));
        // The job may report that it finished after onStartJob returns, so the shadow's finished
        // flag is polled.
        Devices.waitFor(() -> shadowOf(job).getIsJobFinished());
        // The job did not ask to be rescheduled, so the backup did not ask for a retry.
        assertFalse(shadowOf(job).getIsRescheduleNeeded());
        File[] backups = FileStorage.getDirectory(5).listFiles();
        // Exactly one file, so the restore that follows has a single backup to pick.
        assertEquals(1, backups.length);

        // a new device: the same number registers again, with an empty database and that backup on the storage
        RealmManager.getDb().executeTransaction(realm -> realm.where(Contacts.class).findAll().deleteAllFromRealm());
        Devices.registerApp("3335512001");
        // Storage permissions are granted before the registration screen is built, so the restore
        // can read the backup file.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        registration.findViewById(R.id.ok_btn).performClick();
        // The test takes a stored registration step of 3 as the point where the restore has
        // finished.
        Devices.waitFor(() -> AppPreferences.getInstance().getCompRegStep() == 3);

        // the app's next start opens the restored database
        assertNull(RealmManager.getDb().where(Contacts.class).equalTo("uuid", "bea-uuid").findFirst());
        // Bea is still missing from the open database, so only reopening the file brings in the
        // restored copy.
        RealmManager.openRealmFile(context);
        assertEquals("Bea", RealmManager.getDb().where(Contacts.class).equalTo("uuid", "bea-uuid").findFirst().getUsername());
    }
}
