/*
 * Builds outgoing Smack chat stanzas from app data and reads sender details back out of incoming
 * ones. createMessageWithId is the shared base: chat type, stanza id, the local user's JID, a
 * userdata extension and a time extension. fromChatMessages builds on that base, adding the body,
 * the recipient and optional style, reply, media, poll, link and mention extensions. The read,
 * chat-state, recording and uploading builders start from a bare Message, so they get no time
 * extension. registerProviders maps element name and namespace pairs to parsers, and it has to run
 * before incoming stanzas are parsed, or extensions such as userdata will not come back as the
 * typed objects that extractSenderInfo casts to.
 */
package com.lanlaria.xmpp;

import com.lanlaria.base.AppPreferences;
import com.lanlaria.base.common.Constants;
import com.lanlaria.helper.DateHelper;
import com.lanlaria.model.ChatMessages;
import com.lanlaria.model.LinkItem;
import com.lanlaria.model.MentionItem;
import com.lanlaria.model.PollAnswers;
import com.lanlaria.model.Polls;
import com.lanlaria.xmpp.extensions.AnswerExtension;
import com.lanlaria.xmpp.extensions.ContactExtension;
import com.lanlaria.xmpp.extensions.LinkExtension;
import com.lanlaria.xmpp.extensions.LocationExtension;
import com.lanlaria.xmpp.extensions.MediaExtension;
import com.lanlaria.xmpp.extensions.MentionExtension;
import com.lanlaria.xmpp.extensions.PollExtension;
import com.lanlaria.xmpp.extensions.ReadExtension;
import com.lanlaria.xmpp.extensions.RecordingExtension;
import com.lanlaria.xmpp.extensions.ReplyExtension;
import com.lanlaria.xmpp.extensions.SettingExtension;
import com.lanlaria.xmpp.extensions.StyleElement;
import com.lanlaria.xmpp.extensions.TimeExtension;
import com.lanlaria.xmpp.extensions.UploadingExtension;
import com.lanlaria.xmpp.extensions.UserData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.stringencoder.Base64;
import org.jivesoftware.smackx.chatstates.ChatState;
import org.jivesoftware.smackx.chatstates.packet.ChatStateExtension;

/**
 * Holds only static builders with no state of their own; the builders read the local user's
 * identity from the AppPreferences singleton each time they are called, so a change there affects
 * every message built afterwards.
 */
class MessageFactory {

    static Message createMessage() {
        // A fresh random UUID per call, so two messages built this way never share a stanza id.
        return createMessageWithId(UUID.randomUUID().toString());
    }

    /**
     * The id becomes the stanza id, so rebuilding a stored message with its saved id sends the
     * same id again. The time extension records the moment of building, not the moment of sending.
     */
    static Message createMessageWithId(String id) {

        Message message = new Message();
        message.setType(Message.Type.chat);
        message.setStanzaId(id);
        message.setFrom(AppPreferences.getInstance().getXmppJid());
        addUserData(message);

        // Extensions
        TimeExtension timeExt = new TimeExtension(Calendar.getInstance());
        message.addExtension(timeExt);

        return message;
    }

    /**
     * The three keys written here ("phone", "displayName", "picUrl") are the same keys that
     * extractSenderInfo reads from an incoming userdata element, so renaming one breaks the other
     * side.
     */
    static void addUserData(Message message) {
        Map<String, String> data = new HashMap<>();
        data.put("phone", AppPreferences.getInstance().getPhoneNumber());
        data.put("displayName", AppPreferences.getInstance().getUsername());
        data.put("picUrl", AppPreferences.getInstance().getProfilePicture());
        UserData userData = new UserData(data);
        message.addExtension(userData);
    }

    /**
     * Turns a stored chat message into a ready-to-send stanza: it starts from the common base and
     * appends one extension per optional feature the message carries, in the order style, reply,
     * media, poll, links, mentions.
     */
    static Message fromChatMessages(ChatMessages msg) {

        // create message
        String uuid = msg.getMessageID();
        // A stored message without an id still gets a unique stanza id. The media block below
        // reuses this same id.
        if (uuid == null || uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
        }

        Message message = MessageFactory.createMessageWithId(uuid);
        message.setBody(msg.getMessage());
        message.setTo(msg.getReceiver());

        // A style value of zero or below means plain text, and then no style element is added.
        if (msg.getStyle() > 0) {
            message.addExtension(new StyleElement(msg.getStyle()));
        }

        if (msg.getReplyTo() != null) {
            // Only the replied-to message's id travels; the receiver has to resolve it against its
            // own copy.
            message.addExtension(new ReplyExtension(msg.getReplyTo().getMessageID()));
        }

        if (msg.getMedia() != null) {

            // The media type is stored as a numeric string. It is parsed here to choose an
            // element, and the raw string is also sent under "type"; a non-numeric value throws
            // NumberFormatException.
            Constants.MessageType mediaType = Constants.MessageType.fromIndex(Integer.parseInt(msg.getMedia().getType()));
            Map<String, String> data = new HashMap<>();
            data.put("name", msg.getMedia().getName());
            data.put("type", msg.getMedia().getType());
            data.put("url", msg.getMedia().getUrl());
            // The media id is the stanza id chosen above, so the media element and its message
            // carry the same id.
            data.put("id", uuid);

            // The thumbnail is always present in the map, either Base64-encoded bytes or an empty
            // string, so readers of the "thumb" key never see it missing.
            if (msg.getMedia().getThumb() != null) {
                data.put("thumb", Base64.encodeToString(msg.getMedia().getThumb()));
            } else {
                data.put("thumb", "");
            }

            ExtensionElement element = null;
            // Sticker, photo, video, audio and gif all share the generic media element with the
            // whole data map; contact and location each get their own element instead.
            switch (mediaType) {
                case Sticker:
                case Photo:
                case Video:
                case Audio:
                case Gif:
                    element = new MediaExtension(data);
                    break;
                case Contact:
                    // A contact carries only its name and the encoded thumbnail; its second and
                    // third fields are sent as empty strings.
                    element = new ContactExtension(
                            msg.getMedia().getName(),
                            "",
                            "",
                            data.get("thumb") // base64 encoded
                    );
                    break;
                case Location:
                    // The location comes from the message's own coordinates, not from the media
                    // map built above.
                    element = new LocationExtension(
                            msg.getLatitude(),
                            msg.getLongitude()
                    );
            }

            message.addExtension(element);
        }

        if (msg.getPoll() != null) {
            // Poll
            Polls poll = msg.getPoll();

            Map<String, String> pollData = new HashMap<>();
            pollData.put("id", poll.getId());
            pollData.put("question", poll.getQuestion());
            // The poll date is sent as UTC text through DateHelper, so the receiver does not
            // depend on the sender's time zone.
            pollData.put("date", DateHelper.formatUtcDateTime(poll.getDate()));
            pollData.put("owner", poll.getOwnerId());
            pollData.put("type", poll.getType());
            // The boolean flag travels as "1" or "0".
            pollData.put("multiple", poll.isMultiple() ? "1" : "0");

            // Answers
            List<AnswerExtension> answersData = new ArrayList<>();
            // Each answer becomes its own AnswerExtension with an id and a value, in the order the
            // poll returns them.
            for (PollAnswers answer : poll.getAnswers()) {
                Map<String, String> map = new HashMap<>();
                map.put("id", answer.getId());
                map.put("value", answer.getAnswer());
                answersData.add(new AnswerExtension(map));
            }
            message.addExtension(new PollExtension(pollData, answersData));
        }

        // Links
        List<LinkItem> links = msg.getLinks();
        // Each link becomes a separate extension; the loop expects a list, which is empty when
        // there are no links.
        for (LinkItem link : links) {
            message.addExtension(new LinkExtension(link.getUrl(), link.getTitle(), link.getDescription()));
        }

        // Mentions
        List<MentionItem> mentions = msg.getMentions();
        for (MentionItem mention : mentions) {
            // Each mention carries the mentioned user's uuid and username plus the start and end
            // of its range in the body text.
            message.addExtension(new MentionExtension(mention.getUser().getUuid(), mention.getUser().getUsername(), mention.getRangeStart(), mention.getRangeEnd()));
        }

        return message;
    }

    static Message createWallpaperMessage(String wallUrl, String receiver, boolean isGroup) {
        Message message = createMessage();

        message.setBody("");
        String jid = String
                .valueOf(receiver) +
                "@" +
                (isGroup ? "conference." : "") +
                "node0.chat.example";

        message.setTo(jid);

        Map<String, String> data = new HashMap<>();
        data.put("url", wallUrl);

        // The setting kind "wallpaper" tells the receiver how to read the data map, which holds
        // only the image URL.
        SettingExtension settings = new SettingExtension("wallpaper", data);
        message.addExtension(settings);

        return message;
    }

    /**
     * Builds a read receipt: chat type, the local user as sender and a single read extension
     * naming the message. This builder sets no stanza id, no time and no user data.
     */
    static Message createReadMessage(String sender, String messageID) {
        Message message = new Message();
        message.addExtension(new ReadExtension(messageID));
        message.setFrom(AppPreferences.getInstance().getXmppJid());
        message.setTo(sender);
        message.setType(Message.Type.chat);

        return message;
    }

    /**
     * The sender argument is the address that receives the chat state. The isGroup flag picks the
     * groupchat type so the state can go to a room; user data is attached so receivers can show
     * who is typing.
     */
    static Message createChatStateMessage(ChatState state, String sender, boolean isGroup) {
        Message message = new Message();
        message.addExtension(new ChatStateExtension(state));
        message.setFrom(AppPreferences.getInstance().getXmppJid());
        message.setTo(sender);
        MessageFactory.addUserData(message);
        if (isGroup) {
            message.setType(Message.Type.groupchat);
        } else {
            message.setType(Message.Type.chat);
        }

        return message;
    }

    /**
     * Follows the same pattern as the chat-state builder, but the payload is the empty recording
     * element in place of a chat state.
     */
    static Message createRecordingMessage(String sender, boolean isGroup) {
        Message message = new Message();
        message.addExtension(new RecordingExtension());
        message.setFrom(AppPreferences.getInstance().getXmppJid());
        message.setTo(sender);
        MessageFactory.addUserData(message);
        if (isGroup) {
            message.setType(Message.Type.groupchat);
        } else {
            message.setType(Message.Type.chat);
        }

        return message;
    }

    /**
     * Follows the same pattern as the recording builder, but with the uploading element.
     */
    static Message createUploadingMessage(String sender, boolean isGroup) {
        Message message = new Message();
        message.addExtension(new UploadingExtension());
        message.setFrom(AppPreferences.getInstance().getXmppJid());
        message.setTo(sender);
        MessageFactory.addUserData(message);
        if (isGroup) {
            message.setType(Message.Type.groupchat);
        } else {
            message.setType(Message.Type.chat);
        }

        return message;
    }

    static HashMap<String, String> extractSenderInfo(Message message) {
        final HashMap<String, String> map = new HashMap<>();
        String userJid = "";
        String groupJid = "";

        if(message.getFrom().getDomain().toString().contains("conference")){
            // in room - extract message sender and group jid
            try {
                // In a room JID the local part names the group.
                groupJid = message.getFrom().getLocalpartOrThrow().toString();
            } catch (IllegalStateException e) {
                // group jid stays empty
            }

            try {
                // In a room JID the resource names the member who sent the message.
                userJid = message.getFrom().getResourceOrThrow().toString();
            } catch (IllegalStateException e) {
                // a message from the room itself (its subject, a change of its settings): sender stays empty
            }
        } else {
            // not in a room, extract only message sender info
            try {
                // The bare JID drops the device resource, so the same user gives the same sender
                // key from any client.
                userJid = message.getFrom().asBareJid().toString();
            } catch (IllegalStateException e) {
                // sender stays empty
            }
        }
        // Defaults come first, so every key is present even when the stanza has no userdata.
        map.put("sender", userJid);
        map.put("event", groupJid);
        map.put("phone", "");
        map.put("name", "Sconosciuto");
        map.put("pic_url", "");

        // The defaults are replaced only when the stanza carries a parsed userdata element; a key
        // missing from that element turns its entry into null.
        if (message.hasExtension("userdata", "jabber:client")) {
            UserData userData = (UserData) message.getExtension("userdata", "jabber:client");
            Map<String, String> data = userData.getData();
            map.put("phone", data.get("phone"));
            map.put("name", data.get("displayName"));
            map.put("pic_url", data.get("picUrl"));
        }
        return map;
    }

    /**
     * Registers a parser for every custom element the app expects. Several elements are registered
     * under more than one namespace, so they parse the same way whether they sit directly in a
     * message (jabber:client), in a pubsub payload or in a pubsub#event notification.
     */
    static void registerProviders() {
        ProviderManager.addExtensionProvider("time","urn:xmpp:time",new com.lanlaria.xmpp.provider.TimeProvider());
        ProviderManager.addExtensionProvider("settings", "jabber:client", new com.lanlaria.xmpp.provider.SettingProvider());
        ProviderManager.addExtensionProvider("event", "jabber:client", new com.lanlaria.xmpp.provider.EventProvider());
        ProviderManager.addExtensionProvider("userdata", "jabber:client", new com.lanlaria.xmpp.provider.UserDataProvider());
        ProviderManager.addExtensionProvider("read", "jabber:client", new com.lanlaria.xmpp.provider.ReadProvider());
        ProviderManager.addExtensionProvider("media", "jabber:client", new com.lanlaria.xmpp.provider.MediaProvider());
        ProviderManager.addExtensionProvider("poll", "http://jabber.org/protocol/pubsub", new com.lanlaria.xmpp.provider.PollProvider());
        ProviderManager.addExtensionProvider("answer", "http://jabber.org/protocol/pubsub", new com.lanlaria.xmpp.provider.AnswerProvider());
        ProviderManager.addExtensionProvider("pollanswers", "http://jabber.org/protocol/pubsub", new com.lanlaria.xmpp.provider.PollAnswersProvider());
        ProviderManager.addExtensionProvider("pollanswer", "http://jabber.org/protocol/pubsub", new com.lanlaria.xmpp.provider.PollAnswerProvider());
        ProviderManager.addExtensionProvider("nodeInvitedUsers", "http://jabber.org/protocol/pubsub", new com.lanlaria.xmpp.provider.NodeInvitedUserProvider());
        ProviderManager.addExtensionProvider("groupchatuser", "jabber:client", new com.lanlaria.xmpp.provider.GroupChatUserProvider());
        ProviderManager.addExtensionProvider("nodePresence", "http://jabber.org/protocol/pubsub", new com.lanlaria.xmpp.provider.NodePresenceProvider());
        ProviderManager.addExtensionProvider("contact", "jabber:client", new com.lanlaria.xmpp.provider.ContactProvider());
        ProviderManager.addExtensionProvider("location", "jabber:client", new com.lanlaria.xmpp.provider.LocationProvider());
        ProviderManager.addExtensionProvider("administratorUserAction", "jabber:client", new com.lanlaria.xmpp.provider.AdministratorUserActionProvider());

        // The recording and uploading states use their own namespace, matching the elements that
        // createRecordingMessage and createUploadingMessage send.
        ProviderManager.addExtensionProvider("recording", "frind:mediachatstate", new com.lanlaria.xmpp.provider.RecordingExtensionProvider());
        ProviderManager.addExtensionProvider("uploading", "frind:mediachatstate", new com.lanlaria.xmpp.provider.UploadingExtensionProvider());

        ProviderManager.addExtensionProvider("media", "http://jabber.org/protocol/pubsub", new com.lanlaria.xmpp.provider.MediaProvider());
        ProviderManager.addExtensionProvider("settings", "http://jabber.org/protocol/pubsub", new com.lanlaria.xmpp.provider.SettingProvider());
        ProviderManager.addExtensionProvider("contact", "http://jabber.org/protocol/pubsub", new com.lanlaria.xmpp.provider.ContactProvider());
        ProviderManager.addExtensionProvider("location", "http://jabber.org/protocol/pubsub", new com.lanlaria.xmpp.provider.LocationProvider());
        ProviderManager.addExtensionProvider("administratorUserAction", "http://jabber.org/protocol/pubsub", new com.lanlaria.xmpp.provider.AdministratorUserActionProvider());
        ProviderManager.addExtensionProvider("groupchatuser", "http://jabber.org/protocol/pubsub", new com.lanlaria.xmpp.provider.GroupChatUserProvider());
        ProviderManager.addExtensionProvider("settings", "http://jabber.org/protocol/pubsub#event", new com.lanlaria.xmpp.provider.SettingProvider());
        ProviderManager.addExtensionProvider("userdata", "http://jabber.org/protocol/pubsub#event", new com.lanlaria.xmpp.provider.UserDataProvider());
        ProviderManager.addExtensionProvider("media", "http://jabber.org/protocol/pubsub#event", new com.lanlaria.xmpp.provider.MediaProvider());
        ProviderManager.addExtensionProvider("nodePresence", "http://jabber.org/protocol/pubsub#event", new com.lanlaria.xmpp.provider.NodePresenceProvider());
        ProviderManager.addExtensionProvider("poll", "http://jabber.org/protocol/pubsub#event", new com.lanlaria.xmpp.provider.PollProvider());
        ProviderManager.addExtensionProvider("answer", "http://jabber.org/protocol/pubsub#event", new com.lanlaria.xmpp.provider.AnswerProvider());
        ProviderManager.addExtensionProvider("pollanswers", "http://jabber.org/protocol/pubsub#event", new com.lanlaria.xmpp.provider.PollAnswersProvider());
        ProviderManager.addExtensionProvider("pollanswer", "http://jabber.org/protocol/pubsub#event", new com.lanlaria.xmpp.provider.PollAnswerProvider());
        ProviderManager.addExtensionProvider("nodeInvitedUsers", "http://jabber.org/protocol/pubsub#event", new com.lanlaria.xmpp.provider.NodeInvitedUserProvider());
        ProviderManager.addExtensionProvider("groupchatuser", "http://jabber.org/protocol/pubsub#event", new com.lanlaria.xmpp.provider.GroupChatUserProvider());
        ProviderManager.addExtensionProvider("contact", "http://jabber.org/protocol/pubsub#event", new com.lanlaria.xmpp.provider.ContactProvider());
        ProviderManager.addExtensionProvider("location", "http://jabber.org/protocol/pubsub#event", new com.lanlaria.xmpp.provider.LocationProvider());
        ProviderManager.addExtensionProvider("administratorUserAction", "http://jabber.org/protocol/pubsub#event", new com.lanlaria.xmpp.provider.AdministratorUserActionProvider());
        ProviderManager.addExtensionProvider("pingreply", "jabber:client", new com.lanlaria.xmpp.provider.PingReplyProvider());
        ProviderManager.addExtensionProvider("ping","jabber:client",new com.lanlaria.xmpp.provider.PingProvider());

        // These parsers cover the elements that fromChatMessages adds for style, links, mentions
        // and replies, so outgoing and incoming messages use the same names and namespaces.
        ProviderManager.addExtensionProvider("style", "frind:messagestyle", new com.lanlaria.xmpp.provider.StyleElementProvider());
        ProviderManager.addExtensionProvider("link", "frind:messagelink", new com.lanlaria.xmpp.provider.LinkExtensionProvider());
        ProviderManager.addExtensionProvider("mention", "frind:messagemention", new com.lanlaria.xmpp.provider.MentionExtensionProvider());
        ProviderManager.addExtensionProvider("reply", "frind:messagereply", new com.lanlaria.xmpp.provider.ReplyExtensionProvider());
    }
}
