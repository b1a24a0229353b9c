package com.lanlaria;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.android.gms.maps.model.LatLng;

import com.lanlaria.activities.chat.ChatActivity;
import com.lanlaria.activities.chat.popups.AttachPopup;
import com.lanlaria.activities.chat.popups.GifActivity;
import com.lanlaria.activities.player.PlayerActivity;
import com.lanlaria.base.common.Constants;
import com.lanlaria.base.util.FileStorage;
import com.lanlaria.database.RealmManager;
import com.lanlaria.gallery.PhotoGallery;
import com.lanlaria.model.ChatMessages;
import com.lanlaria.xmpp.extensions.ContactExtension;
import com.lanlaria.xmpp.extensions.LocationExtension;
import com.lanlaria.xmpp.extensions.MediaExtension;
import com.lanlaria.xmpp.extensions.UserData;

import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.Jid;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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
 * Jobs 6 and 5: a photo and a video picked in the chat, and a voice note recorded in the composer, go up to the S3 replacement and
 * come down on the other user's device; a place and a contact card picked in the attach menu reach it too; media
 * received from the other user download and open on a tap.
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

        // a video, which has no frame for a thumbnail here: it goes up all the same, and its row draws
        File movie = new File(RuntimeEnvironment.getApplication().getCacheDir(), "mare.mp4");
        Files.write(movie.toPath(), new byte[]{0, 0, 0, 8, 'f', 'r', 'e', 'e'});
        new AttachPopup(chat).getContentView().findViewById(R.id.attachVideo).performClick();
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("VIDEOS", movie.getAbsolutePath()));
        Pattern video = Pattern.compile("<media(?=[^>]*\\stype='2')[^>]*\\surl='([^']+)'");
        Devices.waitFor(() -> bobReceived.stream().anyMatch(xml -> video.matcher(xml).find()));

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

    @Test
    public void receivedMediaOpenOnTap() throws Exception {
        Devices.start();
        JSONObject bob = Devices.register("3335580032");
        String bobUuid = bob.getString("uuid");
        XMPPTCPConnection bobPhone = Devices.login(bob);
        Jid me = JidCreate.from(Devices.registerApp("3335580031") + "@" + Devices.DOMAIN);
        Devices.addContact(bobUuid, "Bob");
        Devices.goOnline();
        installMaps();

        // Bob's device puts a photo and a video in the bucket and sends them, a GIF of the catalogue, a place and a card
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        byte[] photo = jpeg.toByteArray();
        byte[] video = {0, 0, 0, 24, 'f', 't', 'y', 'p'};
        String card = "{\"givenName\":\"Carla\",\"phoneNumbers\":[\"+393335580033\"]}";
        send(bobPhone, me, media(Constants.MessageType.Photo, put(bobUuid + "/tramonto.jpg", photo)));
        send(bobPhone, me, media(Constants.MessageType.Video, put(bobUuid + "/mare.mp4", video)));
        send(bobPhone, me, media(Constants.MessageType.Gif, "https://api.giphy.com/media/party-dance-celebrate.gif"));
        send(bobPhone, me, new LocationExtension("45.4642", "9.19"));
        send(bobPhone, me, new ContactExtension("Carla", "", "", Base64.getEncoder().encodeToString(card.getBytes())));

        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("CONTACT", bobUuid)).setup().visible().get();
        RecyclerView rows = chat.findViewById(R.id.chatMessagesList);
        Devices.waitFor(() -> rows.getAdapter().getItemCount() == 5);

        // a photo: the first tap downloads it, the next opens the gallery on it
        tap(rows, Constants.MessageType.Photo);
        File downloaded = new File(FileStorage.getDirectory(0), "tramonto.jpg");
        Devices.waitFor(() -> downloaded.length() == photo.length);
        tap(rows, Constants.MessageType.Photo);
        Devices.waitFor(() -> PhotoGallery.getInstance().isShowing());
        assertArrayEquals(photo, Files.readAllBytes(downloaded.toPath()));
        PhotoGallery.getInstance().dismiss();

        // a video: downloaded, then played by the player
        tap(rows, Constants.MessageType.Video);
        File movie = new File(FileStorage.getDirectory(2), "mare.mp4");
        Devices.waitFor(() -> movie.length() == video.length);
        tap(rows, Constants.MessageType.Video);
        Intent player = shadowOf(chat).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(movie.getAbsolutePath(), player.getStringExtra("VIDEO_LOCATION"));
        PlayerActivity playing = Robolectric.buildActivity(PlayerActivity.class, player).setup().get();
        // played to its end, its play button is tapped
        ShadowLooper.idleMainLooper();
        playing.findViewById(R.id.player_btn).performClick();

        // a GIF in its own screen, the place in the maps app, the card in the address book's editor
        tap(rows, Constants.MessageType.Gif);
        Intent gif = shadowOf(chat).getNextStartedActivity();
        assertEquals("https://api.giphy.com/media/party-dance-celebrate.gif", gif.getStringExtra("GIF_URL"));
        Robolectric.buildActivity(GifActivity.class, gif).setup();
        tap(rows, Constants.MessageType.Location);
        assertEquals("geo:45.4642,9.19?q=45.4642,9.19", shadowOf(chat).getNextStartedActivity().getDataString());
        tap(rows, Constants.MessageType.Contact);
        Intent contact = shadowOf(chat).getNextStartedActivity();
        assertEquals("Carla", contact.getStringExtra("name"));
        bobPhone.disconnect();
    }

    /** The device's maps app, which shows geo: places. */
    private static void installMaps() {
        ComponentName maps = new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
        geo.addCategory(Intent.CATEGORY_DEFAULT);
        geo.addDataScheme("geo");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(maps);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(maps, geo);
    }

    /** A file that Bob's device uploads to the user files bucket, and its URL. */
    private static String put(String key, byte[] content) throws Exception {
        URL url = new URL("https://s3.amazonaws.com/example-userfiles-bucket/public/" + key);
        HttpURLConnection http = (HttpURLConnection) url.openConnection();
        http.setRequestMethod("PUT");
        http.setRequestProperty("Content-Type", "application/octet-stream");
        http.setDoOutput(true);
        http.getOutputStream().write(content);
        assertEquals(200, http.getResponseCode());
        return url.toString();
    }

    private static MediaExtension media(Constants.MessageType type, String url) {
        Map<String, String> data = new HashMap<>();
        data.put("type", String.valueOf(type.ordinal()));
        data.put("url", url);
        data.put("name", url.substring(url.indexOf(".com/") + 5));
        data.put("thumb", "");
        return new MediaExtension(data);
    }

    private static void send(XMPPTCPConnection phone, Jid to, ExtensionElement content) throws Exception {
        Message message = new Message(to, Message.Type.chat);
        message.addExtension(new UserData(Collections.singletonMap("displayName", "Bob")));
        message.addExtension(content);
        phone.sendStanza(message);
    }

    /** A tap on the message of that type in the chat (its bubble, a card's save button), scrolled into view. */
    private static void tap(RecyclerView rows, Constants.MessageType type) throws Exception {
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            if (rows.getAdapter().getItemViewType(i) == type.ordinal()) {
                int row = i;
                rows.scrollToPosition(row);
                Devices.waitFor(() -> rows.findViewHolderForAdapterPosition(row) != null);
                // a frame after the last tap, as between a finger's taps
                ShadowLooper.idleMainLooper();
                View item = rows.findViewHolderForAdapterPosition(row).itemView;
                View button = item.findViewById(type == Constants.MessageType.Contact ? R.id.btn_savecontact : R.id.message_layout);
                (button != null ? button : item).performClick();
                return;
            }
        }
        throw new AssertionError("no row of " + type);
    }

    private static byte[] get(String url) throws Exception {
        try (InputStream in = new URL(url.replace("&amp;", "&")).openStream()) {
            return in.readAllBytes();
        }
    }
}
