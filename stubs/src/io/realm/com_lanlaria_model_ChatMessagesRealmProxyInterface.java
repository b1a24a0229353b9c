/*
 * Stand-in for the accessor interface that Realm's annotation processor generates for ChatMessages (Realm's native
 * engine can't run on the JVM); the model implements it over its own fields.
 */
package io.realm;

/**
 * Pairs a getter and setter for each message field; media, poll, chatList, author and replyTo link
 * to single model objects, while links and mentions are RealmLists.
 */
public interface com_lanlaria_model_ChatMessagesRealmProxyInterface {

    String realmGet$messageID();

    void realmSet$messageID(String value);

    String realmGet$receiver();

    void realmSet$receiver(String value);

    String realmGet$sender();

    void realmSet$sender(String value);

    String realmGet$message();

    void realmSet$message(String value);

    String realmGet$latitude();

    void realmSet$latitude(String value);

    String realmGet$longitude();

    void realmSet$longitude(String value);

    boolean realmGet$readByMe();

    void realmSet$readByMe(boolean value);

    boolean realmGet$readByDest();

    void realmSet$readByDest(boolean value);

    boolean realmGet$deliver();

    void realmSet$deliver(boolean value);

    String realmGet$messageStatus();

    void realmSet$messageStatus(String value);

    java.util.Date realmGet$time();

    void realmSet$time(java.util.Date value);

    String realmGet$messageType();

    void realmSet$messageType(String value);

    int realmGet$style();

    void realmSet$style(int value);

    com.lanlaria.model.MediaItems realmGet$media();

    void realmSet$media(com.lanlaria.model.MediaItems value);

    com.lanlaria.model.Polls realmGet$poll();

    void realmSet$poll(com.lanlaria.model.Polls value);

    com.lanlaria.model.ChatLists realmGet$chatList();

    void realmSet$chatList(com.lanlaria.model.ChatLists value);

    com.lanlaria.model.GroupChatUser realmGet$author();

    void realmSet$author(com.lanlaria.model.GroupChatUser value);

    com.lanlaria.model.ChatMessages realmGet$replyTo();

    void realmSet$replyTo(com.lanlaria.model.ChatMessages value);

    RealmList<com.lanlaria.model.LinkItem> realmGet$links();

    void realmSet$links(RealmList<com.lanlaria.model.LinkItem> value);

    RealmList<com.lanlaria.model.MentionItem> realmGet$mentions();

    void realmSet$mentions(RealmList<com.lanlaria.model.MentionItem> value);
}
