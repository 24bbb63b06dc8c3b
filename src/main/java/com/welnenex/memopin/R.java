package com.welnenex.memopin;

/**
 * Android resource ID table for the app bundle.
 */
public final class R {
    private R() {
    }

    public static final class color {
        public static int colorPrimary = 0x7f060032;
        public static int iconBackground = 0x7f060073;
        public static int splashscreen_background = 0x7f0603bd;

        private color() {
        }
    }

    public static final class drawable {
        public static int assets_bg_grad01 = 0x7f080077;
        public static int assets_bg_grad02 = 0x7f080078;
        public static int assets_bg_grad03 = 0x7f080079;
        public static int assets_bg_grad04 = 0x7f08007a;
        public static int assets_bg_grad05 = 0x7f08007b;
        public static int assets_bg_grad06 = 0x7f08007c;
        public static int assets_bg_grad07 = 0x7f08007d;
        public static int assets_bg_grad08 = 0x7f08007e;
        public static int assets_bg_grad09 = 0x7f08007f;
        public static int assets_bg_grad10 = 0x7f080080;
        public static int assets_bg_grad11 = 0x7f080081;
        public static int assets_bg_grad12 = 0x7f080082;
        public static int assets_bg_paper01 = 0x7f080083;
        public static int assets_bg_paper02 = 0x7f080084;
        public static int assets_bg_paper03 = 0x7f080085;
        public static int assets_bg_paper04 = 0x7f080086;
        public static int assets_bg_paper05 = 0x7f080087;
        public static int assets_bg_paper06 = 0x7f080088;
        public static int assets_bg_paper07 = 0x7f080089;
        public static int assets_bg_paper08 = 0x7f08008a;
        public static int assets_colorsv = 0x7f08008b;
        public static int assets_photo_beach = 0x7f08008c;
        public static int assets_photo_bookblank = 0x7f08008d;
        public static int assets_photo_hands = 0x7f08008e;
        public static int assets_photo_howtowidget = 0x7f08008f;
        public static int assets_photo_meal = 0x7f080090;
        public static int assets_photo_sea = 0x7f080091;
        public static int ic_launcher_background = 0x7f0800c8;
        public static int rn_edit_text_material = 0x7f08013b;
        public static int splashscreen_logo = 0x7f08013d;

        private drawable() {
        }
    }

    public static final class integer {
        public static int react_native_dev_server_port = 0x7f0a0046;

        private integer() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0f0000;
        public static int ic_launcher_foreground = 0x7f0f0001;
        public static int ic_launcher_round = 0x7f0f0002;

        private mipmap() {
        }
    }

    public static final class raw {
        public static int keep = 0x7f110000;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_antdesign = 0x7f110001;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_entypo = 0x7f110002;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_evilicons = 0x7f110003;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_feather = 0x7f110004;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome = 0x7f110005;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome5_brands = 0x7f110006;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome5_regular = 0x7f110007;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome5_solid = 0x7f110008;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome6_brands = 0x7f110009;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome6_regular = 0x7f11000a;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome6_solid = 0x7f11000b;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontisto = 0x7f11000c;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_foundation = 0x7f11000d;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_ionicons = 0x7f11000e;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_materialcommunityicons = 0x7f11000f;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_materialicons = 0x7f110010;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_octicons = 0x7f110011;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_simplelineicons = 0x7f110012;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_zocial = 0x7f110013;

        private raw() {
        }
    }

    public static final class string {
        public static int app_name = 0x7f12001d;
        public static int expo_system_ui_user_interface_style = 0x7f12006e;
        public static int react_native_dev_server_ip = 0x7f120124;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme = 0x7f13000d;
        public static int Theme_App_SplashScreen = 0x7f13025f;

        private style() {
        }
    }
}
