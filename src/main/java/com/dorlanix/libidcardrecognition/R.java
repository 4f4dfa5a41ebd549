package com.dorlanix.libidcardrecognition;

public final class R {
  private R() {}

  public static final class anim {
    private anim() {}

    public static int idcard_cn_mg_slide_in_left = 0x7f01001f;

    public static int idcard_cn_mg_slide_in_right = 0x7f010020;

    public static int idcard_cn_mg_slide_out_left = 0x7f010021;

    public static int idcard_cn_mg_slide_out_right = 0x7f010022;

    public static int idcard_cn_push_bottom_in = 0x7f010023;

    public static int idcard_cn_push_bottom_out = 0x7f010024;
  }

  public static final class color {
    private color() {}

    public static int colorAccent = 0x7f06004f;

    public static int colorPrimary = 0x7f060050;

    public static int colorPrimaryDark = 0x7f060051;

    public static int idcard_cn_agreement_unchecked_bt_color = 0x7f0600d7;

    public static int idcard_cn_black = 0x7f0600d8;

    public static int idcard_cn_blue = 0x7f0600d9;

    public static int idcard_cn_falsh_page_text_color = 0x7f0600da;

    public static int idcard_cn_flash_bg_color = 0x7f0600db;

    public static int idcard_cn_gb_text_color = 0x7f0600dc;

    public static int idcard_cn_info_text_color = 0x7f0600dd;

    public static int idcard_cn_press_color = 0x7f0600de;

    public static int idcard_cn_tips_bg_color = 0x7f0600df;

    public static int idcard_cn_tips_text_color = 0x7f0600e0;

    public static int idcard_cn_title_bar_bg_color = 0x7f0600e1;

    public static int idcard_cn_toast_bg_color = 0x7f0600e2;

    public static int idcard_cn_toast_text_color = 0x7f0600e3;

    public static int idcard_cn_upload_btn_bg_color = 0x7f0600e4;

    public static int idcard_cn_white = 0x7f0600e5;

    public static int toast_checktrue_bg_color = 0x7f06038d;

    public static int toast_checktrue_text_color = 0x7f06038e;
  }

  public static final class dimen {
    private dimen() {}

    public static int checktrue_bg_tick_bg_height = 0x7f07005a;

    public static int checktrue_bg_tick_left_margin = 0x7f07005b;

    public static int checktrue_bg_tick_top_margin = 0x7f07005c;

    public static int checktrue_title_bar_height = 0x7f07005d;

    public static int checktrue_toast_text_padding_height = 0x7f07005e;

    public static int checktrue_toast_text_size = 0x7f07005f;

    public static int dimen_1 = 0x7f070099;

    public static int dimen_2 = 0x7f07009a;

    public static int dimen_3 = 0x7f07009b;

    public static int dimen_5 = 0x7f07009c;

    public static int dimen_90 = 0x7f07009d;

    public static int idcard_checktrue_rect_big_offset = 0x7f0700aa;

    public static int idcard_checktrue_rect_little_offset = 0x7f0700ab;

    public static int idcard_cn_check_box_size = 0x7f0700ac;

    public static int idcard_cn_dialog_content_margin_left = 0x7f0700ad;

    public static int idcard_cn_dialog_content_margin_top = 0x7f0700ae;

    public static int idcard_cn_dialog_line_margin_top = 0x7f0700af;

    public static int idcard_cn_dimen_1 = 0x7f0700b0;

    public static int idcard_cn_dimen_10 = 0x7f0700b1;

    public static int idcard_cn_dimen_15 = 0x7f0700b2;

    public static int idcard_cn_dimen_16 = 0x7f0700b3;

    public static int idcard_cn_dimen_20 = 0x7f0700b4;

    public static int idcard_cn_dimen_28 = 0x7f0700b5;

    public static int idcard_cn_dimen_3 = 0x7f0700b6;

    public static int idcard_cn_dimen_30 = 0x7f0700b7;

    public static int idcard_cn_dimen_4 = 0x7f0700b8;

    public static int idcard_cn_dimen_5 = 0x7f0700b9;

    public static int idcard_cn_dimen_60 = 0x7f0700ba;

    public static int idcard_cn_dimen_90 = 0x7f0700bb;

    public static int idcard_cn_falsh_page_start_btn_text = 0x7f0700bc;

    public static int idcard_cn_flash_image_height = 0x7f0700bd;

    public static int idcard_cn_flash_image_width = 0x7f0700be;

    public static int idcard_cn_flash_page_big_text = 0x7f0700bf;

    public static int idcard_cn_flash_page_big_text_margin = 0x7f0700c0;

    public static int idcard_cn_gb_icon_height = 0x7f0700c1;

    public static int idcard_cn_gb_icon_marg_left = 0x7f0700c2;

    public static int idcard_cn_gb_icon_width = 0x7f0700c3;

    public static int idcard_cn_gb_text_size = 0x7f0700c4;

    public static int idcard_cn_horizontal_tips_margin_bottom = 0x7f0700c5;

    public static int idcard_cn_image_desc_text_size = 0x7f0700c6;

    public static int idcard_cn_info_text_size = 0x7f0700c7;

    public static int idcard_cn_result_big_text_size = 0x7f0700c8;

    public static int idcard_cn_result_item_height = 0x7f0700c9;

    public static int idcard_cn_result_small_text_size = 0x7f0700ca;

    public static int idcard_cn_start_bt_height = 0x7f0700cb;

    public static int idcard_cn_start_bt_margin_bottom = 0x7f0700cc;

    public static int idcard_cn_start_bt_width = 0x7f0700cd;

    public static int idcard_cn_tips_bg_height = 0x7f0700ce;

    public static int idcard_cn_tips_text_detail_size = 0x7f0700cf;

    public static int idcard_cn_tips_text_size = 0x7f0700d0;

    public static int idcard_cn_title_bar_height = 0x7f0700d1;

    public static int idcard_cn_toast_text_padding_left = 0x7f0700d2;

    public static int idcard_cn_toast_text_padding_top = 0x7f0700d3;

    public static int idcard_cn_toast_text_size = 0x7f0700d4;

    public static int idcard_cn_user_agree_text_margin_left = 0x7f0700d5;

    public static int idcard_cn_user_agree_text_size = 0x7f0700d6;

    public static int idcard_cn_warning_small_text_margin = 0x7f0700d7;

    public static int idcard_guide_landscape_round_rect_height = 0x7f0700d8;

    public static int idcard_guide_landscape_round_rect_width = 0x7f0700d9;

    public static int idcard_guide_round_rect_left = 0x7f0700da;
  }

  public static final class drawable {
    private drawable() {}

    public static int auth_toast_bg = 0x7f0800a5;

    public static int btn_backselect = 0x7f0800b1;

    public static int btn_n = 0x7f0800b6;

    public static int btn_p = 0x7f0800b7;
  }

  public static final class id {
    private id() {}

    public static int ib_animal_breath_view = 0x7f0900fe;

    public static int ib_animal_one_view = 0x7f0900ff;

    public static int idcardscan_cn_layout_guide = 0x7f090104;

    public static int idcardscan_cn_layout_guide_h = 0x7f090105;

    public static int idcardscan_cn_layout_surface = 0x7f090106;

    public static int in_idcard_cn_title_bar = 0x7f090115;

    public static int iv_auth_toast_tip = 0x7f090120;

    public static int iv_china_light_icon = 0x7f090123;

    public static int iv_icon_tick_all = 0x7f090127;

    public static int iv_idcard_cn_bottom_logo_h = 0x7f090128;

    public static int iv_idcard_cn_image = 0x7f090129;

    public static int iv_people_light_icon = 0x7f09012a;

    public static int layout_toast = 0x7f090130;

    public static int loading_back = 0x7f090148;

    public static int loading_front = 0x7f09014a;

    public static int loading_layout_WarrantyBar = 0x7f09014b;

    public static int loading_layout_WarrantyText = 0x7f09014c;

    public static int loading_layout_againWarrantyBtn = 0x7f09014d;

    public static int loading_layout_barLinear = 0x7f09014e;

    public static int loading_layout_btnLinear = 0x7f09014f;

    public static int loading_layout_contentRel = 0x7f090150;

    public static int loading_layout_isVerticalBtn = 0x7f090151;

    public static int result_face_image = 0x7f0901de;

    public static int result_idcard_image = 0x7f0901df;

    public static int rl_debug_info = 0x7f0901eb;

    public static int rl_idcard_cn_root_view = 0x7f0901ec;

    public static int rl_megvii_idcard_cn_goback = 0x7f0901ed;

    public static int rl_megvii_idcard_cn_goback_h = 0x7f0901ee;

    public static int rl_megvii_idcard_cn_tips = 0x7f0901ef;

    public static int rl_megvii_idcard_cn_title_bar_h = 0x7f0901f0;

    public static int toast_tv = 0x7f090259;

    public static int tv_debug_info = 0x7f09026f;

    public static int tv_megvii_idcard_cn_bg_icon = 0x7f090274;

    public static int tv_megvii_idcard_cn_bg_icon_h = 0x7f090275;

    public static int tv_megvii_idcard_cn_h_tips = 0x7f090276;

    public static int tv_megvii_idcard_cn_right = 0x7f090277;

    public static int tv_megvii_idcard_cn_tips = 0x7f090278;

    public static int tv_megvii_idcard_cn_tips_h = 0x7f090279;

    public static int tv_megvii_idcard_cn_title = 0x7f09027a;

    public static int tv_number = 0x7f09027b;

    public static int tv_tip_text = 0x7f09027c;
  }

  public static final class layout {
    private layout() {}

    public static int activity_detect = 0x7f0c001c;

    public static int activity_loading = 0x7f0c001e;

    public static int activity_result = 0x7f0c001f;

    public static int view_title_bar = 0x7f0c00a9;

    public static int view_toast = 0x7f0c00aa;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int bg_china_icon = 0x7f0f0000;

    public static int bg_china_light_icon = 0x7f0f0001;

    public static int bg_people_icon = 0x7f0f0002;

    public static int bg_people_light_icon = 0x7f0f0003;

    public static int bg_sfz_empty_icon = 0x7f0f0004;

    public static int bg_sfz_light = 0x7f0f0005;

    public static int ic_launcher = 0x7f0f0006;

    public static int ic_launcher_round = 0x7f0f0007;

    public static int icon_auth_toast_tip = 0x7f0f0008;

    public static int icon_sfz_tick = 0x7f0f0009;

    public static int icon_tick = 0x7f0f000a;

    public static int iv_megvii_idcard_cn_back = 0x7f0f000b;

    public static int iv_megvii_idcard_cn_back_h = 0x7f0f000c;

    public static int iv_megvii_idcard_cn_sdf_emblem = 0x7f0f000d;

    public static int iv_megvii_idcard_cn_sfz_face_side = 0x7f0f000e;

    public static int sfz_emblem = 0x7f0f0010;

    public static int sfz_face = 0x7f0f0011;
  }

  public static final class raw {
    private raw() {}

    public static int meg_bankcard = 0x7f110002;

    public static int meg_idcard = 0x7f110003;
  }

  public static final class string {
    private string() {}

    public static int app_name = 0x7f120168;

    public static int bank_cn_agree_toast_text = 0x7f12016d;

    public static int bank_cn_dialog_content = 0x7f12016e;

    public static int bank_cn_re_shoot = 0x7f12016f;

    public static int bank_cn_tips_face = 0x7f120170;

    public static int bank_cn_tips_face_detial = 0x7f120171;

    public static int bank_cn_upload = 0x7f120172;

    public static int bank_cn_warning_small_text = 0x7f120173;

    public static int bank_cn_warning_text = 0x7f120174;

    public static int bank_tip_rect_first_tip = 0x7f120175;

    public static int cancel = 0x7f120189;

    public static int grant_fail = 0x7f1201d3;

    public static int idcard_cn_agree_toast_text = 0x7f1201df;

    public static int idcard_cn_dialog_content = 0x7f1201e0;

    public static int idcard_cn_guide_text_back_side = 0x7f1201e1;

    public static int idcard_cn_guide_text_double_side = 0x7f1201e2;

    public static int idcard_cn_guide_text_front_side = 0x7f1201e3;

    public static int idcard_cn_re_shoot = 0x7f1201e4;

    public static int idcard_cn_tips_emblem = 0x7f1201e5;

    public static int idcard_cn_tips_emblem_detial = 0x7f1201e6;

    public static int idcard_cn_tips_face = 0x7f1201e7;

    public static int idcard_cn_tips_face_detial = 0x7f1201e8;

    public static int idcard_cn_upload = 0x7f1201e9;

    public static int idcard_cn_warning_small_text = 0x7f1201ea;

    public static int idcard_cn_warning_text = 0x7f1201eb;

    public static int lib_idcard_name = 0x7f1201f5;

    public static int remind_bank_quality_failed_1 = 0x7f12028c;

    public static int remind_bank_quality_failed_2 = 0x7f12028d;

    public static int remind_bank_quality_failed_2_1 = 0x7f12028e;

    public static int remind_bank_quality_failed_3 = 0x7f12028f;

    public static int remind_bank_quality_failed_4 = 0x7f120290;

    public static int remind_bank_quality_failed_5 = 0x7f120291;

    public static int remind_bank_quality_failed_8 = 0x7f120292;

    public static int remind_bank_quality_failed_9 = 0x7f120293;

    public static int remind_idcard_quality_failed_1 = 0x7f120294;

    public static int remind_idcard_quality_failed_10 = 0x7f120295;

    public static int remind_idcard_quality_failed_11 = 0x7f120296;

    public static int remind_idcard_quality_failed_2 = 0x7f120297;

    public static int remind_idcard_quality_failed_2_1 = 0x7f120298;

    public static int remind_idcard_quality_failed_3 = 0x7f120299;

    public static int remind_idcard_quality_failed_4 = 0x7f12029a;

    public static int remind_idcard_quality_failed_5 = 0x7f12029b;

    public static int remind_idcard_quality_failed_6 = 0x7f12029c;

    public static int remind_idcard_quality_failed_7 = 0x7f12029d;

    public static int remind_idcard_quality_failed_8 = 0x7f12029e;

    public static int remind_idcard_quality_failed_9 = 0x7f12029f;

    public static int success = 0x7f1202ad;

    public static int tip_good_again = 0x7f1202b5;

    public static int tip_rect_first_tip = 0x7f1202b6;
  }

  public static final class style {
    private style() {}

    public static int AppTheme = 0x7f13000e;

    public static int FabricIDCardTheme = 0x7f130132;

    public static int IDCard_CN_AnimBottom = 0x7f130136;

    public static int IDCard_CN_DarkActionBar_Slide_Animation = 0x7f130135;

    public static int IDCard_CN_NoActionBar_Slide = 0x7f130137;

    public static int Megvii_idcard_cn_SDKTheme = 0x7f130150;

    public static int idcard_cn_AppTheme = 0x7f1304b4;

    public static int idcard_cn_FullScreenTheme = 0x7f1304b5;

    public static int idcard_cn_TranslutTheme = 0x7f1304b6;

    public static int idcard_cn_Transparent = 0x7f1304b7;

    public static int idcard_info_style = 0x7f1304b8;
  }
}
