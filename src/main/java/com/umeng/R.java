package com.umeng;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int umeng_socialize_back_icon = 2131231511;

        public static final int umeng_socialize_btn_bg = 2131231512;

        public static final int umeng_socialize_copy = 2131231513;

        public static final int umeng_socialize_copyurl = 2131231514;

        public static final int umeng_socialize_delete = 2131231515;

        public static final int umeng_socialize_edit_bg = 2131231516;

        public static final int umeng_socialize_menu_default = 2131231518;

        public static final int umeng_socialize_more = 2131231519;

        public static final int umeng_socialize_share_music = 2131231520;

        public static final int umeng_socialize_share_video = 2131231521;

        public static final int umeng_socialize_share_web = 2131231522;

        private drawable() {
        }
    }

    public static final class id {
        public static final int progress_bar_parent = 2131297026;

        public static final int root = 2131297062;

        public static final int socialize_image_view = 2131297162;

        public static final int socialize_text_view = 2131297163;

        public static final int umeng_back = 2131297669;

        public static final int umeng_del = 2131297670;

        public static final int umeng_image_edge = 2131297671;

        public static final int umeng_share_btn = 2131297672;

        public static final int umeng_share_icon = 2131297673;

        public static final int umeng_socialize_follow = 2131297674;

        public static final int umeng_socialize_follow_check = 2131297675;

        public static final int umeng_socialize_share_bottom_area = 2131297676;

        public static final int umeng_socialize_share_edittext = 2131297677;

        public static final int umeng_socialize_share_titlebar = 2131297678;

        public static final int umeng_socialize_share_word_num = 2131297679;

        public static final int umeng_socialize_titlebar = 2131297680;

        public static final int umeng_title = 2131297681;

        public static final int umeng_web_title = 2131297682;

        public static final int webView = 2131297725;

        private id() {
        }
    }

    public static final class layout {
        public static final int socialize_share_menu_item = 2131493193;

        public static final int umeng_socialize_oauth_dialog = 2131493212;

        public static final int umeng_socialize_share = 2131493213;

        private layout() {
        }
    }

    public static final class string {
        public static final int app_name = 2131755069;

        public static final int umeng_socialize_sharetodouban = 2131755627;

        public static final int umeng_socialize_sharetolinkin = 2131755628;

        public static final int umeng_socialize_sharetorenren = 2131755629;

        public static final int umeng_socialize_sharetosina = 2131755630;

        public static final int umeng_socialize_sharetotencent = 2131755631;

        public static final int umeng_socialize_sharetotwitter = 2131755632;

        private string() {
        }
    }

    public static final class style {
        public static final int Theme_UMDefault = 2131821037;

        public static final int umeng_socialize_popup_dialog = 2131821274;

        private style() {
        }
    }
}
