package com.tc.travel.mada;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static int ic_airplane_ticket = 2131230946;
        public static int ic_save_money = 2131230967;
        public static int ic_taking_taxi = 2131230969;
        public static int ic_train_ticket = 2131230970;
        public static int icon_check_n = 2131230971;
        public static int icon_check_s = 2131230972;
        public static int img_auth_login = 2131230973;
        public static int img_bg_button = 2131230974;
        public static int launch_background = 2131230986;
        public static int login_bottom_line = 2131231006;
        public static int login_numb_bg = 2131231007;
        public static int login_sms = 2131231008;
        public static int login_wx = 2131231009;
        public static int logo_auth_login = 2131231010;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131689478;
        public static int logo = 2131689487;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131886440;

        private string() {
        }
    }

    public static final class style {
        public static int DeepLinkTheme = 2131951917;
        public static int LaunchTheme = 2131951931;
        public static int NormalTheme = 2131951953;
        public static int OpaqueLaunchTheme = 2131951954;

        private style() {
        }
    }

    public static final class xml {
        public static int filepaths = 2132082690;

        private xml() {
        }
    }
}
