package com.lanlaria;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.lanlaria.activities.chat.ChatActivity;
import com.lanlaria.activities.chat.popups.AttachPopup;
import com.lanlaria.base.AppPreferences;
import com.lanlaria.base.common.Constants;
import com.lanlaria.base.util.FileStorage;
import com.lanlaria.database.RealmManager;
import com.lanlaria.model.ChatMessages;
import com.lanlaria.xmpp.extensions.MediaExtension;
import com.lanlaria.xmpp.extensions.UserData;

import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import host.DeviceContext;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 6: a photo goes up to the S3 replacement from one user and comes down on the other user's side, both ways. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceContext.class)
public class MediaTest {

    @Test
    public void aPhotoGoesUpAndComesDown() throws Exception {
        Devices.start();

        JSONObject bob = Devices.register("3335580012");
        String bobUuid = bob.getString("uuid");
        XMPPTCPConnection bobPhone = Devices.login(bob);
        List<String> bobReceived = new CopyOnWriteArrayList<>();
        bobPhone.addAsyncStanzaListener(stanza -> bobReceived.add(stanza.toXML().toString().replace('"', '\'')), StanzaTypeFilter.MESSAGE);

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

        // Bob sends a photo of his own: uploaded to the bucket, told over XMPP, downloaded by the app when tapped
        byte[] bobsPhoto = Files.readAllBytes(photo.toPath());
        String key = "public/" + bobUuid + "/tavola.jpg";
        put("https://s3.amazonaws.com/example-userfiles-bucket/" + key, bobsPhoto);
        Message message = new Message(JidCreate.from(AppPreferences.getInstance().getUserUuid() + "@" + Devices.DOMAIN), Message.Type.chat);
        message.setStanzaId("bob-photo-1");
        message.setBody("");
        message.addExtension(new UserData(Collections.singletonMap("displayName", "Bob")));
        Map<String, String> data = new HashMap<>();
        data.put("name", key);
        data.put("type", String.valueOf(Constants.MessageType.Photo.ordinal()));
        data.put("url", "https://s3.amazonaws.com/example-userfiles-bucket/" + key);
        data.put("id", "bob-photo-1");
        data.put("thumb", "");
        message.addExtension(new MediaExtension(data));
        bobPhone.sendStanza(message);
        Devices.waitFor(() -> RealmManager.getDb().where(ChatMessages.class).equalTo("messageID", "bob-photo-1").findFirst() != null);

        RecyclerView rows = chat.findViewById(R.id.chatMessagesList);
        Devices.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return rows.getChildCount() > 1;
        });
        rows.getChildAt(rows.getChildCount() - 1).performClick();
        File downloaded = new File(FileStorage.getDirectory(0), "tavola.jpg");
        Devices.waitFor(() -> String.valueOf(Constants.MediaStatus.Downloaded.ordinal()).equals(
                RealmManager.getDb().where(ChatMessages.class).equalTo("messageID", "bob-photo-1").findFirst().getMedia().getState()));
        assertTrue(Arrays.equals(bobsPhoto, Files.readAllBytes(downloaded.toPath())));
        bobPhone.disconnect();
    }

    private static byte[] get(String url) throws Exception {
        try (InputStream in = new URL(url.replace("&amp;", "&")).openStream()) {
            return in.readAllBytes();
        }
    }

    private static void put(String url, byte[] content) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
        http.setRequestMethod("PUT");
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "image/jpeg");
        try (OutputStream out = http.getOutputStream()) {
            out.write(content);
        }
        assertTrue(http.getResponseCode() == 200);
    }
}
