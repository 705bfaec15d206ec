package com.app.lgtregistration;

public final class R {

    public static final class attr {
        public static final int border_alpha = 2130771972;
        public static final int border_b = 2130771975;
        public static final int border_g = 2130771974;
        public static final int border_r = 2130771973;
        public static final int border_stroke_width = 2130771976;
        public static final int inner_alpha = 2130771968;
        public static final int inner_b = 2130771971;
        public static final int inner_g = 2130771970;
        public static final int inner_r = 2130771969;
    }

    public static final class drawable {
        public static final int alert = 2130837506;
        public static final int btn_auth = 2130837516;
        public static final int btn_auth_white = 2130837517;
        public static final int btn_back = 2130837518;
        public static final int btn_code = 2130837519;
        public static final int btn_code_white = 2130837520;
        public static final int btn_next = 2130837525;
        public static final int btn_registration = 2130837526;
        public static final int btn_registration_white = 2130837527;
        public static final int btn_save = 2130837528;
        public static final int btn_save_white = 2130837529;
        public static final int custom_layout_border = 2130837570;
        public static final int custom_layout_border_white = 2130837572;
        public static final int enter = 2130837580;
        public static final int enter_pressed = 2130837581;
        public static final int enter_white = 2130837582;
        public static final int enter_white_pressed = 2130837583;
        public static final int ic_launcher = 2130837599;
        public static final int lgt_logo = 2130837608;
        public static final int next = 2130837627;
        public static final int next_pressed = 2130837628;
        public static final int progressbar = 2130837630;
        public static final int register = 2130837631;
        public static final int register_code = 2130837632;
        public static final int register_code_pressed = 2130837633;
        public static final int register_code_white = 2130837634;
        public static final int register_code_white_pressed = 2130837635;
        public static final int register_pressed = 2130837636;
        public static final int register_white = 2130837637;
        public static final int register_white_pressed = 2130837638;
        public static final int save = 2130837639;
        public static final int save_pressed = 2130837641;
        public static final int save_white = 2130837642;
        public static final int save_white_pressed = 2130837643;
    }

    public static final class id {
        public static final int btn_cancel = 2131492888;
        public static final int btn_cancel_code_dlg = 2131492920;
        public static final int btn_cancel_registration = 2131493030;
        public static final int btn_check_server = 2131492891;
        public static final int btn_confirm = 2131492916;
        public static final int btn_ignore = 2131492999;
        public static final int btn_ok = 2131492890;
        public static final int btn_registr = 2131493029;
        public static final int btn_save_auth = 2131492993;
        public static final int btn_save_server = 2131493042;
        public static final int chekbox_other_server = 2131493041;
        public static final int custom_caption = 2131492926;
        public static final int custom_message = 2131492928;
        public static final int custom_progress = 2131492927;
        public static final int edit_login = 2131492991;
        public static final int edit_password = 2131492992;
        public static final int edit_reg_code = 2131492915;
        public static final int edit_reg_email = 2131493028;
        public static final int edit_reg_login = 2131493026;
        public static final int edit_reg_password = 2131493027;
        public static final int edit_server = 2131493039;
        public static final int edit_set_site = 2131492889;
        public static final int empty_layout_add_device = 2131492998;
        public static final int layout_add_device = 2131492996;
        public static final int layout_header = 2131492925;
        public static final int layout_other_server = 2131493040;
        public static final int layout_registr = 2131492994;
        public static final int login_caption_view = 2131492990;
        public static final int logo_caption = 2131493022;
        public static final int logo_frame = 2131493024;
        public static final int logo_text = 2131493021;
        public static final int progress_cancel = 2131492930;
        public static final int progress_devider = 2131492929;
        public static final int reg_again = 2131492918;
        public static final int reg_code_again = 2131492917;
        public static final int select_another_system = 2131493025;
        public static final int text_add_dev = 2131492997;
        public static final int text_alert = 2131492882;
        public static final int text_cancel_code = 2131492921;
        public static final int text_cancel_registration = 2131493031;
        public static final int text_ignore = 2131493000;
        public static final int text_reg_code = 2131492914;
        public static final int text_registr = 2131492995;
        public static final int view_alert = 2131492881;
        public static final int write_support = 2131492919;
    }

    public static final class layout {
        public static final int alert_message = 2130903044;
        public static final int another_system = 2130903047;
        public static final int code = 2130903059;
        public static final int custom_checkbox = 2130903060;
        public static final int custom_progress = 2130903065;
        public static final int login_form = 2130903084;
        public static final int platform_logo = 2130903089;
        public static final int registration_form = 2130903094;
        public static final int server_form = 2130903097;
    }

    public static final class string {
        public static final int adddevice_alert_title = 2131034282;
        public static final int adddevice_answ_1000 = 2131034269;
        public static final int adddevice_answ_1001 = 2131034270;
        public static final int adddevice_answ_1002 = 2131034271;
        public static final int adddevice_answ_1003 = 2131034272;
        public static final int adddevice_answ_1004 = 2131034273;
        public static final int adddevice_answ_1005 = 2131034274;
        public static final int adddevice_answ_1006 = 2131034275;
        public static final int adddevice_answ_1007 = 2131034276;
        public static final int adddevice_answ_1008 = 2131034277;
        public static final int adddevice_answ_1009 = 2131034278;
        public static final int adddevice_answ_1010 = 2131034279;
        public static final int adddevice_question = 2131034280;
        public static final int adddevice_question_add = 2131034281;
        public static final int adddevice_message = 2131034284;
        public static final int adddevice_network_error = 2131034285;
        public static final int adddevice_title = 2131034283;
        public static final int app_name = 2131034112;
        public static final int cancel = 2131034127;
        public static final int close = 2131034118;
        public static final int error = 2131034212;
        public static final int interrupt = 2131034117;
        public static final int kb = 2131034116;
        public static final int login_auth_empty = 2131034213;
        public static final int login_confirm_answ_1001 = 2131034222;
        public static final int login_confirm_answ_1002 = 2131034223;
        public static final int login_confirm_answ_1003 = 2131034224;
        public static final int login_confirm_answ_1004 = 2131034225;
        public static final int login_confirm_answ_empty = 2131034226;
        public static final int login_ignore = 2131034220;
        public static final int login_lgt_create_login = 2131034216;
        public static final int login_lgt_create_passwd = 2131034217;
        public static final int login_lgt_login = 2131034214;
        public static final int login_lgt_passwd = 2131034215;
        public static final int login_reg_question = 2131034218;
        public static final int login_registr = 2131034219;
        public static final int login_settings_ignore = 2131034221;
        public static final int mb = 2131034115;
        public static final int no = 2131034131;
        public static final int ok = 2131034211;
        public static final int progress_from = 2131034114;
        public static final int progress_loaded = 2131034113;
        public static final int registration_alert = 2131034235;
        public static final int registration_alert_title = 2131034236;
        public static final int registration_another_server = 2131034239;
        public static final int registration_answ_1000 = 2131034246;
        public static final int registration_answ_1001 = 2131034247;
        public static final int registration_answ_1002 = 2131034248;
        public static final int registration_answ_1003 = 2131034249;
        public static final int registration_answ_1004 = 2131034250;
        public static final int registration_answ_1005 = 2131034251;
        public static final int registration_answ_1006 = 2131034252;
        public static final int registration_answ_1007 = 2131034253;
        public static final int registration_answ_1008 = 2131034254;
        public static final int registration_back = 2131034228;
        public static final int registration_check_confirmation_answ_1000 = 2131034264;
        public static final int registration_check_confirmation_answ_1001 = 2131034265;
        public static final int registration_check_confirmation_answ_1002 = 2131034266;
        public static final int registration_check_confirmation_answ_1003 = 2131034267;
        public static final int registration_check_confirmation_answ_1004 = 2131034268;
        public static final int registration_check_site = 2131034241;
        public static final int registration_code = 2131034229;
        public static final int registration_code_again = 2131034231;
        public static final int registration_code_alert_title = 2131034237;
        public static final int registration_code_hint = 2131034230;
        public static final int registration_code_limit = 2131034244;
        public static final int registration_confirm_answ_1000 = 2131034255;
        public static final int registration_confirm_answ_1001 = 2131034256;
        public static final int registration_confirm_answ_1002 = 2131034257;
        public static final int registration_confirm_answ_1003 = 2131034258;
        public static final int registration_confirm_answ_1004 = 2131034259;
        public static final int registration_confirm_new_code_answ_1000 = 2131034260;
        public static final int registration_confirm_new_code_answ_1001 = 2131034261;
        public static final int registration_confirm_new_code_answ_1002 = 2131034262;
        public static final int registration_confirm_new_code_answ_1003 = 2131034263;
        public static final int registration_confirm_problem = 2131034245;
        public static final int registration_email = 2131034227;
        public static final int registration_not_finished = 2131034238;
        public static final int registration_other_sys_title = 2131034243;
        public static final int registration_registr_again = 2131034232;
        public static final int registration_set_site_caption = 2131034242;
        public static final int registration_set_site_hint = 2131034240;
        public static final int registration_write_support = 2131034233;
        public static final int registration_write_support_subj = 2131034234;
        public static final int select_server = 2131034286;
        public static final int select_server_caption = 2131034287;
        public static final int server_confirm_answ_1000 = 2131034288;
        public static final int server_confirm_answ_1001 = 2131034289;
        public static final int server_confirm_answ_1002 = 2131034290;
        public static final int server_confirm_answ_1003 = 2131034291;
        public static final int server_confirm_answ_1004 = 2131034292;
        public static final int yes = 2131034130;
    }

    public static final class style {
        public static final int AlertDialogCustom = 2131099653;
        public static final int AppBaseTheme = 2131099648;
        public static final int AppTheme = 2131099649;
    }

    public static final class styleable {
        public static final int PanelDlgsLn_border_alpha = 4;
        public static final int PanelDlgsLn_border_b = 7;
        public static final int PanelDlgsLn_border_g = 6;
        public static final int PanelDlgsLn_border_r = 5;
        public static final int PanelDlgsLn_border_stroke_width = 8;
        public static final int PanelDlgsLn_inner_alpha = 0;
        public static final int PanelDlgsLn_inner_b = 3;
        public static final int PanelDlgsLn_inner_g = 2;
        public static final int PanelDlgsLn_inner_r = 1;
        public static final int[] PanelDlgsLn = {R.attr.inner_alpha, R.attr.inner_r, R.attr.inner_g, R.attr.inner_b, R.attr.border_alpha, R.attr.border_r, R.attr.border_g, R.attr.border_b, R.attr.border_stroke_width};
    }
}
