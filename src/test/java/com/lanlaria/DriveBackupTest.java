package com.lanlaria;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Context;

import com.lanlaria.activities.registration.RegistrationActivity;
import com.lanlaria.backup.DriveBackupHelper;
import com.lanlaria.backup.RemoteBackupService;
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
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import host.DeviceContext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 13: the scheduled remote backup goes to the Drive of the device's Google account, and a new device of that account restores it at registration. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceContext.class)
public class DriveBackupTest {

    @Test
    public void theDriveBackupIsRestoredOnANewDevice() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Devices.start();
        Account google = new Account("3335512301@gmail.com", "com.google");
        shadowOf(AccountManager.get(context)).addAccount(google);
        // that account's Drive holds no backup of an earlier run
        File[] earlier = new File("target/services/drive", google.name).listFiles();
        for (File file : earlier == null ? new File[0] : earlier) file.delete();
        Devices.registerApp("3335512301");
        Devices.addContact("carla-uuid", "Carla");
        AppInitializer.onLoggedIn();

        // the system runs the scheduled remote backup (job 3), which uploads it
        JobInfo remote = context.getSystemService(JobScheduler.class).getPendingJob(3);
        JobService job = Robolectric.buildService(RemoteBackupService.class).create().get();
        job.onStartJob(new JobParameters(null, null, remote.getId(), remote.getExtras(), null, null, 0,
                false, false, false, null, null, null));
        Devices.waitFor(() -> shadowOf(job).getIsJobFinished());
        assertFalse(shadowOf(job).getIsRescheduleNeeded());

        // a new device of that account: an empty database and storage, and an app that has made no backup yet
        RealmManager.getDb().executeTransaction(realm -> realm.where(Contacts.class).findAll().deleteAllFromRealm());
        for (File file : FileStorage.getDirectory(5).listFiles()) file.delete();
        ReflectionHelpers.setStaticField(DriveBackupHelper.class, "latestBackupFile", null);
        Devices.registerApp("3335512301");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        registration.findViewById(R.id.ok_btn).performClick();
        Devices.waitFor(() -> AppPreferences.getInstance().getCompRegStep() == 3);

        // the backup came from Drive, and the app's next start opens it
        assertEquals(1, FileStorage.getDirectory(5).listFiles().length);
        assertNull(RealmManager.getDb().where(Contacts.class).equalTo("uuid", "carla-uuid").findFirst());
        RealmManager.openRealmFile(context);
        assertEquals("Carla", RealmManager.getDb().where(Contacts.class).equalTo("uuid", "carla-uuid").findFirst().getUsername());
    }
}
