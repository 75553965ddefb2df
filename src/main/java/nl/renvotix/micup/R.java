package nl.renvotix.micup;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int bg = 0x7f050021;
        public static int ic_launcher_background = 0x7f050060;
        public static int on_primary = 0x7f0502f1;
        public static int outline = 0x7f0502f2;
        public static int primary = 0x7f0502f3;
        public static int rec = 0x7f0502fc;
        public static int surface = 0x7f050303;
        public static int surface_high = 0x7f050304;
        public static int text_primary = 0x7f05030b;
        public static int text_secondary = 0x7f05030c;
    }

    public static final class drawable {
        private drawable() {}

        public static int bg_badge_circle = 0x7f070079;
        public static int bg_check_badge = 0x7f07007a;
        public static int bg_fx_badge = 0x7f07007b;
        public static int bg_hint = 0x7f07007c;
        public static int bg_timer_pill = 0x7f07007d;
        public static int bg_track_bar = 0x7f07007e;
        public static int ic_check = 0x7f070093;
        public static int ic_chevron_down = 0x7f070094;
        public static int ic_empty = 0x7f070097;
        public static int ic_mic = 0x7f07009c;
        public static int ic_mic_notification = 0x7f07009d;
        public static int ic_mic_off = 0x7f07009e;
        public static int ic_more = 0x7f07009f;
        public static int ic_pause = 0x7f0700a4;
        public static int ic_play = 0x7f0700a5;
        public static int ic_record_dot = 0x7f0700a6;
        public static int ic_tab_effects = 0x7f0700a8;
        public static int ic_tab_library = 0x7f0700a9;
        public static int ic_tune = 0x7f0700aa;
        public static int ic_volume = 0x7f0700ab;
        public static int micup_symbol = 0x7f0700c2;
    }

    public static final class id {
        private id() {}

        public static int badge = 0x7f080057;
        public static int card = 0x7f080067;
        public static int check = 0x7f080071;
        public static int controls = 0x7f080084;
        public static int currentEffectChip = 0x7f080089;
        public static int emoji = 0x7f0800b4;
        public static int empty = 0x7f0800b5;
        public static int fxBadge = 0x7f0800cf;
        public static int fxBody = 0x7f0800d0;
        public static int fxBrand = 0x7f0800d1;
        public static int fxChevron = 0x7f0800d2;
        public static int fxHeader = 0x7f0800d3;
        public static int fxHint = 0x7f0800d4;
        public static int fxName = 0x7f0800d5;
        public static int fxPanel = 0x7f0800d6;
        public static int fxReset = 0x7f0800d7;
        public static int fxScroll = 0x7f0800d8;
        public static int fxSlider = 0x7f0800d9;
        public static int fxValue = 0x7f0800da;
        public static int gradient = 0x7f0800de;
        public static int grid = 0x7f0800e1;
        public static int headerLogo = 0x7f0800e5;
        public static int hint = 0x7f0800e9;
        public static int levelMeter = 0x7f080104;
        public static int list = 0x7f080108;
        public static int menuButton = 0x7f080125;
        public static int meta = 0x7f080127;
        public static int micButton = 0x7f080128;
        public static int micStatus = 0x7f080129;
        public static int name = 0x7f08014b;
        public static int nameInput = 0x7f08014c;
        public static int pager = 0x7f080174;
        public static int playButton = 0x7f080180;
        public static int progress = 0x7f080185;
        public static int recordSwitch = 0x7f08018a;
        public static int row = 0x7f080193;
        public static int syncAuto = 0x7f0801d2;
        public static int syncSlider = 0x7f0801d3;
        public static int syncValue = 0x7f0801d4;
        public static int tabs = 0x7f0801d6;
        public static int tagline = 0x7f0801e4;
        public static int timer = 0x7f0801f6;
        public static int title = 0x7f0801f7;
        public static int trackBar = 0x7f0801fe;
        public static int trackMixSwitch = 0x7f0801ff;
        public static int trackPlay = 0x7f080200;
        public static int trackSeek = 0x7f080201;
        public static int trackSelect = 0x7f080202;
        public static int trackSettings = 0x7f080203;
        public static int trackTime = 0x7f080204;
        public static int trackTitle = 0x7f080205;
        public static int trackVolumeSlider = 0x7f080206;
        public static int trackVolumeValue = 0x7f080207;
        public static int volumeIcon = 0x7f080221;
        public static int volumeSlider = 0x7f080222;
    }

    public static final class layout {
        private layout() {}

        public static int activity_main = 0x7f0b001c;
        public static int dialog_rename = 0x7f0b002d;
        public static int dialog_track_settings = 0x7f0b002e;
        public static int fragment_effects = 0x7f0b002f;
        public static int fragment_library = 0x7f0b0030;
        public static int item_effect = 0x7f0b0033;
        public static int item_fx = 0x7f0b0034;
        public static int item_recording = 0x7f0b0035;
        public static int view_controls = 0x7f0b0073;
        public static int view_track_bar = 0x7f0b0074;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 0x7f0d0000;
        public static int ic_launcher_foreground = 0x7f0d0001;
        public static int ic_launcher_round = 0x7f0d0002;
    }

    public static final class string {
        private string() {}

        public static int action_delete = 0x7f0f001b;
        public static int action_rename = 0x7f0f001c;
        public static int action_share = 0x7f0f001d;
        public static int app_name = 0x7f0f001f;
        public static int empty_body = 0x7f0f0032;
        public static int empty_title = 0x7f0f0033;
        public static int fx_active = 0x7f0f0039;
        public static int fx_brand = 0x7f0f003a;
        public static int fx_brand_url = 0x7f0f003b;
        public static int fx_reset = 0x7f0f003c;
        public static int fx_title = 0x7f0f003d;
        public static int hint_headphones = 0x7f0f003f;
        public static int mic_off = 0x7f0f0068;
        public static int mic_on = 0x7f0f0069;
        public static int monitor_volume = 0x7f0f006a;
        public static int no_browser = 0x7f0f00a9;
        public static int permission_needed = 0x7f0f00af;
        public static int record = 0x7f0f00b0;
        public static int sync_auto = 0x7f0f00b8;
        public static int sync_explainer = 0x7f0f00b9;
        public static int tab_effects = 0x7f0f00ba;
        public static int tab_library = 0x7f0f00bb;
        public static int track_change = 0x7f0f00bc;
        public static int track_decoding = 0x7f0f00bd;
        public static int track_failed = 0x7f0f00be;
        public static int track_mix = 0x7f0f00bf;
        public static int track_mix_explainer = 0x7f0f00c0;
        public static int track_needs_mic = 0x7f0f00c1;
        public static int track_no_audio = 0x7f0f00c2;
        public static int track_no_picker = 0x7f0f00c3;
        public static int track_none = 0x7f0f00c4;
        public static int track_pause = 0x7f0f00c5;
        public static int track_play = 0x7f0f00c6;
        public static int track_seek = 0x7f0f00c7;
        public static int track_select = 0x7f0f00c8;
        public static int track_settings = 0x7f0f00c9;
        public static int track_sync = 0x7f0f00ca;
        public static int track_too_long = 0x7f0f00cb;
        public static int track_volume = 0x7f0f00cc;
    }

    public static final class style {
        private style() {}

        public static int Theme_Micup = 0x7f100274;
    }

    public static final class xml {
        private xml() {}

        public static int file_paths = 0x7f120000;
    }
}
