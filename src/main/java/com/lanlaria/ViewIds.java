/*
 * Copies resource ids and styleable arrays from R into constants, grouped under ViewIds, its
 * nested Ids class and Styleable, so views and holders can reach them through these names. All
 * members are static, no state changes after class loading, and none of the three classes can be
 * instantiated.
 */
package com.lanlaria;

/**
 * View ids under the names the views and holders use; each one is the R.id of the same name.
 */
public final class ViewIds {

    /**
     * Each constant is read from R.id when ViewIds is first loaded. If a layout id is removed or
     * renamed, the matching R.id reference here stops compiling, so this list has to change
     * together with the layouts.
     */
    public static final int actionBtnGroup = R.id.actionBtnGroup;
    public static final int addrGroup = R.id.addrGroup;
    public static final int addressTitle = R.id.addressTitle;
    public static final int authorImg = R.id.authorImg;
    public static final int authorText = R.id.authorText;
    public static final int buttonAct = R.id.buttonAct;
    public static final int contactListView = R.id.contactListView;
    public static final int createPollBtn = R.id.createPollBtn;
    public static final int dateGroup = R.id.dateGroup;
    public static final int descGroup = R.id.descGroup;
    public static final int descText = R.id.descText;
    public static final int detailsPos1 = R.id.detailsPos1;
    public static final int detailsPos2 = R.id.detailsPos2;
    public static final int eventCalText = R.id.eventCalText;
    public static final int eventCalTitle = R.id.eventCalTitle;
    public static final int eventChatBtn = R.id.eventChatBtn;
    public static final int eventDataDesc = R.id.eventDataDesc;
    public static final int eventDataImage = R.id.eventDataImage;
    public static final int eventDataSubtitle = R.id.eventDataSubtitle;
    public static final int eventDataTitle = R.id.eventDataTitle;
    public static final int eventDay = R.id.eventDay;
    public static final int eventMapText = R.id.eventMapText;
    public static final int eventMapTitle = R.id.eventMapTitle;
    public static final int eventMaybeBtn = R.id.eventMaybeBtn;
    public static final int eventMonth = R.id.eventMonth;
    public static final int eventYesBtn = R.id.eventYesBtn;
    /**
     * The name keeps the underscore form of the layout id, like the link_ and reply_ ids below, so
     * it matches R.id exactly.
     */
    public static final int folding_cell = R.id.folding_cell;
    public static final int gifImageView = R.id.gifImageView;
    public static final int imgPreviewLayout = R.id.imgPreviewLayout;
    public static final int link_bg = R.id.link_bg;
    public static final int link_desc = R.id.link_desc;
    public static final int link_group = R.id.link_group;
    public static final int link_title = R.id.link_title;
    public static final int link_url = R.id.link_url;
    public static final int locGroup = R.id.locGroup;
    public static final int locationTitle = R.id.locationTitle;
    public static final int mainImage = R.id.mainImage;
    public static final int mapGroup = R.id.mapGroup;
    public static final int mapView = R.id.mapView;
    /**
     * message_text also appears in Ids below and in ModuleRes.ViewIds. All three hold
     * R.id.message_text, so a holder finds the same view whichever name it uses.
     */
    public static final int message_text = R.id.message_text;
    public static final int participantsText = R.id.participantsText;
    public static final int profileImg = R.id.profileImg;
    public static final int pubDateText = R.id.pubDateText;
    public static final int readingData = R.id.readingData;
    public static final int readingImg = R.id.readingImg;
    public static final int readingUser = R.id.readingUser;
    public static final int reply_bg = R.id.reply_bg;
    public static final int reply_group = R.id.reply_group;
    public static final int reply_image = R.id.reply_image;
    public static final int reply_name = R.id.reply_name;
    public static final int reply_text = R.id.reply_text;
    public static final int setPlaceBtn = R.id.setPlaceBtn;
    public static final int textAddress = R.id.textAddress;
    public static final int textLocation = R.id.textLocation;
    public static final int titleText = R.id.titleText;
    public static final int userListView = R.id.userListView;

    /**
     * The same ids, for the holders that name them through ViewIds.Ids.
     */
    public static final class Ids {

        /**
         * These four repeat ids already exposed elsewhere: message_text above, and contactCheck,
         * contactName and contactStatus in ModuleRes.ViewIds. The values are identical; this class
         * only offers another name for them.
         */
        public static final int contactCheck = R.id.contactCheck;
        public static final int contactName = R.id.contactName;
        public static final int contactStatus = R.id.contactStatus;
        public static final int message_text = R.id.message_text;

        private Ids() {
        }
    }

    /**
     * The styleables the custom views read their attributes with.
     */
    public static final class Styleable {

        /**
         * These fields hold references to the R.styleable arrays, not copies. Writing to an
         * element here would change what every reader of R.styleable sees, so treat the arrays as
         * read-only.
         */
        public static final int[] CircularTextView = R.styleable.CircularTextView;
        public static final int[] ProgressProfileView = R.styleable.ProgressProfileView;

        private Styleable() {
        }
    }

    /**
     * The private constructor, like those of Ids and Styleable, prevents instances; the classes
     * only hold constants.
     */
    private ViewIds() {
    }
}
