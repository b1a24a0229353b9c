/*
 * Stand-in for the accessor interface that Realm's annotation processor generates for ChatLists (Realm's native
 * engine can't run on the JVM); the model implements it over its own fields.
 */
package io.realm;

/**
 * Pairs a getter and setter for each chat field; messages and users are RealmLists, while user and
 * event link to single model objects.
 */
public interface com_lanlaria_model_ChatListsRealmProxyInterface {

    String realmGet$id();

    void realmSet$id(String value);

    String realmGet$title();

    void realmSet$title(String value);

    String realmGet$id_user();

    void realmSet$id_user(String value);

    java.util.Date realmGet$createdAt();

    void realmSet$createdAt(java.util.Date value);

    java.util.Date realmGet$updatedAt();

    void realmSet$updatedAt(java.util.Date value);

    String realmGet$username();

    void realmSet$username(String value);

    String realmGet$phoneNumbers();

    void realmSet$phoneNumbers(String value);

    RealmList<com.lanlaria.model.ChatMessages> realmGet$messages();

    void realmSet$messages(RealmList<com.lanlaria.model.ChatMessages> value);

    RealmList<com.lanlaria.model.GroupChatUser> realmGet$users();

    void realmSet$users(RealmList<com.lanlaria.model.GroupChatUser> value);

    String realmGet$wallpaper();

    void realmSet$wallpaper(String value);

    java.util.Date realmGet$silentDate();

    void realmSet$silentDate(java.util.Date value);

    int realmGet$type();

    void realmSet$type(int value);

    com.lanlaria.model.Contacts realmGet$user();

    void realmSet$user(com.lanlaria.model.Contacts value);

    com.lanlaria.model.Event realmGet$event();

    void realmSet$event(com.lanlaria.model.Event value);

    boolean realmGet$eventChat();

    void realmSet$eventChat(boolean value);

    String realmGet$imageUrl();

    void realmSet$imageUrl(String value);

    String realmGet$wallpaper_url();

    void realmSet$wallpaper_url(String value);
}
