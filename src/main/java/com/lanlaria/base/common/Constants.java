/*
 * Holds the shared enumerations and tables that the rest of the app uses for statuses, settings
 * keys, ping codes and option labels. The enums come in three kinds: ones decoded from a position
 * with fromIndex, ones whose toString yields a fixed text value, and ones carrying an explicit int
 * code through getValue. The int arrays at the end hold Android string resource ids for option
 * labels. Beside them sit the AWS region and the byte array that RealmManager passes as its
 * encryption key.
 */
package com.lanlaria.base.common;

import com.amazonaws.regions.Regions;
import com.lanlaria.base.R;

@SuppressWarnings("unused")
public class Constants {

    public enum ConnectionStatus {

        Disconnected,
        Connecting,
        Connected;

        /**
         * Cached result of values(); each call to values() returns a fresh array copy, so caching
         * it avoids an allocation on every lookup.
         */
        private static ConnectionStatus[] VALUES = values();

    }

    public enum ChatListsType {

        Single,
        Group;

        private static ChatListsType[] VALUES = values();

    }

    public enum MessageType {

        Text,
        Photo,
        Video,
        Audio,
        Location,
        Contact,
        Poll,
        Status,
        Sticker,
        Ping,
        System,
        Gif,
        FancyText;

        private static MessageType[] VALUES = values();

        /**
         * Maps a stored position back to its constant by ordinal, e.g. fromIndex(2) gives Video;
         * an index outside 0..12 throws ArrayIndexOutOfBoundsException, and adding or reordering
         * constants shifts what every index decodes to.
         */
        public static MessageType fromIndex(int i) {
            return VALUES[i];
        }

    }

    public enum MessageStatus {

        Wait,
        Sent,
        Delivered,
        Read,
        Fail,
        Received;

        private static MessageStatus[] VALUES = values();

        /**
         * Same ordinal lookup: 3 gives Read, and only 0..5 are valid.
         */
        public static MessageStatus fromIndex(int i) {
            return VALUES[i];
        }

    }

    public enum EventUserStatus {

        Invited,
        Accepted,
        Maybe,
        Declined,
        Found;

        private static EventUserStatus[] VALUES = values();

        /**
         * Ordinal lookup valid for 0..4, e.g. 4 gives Found.
         */
        public static EventUserStatus fromIndex(int i) {
            return VALUES[i];
        }

    }

    public enum EventUserAction {

        Join("Join"),
        Leave("Leave"),
        Maybe("Maybe");

        private String value;

        EventUserAction(String value) {
            this.value = value;
        }

        /**
         * Returns the stored text instead of the constant name, so renaming a constant would not
         * change its text; for these three the two currently match.
         */
        @Override
        public String toString() {
            return value;
        }

    }

    public enum EventUpdateStatus {

        NotUpdated,
        Updated,
        IsSyncing;

        private static EventUpdateStatus[] VALUES = values();

        /**
         * Ordinal lookup valid for 0..2, e.g. 2 gives IsSyncing.
         */
        public static EventUpdateStatus fromIndex(int i) {
            return VALUES[i];
        }

    }

    /**
     * Each constant's text equals its own name, so toString and name() return the same string
     * here.
     */
    public enum NotificationType {

        NOTIFICATION_MESSAGE("NOTIFICATION_MESSAGE"),
        NOTIFICATION_PING("NOTIFICATION_PING"),
        NOTIFICATION_PING_REPLY("NOTIFICATION_PING_REPLY"),
        NOTIFICATION_AUDIO("NOTIFICATION_AUDIO"),
        NOTIFICATION_VIDEO("NOTIFICATION_VIDEO"),
        NOTIFICATION_PHOTO("NOTIFICATION_PHOTO"),
        NOTIFICATION_LOCATION("NOTIFICATION_LOCATION"),
        NOTIFICATION_CONTACT("NOTIFICATION_CONTACT"),
        NOTIFICATION_POLL("NOTIFICATION_POLL"),
        NOTIFICATION_PINGEVENT("NOTIFICATION_PINGEVENT"),
        NOTIFICATION_BACKGROUND("NOTIFICATION_BACKGROUND"),
        NOTIFICATION_STICKER("NOTIFICATION_STICKER"),
        NOTIFICATION_EVENT("NOTIFICATION_EVENT"),
        NOTIFICATION_EVENT_CANCELED("NOTIFICATION_EVENT_CANCELED"),
        NOTIFICATION_UPDATE_EVENT("NOTIFICATION_UPDATE_EVENT"),
        NOTIFICATION_GROUP_POLL("NOTIFICATION_GROUP_POLL"),
        NOTIFICATION_GROUP_POLL_ANSWER("NOTIFICATION_GROUP_POLL_ANSWER"),
        NOTIFICATION_INCOMING_CALL("NOTIFICATION_INCOMING_CALL"),
        NEW_USER("NEW_USER");

        private String value;

        NotificationType(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }

    }

    public enum MediaStatus {

        Uploading,
        Uploaded,
        Cancelled,
        Failed,
        Paused,
        Downloading,
        Downloaded,
        Transcoding;

        private static MediaStatus[] VALUES = values();

        /**
         * Ordinal lookup valid for 0..7, e.g. 6 gives Downloaded.
         */
        public static MediaStatus fromIndex(int i) {
            return VALUES[i];
        }

    }

    /**
     * Keys of per-user settings whose text differs from the constant name in spelling and case,
     * e.g. Ping_Range gives PING_RANGE, so toString and not name() produces the key text.
     */
    public enum ConfigUserKey {

        Chat_Save_Media("CHAT_SAVE_MEDIA"),

        Notification_Message("NOTIFICATION_MESSAGE"),
        Notification_Event("NOTIFICATION_EVENT"),
        Notification_Ping("NOTIFICATION_PING"),

        Ping_Range("PING_RANGE"),
        Ping_Duration("PING_DURATION"),

        Ping_Localization_type("PING_LOCALIZATION_TYPE"),
        Ping_Autopong("PING_AUTOPONG"),
        Ping_Time("PING_TIME"),
        Ping_Autopong_Message("PING_AUTOPONG_MESSAGE"),
        Ping_Autopong_To("PING_AUTOPONG_TO"),
        Ping_Autopong_Valid("PING_AUTOPONG_VALID"),
        Ping_Autopong_Users("PING_AUTOPONG_USERS"),
        Event_Allowed_From("EVENT_ALLOWED_FROM"),
        Event_Allowed_Lists("EVENT_ALLOWED_LISTS"),
        Contacts_From_Fb("CONTACTS_FROM_FACEBOOK"),
        Default_Calendar_Id("DEFAULT_CALENDAR_ID"),
        Event_Use_Calendar("EVENT_USE_CALENDAR");

        private String value;

        ConfigUserKey(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }

    }

    /**
     * Text forms TRUE and FALSE for boolean settings, returned by toString.
     */
    public enum ConfigUserBoolean {

        True("TRUE"),
        False("FALSE");

        private String value;

        ConfigUserBoolean(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }

    }

    /**
     * Text values ALL, CONTACTS, SELECTED and NOONE; FILTER_LABELS follows this declaration order,
     * so reordering these constants requires reordering that array too.
     */
    public enum ConfigUserFilter {

        All("ALL"),
        Contacts("CONTACTS"),
        Selected("SELECTED"),
        NoOne("NOONE");

        private String value;

        ConfigUserFilter(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }

    }

    /**
     * Carries no text, code or lookup, unlike most enums here; only the constant itself identifies
     * an action.
     */
    public enum ItemActions {

        ToggleSelect,
        Add,

        PhotoClick,
        ToggleNearFriends,
        EventLink,
        SetPollDate,
        PingAccept,
        PingDecline,
        EventAccept,
        EventMaybe,
        EventChat,
        ReplyClick,
        LinkFetched,
        ShowImage

    }

    /**
     * Text values USING_APP and ALWAYS come from toString; the lower-case constant names differ
     * from them.
     */
    public enum ConfigUserPingLocalizationType {

        usingApp("USING_APP"),
        always("ALWAYS");

        private String value;

        ConfigUserPingLocalizationType(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }

    }

    /**
     * Explicit int codes start at 1, so getValue differs from the ordinal: Out has ordinal 0 but
     * value 1.
     */
    public enum PingType {

        Out(1),
        In(2);

        private int value;

        PingType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

    }

    /**
     * Codes 1..5 run one above the ordinal, e.g. Expired has ordinal 4 and value 5; no lookup from
     * a code back to a constant is defined here.
     */
    public enum PingState {

        Wait(1),
        Accepted(2),
        Deny(3),
        Autopong(4),
        Expired(5);

        private int value;

        PingState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

    }

    public enum PingCategory {

        Simple,
        Event,
        Locate,
        Activity;

        private static PingCategory[] VALUES = values();

    }

    public enum AdministratorUserAction {

        SetAdmin("setadmin"),
        UnSetAdmin("unsetadmin"),
        Ban(""),
        UnBan("unban");

        private String value;

        AdministratorUserAction(String value) {
            this.value = value;
        }

        /**
         * Linear scan in declaration order comparing each constant's text with the argument, e.g.
         * setadmin gives SetAdmin; returns null when nothing matches, including for a null
         * argument, since equals(null) is false.
         */
        public static AdministratorUserAction fromValue(String value) {
            for (AdministratorUserAction action : values()) {
                if (action.value.equals(value)) {
                    return action;
                }
            }

            return null;
        }

        @Override
        public String toString() {
            return value;
        }

    }

    public enum PollCategory {
        Date(""),
        Text(""),
        Location(""),
        Photo("");

        private String value;

        PollCategory(String value) {
            this.value = value;
        }

        /**
         * Same scan as AdministratorUserAction.fromValue, returning null when no constant's text
         * matches.
         */
        public static PollCategory fromValue(String value) {
            for (PollCategory category : PollCategory.values()) {
                if (category.value.equals(value)) {
                    return category;
                }
            }

            return null;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    public enum SelectionType {

        Normal,
        Delete

    }

    /**
     * RealmManager passes this array as the encryption key both when opening default.realm.enc and
     * when writing encrypted copies and backups, so all of those files share one key.
     */
    public static final byte[] EMPTY_KEY = {};

    /**
     * AWS region fixed to US_EAST_1 for any SDK client that reads it.
     */
    public final static Regions REGION = Regions.US_EAST_1;

    /**
     * Tables of Android string resource ids for option labels: four entries for range and for
     * duration, two for allowed-from and three for allowed-lists.
     */
    public static int[] RANGE_OPTION_IDS = {R.string.qui, R.string.moltovicino, R.string.vicini, R.string.inzona};
    public static int[] DURATION_OPTION_IDS = {R.string.min1, R.string.min2, R.string.min3, R.string.min4};
    public static int[] ALLOWED_FROM_IDS = {R.string.achiunque, R.string.solorubrica};
    public static int[] ALLOWED_LIST_IDS = {R.string.dachiunque, R.string.solodarubrica, R.string.danessuno};

    /**
     * Labels of the "who can invite me to events" choices, in ConfigUserFilter order: All,
     * Contacts, Selected, NoOne.
     */
    public static final int[] FILTER_LABELS = {R.string.filter_all, R.string.filter_contacts, R.string.filter_selected, R.string.filter_noone};

    /**
     * Labels of the near-friends radius choices: 500 m, 1 km, 5 km, 10 km.
     */
    public static final int[] NEAR_FRIENDS_RANGES = {R.string.near_friends_500m, R.string.near_friends_1km, R.string.near_friends_5km, R.string.near_friends_10km};
}
