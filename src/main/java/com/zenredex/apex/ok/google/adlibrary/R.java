package com.zenredex.apex.ok.google.adlibrary;

public final class R {
    public static final class color {
        private color() {
        }

        public static final int color_7f000000 = 0x7f060097;
        public static final int color_FFF1F1FB = 0x7f060098;
        public static final int color_FFF7F9FB = 0x7f060099;
        public static final int color_FFFC757C = 0x7f06009a;
        public static final int text_gray = 0x7f06033a;
        public static final int theme_black = 0x7f06033b;
        public static final int white = 0x7f060378;
    }

    public static final class dimen {
        private dimen() {
        }

        public static final int max_banner_height_50 = 0x7f0701c3;
        public static final int max_banner_height_90 = 0x7f0701c4;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int bg_btn_ad = 0x7f0801d5;
        public static final int bg_card_white_ad_round4dp = 0x7f0801d6;
        public static final int ic_launcher_background = 0x7f080269;
    }

    public static final class layout {
        private layout() {
        }

        public static final int layout_admob_banner = 0x7f0d00b4;
        public static final int layout_admob_result = 0x7f0d00b5;
        public static final int layout_admob_splash = 0x7f0d00b6;
        public static final int layout_max_banner = 0x7f0d00b7;
        public static final int layout_max_result = 0x7f0d00b8;
        public static final int layout_max_splash = 0x7f0d00b9;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static final int ad_tag = 0x7f0f0000;
    }

    public static final class id {
        private id() {
        }

        public static final int im_event_icon = 0x7f0a02af;
        public static final int ll_ad_options_view = 0x7f0a0333;
        public static final int mv_event_con = 0x7f0a041a;
        public static final int tv_advertiser = 0x7f0a0574;
        public static final int tv_event_bt = 0x7f0a058a;
        public static final int tv_event_content = 0x7f0a058b;
        public static final int tv_event_title = 0x7f0a058c;
    }

    public static final class string {
        private string() {
        }

        public static final int Roboto_Bold = 0x7f120001;

        public static final int Roboto_Light = 0x7f120002;

        public static final int Roboto_Medium = 0x7f120003;

        public static final int Roboto_Regular = 0x7f120004;
    }
}
