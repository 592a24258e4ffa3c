package ctrip.android.baseqrcodelib;

public final class R {

    public static final class color {
        public static final int baseqrcode_blood_red = 0x7f050031;
                public static final int baseqrcode_blood_red_aaa = 0x7f050032;
                public static final int baseqrcode_possible_result_points = 0x7f050033;
                public static final int baseqrcode_ui_bg_divider9 = 0x7f050034;
                public static final int baseqrcode_viewfinder_mask = 0x7f050035;
            }

    public static final class drawable {
        public static final int baseqrcode_back_btn = 0x7f07005d;
                public static final int baseqrcode_flashlight_off_icon = 0x7f07005e;
                public static final int baseqrcode_flashlight_on_icon = 0x7f07005f;
                public static final int baseqrcode_scanline_ico = 0x7f070060;
                public static final int baseqrcode_selector_flashlight = 0x7f070061;
            }

    public static final class layout {
        public static final int activity_base_qrscan = 0x7f0a001c;
            }
    public static final class id {
        public static final int auto_focus = 0x7f080024;
                public static final int back_btn = 0x7f080026;
                public static final int decode = 0x7f08007a;
                public static final int decode_failed = 0x7f08007b;
                public static final int decode_succeeded = 0x7f08007c;
                public static final int flashlight_ckbox = 0x7f0800ba;
                public static final int preview_surfaceview = 0x7f080143;
                public static final int qrfinder_view = 0x7f080151;
                public static final int quit = 0x7f080152;
                public static final int restart_preview = 0x7f080157;
                public static final int return_scan_result = 0x7f080158;
            }

    public static final class raw {
        public static final int common_voice_1 = 0x7f0b0002;
            }

    public static final class string {
        public static final int app_name = 0x7f0c0030;
                public static final int baseqrcode_scan_guide = 0x7f0c0033;
            }

}
