package android.support.transition;

public final class R {

    public static final class id {
        public static final int action_container = 2131296280;
        public static final int action_divider = 2131296284;
        public static final int action_image = 2131296286;
        public static final int action_text = 2131296298;
        public static final int actions = 2131296301;
        public static final int async = 2131296319;
        public static final int blocking = 2131296350;
        public static final int chronometer = 2131296426;
        public static final int forever = 2131296579;
        public static final int ghost_view = 2131296583;
        public static final int icon = 2131296591;
        public static final int icon_group = 2131296593;
        public static final int info = 2131296617;
        public static final int italic = 2131296626;
        public static final int line1 = 2131296650;
        public static final int line3 = 2131296651;
        public static final int normal = 2131296723;
        public static final int notification_background = 2131296724;
        public static final int notification_main_column = 2131296725;
        public static final int notification_main_column_container = 2131296726;
        public static final int parent_matrix = 2131296739;
        public static final int right_icon = 2131296812;
        public static final int right_side = 2131296813;
        public static final int save_image_matrix = 2131296819;
        public static final int save_scale_type = 2131296821;
        public static final int tag_transition_group = 2131296899;
        public static final int text = 2131296901;
        public static final int text2 = 2131296902;
        public static final int time = 2131296934;
        public static final int title = 2131296936;
        public static final int transition_position = 2131296950;
        public static final int transition_scene_layoutid_cache = 2131296951;
        public static final int transition_transform = 2131296952;
        public static final int save_non_transition_alpha = 2131296820;
        public static final int transition_current_scene = 2131296948;
        public static final int transition_layout_save = 2131296949;
    }
}
