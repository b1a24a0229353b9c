/*
 * Lists named events, each constant holding its lowercase string in eventName; constants sharing a
 * prefix are kept together.
 */
package com.lanlaria.base.common

enum class EventName(val eventName : String){

    /**
     * Each string is its constant's name in lowercase; nothing in the enum enforces that match, so
     * keep it by hand when adding entries.
     */
    REG_1("reg_1"),
    REG_2("reg_2"),
    REG_3("reg_3"),
    REG_4("reg_4"),

    WALK_LOC("walk_loc"),
    WALK_FB("walk_fb"),
    WALK_CALENDAR("walk_calendar"),
    WALK_VOIP("walk_voip"),

    // tab selections
    TAB_PING("tab_ping"),
    TAB_CHAT("tab_chat"),
    TAB_CONTACTS("tab_contacts"),
    TAB_SETTINGS("tab_settings"),

    BUTTON_PING("button_ping"),

    PING_CREATED("ping_created"),
    START_VOIP("start_voip"), // start voip call
    ANSWER_VOIP("answer_voip"), // answer voip call
    CLOSE_VOIP("close_voip"), // close voip call

    PING_VIEW("ping_view"),
    PING_ACCEPT("ping_accept"),
    PING_LINK_SHARE("ping_link_share"),
    PING_INVITE_SEL("ping_invite_sel"),
    PING_INVITE_COMPLETE("ping_invite_complete"),

    EVT_DATE_VIEW("evt_date_view"),
    EVT_LOC_VIEW("evt_loc_view"),
    EVT_PEOPLE_VIEW("evt_people_view"),
    EVT_POLL_VIEW("evt_poll_view"),
    EVT_INFO_VIEW("evt_info_view")
}
