package com.calrerel.tvlauncher;

/** Application-level Android resource identifiers. */
public final class R {
  private R() {}

  public static final class color {
    private color() {}
    public static int tv_launcher_background = 0x7f020011;
  }

  public static final class drawable {
    private drawable() {}
    public static int applaunchr_brand = 0x7f040000;
    public static int applaunchr_brand_transparent = 0x7f040001;
    public static int applaunchr_icon = 0x7f040002;
    public static int applaunchr_logo = 0x7f040003;
    public static int applaunchr_tv_banner = 0x7f040004;
    public static int tv_launcher_foreground = 0x7f04002d;
    public static int tv_launcher_frame = 0x7f04002e;
    public static int tv_launcher_legacy_frame = 0x7f04002f;
  }

  public static final class mipmap {
    private mipmap() {}
    public static int tv_launcher = 0x7f080000;
    public static int tv_launcher_round = 0x7f080001;
  }

  public static final class plurals {
    private plurals() {}
    public static int selected_apps_count = 0x7f090000;
  }

  public static final class string {
    private string() {}
    public static int action_activate_pro = 0x7f0b0000;
    public static int action_back = 0x7f0b0001;
    public static int action_cancel = 0x7f0b0002;
    public static int action_choose_apps = 0x7f0b0003;
    public static int action_confirm = 0x7f0b0004;
    public static int action_continue = 0x7f0b0005;
    public static int action_delete = 0x7f0b0006;
    public static int action_done = 0x7f0b0007;
    public static int action_get_started = 0x7f0b0008;
    public static int action_remove = 0x7f0b0009;
    public static int action_retry = 0x7f0b000a;
    public static int action_save = 0x7f0b000b;
    public static int action_sign_out = 0x7f0b000c;
    public static int action_skip_setup = 0x7f0b000d;
    public static int android_tv_home_redirect_description = 0x7f0b000e;
    public static int android_tv_home_redirect_name = 0x7f0b000f;
    public static int app_name = 0x7f0b0011;
    public static int apps_count = 0x7f0b0012;
    public static int backup_export = 0x7f0b0013;
    public static int backup_import = 0x7f0b0014;
    public static int backup_title = 0x7f0b0015;
    public static int core_account_info = 0x7f0b0031;
    public static int core_add_row = 0x7f0b0032;
    public static int core_appearance_auto_save = 0x7f0b0033;
    public static int core_apps_device = 0x7f0b0034;
    public static int core_backup_app_list_warning = 0x7f0b0035;
    public static int core_backup_replace_warning = 0x7f0b0036;
    public static int core_backup_send_warning = 0x7f0b0037;
    public static int core_browse_apps = 0x7f0b0038;
    public static int core_choose_apps = 0x7f0b0039;
    public static int core_clear_search = 0x7f0b003a;
    public static int core_delete_row = 0x7f0b003b;
    public static int core_edit_apps = 0x7f0b003c;
    public static int core_edit_intro = 0x7f0b003d;
    public static int core_favourites = 0x7f0b003e;
    public static int core_hidden_count = 0x7f0b003f;
    public static int core_home_browse_detail = 0x7f0b0040;
    public static int core_home_edit_detail = 0x7f0b0041;
    public static int core_home_empty = 0x7f0b0042;
    public static int core_home_layout = 0x7f0b0043;
    public static int core_home_tv_settings = 0x7f0b0044;
    public static int core_home_tv_settings_detail = 0x7f0b0045;
    public static int core_launchable_apps = 0x7f0b0046;
    public static int core_move_down = 0x7f0b0047;
    public static int core_move_up = 0x7f0b0048;
    public static int core_no_apps = 0x7f0b0049;
    public static int core_onboarding_choose = 0x7f0b004a;
    public static int core_onboarding_description = 0x7f0b004b;
    public static int core_onboarding_heading = 0x7f0b004c;
    public static int core_onboarding_skip = 0x7f0b004d;
    public static int core_one_time_upgrade = 0x7f0b004e;
    public static int core_pro_signout_warning = 0x7f0b004f;
    public static int core_quick_controls = 0x7f0b0050;
    public static int core_recent = 0x7f0b0051;
    public static int core_recent_empty = 0x7f0b0052;
    public static int core_recently_installed = 0x7f0b0053;
    public static int core_rename_row = 0x7f0b0054;
    public static int core_reorder_apps = 0x7f0b0055;
    public static int core_reset_home = 0x7f0b0056;
    public static int core_reset_home_detail = 0x7f0b0057;
    public static int core_search_results = 0x7f0b0058;
    public static int core_settings_appearance_detail = 0x7f0b0059;
    public static int core_settings_hidden_detail = 0x7f0b005a;
    public static int core_settings_home_layout_detail = 0x7f0b005b;
    public static int core_settings_intro = 0x7f0b005c;
    public static int core_settings_profiles_detail = 0x7f0b005d;
    public static int core_settings_system_detail = 0x7f0b005e;
    public static int core_settings_wallpaper_detail = 0x7f0b005f;
    public static int core_upgrade_to_pro = 0x7f0b0060;
    public static int core_wallpaper_apply = 0x7f0b0061;
    public static int core_wallpaper_cancel_preview = 0x7f0b0062;
    public static int core_wallpaper_intro = 0x7f0b0063;
    public static int core_your_home = 0x7f0b0064;
    public static int density_airy = 0x7f0b0067;
    public static int density_balanced = 0x7f0b0068;
    public static int density_compact = 0x7f0b0069;
    public static int density_title = 0x7f0b006a;
    public static int fire_tv_service_description = 0x7f0b0075;
    public static int fire_tv_service_name = 0x7f0b0076;
    public static int inputs_description = 0x7f0b0079;
    public static int inputs_title = 0x7f0b007a;
    public static int language_back = 0x7f0b007b;
    public static int language_description = 0x7f0b007c;
    public static int language_restart_error = 0x7f0b007d;
    public static int language_system_default = 0x7f0b007e;
    public static int language_title = 0x7f0b007f;
    public static int launcher_tagline = 0x7f0b0080;
    public static int license_invalid = 0x7f0b0081;
    public static int license_network_error = 0x7f0b0082;
    public static int license_title = 0x7f0b0083;
    public static int mode_dock = 0x7f0b00bd;
    public static int mode_grid = 0x7f0b00be;
    public static int mode_rows = 0x7f0b00bf;
    public static int mode_title = 0x7f0b00c0;
    public static int nav_about = 0x7f0b00c1;
    public static int nav_all_apps = 0x7f0b00c2;
    public static int nav_appearance = 0x7f0b00c3;
    public static int nav_device_sync = 0x7f0b00c4;
    public static int nav_edit_home = 0x7f0b00c5;
    public static int nav_hidden_apps = 0x7f0b00c6;
    public static int nav_home = 0x7f0b00c7;
    public static int nav_profiles = 0x7f0b00c8;
    public static int nav_settings = 0x7f0b00c9;
    public static int nav_system_settings = 0x7f0b00ca;
    public static int nav_wallpaper = 0x7f0b00cb;
    public static int nav_weather = 0x7f0b00cc;
    public static int portable_cancel = 0x7f0b00cf;
    public static int portable_choose = 0x7f0b00d0;
    public static int portable_complete = 0x7f0b00d1;
    public static int portable_confirm = 0x7f0b00d2;
    public static int portable_counts = 0x7f0b00d3;
    public static int portable_failed = 0x7f0b00d4;
    public static int portable_intro = 0x7f0b00d5;
    public static int portable_missing = 0x7f0b00d6;
    public static int portable_picker_open_error = 0x7f0b00d7;
    public static int portable_picker_save_error = 0x7f0b00d8;
    public static int portable_preview = 0x7f0b00d9;
    public static int portable_replace = 0x7f0b00da;
    public static int portable_safety = 0x7f0b00db;
    public static int portable_safety_loaded = 0x7f0b00dc;
    public static int portable_saved = 0x7f0b00dd;
    public static int slide_add = 0x7f0b00e1;
    public static int slide_available = 0x7f0b00e2;
    public static int slide_clear = 0x7f0b00e3;
    public static int slide_clear_detail = 0x7f0b00e4;
    public static int slide_count = 0x7f0b00e5;
    public static int slide_cut = 0x7f0b00e6;
    public static int slide_fade = 0x7f0b00e7;
    public static int slide_image = 0x7f0b00e8;
    public static int slide_interval = 0x7f0b00e9;
    public static int slide_intro = 0x7f0b00ea;
    public static int slide_local_image = 0x7f0b00eb;
    public static int slide_maximum = 0x7f0b00ec;
    public static int slide_move_detail = 0x7f0b00ed;
    public static int slide_remove = 0x7f0b00ee;
    public static int slide_remove_detail = 0x7f0b00ef;
    public static int slide_seconds = 0x7f0b00f0;
    public static int slide_shuffle = 0x7f0b00f1;
    public static int slide_shuffle_off = 0x7f0b00f2;
    public static int slide_shuffle_on = 0x7f0b00f3;
    public static int slide_title = 0x7f0b00f4;
    public static int slide_transition = 0x7f0b00f5;
    public static int slide_transition_value = 0x7f0b00f6;
    public static int tile_cinema = 0x7f0b00fe;
    public static int tile_compact = 0x7f0b00ff;
    public static int tile_glass = 0x7f0b0100;
    public static int tile_large = 0x7f0b0101;
    public static int tile_minimal = 0x7f0b0102;
    public static int tile_size = 0x7f0b0103;
    public static int tile_soft = 0x7f0b0104;
    public static int tile_standard = 0x7f0b0105;
    public static int tile_style = 0x7f0b0106;
  }

  public static final class style {
    private style() {}
    public static int Theme_AppLaunchR = 0x7f0c000b;
  }

  public static final class xml {
    private xml() {}
    public static int fire_tv_accessibility = 0x7f0e0001;
    public static int update_file_paths = 0x7f0e0002;
  }
}
