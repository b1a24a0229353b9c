package com.lanlaria;

/**
 * Resources of the app module under the names the shared holders use.
 */
public final class ModuleRes {

    /**
     * View ids; each one is the R.id of the same name.
     */
    public static final class ViewIds {

        public static final int btn_savecontact = R.id.btn_savecontact;
        public static final int contactCheck = R.id.contactCheck;
        public static final int contactName = R.id.contactName;
        public static final int contactStatus = R.id.contactStatus;
        public static final int message_image = R.id.message_image;
        public static final int message_text = R.id.message_text;
        public static final int separator = R.id.separator;

        private ViewIds() {
        }
    }

    private ModuleRes() {
    }
}
