package grant.contacts.export;

public final class R {
    private R() {}

    public static final class array {
        private array() {}

        public static final int filter = 0x7f030000;

        public static final int import_source = 0x7f030001;

        public static final int languages = 0x7f030002;

        public static final int possible_conversions = 0x7f030003;

        public static final int tab_titles = 0x7f030004;

        public static final int upload_options = 0x7f030005;
    }

    public static final class color {
        private color() {}

        public static final int base = 0x7f060021;

        public static final int black = 0x7f060022;

        public static final int button = 0x7f06002d;

        public static final int colorAccent = 0x7f060035;

        public static final int colorPrimary = 0x7f060036;

        public static final int colorPrimaryDark = 0x7f060037;

        public static final int grey = 0x7f060071;

        public static final int light_grey = 0x7f060074;

        public static final int menu_color = 0x7f060214;

        public static final int pink = 0x7f06024b;

        public static final int red = 0x7f060255;

        public static final int text_color = 0x7f060265;

        public static final int white = 0x7f060269;
    }

    public static final class dimen {
        private dimen() {}

        public static final int activity_horizontal_margin = 0x7f0702e6;

        public static final int activity_margin_content = 0x7f0702e7;

        public static final int activity_margin_half = 0x7f0702e8;

        public static final int activity_vertical_margin = 0x7f0702e9;

        public static final int appbar_header_height = 0x7f0702ea;

        public static final int appbar_padding_top = 0x7f0702eb;

        public static final int cardview_toolbar_spacer = 0x7f0702f2;

        public static final int fab_elevation = 0x7f07032f;

        public static final int fab_elevation_press = 0x7f070330;

        public static final int fab_margin = 0x7f070331;

        public static final int fab_size = 0x7f070332;

        public static final int statusbar_size = 0x7f0704d3;

        public static final int toolbar_double_height = 0x7f0704e5;
    }

    public static final class drawable {
        private drawable() {}

        public static final int black_circle = 0x7f08005a;

        public static final int button = 0x7f080063;

        public static final int button_black = 0x7f080064;

        public static final int button_red = 0x7f080065;

        public static final int circle_white = 0x7f080066;

        public static final int export = 0x7f08007f;

        public static final int filter = 0x7f080080;

        public static final int ic_action_cancel = 0x7f080083;

        public static final int ic_action_select_all = 0x7f080084;

        public static final int ic_down = 0x7f080087;

        public static final int ic_export = 0x7f080088;

        public static final int ic_export_contact = 0x7f080089;

        public static final int ic_filter = 0x7f08008a;

        public static final int ic_help = 0x7f08008c;

        public static final int ic_import_contact = 0x7f08008d;

        public static final int ic_next = 0x7f080096;

        public static final int ic_options = 0x7f080097;

        public static final int ic_previous = 0x7f080098;

        public static final int ic_refresh = 0x7f080099;

        public static final int ic_refresh_white_24dp = 0x7f08009a;

        public static final int ic_search = 0x7f08009b;

        public static final int ic_search_white_24dp = 0x7f08009c;

        public static final int ic_up = 0x7f08009d;

        public static final int import_contact = 0x7f08009e;

        public static final int menu_bg = 0x7f0800b1;

        public static final int more_options_bg = 0x7f0800b2;

        public static final int pink_bg = 0x7f0800cc;

        public static final int rating = 0x7f0800cd;

        public static final int scrim = 0x7f0800ce;

        public static final int text_theme_bg = 0x7f0800d1;

        public static final int upload = 0x7f0800d4;

        public static final int white_bg_black_outline = 0x7f0800d5;

        public static final int white_bg_theme_outline = 0x7f0800d6;
    }

    public static final class id {
        private id() {}

        public static final int accept = 0x7f09000f;

        public static final int action_cancel = 0x7f090039;

        public static final int action_contact_us = 0x7f09003a;

        public static final int action_exit = 0x7f09003e;

        public static final int action_export_1 = 0x7f09003f;

        public static final int action_filter = 0x7f090040;

        public static final int action_filter_by_account = 0x7f090041;

        public static final int action_filter_by_group = 0x7f090042;

        public static final int action_language = 0x7f090044;

        public static final int action_more_apps = 0x7f09004a;

        public static final int action_privacy_policy = 0x7f09004b;

        public static final int action_rate_us = 0x7f09004c;

        public static final int action_refresh = 0x7f09004d;

        public static final int action_search = 0x7f09004e;

        public static final int action_select_all = 0x7f09004f;

        public static final int action_share = 0x7f090050;

        public static final int ad_layout = 0x7f090054;

        public static final int ad_space = 0x7f090055;

        public static final int address_home = 0x7f090057;

        public static final int address_home_option = 0x7f090058;

        public static final int address_other = 0x7f090059;

        public static final int address_other_option = 0x7f09005a;

        public static final int address_work = 0x7f09005b;

        public static final int address_work_option = 0x7f09005c;

        public static final int aim = 0x7f090065;

        public static final int aim_option = 0x7f090066;

        public static final int anniversary = 0x7f09006d;

        public static final int anniversary_option = 0x7f09006e;

        public static final int assistant = 0x7f090071;

        public static final int assistant_option = 0x7f090072;

        public static final int backup = 0x7f090078;

        public static final int birthday = 0x7f09007d;

        public static final int birthday_option = 0x7f09007e;

        public static final int brother = 0x7f090082;

        public static final int brother_option = 0x7f090083;

        public static final int cancel = 0x7f09008d;

        public static final int cancel_tags = 0x7f090091;

        public static final int child = 0x7f090099;

        public static final int child_option = 0x7f09009a;

        public static final int city_home = 0x7f0900a2;

        public static final int city_home_option = 0x7f0900a3;

        public static final int city_other = 0x7f0900a4;

        public static final int city_other_option = 0x7f0900a5;

        public static final int city_work = 0x7f0900a6;

        public static final int city_work_option = 0x7f0900a7;

        public static final int company = 0x7f0900ad;

        public static final int company_option = 0x7f0900ae;

        public static final int contact_accounts = 0x7f0900b1;

        public static final int contact_group = 0x7f0900b2;

        public static final int contact_image = 0x7f0900b3;

        public static final int contact_name = 0x7f0900b4;

        public static final int contact_number = 0x7f0900b5;

        public static final int content_holder = 0x7f0900b9;

        public static final int country_home = 0x7f0900be;

        public static final int country_home_option = 0x7f0900bf;

        public static final int country_other = 0x7f0900c0;

        public static final int country_other_option = 0x7f0900c1;

        public static final int country_work = 0x7f0900c2;

        public static final int country_work_option = 0x7f0900c3;

        public static final int csv = 0x7f0900c4;

        public static final int cv = 0x7f0900c8;

        public static final int date_other = 0x7f0900ca;

        public static final int date_other_option = 0x7f0900cb;

        public static final int delete = 0x7f0900d1;

        public static final int details = 0x7f0900d8;

        public static final int domestic_partner = 0x7f0900e0;

        public static final int domestic_partner_option = 0x7f0900e1;

        public static final int email_home = 0x7f0900ee;

        public static final int email_home_option = 0x7f0900ef;

        public static final int email_other = 0x7f0900f0;

        public static final int email_other_option = 0x7f0900f1;

        public static final int email_work = 0x7f0900f2;

        public static final int email_work_option = 0x7f0900f3;

        public static final int excel = 0x7f0900f9;

        public static final int export_contact = 0x7f0900fd;

        public static final int export_contacts = 0x7f0900fe;

        public static final int export_contacts_holder = 0x7f0900ff;

        public static final int extension = 0x7f090100;

        public static final int father = 0x7f090102;

        public static final int father_option = 0x7f090103;

        public static final int fb = 0x7f090104;

        public static final int fb_option = 0x7f090105;

        public static final int file_image = 0x7f090106;

        public static final int file_length = 0x7f090107;

        public static final int file_name = 0x7f090108;

        public static final int file_name_display = 0x7f090109;

        public static final int file_path = 0x7f09010a;

        public static final int file_size = 0x7f09010b;

        public static final int format = 0x7f090115;

        public static final int format_2 = 0x7f090116;

        public static final int friend = 0x7f090118;

        public static final int friend_option = 0x7f090119;

        public static final int hangout = 0x7f090127;

        public static final int hangout_option = 0x7f090128;

        public static final int help = 0x7f09012a;

        public static final int home = 0x7f09012c;

        public static final int home_fax = 0x7f09012e;

        public static final int home_fax_option = 0x7f09012f;

        public static final int home_option = 0x7f090130;

        public static final int html = 0x7f090132;

        public static final int icq = 0x7f090136;

        public static final int icq_option = 0x7f090137;

        public static final int import_contact = 0x7f09013c;

        public static final int import_contact_holder = 0x7f09013d;

        public static final int info = 0x7f09013e;

        public static final int irc = 0x7f090141;

        public static final int irc_option = 0x7f090142;

        public static final int is_checked = 0x7f090143;

        public static final int jabber = 0x7f090146;

        public static final int jabber_option = 0x7f090147;

        public static final int job_description = 0x7f090148;

        public static final int job_description_option = 0x7f090149;

        public static final int job_title = 0x7f09014a;

        public static final int job_title_option = 0x7f09014b;

        public static final int json = 0x7f09014c;

        public static final int main = 0x7f090159;

        public static final int main_option = 0x7f09015a;

        public static final int manager = 0x7f09015b;

        public static final int manager_option = 0x7f09015c;

        public static final int menu = 0x7f090172;

        public static final int menu_holder = 0x7f090173;

        public static final int mobile = 0x7f090177;

        public static final int mobile_option = 0x7f090178;

        public static final int mother = 0x7f09017f;

        public static final int mother_option = 0x7f090180;

        public static final int msn = 0x7f090182;

        public static final int msn_option = 0x7f090183;

        public static final int name_first = 0x7f09019c;

        public static final int name_first_option = 0x7f09019d;

        public static final int name_last = 0x7f09019e;

        public static final int name_last_option = 0x7f09019f;

        public static final int name_middle = 0x7f0901a0;

        public static final int name_middle_option = 0x7f0901a1;

        public static final int name_prefix = 0x7f0901a2;

        public static final int name_prefix_option = 0x7f0901a3;

        public static final int name_suffix = 0x7f0901a4;

        public static final int name_suffix_option = 0x7f0901a5;

        public static final int net_meeting = 0x7f0901ad;

        public static final int net_meeting_option = 0x7f0901ae;

        public static final int nickname = 0x7f0901b0;

        public static final int nickname_option = 0x7f0901b1;

        public static final int no_contact_prompt = 0x7f0901b3;

        public static final int no_media = 0x7f0901b4;

        public static final int note = 0x7f0901b7;

        public static final int note_option = 0x7f0901b8;

        public static final int options = 0x7f0901c1;

        public static final int options_holder = 0x7f0901c2;

        public static final int other = 0x7f0901c3;

        public static final int other_option = 0x7f0901c4;

        public static final int pager = 0x7f0901c8;

        public static final int pager_option = 0x7f0901c9;

        public static final int parent = 0x7f0901cb;

        public static final int parent_option = 0x7f0901d0;

        public static final int partner = 0x7f0901d1;

        public static final int partner_option = 0x7f0901d2;

        public static final int pdf = 0x7f0901d6;

        public static final int phonetic_name_first = 0x7f0901d9;

        public static final int phonetic_name_first_option = 0x7f0901da;

        public static final int phonetic_name_last = 0x7f0901db;

        public static final int phonetic_name_last_option = 0x7f0901dc;

        public static final int phonetic_name_middle = 0x7f0901dd;

        public static final int phonetic_name_middle_option = 0x7f0901de;

        public static final int print = 0x7f0901e2;

        public static final int privacy_policy = 0x7f0901e3;

        public static final int privacy_policy_display = 0x7f0901e4;

        public static final int progress_indicator = 0x7f0901e7;

        public static final int progress_indicator_1 = 0x7f0901e8;

        public static final int progress_indicator_2 = 0x7f0901e9;

        public static final int progress_info = 0x7f0901ea;

        public static final int qq = 0x7f0901eb;

        public static final int qq_option = 0x7f0901ec;

        public static final int referred_by = 0x7f0901f0;

        public static final int referred_by_option = 0x7f0901f1;

        public static final int relative = 0x7f0901f2;

        public static final int relative_option = 0x7f0901f3;

        public static final int remove_ads = 0x7f0901f4;

        public static final int rv = 0x7f0901fc;

        public static final int save_contacts = 0x7f0901fd;

        public static final int scroll = 0x7f090203;

        public static final int select_all = 0x7f090212;

        public static final int select_all_holder = 0x7f090213;

        public static final int select_path = 0x7f090215;

        public static final int selected_picture_path = 0x7f090217;

        public static final int share = 0x7f090219;

        public static final int sip = 0x7f09021f;

        public static final int sip_option = 0x7f090220;

        public static final int sister = 0x7f090221;

        public static final int sister_option = 0x7f090222;

        public static final int skype = 0x7f090224;

        public static final int skype_option = 0x7f090225;

        public static final int spouse = 0x7f09022f;

        public static final int spouse_option = 0x7f090230;

        public static final int state_home = 0x7f09023c;

        public static final int state_home_option = 0x7f09023d;

        public static final int state_other = 0x7f09023e;

        public static final int state_other_option = 0x7f09023f;

        public static final int state_work = 0x7f090240;

        public static final int state_work_option = 0x7f090241;

        public static final int tab = 0x7f090249;

        public static final int tab_holder = 0x7f09024b;

        public static final int tags = 0x7f090259;

        public static final int terms = 0x7f09025a;

        public static final int terms_of_service = 0x7f09025b;

        public static final int text = 0x7f090260;

        public static final int toolbar = 0x7f090277;

        public static final int toolbar_holder = 0x7f090278;

        public static final int tsv = 0x7f090284;

        public static final int upload = 0x7f090289;

        public static final int upload_holder = 0x7f09028a;

        public static final int vcf = 0x7f09028c;

        public static final int view = 0x7f09028d;

        public static final int website = 0x7f090295;

        public static final int website_option = 0x7f090296;

        public static final int whatsapp = 0x7f090297;

        public static final int whatsapp_option = 0x7f090298;

        public static final int work = 0x7f09029c;

        public static final int work_fax = 0x7f09029d;

        public static final int work_fax_option = 0x7f09029e;

        public static final int work_option = 0x7f09029f;

        public static final int xml = 0x7f0902a2;

        public static final int xmpp = 0x7f0902a3;

        public static final int xmpp_option = 0x7f0902a4;

        public static final int yahoo = 0x7f0902a5;

        public static final int yahoo_option = 0x7f0902a6;

        public static final int zip_home = 0x7f0902a8;

        public static final int zip_home_option = 0x7f0902a9;

        public static final int zip_other = 0x7f0902aa;

        public static final int zip_other_option = 0x7f0902ab;

        public static final int zip_work = 0x7f0902ac;

        public static final int zip_work_option = 0x7f0902ad;
    }

    public static final class layout {
        private layout() {}

        public static final int activity_export_contacts = 0x7f0c001c;

        public static final int activity_import_contacts = 0x7f0c001d;

        public static final int activity_in_app_billing = 0x7f0c001e;

        public static final int activity_menu = 0x7f0c0020;

        public static final int dialog_backup_settings = 0x7f0c0035;

        public static final int dialog_contact_mapping = 0x7f0c0036;

        public static final int dialog_progress_utility = 0x7f0c0037;

        public static final int dialog_terms = 0x7f0c0038;

        public static final int fragment_backups = 0x7f0c003a;

        public static final int fragment_contact_list = 0x7f0c003b;

        public static final int item_contacts = 0x7f0c003c;

        public static final int item_exports = 0x7f0c003d;

        public static final int view_contact_details = 0x7f0c0090;
    }

    public static final class menu {
        private menu() {}

        public static final int menu_export = 0x7f0d0000;

        public static final int menu_import = 0x7f0d0001;
    }

    public static final class mipmap {
        private mipmap() {}

        public static final int ic_launcher = 0x7f0e0000;
    }

    public static final class string {
        private string() {}

        public static final int accept = 0x7f11001b;

        public static final int accounts = 0x7f11001c;

        public static final int action_contact_us = 0x7f11001d;

        public static final int action_exit = 0x7f11001e;

        public static final int action_export = 0x7f11001f;

        public static final int action_filter_by_account = 0x7f110020;

        public static final int action_filter_by_group = 0x7f110021;

        public static final int action_language = 0x7f110022;

        public static final int action_more_apps = 0x7f110023;

        public static final int action_print = 0x7f110024;

        public static final int action_privacy_policy = 0x7f110025;

        public static final int action_rate_us = 0x7f110026;

        public static final int action_refresh = 0x7f110027;

        public static final int action_save = 0x7f110028;

        public static final int action_search = 0x7f110029;

        public static final int action_select_all = 0x7f11002a;

        public static final int action_share = 0x7f11002b;

        public static final int action_un_select_all = 0x7f11002c;

        public static final int add = 0x7f11002d;

        public static final int address = 0x7f11002e;

        public static final int address_home = 0x7f11002f;

        public static final int address_other = 0x7f110030;

        public static final int address_work = 0x7f110031;

        public static final int aim = 0x7f110033;

        public static final int alert = 0x7f110034;

        public static final int amazon_drive = 0x7f110035;

        public static final int anniversary = 0x7f110037;

        public static final int app_name = 0x7f110038;

        public static final int assistant = 0x7f11003a;

        public static final int backup = 0x7f11003b;

        public static final int backup_name = 0x7f11003c;

        public static final int backup_title = 0x7f11003d;

        public static final int birthday = 0x7f11003e;

        public static final int box = 0x7f110041;

        public static final int brother = 0x7f110042;

        public static final int cancel = 0x7f110043;

        public static final int categories = 0x7f110044;

        public static final int category = 0x7f110045;

        public static final int child = 0x7f110049;

        public static final int city = 0x7f11004b;

        public static final int city_home = 0x7f11004c;

        public static final int city_other = 0x7f11004d;

        public static final int city_work = 0x7f11004e;

        public static final int company = 0x7f110062;

        public static final int country = 0x7f110064;

        public static final int country_home = 0x7f110065;

        public static final int country_other = 0x7f110066;

        public static final int country_work = 0x7f110067;

        public static final int csv = 0x7f110068;

        public static final int custom = 0x7f110069;

        public static final int date_other = 0x7f11006a;

        public static final int default_web_client_id = 0x7f11006b;

        public static final int delete = 0x7f11006c;

        public static final int domestic_partner = 0x7f11006d;

        public static final int done = 0x7f11006e;

        public static final int dontask = 0x7f11006f;

        public static final int drop_box = 0x7f110070;

        public static final int email = 0x7f110071;

        public static final int email_other = 0x7f110072;

        public static final int email_personal = 0x7f110073;

        public static final int email_work = 0x7f110074;

        public static final int excel = 0x7f110076;

        public static final int export_contact = 0x7f110077;

        public static final int father = 0x7f11007e;

        public static final int fax = 0x7f11007f;

        public static final int fb = 0x7f110080;

        public static final int file_name = 0x7f110081;

        public static final int filter = 0x7f110082;

        public static final int format = 0x7f110083;

        public static final int friend = 0x7f110084;

        public static final int gcm_defaultSenderId = 0x7f110085;

        public static final int go_to_store = 0x7f110086;

        public static final int google_api_key = 0x7f110087;

        public static final int google_app_id = 0x7f110088;

        public static final int google_crash_reporting_api_key = 0x7f110089;

        public static final int google_drive = 0x7f11008a;

        public static final int google_storage_bucket = 0x7f11008b;

        public static final int grant = 0x7f11008c;

        public static final int groups = 0x7f11008d;

        public static final int hangout = 0x7f11008e;

        public static final int home = 0x7f110090;

        public static final int home_fax = 0x7f110091;

        public static final int html = 0x7f110092;

        public static final int icq = 0x7f110094;

        public static final int import_contact = 0x7f110095;

        public static final int import_source = 0x7f110096;

        public static final int important_date = 0x7f110097;

        public static final int irc = 0x7f110098;

        public static final int jabber = 0x7f11009a;

        public static final int job = 0x7f11009b;

        public static final int job_description = 0x7f11009c;

        public static final int job_title = 0x7f11009d;

        public static final int json = 0x7f11009e;

        public static final int language = 0x7f11009f;

        public static final int main = 0x7f1100b9;

        public static final int manager = 0x7f1100ba;

        public static final int map = 0x7f1100bb;

        public static final int mega = 0x7f1100d0;

        public static final int menu = 0x7f1100d1;

        public static final int messenger_account = 0x7f1100d2;

        public static final int mobile = 0x7f1100d3;

        public static final int more_apps_play_store = 0x7f1100d4;

        public static final int mother = 0x7f1100d5;

        public static final int msn = 0x7f1100d6;

        public static final int my_contacts = 0x7f1100fb;

        public static final int name = 0x7f1100fc;

        public static final int name_first = 0x7f1100fd;

        public static final int name_last = 0x7f1100fe;

        public static final int name_middle = 0x7f1100ff;

        public static final int name_prefix = 0x7f110100;

        public static final int name_suffix = 0x7f110101;

        public static final int net_meeting = 0x7f110105;

        public static final int nickname = 0x7f110106;

        public static final int no = 0x7f110107;

        public static final int no_thanks = 0x7f110108;

        public static final int none = 0x7f110109;

        public static final int notes = 0x7f11010a;

        public static final int okay = 0x7f110116;

        public static final int one_drive = 0x7f110117;

        public static final int other = 0x7f110118;

        public static final int others = 0x7f110119;

        public static final int output_folder = 0x7f11011a;

        public static final int pager = 0x7f11011b;

        public static final int parent = 0x7f11011c;

        public static final int partner = 0x7f11011d;

        public static final int pdf = 0x7f110123;

        public static final int phonetic_name = 0x7f110124;

        public static final int phonetic_name_first = 0x7f110125;

        public static final int phonetic_name_last = 0x7f110126;

        public static final int phonetic_name_middle = 0x7f110127;

        public static final int preferred = 0x7f110128;

        public static final int privacy_policy = 0x7f110129;

        public static final int privacy_policy_ = 0x7f11012a;

        public static final int project_id = 0x7f11012b;

        public static final int prompt_action_permanent = 0x7f11012c;

        public static final int prompt_can_not_open_file = 0x7f11012d;

        public static final int prompt_cannot_open_file = 0x7f11012e;

        public static final int prompt_cannot_save_to_folder = 0x7f11012f;

        public static final int prompt_choose_email_client = 0x7f110130;

        public static final int prompt_contact_access = 0x7f110131;

        public static final int prompt_contact_access_title = 0x7f110132;

        public static final int prompt_contact_save_fail = 0x7f110133;

        public static final int prompt_contact_saved = 0x7f110134;

        public static final int prompt_contacts_saved = 0x7f110135;

        public static final int prompt_conversion_failed = 0x7f110136;

        public static final int prompt_conversion_successful = 0x7f110137;

        public static final int prompt_delete_fail = 0x7f110138;

        public static final int prompt_delete_file = 0x7f110139;

        public static final int prompt_delete_successful = 0x7f11013a;

        public static final int prompt_directory = 0x7f11013b;

        public static final int prompt_email_client_not_found = 0x7f11013c;

        public static final int prompt_enter_name = 0x7f11013d;

        public static final int prompt_enter_valid_name = 0x7f11013e;

        public static final int prompt_export_as = 0x7f11013f;

        public static final int prompt_exporting_contacts = 0x7f110140;

        public static final int prompt_file_1 = 0x7f110141;

        public static final int prompt_file_2 = 0x7f110142;

        public static final int prompt_filter = 0x7f110143;

        public static final int prompt_filtering_contacts = 0x7f110144;

        public static final int prompt_import_message_1 = 0x7f110145;

        public static final int prompt_import_message_2 = 0x7f110146;

        public static final int prompt_install_viewer = 0x7f110147;

        public static final int prompt_loading_contacts = 0x7f110148;

        public static final int prompt_no_backups = 0x7f110149;

        public static final int prompt_no_contact = 0x7f11014a;

        public static final int prompt_no_play_store = 0x7f11014b;

        public static final int prompt_pdf_saved = 0x7f11014c;

        public static final int prompt_please_wait = 0x7f11014d;

        public static final int prompt_processing_file = 0x7f11014e;

        public static final int prompt_save_contacts = 0x7f11014f;

        public static final int prompt_select_contact = 0x7f110150;

        public static final int prompt_select_contact_upload = 0x7f110151;

        public static final int prompt_select_directory = 0x7f110152;

        public static final int prompt_share = 0x7f110153;

        public static final int prompt_storage_access = 0x7f110154;

        public static final int prompt_storage_access_title = 0x7f110155;

        public static final int prompt_upload_failed = 0x7f110156;

        public static final int prompt_upload_install = 0x7f110157;

        public static final int qq = 0x7f110158;

        public static final int rate = 0x7f110159;

        public static final int rate_app = 0x7f11015a;

        public static final int rate_message_one = 0x7f11015b;

        public static final int rate_message_three = 0x7f11015c;

        public static final int rate_message_two = 0x7f11015d;

        public static final int rate_us_amazon = 0x7f11015e;

        public static final int rate_us_play_store = 0x7f11015f;

        public static final int referred_by = 0x7f110160;

        public static final int relationship = 0x7f110161;

        public static final int relative = 0x7f110162;

        public static final int remind = 0x7f110163;

        public static final int remove_ads = 0x7f110164;

        public static final int review_policy = 0x7f110165;

        public static final int save_contact = 0x7f11016d;

        public static final int select = 0x7f11016f;

        public static final int select_folder = 0x7f110170;

        public static final int select_output_folder = 0x7f110171;

        public static final int selection = 0x7f110172;

        public static final int selections = 0x7f110173;

        public static final int share = 0x7f110174;

        public static final int sip = 0x7f110175;

        public static final int sister = 0x7f110176;

        public static final int skype = 0x7f110177;

        public static final int spouse = 0x7f110178;

        public static final int state = 0x7f110179;

        public static final int state_home = 0x7f11017a;

        public static final int state_other = 0x7f11017b;

        public static final int state_work = 0x7f11017c;

        public static final int telephone = 0x7f11017e;

        public static final int telephone_home = 0x7f11017f;

        public static final int telephone_main = 0x7f110180;

        public static final int telephone_mobile = 0x7f110181;

        public static final int telephone_work = 0x7f110182;

        public static final int terms_of_service = 0x7f110183;

        public static final int text = 0x7f110184;

        public static final int today = 0x7f110185;

        public static final int tsv = 0x7f110186;

        public static final int unknown = 0x7f110187;

        public static final int upload = 0x7f110188;

        public static final int upload_contact = 0x7f110189;

        public static final int upload_title = 0x7f11018a;

        public static final int vcf = 0x7f11018b;

        public static final int view_backup = 0x7f11018c;

        public static final int view_file = 0x7f11018d;

        public static final int website = 0x7f11018f;

        public static final int websites = 0x7f110190;

        public static final int welcome = 0x7f110191;

        public static final int whatsapp = 0x7f110192;

        public static final int work = 0x7f110193;

        public static final int work_fax = 0x7f110194;

        public static final int xml = 0x7f110195;

        public static final int xmpp = 0x7f110196;

        public static final int yahoo = 0x7f110197;

        public static final int yes = 0x7f110198;

        public static final int yesterday = 0x7f110199;

        public static final int zip = 0x7f11019a;

        public static final int zip_home = 0x7f11019b;

        public static final int zip_other = 0x7f11019c;

        public static final int zip_work = 0x7f11019d;
    }

    public static final class style {
        private style() {}

        public static final int AppTheme = 0x7f120008;

        public static final int AppTheme_AppBarOverlay = 0x7f120009;

        public static final int AppTheme_NoActionBar = 0x7f12000a;

        public static final int AppTheme_PopupOverlay = 0x7f12000b;
    }

    public static final class xml {
        private xml() {}

        public static final int _generated_res_locale_config = 0x7f140000;

        public static final int file_paths = 0x7f140002;
    }
}
