package com.example.an_googleplay;

public final class R {
    public static final class attr {
        public static final int adSize = 0x7f010006;
        public static final int adSizes = 0x7f010007;
        public static final int adUnitId = 0x7f010008;
        public static final int buttonSize = 0x7f010003;
        public static final int circleCrop = 0x7f010002;
        public static final int colorScheme = 0x7f010004;
        public static final int imageAspectRatio = 0x7f010001;
        public static final int imageAspectRatioAdjust = 0x7f010000;
        public static final int scopeUris = 0x7f010005;
    }
    public static final class bool {
        public static final int ga_autoActivityTracking = 0x7f090000;
        public static final int ga_reportUncaughtExceptions = 0x7f090001;
    }
    public static final class color {
        public static final int common_google_signin_btn_text_dark = 0x7f070010;
        public static final int common_google_signin_btn_text_dark_default = 0x7f070000;
        public static final int common_google_signin_btn_text_dark_disabled = 0x7f070001;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f070002;
        public static final int common_google_signin_btn_text_dark_pressed = 0x7f070003;
        public static final int common_google_signin_btn_text_light = 0x7f070011;
        public static final int common_google_signin_btn_text_light_default = 0x7f070004;
        public static final int common_google_signin_btn_text_light_disabled = 0x7f070005;
        public static final int common_google_signin_btn_text_light_focused = 0x7f070006;
        public static final int common_google_signin_btn_text_light_pressed = 0x7f070007;
        public static final int common_plus_signin_btn_text_dark = 0x7f070012;
        public static final int common_plus_signin_btn_text_dark_default = 0x7f070008;
        public static final int common_plus_signin_btn_text_dark_disabled = 0x7f070009;
        public static final int common_plus_signin_btn_text_dark_focused = 0x7f07000a;
        public static final int common_plus_signin_btn_text_dark_pressed = 0x7f07000b;
        public static final int common_plus_signin_btn_text_light = 0x7f070013;
        public static final int common_plus_signin_btn_text_light_default = 0x7f07000c;
        public static final int common_plus_signin_btn_text_light_disabled = 0x7f07000d;
        public static final int common_plus_signin_btn_text_light_focused = 0x7f07000e;
        public static final int common_plus_signin_btn_text_light_pressed = 0x7f07000f;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f0a0000;
        public static final int activity_vertical_margin = 0x7f0a0001;
    }
    public static final class drawable {
        public static final int app_banner = 0x7f020000;
        public static final int app_icon = 0x7f020001;
        public static final int common_full_open_on_phone = 0x7f020002;
        public static final int common_google_signin_btn_icon_dark = 0x7f020003;
        public static final int common_google_signin_btn_icon_dark_disabled = 0x7f020004;
        public static final int common_google_signin_btn_icon_dark_focused = 0x7f020005;
        public static final int common_google_signin_btn_icon_dark_normal = 0x7f020006;
        public static final int common_google_signin_btn_icon_dark_pressed = 0x7f020007;
        public static final int common_google_signin_btn_icon_light = 0x7f020008;
        public static final int common_google_signin_btn_icon_light_disabled = 0x7f020009;
        public static final int common_google_signin_btn_icon_light_focused = 0x7f02000a;
        public static final int common_google_signin_btn_icon_light_normal = 0x7f02000b;
        public static final int common_google_signin_btn_icon_light_pressed = 0x7f02000c;
        public static final int common_google_signin_btn_text_dark = 0x7f02000d;
        public static final int common_google_signin_btn_text_dark_disabled = 0x7f02000e;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f02000f;
        public static final int common_google_signin_btn_text_dark_normal = 0x7f020010;
        public static final int common_google_signin_btn_text_dark_pressed = 0x7f020011;
        public static final int common_google_signin_btn_text_light = 0x7f020012;
        public static final int common_google_signin_btn_text_light_disabled = 0x7f020013;
        public static final int common_google_signin_btn_text_light_focused = 0x7f020014;
        public static final int common_google_signin_btn_text_light_normal = 0x7f020015;
        public static final int common_google_signin_btn_text_light_pressed = 0x7f020016;
        public static final int common_ic_googleplayservices = 0x7f020017;
        public static final int common_plus_signin_btn_icon_dark = 0x7f020018;
        public static final int common_plus_signin_btn_icon_dark_disabled = 0x7f020019;
        public static final int common_plus_signin_btn_icon_dark_focused = 0x7f02001a;
        public static final int common_plus_signin_btn_icon_dark_normal = 0x7f02001b;
        public static final int common_plus_signin_btn_icon_dark_pressed = 0x7f02001c;
        public static final int common_plus_signin_btn_icon_light = 0x7f02001d;
        public static final int common_plus_signin_btn_icon_light_disabled = 0x7f02001e;
        public static final int common_plus_signin_btn_icon_light_focused = 0x7f02001f;
        public static final int common_plus_signin_btn_icon_light_normal = 0x7f020020;
        public static final int common_plus_signin_btn_icon_light_pressed = 0x7f020021;
        public static final int common_plus_signin_btn_text_dark = 0x7f020022;
        public static final int common_plus_signin_btn_text_dark_disabled = 0x7f020023;
        public static final int common_plus_signin_btn_text_dark_focused = 0x7f020024;
        public static final int common_plus_signin_btn_text_dark_normal = 0x7f020025;
        public static final int common_plus_signin_btn_text_dark_pressed = 0x7f020026;
        public static final int common_plus_signin_btn_text_light = 0x7f020027;
        public static final int common_plus_signin_btn_text_light_disabled = 0x7f020028;
        public static final int common_plus_signin_btn_text_light_focused = 0x7f020029;
        public static final int common_plus_signin_btn_text_light_normal = 0x7f02002a;
        public static final int common_plus_signin_btn_text_light_pressed = 0x7f02002b;
        public static final int ic_launcher = 0x7f02002c;
        public static final int ic_plusone_medium_off_client = 0x7f02002d;
        public static final int ic_plusone_small_off_client = 0x7f02002e;
        public static final int ic_plusone_standard_off_client = 0x7f02002f;
        public static final int ic_plusone_tall_off_client = 0x7f020030;
    }
    public static final class id {
        public static final int action_settings = 0x7f0c000a;
        public static final int adjust_height = 0x7f0c0000;
        public static final int adjust_width = 0x7f0c0001;
        public static final int auto = 0x7f0c0006;
        public static final int dark = 0x7f0c0007;
        public static final int gps_popup = 0x7f0c0009;
        public static final int icon_only = 0x7f0c0003;
        public static final int light = 0x7f0c0008;
        public static final int none = 0x7f0c0002;
        public static final int standard = 0x7f0c0004;
        public static final int wide = 0x7f0c0005;
    }
    public static final class integer {
        public static final int google_play_services_version = 0x7f050000;
    }
    public static final class layout {
        public static final int activity_main = 0x7f030000;
        public static final int an_google_play_layouts = 0x7f030001;
    }
    public static final class menu {
        public static final int main = 0x7f0b0000;
    }
    public static final class string {
        public static final int accept = 0x7f06001f;
        public static final int achievement_alphamale = 0x7f060035;
        public static final int achievement_bicurious = 0x7f06002e;
        public static final int achievement_big_start = 0x7f060032;
        public static final int achievement_brain_collector = 0x7f06004e;
        public static final int achievement_brave_soldier = 0x7f06003e;
        public static final int achievement_bruce_kampbell = 0x7f060050;
        public static final int achievement_collection = 0x7f06002f;
        public static final int achievement_die_hard = 0x7f06004b;
        public static final int achievement_dont_touch_my_brain = 0x7f06004c;
        public static final int achievement_justice = 0x7f060044;
        public static final int achievement_karate_kid = 0x7f060029;
        public static final int achievement_mayor = 0x7f06003b;
        public static final int achievement_medal_of_honor = 0x7f06003f;
        public static final int achievement_military_reporter = 0x7f060031;
        public static final int achievement_mothers_darling = 0x7f06003d;
        public static final int achievement_negotiator = 0x7f060047;
        public static final int achievement_not_a_human = 0x7f060036;
        public static final int achievement_office_rat = 0x7f060039;
        public static final int achievement_one_man_army = 0x7f060041;
        public static final int achievement_phenomenon = 0x7f060037;
        public static final int achievement_police_brutality = 0x7f060049;
        public static final int achievement_president = 0x7f06003c;
        public static final int achievement_principal = 0x7f06003a;
        public static final int achievement_prison = 0x7f06002d;
        public static final int achievement_publisher = 0x7f060030;
        public static final int achievement_raid = 0x7f060048;
        public static final int achievement_rush_fighter = 0x7f060034;
        public static final int achievement_sheriff = 0x7f060045;
        public static final int achievement_superhero = 0x7f060033;
        public static final int achievement_swag_s_w_a_t_ = 0x7f06004a;
        public static final int achievement_swat = 0x7f06002c;
        public static final int achievement_true_cop = 0x7f060043;
        public static final int achievement_undertaker_fury = 0x7f06004d;
        public static final int achievement_volunteer = 0x7f060038;
        public static final int achievement_war_hero = 0x7f060040;
        public static final int achievement_where_are_my_donuts = 0x7f060042;
        public static final int achievement_wwii = 0x7f06002a;
        public static final int achievement_you_shall_not_pass = 0x7f060046;
        public static final int achievement_zombie = 0x7f06002b;
        public static final int achievement_zombies_slaughter = 0x7f06004f;
        public static final int action_settings = 0x7f06005c;
        public static final int app_id = 0x7f060027;
        public static final int app_name = 0x7f060025;
        public static final int common_google_play_services_api_unavailable_text = 0x7f060001;
        public static final int common_google_play_services_enable_button = 0x7f060002;
        public static final int common_google_play_services_enable_text = 0x7f060003;
        public static final int common_google_play_services_enable_title = 0x7f060004;
        public static final int common_google_play_services_install_button = 0x7f060005;
        public static final int common_google_play_services_install_text_phone = 0x7f060006;
        public static final int common_google_play_services_install_text_tablet = 0x7f060007;
        public static final int common_google_play_services_install_title = 0x7f060008;
        public static final int common_google_play_services_invalid_account_text = 0x7f060009;
        public static final int common_google_play_services_invalid_account_title = 0x7f06000a;
        public static final int common_google_play_services_network_error_text = 0x7f06000b;
        public static final int common_google_play_services_network_error_title = 0x7f06000c;
        public static final int common_google_play_services_notification_ticker = 0x7f06000d;
        public static final int common_google_play_services_resolution_required_text = 0x7f06000e;
        public static final int common_google_play_services_resolution_required_title = 0x7f06000f;
        public static final int common_google_play_services_restricted_profile_text = 0x7f060010;
        public static final int common_google_play_services_restricted_profile_title = 0x7f060011;
        public static final int common_google_play_services_sign_in_failed_text = 0x7f060012;
        public static final int common_google_play_services_sign_in_failed_title = 0x7f060013;
        public static final int common_google_play_services_unknown_issue = 0x7f060000;
        public static final int common_google_play_services_unsupported_text = 0x7f060014;
        public static final int common_google_play_services_unsupported_title = 0x7f060015;
        public static final int common_google_play_services_update_button = 0x7f060016;
        public static final int common_google_play_services_update_text = 0x7f060017;
        public static final int common_google_play_services_update_title = 0x7f060018;
        public static final int common_google_play_services_updating_text = 0x7f060019;
        public static final int common_google_play_services_updating_title = 0x7f06001a;
        public static final int common_google_play_services_wear_update_text = 0x7f06001b;
        public static final int common_open_on_phone = 0x7f06001c;
        public static final int common_signin_button_text = 0x7f06001d;
        public static final int common_signin_button_text_long = 0x7f06001e;
        public static final int create_calendar_message = 0x7f060020;
        public static final int create_calendar_title = 0x7f060021;
        public static final int decline = 0x7f060022;
        public static final int event_coin_earned = 0x7f060059;
        public static final int event_coin_spent = 0x7f06005a;
        public static final int event_image_shared = 0x7f06005b;
        public static final int ga_trackingId = 0x7f060026;
        public static final int hello_world = 0x7f06005d;
        public static final int leaderboard_bridge_rank = 0x7f060054;
        public static final int leaderboard_coins = 0x7f060053;
        public static final int leaderboard_highscore = 0x7f060051;
        public static final int leaderboard_prison_rank = 0x7f060056;
        public static final int leaderboard_rush_fight = 0x7f060052;
        public static final int leaderboard_swat_rank = 0x7f060057;
        public static final int leaderboard_wwii_rank = 0x7f060055;
        public static final int leaderboard_zombies_rank = 0x7f060058;
        public static final int package_name = 0x7f060028;
        public static final int store_picture_message = 0x7f060023;
        public static final int store_picture_title = 0x7f060024;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f080003;
        public static final int AppTheme = 0x7f080004;
        public static final int Theme_AppInvite_Preview = 0x7f080000;
        public static final int Theme_AppInvite_Preview_Base = 0x7f080001;
        public static final int Theme_IAPTheme = 0x7f080002;
        public static final int UnityThemeSelector = 0x7f080005;
    }
    public static final class styleable {
        public static final int[] AdsAttrs = { 0x7f010006, 0x7f010007, 0x7f010008 };
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int[] LoadingImageView = { 0x7f010000, 0x7f010001, 0x7f010002 };
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int[] SignInButton = { 0x7f010003, 0x7f010004, 0x7f010005 };
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }
    public static final class xml {
        public static final int file_paths = 0x7f040000;
    }
}
