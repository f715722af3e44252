package grant.custom.ads;

public final class R {
    private R() {
    }

    public static final class color {
        private color() {
        }

        public static final int black = 2131099682;
        public static final int transparent = 2131100264;
        public static final int white = 2131100265;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int ic_cancel = 2131230853;
        public static final int ic_forward = 2131230859;
    }

    public static final class id {
        private id() {
        }

        public static final int ads_button = 2131296351;
        public static final int ads_description = 2131296352;
        public static final int ads_icon = 2131296353;
        public static final int ads_image = 2131296354;
        public static final int ads_name = 2131296355;
        public static final int ads_notice = 2131296356;
        public static final int button_open_ads = 2131296394;
        public static final int button_open_ads_icon = 2131296395;
        public static final int button_open_ads_text = 2131296396;
        public static final int cancel_ads = 2131296399;
        public static final int parent_layout = 2131296718;
        public static final int time_left = 2131296881;
        public static final int timer_layout = 2131296882;
    }

    public static final class layout {
        private layout() {
        }

        public static final int activity_interstitial_ads = 2131492895;
        public static final int banner_layout = 2131492898;
    }

    public static final class string {
        private string() {
        }

        public static final int ads = 2131820594;
    }
}
