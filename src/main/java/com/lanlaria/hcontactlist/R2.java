/*
 * Holds integer resource identifiers grouped by kind into nested id, layout and drawable classes,
 * read as R2.id.name and so on. Most fields have literal initializers and are compile-time
 * constants that the compiler copies into any class reading them. A few are blank finals filled in
 * by their nested class's static block, which makes them ordinary runtime reads. There are no
 * methods and no instance state, so nothing depends on call order beyond Java class
 * initialisation.
 */
package com.lanlaria.hcontactlist;

/**
 * No constructor is declared, so Java supplies a public no-argument one; the class carries only
 * static data, and an instance would hold nothing.
 */
public final class R2 {
    /**
     * Values rise down this list, in the same order as the names' ASCII sort (uppercase ROUND
     * comes first), but with gaps. For example, action_bar_title is 2131296275 and the next entry,
     * action_container, is 2131296280, so no id can be worked out from a neighbour's.
     */
    public static final class id {
        public static final int ROUND = 2131296260;
        public static final int action_bar = 2131296269;
        public static final int action_bar_activity_content = 2131296270;
        public static final int action_bar_container = 2131296271;
        public static final int action_bar_root = 2131296272;
        public static final int action_bar_spinner = 2131296273;
        public static final int action_bar_subtitle = 2131296274;
        public static final int action_bar_title = 2131296275;
        public static final int action_container = 2131296280;
        public static final int action_context_bar = 2131296281;
        public static final int action_divider = 2131296284;
        public static final int action_image = 2131296286;
        public static final int action_menu_divider = 2131296287;
        public static final int action_menu_presenter = 2131296288;
        public static final int action_mode_bar = 2131296289;
        public static final int action_mode_bar_stub = 2131296290;
        public static final int action_mode_close_button = 2131296291;
        public static final int action_text = 2131296298;
        public static final int actions = 2131296301;
        public static final int activity_chooser_view_content = 2131296302;
        public static final int add = 2131296303;
        public static final int add_contact = 2131296304;
        public static final int alertTitle = 2131296310;
        public static final int async = 2131296319;
        public static final int blocking = 2131296350;
        public static final int bottom = 2131296351;
        public static final int buttonPanel = 2131296398;
        public static final int checkbox = 2131296425;
        public static final int chronometer = 2131296426;
        /**
         * Blank final: with no initializer it is not a constant variable. Java requires the static
         * block below to assign it exactly once before initialisation finishes, and dropping that
         * assignment is a compile error.
         */
        public static final int contactImage;
        /**
         * Also assigned in the static block. Because it is not a compile-time constant, it cannot
         * be used as a switch case label or an annotation value, while its neighbours with literal
         * initializers can.
         */
        public static final int contactImageLetter;
        /**
         * Distinct from contactImage despite the similar name: 2131296453 here against 2131296448
         * set in the static block. It is also unrelated to layout.contact_image, which is
         * 2131427400.
         */
        public static final int contact_image = 2131296453;
        /**
         * Blank final like contactImage. A caller reading it forces R2.id to initialise and run
         * the static block first, so the read always sees 2131296456.
         */
        public static final int contact_name;
        public static final int contentPanel = 2131296462;
        public static final int custom = 2131296472;
        public static final int customPanel = 2131296473;
        public static final int decor_content_parent = 2131296496;
        public static final int default_activity_button = 2131296498;
        public static final int down = 2131296517;
        public static final int edit_query = 2131296527;
        public static final int end = 2131296532;
        public static final int expand_activities_button = 2131296567;
        public static final int expanded_menu = 2131296568;
        public static final int forever = 2131296579;
        public static final int home = 2131296587;
        public static final int icon = 2131296591;
        public static final int icon_group = 2131296593;
        public static final int image = 2131296596;
        public static final int info = 2131296617;
        public static final int italic = 2131296626;
        public static final int item_touch_helper_previous_elevation = 2131296627;
        public static final int left = 2131296648;
        public static final int line1 = 2131296650;
        public static final int line3 = 2131296651;
        public static final int listMode = 2131296663;
        public static final int list_item = 2131296665;
        public static final int marquee = 2131296685;
        public static final int message = 2131296693;
        public static final int middle = 2131296706;
        public static final int mini = 2131296707;
        public static final int multiply = 2131296709;
        public static final int none = 2131296722;
        public static final int normal = 2131296723;
        public static final int notification_background = 2131296724;
        public static final int notification_main_column = 2131296725;
        public static final int notification_main_column_container = 2131296726;
        public static final int parentPanel = 2131296738;
        public static final int progress_circular = 2131296779;
        public static final int progress_horizontal = 2131296780;
        public static final int radio = 2131296786;
        public static final int right = 2131296811;
        public static final int right_icon = 2131296812;
        public static final int right_side = 2131296813;
        public static final int screen = 2131296823;
        public static final int scrollIndicatorDown = 2131296825;
        public static final int scrollIndicatorUp = 2131296826;
        public static final int scrollView = 2131296827;
        public static final int search_badge = 2131296831;
        public static final int search_bar = 2131296832;
        public static final int search_button = 2131296833;
        public static final int search_close_btn = 2131296834;
        public static final int search_edit_frame = 2131296835;
        public static final int search_go_btn = 2131296837;
        public static final int search_mag_icon = 2131296838;
        public static final int search_plate = 2131296839;
        public static final int search_src_text = 2131296840;
        public static final int search_voice_btn = 2131296841;
        public static final int select_dialog_listview = 2131296845;
        public static final int shortcut = 2131296854;
        public static final int spacer = 2131296864;
        public static final int split_action_bar = 2131296865;
        public static final int src_atop = 2131296868;
        public static final int src_in = 2131296869;
        public static final int src_over = 2131296870;
        public static final int start = 2131296872;
        public static final int submenuarrow = 2131296881;
        public static final int submit_area = 2131296882;
        public static final int tabMode = 2131296896;
        public static final int tag_transition_group = 2131296899;
        public static final int text = 2131296901;
        public static final int text2 = 2131296902;
        public static final int textSpacerNoButtons = 2131296906;
        public static final int textSpacerNoTitle = 2131296907;
        public static final int time = 2131296934;
        public static final int title = 2131296936;
        public static final int titleDividerNoCustom = 2131296937;
        public static final int title_template = 2131296940;
        public static final int top = 2131296945;
        public static final int topPanel = 2131296946;
        public static final int uniform = 2131296967;
        public static final int up = 2131296969;
        /**
         * Last entry and highest value in this class. Reads of literal-initialized fields such as
         * this one are inlined by the compiler and do not by themselves trigger the static block.
         */
        public static final int wrap_content = 2131297000;

        static {
            // Runs once, when R2.id is first initialised. Values set here are read at runtime, so
            // changing them takes effect without recompiling callers. The literal-initialized
            // fields are copied into callers at compile time and keep their old values there if
            // only this file is rebuilt.
            contactImage = 2131296448;
            // 2131296449 sits between checkbox's 2131296425 and contact_image's 2131296453, next
            // to contactImage's 2131296448, keeping the ascending order of the list.
            contactImageLetter = 2131296449;
            contact_name = 2131296456;
        }
    }

    /**
     * Layout ids live in a separate class from id, so one field name can appear in both with
     * different values, as contact_image does. Values rise down the list: the abc_ entries run
     * without gaps from 2131427328 to 2131427354, and the next entry jumps to 2131427388.
     */
    public static final class layout {
        public static final int abc_action_bar_title_item = 2131427328;
        public static final int abc_action_bar_up_container = 2131427329;
        public static final int abc_action_menu_item_layout = 2131427330;
        public static final int abc_action_menu_layout = 2131427331;
        public static final int abc_action_mode_bar = 2131427332;
        public static final int abc_action_mode_close_item_material = 2131427333;
        public static final int abc_activity_chooser_view = 2131427334;
        public static final int abc_activity_chooser_view_list_item = 2131427335;
        public static final int abc_alert_dialog_button_bar_material = 2131427336;
        public static final int abc_alert_dialog_material = 2131427337;
        public static final int abc_alert_dialog_title_material = 2131427338;
        public static final int abc_dialog_title_material = 2131427339;
        public static final int abc_expanded_menu_layout = 2131427340;
        public static final int abc_list_menu_item_checkbox = 2131427341;
        public static final int abc_list_menu_item_icon = 2131427342;
        public static final int abc_list_menu_item_layout = 2131427343;
        public static final int abc_list_menu_item_radio = 2131427344;
        public static final int abc_popup_menu_header_item_layout = 2131427345;
        public static final int abc_popup_menu_item_layout = 2131427346;
        public static final int abc_screen_content_include = 2131427347;
        public static final int abc_screen_simple = 2131427348;
        public static final int abc_screen_simple_overlay_action_mode = 2131427349;
        public static final int abc_screen_toolbar = 2131427350;
        public static final int abc_search_dropdown_item_icons_2line = 2131427351;
        public static final int abc_search_view = 2131427352;
        public static final int abc_select_dialog_material = 2131427353;
        public static final int abc_tooltip = 2131427354;
        /**
         * col_addcontact, col_nearfriends and col_selcontactlist are blank finals set in this
         * class's static block. They share the limits of the blank finals in id: they are not
         * usable as case labels, and reading them initialises R2.layout.
         */
        public static final int col_addcontact;
        public static final int col_nearfriends;
        public static final int col_selcontactlist;
        /**
         * Same name as id.contact_image but a different value, 2131427400 against 2131296453. The
         * qualifying class decides which number a caller gets, so writing layout where id was
         * meant compiles and yields the other number.
         */
        public static final int contact_image = 2131427400;
        public static final int notification_action = 2131427462;
        public static final int notification_action_tombstone = 2131427463;
        public static final int notification_template_custom_big = 2131427470;
        public static final int notification_template_icon_group = 2131427471;
        public static final int notification_template_part_chronometer = 2131427475;
        public static final int notification_template_part_time = 2131427476;
        public static final int select_dialog_item_material = 2131427528;
        public static final int select_dialog_multichoice_material = 2131427529;
        public static final int select_dialog_singlechoice_material = 2131427530;
        public static final int support_simple_spinner_dropdown_item = 2131427543;

        static {
            // Assigned once on first initialisation of R2.layout. col_nearfriends (2131427393) and
            // col_selcontactlist (2131427394) are adjacent, while col_addcontact sits lower at
            // 2131427388.
            col_addcontact = 2131427388;
            col_nearfriends = 2131427393;
            col_selcontactlist = 2131427394;
        }
    }

    /**
     * Drawable ids. The abc_ run is gapless from 2131230726 to 2131230808, after which values
     * skip, for example to 2131230819 for builtin_wallpaper_0.
     */
    public static final class drawable {
        public static final int abc_ab_share_pack_mtrl_alpha = 2131230726;
        public static final int abc_action_bar_item_background_material = 2131230727;
        public static final int abc_btn_borderless_material = 2131230728;
        public static final int abc_btn_check_material = 2131230729;
        public static final int abc_btn_check_to_on_mtrl_000 = 2131230730;
        public static final int abc_btn_check_to_on_mtrl_015 = 2131230731;
        public static final int abc_btn_colored_material = 2131230732;
        public static final int abc_btn_default_mtrl_shape = 2131230733;
        public static final int abc_btn_radio_material = 2131230734;
        public static final int abc_btn_radio_to_on_mtrl_000 = 2131230735;
        public static final int abc_btn_radio_to_on_mtrl_015 = 2131230736;
        public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230737;
        public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230738;
        public static final int abc_cab_background_internal_bg = 2131230739;
        public static final int abc_cab_background_top_material = 2131230740;
        public static final int abc_cab_background_top_mtrl_alpha = 2131230741;
        public static final int abc_control_background_material = 2131230742;
        public static final int abc_dialog_material_background = 2131230743;
        public static final int abc_edit_text_material = 2131230744;
        public static final int abc_ic_ab_back_material = 2131230745;
        public static final int abc_ic_arrow_drop_right_black_24dp = 2131230746;
        public static final int abc_ic_clear_material = 2131230747;
        public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230748;
        public static final int abc_ic_go_search_api_material = 2131230749;
        public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230750;
        public static final int abc_ic_menu_cut_mtrl_alpha = 2131230751;
        public static final int abc_ic_menu_overflow_material = 2131230752;
        public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230753;
        public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230754;
        public static final int abc_ic_menu_share_mtrl_alpha = 2131230755;
        public static final int abc_ic_search_api_material = 2131230756;
        public static final int abc_ic_star_black_16dp = 2131230757;
        public static final int abc_ic_star_black_36dp = 2131230758;
        public static final int abc_ic_star_black_48dp = 2131230759;
        public static final int abc_ic_star_half_black_16dp = 2131230760;
        public static final int abc_ic_star_half_black_36dp = 2131230761;
        public static final int abc_ic_star_half_black_48dp = 2131230762;
        public static final int abc_ic_voice_search_api_material = 2131230763;
        public static final int abc_item_background_holo_dark = 2131230764;
        public static final int abc_item_background_holo_light = 2131230765;
        public static final int abc_list_divider_mtrl_alpha = 2131230766;
        public static final int abc_list_focused_holo = 2131230767;
        public static final int abc_list_longpressed_holo = 2131230768;
        public static final int abc_list_pressed_holo_dark = 2131230769;
        public static final int abc_list_pressed_holo_light = 2131230770;
        public static final int abc_list_selector_background_transition_holo_dark = 2131230771;
        public static final int abc_list_selector_background_transition_holo_light = 2131230772;
        public static final int abc_list_selector_disabled_holo_dark = 2131230773;
        public static final int abc_list_selector_disabled_holo_light = 2131230774;
        public static final int abc_list_selector_holo_dark = 2131230775;
        public static final int abc_list_selector_holo_light = 2131230776;
        public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230777;
        public static final int abc_popup_background_mtrl_mult = 2131230778;
        public static final int abc_ratingbar_indicator_material = 2131230779;
        public static final int abc_ratingbar_material = 2131230780;
        public static final int abc_ratingbar_small_material = 2131230781;
        public static final int abc_scrubber_control_off_mtrl_alpha = 2131230782;
        public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230783;
        public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230784;
        public static final int abc_scrubber_primary_mtrl_alpha = 2131230785;
        public static final int abc_scrubber_track_mtrl_alpha = 2131230786;
        public static final int abc_seekbar_thumb_material = 2131230787;
        public static final int abc_seekbar_tick_mark_material = 2131230788;
        public static final int abc_seekbar_track_material = 2131230789;
        public static final int abc_spinner_mtrl_am_alpha = 2131230790;
        public static final int abc_spinner_textfield_background_material = 2131230791;
        public static final int abc_switch_thumb_material = 2131230792;
        public static final int abc_switch_track_mtrl_alpha = 2131230793;
        public static final int abc_tab_indicator_material = 2131230794;
        public static final int abc_tab_indicator_mtrl_alpha = 2131230795;
        public static final int abc_text_cursor_material = 2131230796;
        public static final int abc_text_select_handle_left_mtrl_dark = 2131230797;
        public static final int abc_text_select_handle_left_mtrl_light = 2131230798;
        public static final int abc_text_select_handle_middle_mtrl_dark = 2131230799;
        public static final int abc_text_select_handle_middle_mtrl_light = 2131230800;
        public static final int abc_text_select_handle_right_mtrl_dark = 2131230801;
        public static final int abc_text_select_handle_right_mtrl_light = 2131230802;
        public static final int abc_textfield_activated_mtrl_alpha = 2131230803;
        public static final int abc_textfield_default_mtrl_alpha = 2131230804;
        public static final int abc_textfield_search_activated_mtrl_alpha = 2131230805;
        public static final int abc_textfield_search_default_mtrl_alpha = 2131230806;
        public static final int abc_textfield_search_material = 2131230807;
        public static final int abc_vector_test = 2131230808;
        public static final int builtin_wallpaper_0 = 2131230819;
        /**
         * The only blank final in this class, set in the static block below. Reading it
         * initialises R2.drawable, whereas reading any of the literal-initialized drawables does
         * not.
         */
        public static final int default_user_image;
        public static final int frind_btn_bg = 2131230893;
        public static final int ic_chevron_right = 2131230913;
        public static final int ic_close = 2131230914;
        public static final int ic_more_vert = 2131230929;
        public static final int ic_person = 2131230933;
        public static final int logo = 2131230962;
        public static final int notification_action_background = 2131230990;
        public static final int notification_bg = 2131230991;
        public static final int notification_bg_low = 2131230992;
        public static final int notification_bg_low_normal = 2131230993;
        public static final int notification_bg_low_pressed = 2131230994;
        public static final int notification_bg_normal = 2131230995;
        public static final int notification_bg_normal_pressed = 2131230996;
        public static final int notification_icon_background = 2131230997;
        public static final int notification_template_icon_bg = 2131230998;
        public static final int notification_template_icon_low_bg = 2131230999;
        public static final int notification_tile_bg = 2131231000;
        public static final int notify_panel_notification_icon_bg = 2131231001;
        public static final int tooltip_frame_dark = 2131231071;
        /**
         * Highest drawable value here, 2131231072. The values in all three classes stay below
         * Integer.MAX_VALUE (2147483647), so the int literals compile without overflow.
         */
        public static final int tooltip_frame_light = 2131231072;

        static {
            // 2131230878 falls between builtin_wallpaper_0 (2131230819) and frind_btn_bg
            // (2131230893), matching where the name sits in the ascending list.
            default_user_image = 2131230878;
        }
    }
}
