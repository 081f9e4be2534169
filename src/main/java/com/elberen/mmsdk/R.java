package com.elberen.mmsdk;

/**
 * 宏定义文件，demo根据实际情况自行定义
 */
public final class R {
    public static final class drawable {

        public static final int ic_launcher = 2130837531;
    }
    public static final class string {
        public static final int app_name = 2131230755;
        public static final int exit_alert = 2131230769;
        public static final int exit_cancel = 2131230768;
        public static final int exit_sure = 2131230767;
        public static final int exit_title = 2131230766;
    }
    public static final class style {

        public static final int AppBaseTheme = 2131165189;
        public static final int AppTheme = 2131165190;
    }

}
