package com.lorvito.sheduler;

public final class R {
    public static final class array {
        public static final int int_states=0x7f070002;
        public static final int month=0x7f070000;
        public static final int status=0x7f070001;
    }
    public static final class drawable {
        public static final int add=0x7f020000;
        public static final int add_press=0x7f020001;
        public static final int arrow_down=0x7f020003;
        public static final int arrow_down_press=0x7f020004;
        public static final int arrow_left=0x7f020005;
        public static final int arrow_right=0x7f020006;
        public static final int arrow_up=0x7f020007;
        public static final int arrow_up_press=0x7f020008;
        public static final int btn_arrow_down=0x7f02000a;
        public static final int btn_arrow_up=0x7f02000b;
        public static final int cal_bkgr=0x7f020022;
        public static final int cal_item_bkgr=0x7f020023;
        public static final int cal_item_event_bkgr=0x7f020024;
        public static final int cal_item_sel_bkgr=0x7f020025;
        public static final int cancel=0x7f020026;
        public static final int cancel_press=0x7f020027;
        public static final int del=0x7f020045;
        public static final int del_disabled=0x7f020046;
        public static final int del_disabled_press=0x7f020047;
        public static final int del_press=0x7f020048;
        public static final int ic_add=0x7f02005c;
        public static final int ic_cancel=0x7f02005d;
        public static final int ic_delete=0x7f02005e;
        public static final int ic_launcher=0x7f02005f;
        public static final int ic_save=0x7f020067;
        public static final int list_item_background=0x7f020079;
        public static final int save=0x7f020087;
        public static final int save_press=0x7f020088;
    }
    public static final class id {
        public static final int ControlButtons=0x7f0c005c;
        public static final int DateTimeDialog=0x7f0c005a;
        public static final int apply_days=0x7f0c005f;
        public static final int cancel_time_dlg=0x7f0c005e;
        public static final int checkbox_status=0x7f0c00aa;
        public static final int chekbox_selected=0x7f0c002e;
        public static final int date=0x7f0c002a;
        public static final int date_container=0x7f0c0052;
        public static final int date_display=0x7f0c0054;
        public static final int date_minus=0x7f0c0055;
        public static final int date_plus=0x7f0c0053;
        public static final int grid_item_layout=0x7f0c0029;
        public static final int gridview=0x7f0c0028;
        public static final int header=0x7f0c0024;
        public static final int header_create=0x7f0c0071;
        public static final int header_delete_all=0x7f0c0072;
        public static final int header_text=0x7f0c00c1;
        public static final int hour_container=0x7f0c00c8;
        public static final int hour_display=0x7f0c00ca;
        public static final int hour_minus=0x7f0c00cb;
        public static final int hour_plus=0x7f0c00c9;
        public static final int image_cancel=0x7f0c006d;
        public static final int image_save=0x7f0c006f;
        public static final int link_edit_cancel=0x7f0c006c;
        public static final int link_edit_save=0x7f0c006e;
        public static final int list_days=0x7f0c0061;
        public static final int list_row_layout=0x7f0c0079;
        public static final int min_container=0x7f0c00cc;
        public static final int min_display=0x7f0c00ce;
        public static final int min_minus=0x7f0c00cf;
        public static final int min_plus=0x7f0c00cd;
        public static final int month_container=0x7f0c004e;
        public static final int month_display=0x7f0c0050;
        public static final int month_minus=0x7f0c0051;
        public static final int month_plus=0x7f0c004f;
        public static final int next=0x7f0c0027;
        public static final int previous=0x7f0c0025;
        public static final int set_time=0x7f0c005d;
        public static final int textview_action=0x7f0c00a9;
        public static final int textview_day=0x7f0c0062;
        public static final int textview_friday=0x7f0c0067;
        public static final int textview_monday=0x7f0c0063;
        public static final int textview_name=0x7f0c00b9;
        public static final int textview_saturday=0x7f0c0068;
        public static final int textview_sunday=0x7f0c0069;
        public static final int textview_thursday=0x7f0c0066;
        public static final int textview_time=0x7f0c00a8;
        public static final int textview_tuesday=0x7f0c0064;
        public static final int textview_wednesday=0x7f0c0065;
        public static final int textview_save=0x7f0c0070;
        public static final int time_action=0x7f0c00c4;
        public static final int time_action_choise=0x7f0c00c5;
        public static final int time_status=0x7f0c00c6;
        public static final int time_status_choise=0x7f0c00c7;
        public static final int time_timeset=0x7f0c00c2;
        public static final int time_timeset_choise=0x7f0c00c3;
        public static final int timePicker=0x7f0c005b;
        public static final int title=0x7f0c0026;
        public static final int view_devider=0x7f0c0060;
        public static final int year_container=0x7f0c0056;
        public static final int year_display=0x7f0c0058;
        public static final int year_minus=0x7f0c0059;
        public static final int year_plus=0x7f0c0057;
    }
    public static final class layout {
        public static final int actions_list_row=0x7f030002;
        public static final int calendar=0x7f03000c;
        public static final int calendar_item=0x7f03000d;
        public static final int datepicker=0x7f03001d;
        public static final int days=0x7f03001f;
        public static final int days_chooser=0x7f030020;
        public static final int days_list_row=0x7f030021;
        public static final int days_row=0x7f030022;
        public static final int edit_header=0x7f030024;
        public static final int header=0x7f030025;
        public static final int schedule_time_row=0x7f030037;
        public static final int shedulers_form=0x7f03003b;
        public static final int shedulers_row=0x7f03003c;
        public static final int text_header=0x7f030040;
        public static final int time_chooser=0x7f030041;
        public static final int timepicker=0x7f030042;
        public static final int timepickerdlg=0x7f030043;
    }
    public static final class string {
        public static final int all_deleted=0x7f050027;
        public static final int app_name=0x7f050000;
        public static final int apply=0x7f050011;
        public static final int cancel=0x7f05000f;
        public static final int days_dlg_title=0x7f050029;
        public static final int delete_sc_all_message=0x7f050024;
        public static final int delete_sc_message=0x7f050023;
        public static final int delete_title=0x7f050025;
        public static final int exit_via_cancel=0x7f050015;
        public static final int friday=0x7f05002e;
        public static final int friday_long=0x7f050035;
        public static final int list_empty=0x7f050014;
        public static final int menu_delete=0x7f050021;
        public static final int menu_edit=0x7f050020;
        public static final int menu_test=0x7f050022;
        public static final int menu_title=0x7f05001f;
        public static final int monday=0x7f05002a;
        public static final int monday_long=0x7f050031;
        public static final int no=0x7f050013;
        public static final int nothing_for_delete=0x7f050026;
        public static final int pref_sc_days_title=0x7f050017;
        public static final int pref_sc_name_title=0x7f050016;
        public static final int pref_sc_time_title=0x7f050018;
        public static final int saturday=0x7f05002f;
        public static final int saturday_long=0x7f050036;
        public static final int save=0x7f050010;
        public static final int schedule_caption=0x7f050028;
        public static final int schedule_header=0x7f05001d;
        public static final int status_caption=0x7f05001b;
        public static final int sunday=0x7f050030;
        public static final int sunday_long=0x7f050037;
        public static final int thursday=0x7f05002d;
        public static final int thursday_long=0x7f050034;
        public static final int time_header=0x7f05001e;
        public static final int timeedit_action_caption=0x7f05001a;
        public static final int timeedit_mode_caption=0x7f05001c;
        public static final int timeedit_timeset_caption=0x7f050019;
        public static final int tuesday=0x7f05002b;
        public static final int tuesday_long=0x7f050032;
        public static final int wednesday=0x7f05002c;
        public static final int wednesday_long=0x7f050033;
        public static final int yes=0x7f050012;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f060000;
        public static final int AppTheme=0x7f060001;
        public static final int LargeTitleTheme=0x7f060004;
        public static final int NoTitleDialog=0x7f060002;
        public static final int WindowTitleBackground=0x7f060003;
    }
    public static final class xml {
        public static final int schedule_form=0x7f04000b;
    }
}
