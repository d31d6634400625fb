package com.telvovio.hokm;

public final class R {
  private R() {}

  public static final class drawable {
    private drawable() {}

    public static int bg_home_hokm = 0x7f070050;

    public static int card_back_persian = 0x7f070059;

    public static int court_jack_black  = 0x7f07005a;
    public static int court_jack_red    = 0x7f07005b;
    public static int court_king_black  = 0x7f07005c;
    public static int court_king_red    = 0x7f07005d;
    public static int court_queen_black = 0x7f07005e;
    public static int court_queen_red   = 0x7f07005f;

    public static int ic_home_online_tables = 0x7f070066;
    public static int ic_home_resume = 0x7f070067;
    public static int ic_home_single_player = 0x7f070068;
    public static int ic_home_tutorial = 0x7f070069;
    public static int ic_launcher_art = 0x7f07006a;
    public static int ic_launcher_foreground = 0x7f07006b;
    public static int logo_bazi_studio = 0x7f07006c;
  }

  public static final class font {
    private font() {}

    public static int alegreya_sans_bold = 0x7f080000;
    public static int alegreya_sans_extrabold = 0x7f080001;
    public static int alegreya_sans_medium = 0x7f080002;
    public static int alegreya_sans_regular = 0x7f080003;
    public static int baloo_bhaijaan2_bold = 0x7f080004;
    public static int baloo_bhaijaan2_extrabold = 0x7f080005;
    public static int baloo_bhaijaan2_medium = 0x7f080006;
    public static int baloo_bhaijaan2_regular = 0x7f080007;
    public static int baloo_bhaijaan2_semibold = 0x7f080008;
    public static int cinzel_bold = 0x7f080009;
    public static int cinzel_extrabold = 0x7f08000a;
    public static int cinzel_semibold = 0x7f08000b;
    public static int lalezar_regular = 0x7f08000c;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f0d0000;
    public static int ic_launcher_round = 0x7f0d0001;
  }

  public static final class raw {
    private raw() {}

    public static int bgm_hokm_theme = 0x7f0e0000;

    public static int sfx_card = 0x7f0e0001;
    public static int sfx_hand_win = 0x7f0e0002;
    public static int sfx_trick_win = 0x7f0e0003;
    public static int sfx_trump = 0x7f0e0004;
    public static int sfx_ui_click = 0x7f0e0005;

    public static int sfx_victory = 0x7f0e0006;
  }

  public static final class string {
    private string() {}

    public static int add_bot = 0x7f0f001b;
    public static int app_name = 0x7f0f001d;
    public static int back_home_btn = 0x7f0f001e;
    public static int background_music = 0x7f0f001f;
    public static int below_ten_redeal_desc = 0x7f0f0020;
    public static int below_ten_redeal_label = 0x7f0f0021;
    public static int bot_easy = 0x7f0f0022;
    public static int bot_hard = 0x7f0f0023;
    public static int bot_medium = 0x7f0f0024;
    public static int bot_opp1_name = 0x7f0f0025;
    public static int bot_opp2_name = 0x7f0f0026;
    public static int bot_partner_name = 0x7f0f0027;
    public static int bot_speed = 0x7f0f0028;
    public static int bot_speed_fast = 0x7f0f0029;
    public static int bot_speed_normal = 0x7f0f002a;
    public static int cancel = 0x7f0f0032;
    public static int cards_count_short = 0x7f0f0033;
    public static int choose_hokm_subtitle = 0x7f0f0034;
    public static int choose_hokm_title = 0x7f0f0035;
    public static int close_btn = 0x7f0f0036;
    public static int continue_btn = 0x7f0f0039;
    public static int copy_code = 0x7f0f003a;
    public static int create_table = 0x7f0f003b;
    public static int create_table_access_section = 0x7f0f003c;
    public static int drag_onto_table_hint = 0x7f0f003f;
    public static int emoji_angry = 0x7f0f0041;
    public static int emoji_button_cd = 0x7f0f0042;
    public static int emoji_celebrate = 0x7f0f0043;
    public static int emoji_crown = 0x7f0f0044;
    public static int emoji_cry = 0x7f0f0045;
    public static int emoji_laugh = 0x7f0f0046;
    public static int emoji_reactions_title = 0x7f0f0047;
    public static int emoji_sweat = 0x7f0f0048;
    public static int emoji_thinking = 0x7f0f0049;
    public static int emoji_thumbs_up = 0x7f0f004a;
    public static int empty_seat_tap_move = 0x7f0f004b;
    public static int err_card_not_in_hand = 0x7f0f004c;
    public static int err_generic = 0x7f0f004d;
    public static int err_invalid_name = 0x7f0f004e;
    public static int err_invalid_passcode = 0x7f0f004f;
    public static int err_must_follow_suit = 0x7f0f0050;
    public static int err_need_4_players = 0x7f0f0051;
    public static int err_not_your_turn = 0x7f0f0052;
    public static int err_players_not_ready = 0x7f0f0053;
    public static int err_rate_limited = 0x7f0f0054;
    public static int err_redeal_limit = 0x7f0f0055;

    public static int err_redeal_not_allowed = 0x7f0f0056;
    public static int err_seat_occupied = 0x7f0f0057;
    public static int err_stale_version = 0x7f0f0058;
    public static int err_table_full = 0x7f0f0059;
    public static int err_table_not_found = 0x7f0f005a;
    public static int err_table_started = 0x7f0f005b;
    public static int err_wrong_phase = 0x7f0f005c;
    public static int filter_no_passcode = 0x7f0f005d;
    public static int filter_open_only = 0x7f0f005e;
    public static int hakem_badge = 0x7f0f005f;
    public static int hakem_draw_dealing = 0x7f0f0060;
    public static int hakem_draw_skip_hint = 0x7f0f0061;
    public static int hakem_draw_title = 0x7f0f0062;
    public static int hakem_draw_winner_msg = 0x7f0f0063;
    public static int hand_winner_points_msg = 0x7f0f0064;
    public static int hands_won_label = 0x7f0f0065;
    public static int haptic_feedback = 0x7f0f0066;
    public static int home_subtitle = 0x7f0f0067;
    public static int host_label = 0x7f0f0068;
    public static int join = 0x7f0f006b;
    public static int kick_remove = 0x7f0f006d;
    public static int kot_scoring_desc = 0x7f0f006e;
    public static int kot_scoring_label = 0x7f0f006f;
    public static int kots_label = 0x7f0f0070;
    public static int language = 0x7f0f0071;
    public static int language_english = 0x7f0f0072;
    public static int language_persian = 0x7f0f0073;
    public static int language_toggle_label = 0x7f0f0074;
    public static int last_trick_title = 0x7f0f0075;
    public static int leave_table = 0x7f0f0076;
    public static int locked_table_badge = 0x7f0f0077;
    public static int match_defeat_title = 0x7f0f00b1;
    public static int match_score_label = 0x7f0f00b2;
    public static int match_victory_title = 0x7f0f00b3;
    public static int match_winner_banner = 0x7f0f00b4;
    public static int music_credit = 0x7f0f00b5;
    public static int next_hand_btn = 0x7f0f00b8;
    public static int no_tables_found = 0x7f0f00b9;
    public static int not_ready = 0x7f0f00ba;
    public static int online_tables = 0x7f0f00bc;
    public static int online_tables_desc = 0x7f0f00bd;
    public static int open_table_badge = 0x7f0f00be;
    public static int outcome_hakem_kot = 0x7f0f00bf;
    public static int outcome_kot = 0x7f0f00c0;

    public static int outcome_normal = 0x7f0f00c1;

    public static int partner_badge = 0x7f0f00c2;

    public static int pass_device_desc = 0x7f0f00c3;
    public static int pass_device_title = 0x7f0f00c4;
    public static int passcode_hint = 0x7f0f00c5;
    public static int passcode_label = 0x7f0f00c6;
    public static int passcode_prompt_msg = 0x7f0f00c7;
    public static int passcode_required_title = 0x7f0f00c8;

    public static int play_again_btn = 0x7f0f00c9;
    public static int player_name = 0x7f0f00ca;
    public static int public_listed_desc = 0x7f0f00cb;
    public static int public_listed_table = 0x7f0f00cc;
    public static int ready = 0x7f0f00cf;
    public static int redeal_below_ten_btn = 0x7f0f00d0;
    public static int refresh = 0x7f0f00d1;
    public static int release_to_play_card = 0x7f0f00d2;
    public static int require_passcode = 0x7f0f00d3;
    public static int resume_game = 0x7f0f00d4;
    public static int resume_game_desc = 0x7f0f00d5;
    public static int retry = 0x7f0f00d6;
    public static int reveal_hand_btn = 0x7f0f00d7;
    public static int rule_hakem_deal_body = 0x7f0f00d8;
    public static int rule_hakem_deal_title = 0x7f0f00d9;
    public static int rule_kot_scoring_body = 0x7f0f00da;
    public static int rule_kot_scoring_title = 0x7f0f00db;
    public static int rule_overview_body = 0x7f0f00dc;
    public static int rule_overview_title = 0x7f0f00dd;
    public static int rule_tricks_body = 0x7f0f00de;
    public static int rule_tricks_title = 0x7f0f00df;
    public static int rules_guide = 0x7f0f00e0;
    public static int save_settings = 0x7f0f00e1;

    public static int seat_bot = 0x7f0f00e3;
    public static int seat_east = 0x7f0f00e4;
    public static int seat_human = 0x7f0f00e5;
    public static int seat_north = 0x7f0f00e6;
    public static int seat_south = 0x7f0f00e7;
    public static int seat_west = 0x7f0f00e8;
    public static int seats_filled = 0x7f0f00e9;

    public static int server_offline_desc = 0x7f0f00eb;
    public static int server_offline_title = 0x7f0f00ec;
    public static int server_url_label = 0x7f0f00ed;
    public static int settings = 0x7f0f00ee;
    public static int settings_audio_section = 0x7f0f00ef;
    public static int settings_gameplay_section = 0x7f0f00f0;
    public static int settings_profile_section = 0x7f0f00f1;
    public static int settings_saved = 0x7f0f00f2;

    public static int single_player = 0x7f0f00f3;
    public static int single_player_desc = 0x7f0f00f4;
    public static int solo_match_rules = 0x7f0f00f5;
    public static int solo_need_human_hint = 0x7f0f00f6;
    public static int solo_roster_title = 0x7f0f00f7;
    public static int solo_setup_title = 0x7f0f00f8;
    public static int sound_effects = 0x7f0f00f9;
    public static int start_game = 0x7f0f00fa;
    public static int studio_loading = 0x7f0f00ff;
    public static int studio_name = 0x7f0f0100;
    public static int studio_presents = 0x7f0f0101;

    public static int suit_clubs = 0x7f0f0102;
    public static int suit_diamonds = 0x7f0f0103;
    public static int suit_hearts = 0x7f0f0104;
    public static int suit_spades = 0x7f0f0105;

    public static int table_browser_title = 0x7f0f0108;
    public static int table_code_display = 0x7f0f0109;
    public static int table_code_hint = 0x7f0f010a;
    public static int table_name = 0x7f0f010b;
    public static int table_name_default = 0x7f0f010c;
    public static int tables_empty_hint = 0x7f0f0137;
    public static int tap_again_to_play = 0x7f0f010d;

    public static int tap_seat_to_swap_hint = 0x7f0f010e;

    public static int target_points_option = 0x7f0f010f;
    public static int target_score_badge = 0x7f0f0110;
    public static int target_score_label = 0x7f0f0111;
    public static int team_a = 0x7f0f0112;
    public static int team_a_short = 0x7f0f0113;
    public static int team_b = 0x7f0f0114;
    public static int team_b_short = 0x7f0f0115;

    public static int timer_off = 0x7f0f0117;
    public static int timer_seconds = 0x7f0f0118;
    public static int toggle_music = 0x7f0f0119;
    public static int tricks_chip_label = 0x7f0f011d;
    public static int tricks_result_label = 0x7f0f011e;
    public static int turn_timer = 0x7f0f011f;
    public static int tut_complete_body = 0x7f0f0120;
    public static int tut_complete_title = 0x7f0f0121;
    public static int tut_cut_body = 0x7f0f0122;
    public static int tut_cut_title = 0x7f0f0123;
    public static int tut_finish_btn = 0x7f0f0124;
    public static int tut_follow_body = 0x7f0f0125;
    public static int tut_follow_title = 0x7f0f0126;
    public static int tut_hokm_body = 0x7f0f0127;
    public static int tut_hokm_title = 0x7f0f0128;
    public static int tut_partner_body = 0x7f0f0129;
    public static int tut_partner_title = 0x7f0f012a;
    public static int tut_start_btn = 0x7f0f012b;
    public static int tut_welcome_body = 0x7f0f012c;
    public static int tut_welcome_title = 0x7f0f012d;

    public static int tutorial_badge_new = 0x7f0f012e;
    public static int tutorial_desc = 0x7f0f012f;
    public static int tutorial_title = 0x7f0f0130;
    public static int waiting_for_hakem_msg = 0x7f0f0131;
    public static int waiting_other_players = 0x7f0f0132;
    public static int waiting_player_turn = 0x7f0f0133;
    public static int waiting_room_title = 0x7f0f0134;
    public static int you_label = 0x7f0f0135;

    public static int trick_winner_banner = 0x7f0f011c;
    public static int your_turn_play_card = 0x7f0f0136;
    public static int join_by_code = 0x7f0f006c;
    public static int next_hakem_label = 0x7f0f00b7;
  }

  public static final class style {
    private style() {}
    public static int Theme_Hokm = 0x7f10010f;
  }

  public static final class xml {
    private xml() {}

    public static int locales_config = 0x7f120000;
  }
}
