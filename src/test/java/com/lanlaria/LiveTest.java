/*
 * Checks that live-stream photos pass both ways between a member's HTTP account and the app. Bob
 * creates a private event whose dates span the present, inviting the app's user; once the app has
 * stored it with both members, Bob posts a photo and the app's live gallery must show one item.
 * The test then installs a fake camera activity, picks the first entry of the add-photo menu,
 * writes a small JPEG into the file the app prepared and returns RESULT_OK; the gallery must grow
 * to two at once. Finally Bob's server stream must list the uploaded file, whose first bytes are
 * read back over HTTPS.
 */
package com.lanlaria;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import com.lanlaria.activities.events.LiveActivity;
import com.lanlaria.adapters.LiveGalleryAdapter;
import com.lanlaria.base.AppPreferences;
import com.lanlaria.base.util.FileStorage;
import com.lanlaria.database.RealmManager;
import com.lanlaria.model.Event;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import host.DeviceContext;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 8: a photo another member posts to the event's live stream shows in the app's stream; one taken with the camera shows there at once. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceContext.class)
public class LiveTest {

    @Test
    public void aLivePhotoShowsInTheOtherMembersStream() throws Exception {
        Devices.start();
        JSONObject bob = Devices.register("3335590032");
        Devices.registerApp("3335590031");
        Devices.goOnline();

        // Bob's event, running today, with the app's user invited
        int eventId = new JSONObject(Devices.post(bob, "event/create", "subject=Festa&status=1&createXmppNode=true&isPublic=0"
                + "&hasDate=1&date_start=2026-01-01+10:00:00+%2B0000&date_end=2099-01-01+10:00:00+%2B0000&contacts="
                + AppPreferences.getInstance().getUserId())).getJSONObject("data").getInt("event_id");
        // Waits until the invitation is stored with a group chat of two members, Bob and the app's
        // user, before opening the live screen.
        Devices.waitFor(() -> Event.getById(eventId, RealmManager.getDb()) != null
                && Event.getById(eventId, RealmManager.getDb()).getGroupChat_2() != null
                && Event.getById(eventId, RealmManager.getDb()).getGroupChat_2().getUsers().size() == 2);

        // Bob posts a photo: it shows in the app's live stream
        Devices.post(bob, "event/postlivephoto", "idevent=" + eventId + "&state=1&url=https://s3.amazonaws.com/YOUR_BUCKET_NAME/bob.jpg");
        LiveActivity live = Robolectric.buildActivity(LiveActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LiveActivity.class).putExtra("EVENT_ID", eventId)).setup().get();
        RecyclerView gallery = live.findViewById(R.id.live_gallery);
        // Only Bob's posted photo exists so far, so the gallery must hold exactly one item.
        Devices.waitFor(() -> ((LiveGalleryAdapter) gallery.getAdapter()).getItems().size() == 1);

        // the app's user takes a photo with the device's camera: it shows at once, before its upload
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Registers an activity answering image-capture intents in the default category, so the
        // capture request resolves on the test device.
        ComponentName camera = new ComponentName("com.android.camera", "com.android.camera.Camera");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter takesPhotos = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        takesPhotos.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, takesPhotos);
        live.findViewById(R.id.add_photo_btn).performClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks the menu's first entry, which the test expects to start the camera capture taken
        // next.
        menu.getListView().performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        Intent capture = shadowOf(live).getNextStartedActivityForResult().intent;
        // The app names the file it hands the camera with a "live_" prefix; the test fills the
        // first such file as a camera would, with a 64 by 48 JPEG.
        File[] taken = FileStorage.getStorageDir(4).listFiles((dir, name) -> name.startsWith("live_"));
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xff3366cc);
        try (OutputStream out = new FileOutputStream(taken[0])) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // No data intent comes back, so the photo reaches the app only through the file written
        // above.
        shadowOf(live).receiveResult(capture, Activity.RESULT_OK, null);
        // The second item must appear from the local file, without waiting for the upload.
        Devices.waitFor(() -> ((LiveGalleryAdapter) gallery.getAdapter()).getItems().size() == 2);

        // it goes up to S3 and shows in Bob's stream
        String[] url = new String[1];
        // The greedy leading pattern keeps the last quoted https address containing "live_"; with
        // no match the reply is returned whole and fails the https test, so polling continues.
        Devices.waitFor(() -> (url[0] = theirStream(bob, eventId).replaceAll("(?s).*\"(https:[^\"]*live_[^\"]*)\".*", "$1")).startsWith("https"));
        // The JSON reply escapes slashes as "\/", which must be undone before the URL can be
        // opened.
        try (InputStream in = new URL(url[0].replace("\\/", "/")).openStream()) {
            // The first byte read lands in the low eight bits and the second in the high ones, so
            // this expects 0xFF followed by 0xD8.
            assertEquals(0xd8ff, in.read() | in.read() << 8);
        }
    }

    /**
     * Any request error yields an empty string, so the caller's wait keeps polling instead of
     * throwing; lastid=0 asks for the stream from its start.
     */
    private static String theirStream(JSONObject account, int eventId) {
        try {
            return Devices.post(account, "event/getlivestream", "idevent=" + eventId + "&lastid=0");
        } catch (Exception e) {
            return "";
        }
    }
}
