package com.briveren.org;

public final class R {

    public static final class color {
        public static int black = 2130968606;
        public static int colorAccent = 2130968615;
        public static int colorPrimary = 2130968616;
        public static int colorPrimaryDark = 2130968617;
        public static int purple_200 = 2130968687;
        public static int purple_500 = 2130968688;
        public static int purple_700 = 2130968689;
        public static int teal_200 = 2130968702;
        public static int teal_700 = 2130968703;
        public static int white = 2130968706;
    }

    public static final class drawable {
        public static int ic_launcher_background = 2131099769;
        public static int ic_launcher_foreground = 2131099770;
    }

    public static final class id {
        public static int bt_install = 2131165259;
        public static int iv_back = 2131165323;
        public static int progress = 2131165350;
        public static int titleBar = 2131165407;
        public static int txtStatus = 2131165414;
        public static int vwiew = 2131165421;
    }

    public static final class layout {
        public static int activity_welcomedss = 2131361822;
        public static int asdsctivity_main = 2131361824;
        public static int progresss = 2131361846;
    }

    public static final class mipmap {
        public static int default_welcome = 2131427328;
        public static int ic_launcher = 2131427329;
        public static int ic_launcher_round = 2131427330;
        public static int logo = 2131427331;
    }

    public static final class string {
        public static int app_name = 2131623964;
        public static int msg_net_error = 2131624002;
    }

    public static final class style {
        public static int AppTheme = 2131689477;
    }

    public static final class xml {
        public static int file_path = 2131820544;
        public static int network_security_config = 2131820545;
    }
}
