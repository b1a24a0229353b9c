package com.lanlaria;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlaria.activities.chat.ChatActivity;
import com.lanlaria.composer.popups.keyboard.emoji.EmojiPopup;
import com.lanlaria.composer.popups.keyboard.wallpaper2.WallpaperTabView;

import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import host.DeviceContext;
import host.SoftKeyboard;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 5: the composer's other sends in a one-to-one chat, fancy text, a GIF found by search and a link's preview; a
 * sticker and a wallpaper from the keyboard popup, which opens over the device's soft keyboard.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceContext.class, SoftKeyboard.class, SoftKeyboard.Screen.class})
public class ComposerSendsTest {

    @Test
    public void fancyTextAGifAndALinkPreviewReachThePeer() throws Exception {
        Devices.start();
        JSONObject bob = Devices.register("3335580022");
        XMPPTCPConnection bobPhone = Devices.login(bob);
        List<String> bobReceived = new CopyOnWriteArrayList<>();
        bobPhone.addAsyncStanzaListener(stanza -> bobReceived.add(stanza.toXML().toString().replace('"', '\'')), StanzaTypeFilter.MESSAGE);
        Devices.registerApp("3335580021");
        Devices.addContact(bob.getString("uuid"), "Bob");
        Devices.goOnline();

        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("CONTACT", bob.getString("uuid"))).setup().visible().get();
        EditText text = chat.findViewById(R.id.editMessage);

        // fancy text: a short text offers its styles, a tap on one sends it in that style
        text.setText("Buon appetito");
        View fancy = chat.findViewById(R.id.btnFancyText);
        frames(() -> fancy.getVisibility() == View.VISIBLE);
        fancy.performClick();
        frames(() -> Devices.firstRow(chat) != null);
        Devices.firstRow(chat).performClick();
        Devices.waitFor(() -> received(bobReceived, "Buon appetito") != null);
        assertTrue(received(bobReceived, "Buon appetito"), received(bobReceived, "Buon appetito").matches("(?s).*<style [^>]*id='[1-4]'.*"));

        // a GIF: the /gif command searches the catalogue as the query is typed, a tap sends the one found
        text.setText("/gif");
        frames(() -> Devices.firstRow(chat) != null);
        text.setText("party");
        frames(() -> Devices.firstRow(chat) != null && ((RecyclerView) Devices.firstRow(chat).getParent()).getAdapter().getItemCount() == 1);
        Devices.firstRow(chat).performClick();
        Devices.waitFor(() -> received(bobReceived, "party-dance-celebrate") != null);
        assertTrue(received(bobReceived, "party-dance-celebrate").matches("(?s).*<media.*type='11'.*"));

        // a link: the composer fetches the page (boilerpipe), shows its title, and the message carries the preview
        text.setText("Leggi https://www.socialapp.example/news/live-photos");
        frames(() -> {
            TextView preview = ((ViewGroup) chat.findViewById(R.id.overlayContainer)).findViewById(R.id.link_title);
            return preview != null && preview.isShown() && preview.getText().toString().equals("Live photos arrive in events - Social App news");
        });
        chat.findViewById(R.id.btnAction).performClick();
        Devices.waitFor(() -> received(bobReceived, "Leggi https") != null);
        assertTrue(received(bobReceived, "Leggi https"), received(bobReceived, "Leggi https").matches(
                "(?s).*<link [^>]*url='https://www.socialapp.example/news/live-photos'[^>]*title='Live photos arrive in events - Social App news'"
                        + "[^>]*description='[^']+'.*"));
        bobPhone.disconnect();
    }

    @Test
    public void aStickerAndAWallpaperFromTheKeyboardPopup() throws Exception {
        Devices.start();
        JSONObject bob = Devices.register("3335580024");
        XMPPTCPConnection bobPhone = Devices.login(bob);
        List<String> bobReceived = new CopyOnWriteArrayList<>();
        bobPhone.addAsyncStanzaListener(stanza -> bobReceived.add(stanza.toXML().toString().replace('"', '\'')), StanzaTypeFilter.MESSAGE);
        Devices.registerApp("3335580023");
        Devices.addContact(bob.getString("uuid"), "Bob");
        Devices.goOnline();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("CONTACT", bob.getString("uuid"))).setup().visible().get();

        // the smiley opens the soft keyboard, and the popup over it; a tap on a sticker sends it
        chat.findViewById(R.id.btnEmoji).performClick();
        frames(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        View keyboard = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ViewPager pages = keyboard.findViewById(R.id.keyboardViews);
        frames(() -> page(pages, EmojiPopup.class) != null && page(pages, EmojiPopup.class).getChildCount() > 0);
        page(pages, EmojiPopup.class).getChildAt(0).performClick();
        Devices.waitFor(() -> received(bobReceived, "1294818_key@2x.png") != null);
        assertTrue(received(bobReceived, "1294818_key@2x.png").matches("(?s).*<media.*type='8'.*"));

        // the wallpapers tab: a tap on one makes it this chat's background, and Bob's device is told
        ((TabLayout) keyboard.findViewById(R.id.keyboardTabs)).getTabAt(2).select();
        frames(() -> page(pages, WallpaperTabView.class) != null && page(pages, WallpaperTabView.class).getChildCount() > 0);
        page(pages, WallpaperTabView.class).getChildAt(0).performClick();
        ImageView background = chat.findViewById(R.id.bgImage);
        frames(() -> background.getDrawable() instanceof BitmapDrawable);
        Devices.waitFor(() -> received(bobReceived, "wallpaper") != null);
        assertTrue(received(bobReceived, "wallpaper").contains("https://api.wallpapers.example/public/wallpaper/"));
        bobPhone.disconnect();
    }

    private static String received(List<String> messages, String part) {
        return messages.stream().filter(xml -> xml.contains(part)).findFirst().orElse(null);
    }

    /** Runs the main looper's frames until the condition holds. */
    private static void frames(BooleanSupplier condition) throws InterruptedException {
        Devices.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /** The keyboard popup's page of that kind, while the pager holds it. */
    private static RecyclerView page(ViewPager pages, Class<? extends RecyclerView> kind) {
        for (int i = 0; i < pages.getChildCount(); i++) {
            if (kind.isInstance(pages.getChildAt(i))) return (RecyclerView) pages.getChildAt(i);
        }
        return null;
    }
}
