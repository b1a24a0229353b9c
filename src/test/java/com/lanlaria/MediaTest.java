package com.lanlaria;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.android.gms.maps.model.LatLng;

import com.lanlaria.activities.chat.ChatActivity;
import com.lanlaria.activities.chat.popups.AttachPopup;
import com.lanlaria.database.RealmManager;
import com.lanlaria.model.ChatMessages;

import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import host.DeviceContext;
import host.DeviceRecorder;
import host.PhoneBook;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 6 and 5: a photo picked in the chat, and a voice note recorded in the composer, go up to the S3 replacement and
 * come down on the other user's device; a place and a contact card picked in the attach menu reach it too.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceContext.class, DeviceRecorder.class})
public class MediaTest {

    @Test
    public void aPhotoAndAVoiceNoteGoUpAndComeDown() throws Exception {
        Devices.start();

        JSONObject bob = Devices.register("3335580012");
        String bobUuid = bob.getString("uuid");
        XMPPTCPConnection bobPhone = Devices.login(bob);
        List<String> bobReceived = new CopyOnWriteArrayList<>();
        bobPhone.addAsyncStanzaListener(stanza -> bobReceived.add(stanza.toXML().toString().replace('"', '\'')), StanzaTypeFilter.MESSAGE);

        PhoneBook.install();
        Devices.registerApp("3335580011");
        Devices.addContact(bobUuid, "Bob");
        Devices.goOnline();

        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("CONTACT", bobUuid)).setup().visible().get();

        // a photo picked in the gallery through the chat's attach menu
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cena.jpg");
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        image.setRGB(10, 10, 0xff8800);
        ImageIO.write(image, "jpg", photo);
        new AttachPopup(chat).getContentView().findViewById(R.id.attachPhoto).performClick();
        Intent gallery = shadowOf(chat).getNextStartedActivityForResult().intent;
        shadowOf(chat).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().putExtra("PHOTOS", new ArrayList<>(Collections.singletonList(photo.getAbsolutePath()))));

        // Bob's device is told where it is, and finds there the file the app uploaded
        Pattern media = Pattern.compile("<media[^>]*\\surl='([^']+)'");
        Devices.waitFor(() -> bobReceived.stream().anyMatch(xml -> media.matcher(xml).find()));
        Matcher url = media.matcher(bobReceived.stream().filter(xml -> media.matcher(xml).find()).findFirst().get());
        assertTrue(url.find());
        ChatMessages sent = RealmManager.getDb().where(ChatMessages.class).isNotNull("media").findFirst();
        assertArrayEquals(Files.readAllBytes(new File(sent.getMedia().getOriginalPath()).toPath()), get(url.group(1)));

        // a place from the place picker and a card from the address book, through the same menu
        new AttachPopup(chat).getContentView().findViewById(R.id.attachLocation).performClick();
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra(PlacePicker.EXTRA_LATLNG, new LatLng(45.07, 7.69)));
        PhoneBook.add("Carla", "+39 333 558 0013");
        PhoneBook.add("Dario", "+39 333 558 0014");
        new AttachPopup(chat).getContentView().findViewById(R.id.attachContact).performClick();
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(Phone.CONTENT_URI, 2)));
        Devices.waitFor(() -> bobReceived.stream().anyMatch(xml -> xml.contains("latitude='45.07' longitude='7.69'")));
        Devices.waitFor(() -> bobReceived.stream().anyMatch(xml -> xml.contains("givenName='Dario'")));

        // a voice note, held on the empty composer's button: slid left it is dropped, let go it goes up, and its row plays it
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        hold(chat.findViewById(R.id.btnAction), 200);
        hold(chat.findViewById(R.id.btnAction), 0);
        Pattern voice = Pattern.compile("<media(?=[^>]*\\stype='3')[^>]*\\surl='([^']+)'");
        Devices.waitFor(() -> bobReceived.stream().anyMatch(xml -> voice.matcher(xml).find()));
        assertEquals(1, bobReceived.stream().filter(xml -> voice.matcher(xml).find()).count());
        Matcher voiceUrl = voice.matcher(bobReceived.stream().filter(xml -> voice.matcher(xml).find()).findFirst().get());
        assertTrue(voiceUrl.find());
        ChatMessages note = RealmManager.getDb().where(ChatMessages.class).equalTo("messageType", "3").findFirst();
        assertArrayEquals(Files.readAllBytes(new File(note.getMedia().getOriginalPath()).toPath()), get(voiceUrl.group(1)));
        Devices.waitFor(() -> chat.findViewById(R.id.play) != null);
        chat.findViewById(R.id.play).performClick();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.pause).getVisibility());
        bobPhone.disconnect();
    }

    /** A finger held on the view for two seconds, slid left by slide pixels and lifted; then a second more. */
    private static void hold(View view, float slide) throws InterruptedException {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 10, 0));
        long held = System.currentTimeMillis() + 2000;
        Devices.waitFor(() -> System.currentTimeMillis() > held);
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 300 - slide, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 300 - slide, 10, 0));
        long after = System.currentTimeMillis() + 1000;
        Devices.waitFor(() -> System.currentTimeMillis() > after);
    }

    private static byte[] get(String url) throws Exception {
        try (InputStream in = new URL(url.replace("&amp;", "&")).openStream()) {
            return in.readAllBytes();
        }
    }
}
