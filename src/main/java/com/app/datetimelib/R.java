package com.app.datetimelib;

public final class R {
    public static final class array {
        public static final int month=2131165184;
    }
    public static final class drawable {
        public static final int arrow_down=2130837507;
        public static final int arrow_down_press=2130837508;
        public static final int arrow_left=2130837509;
        public static final int arrow_right=2130837510;
        public static final int arrow_up=2130837511;
        public static final int arrow_up_press=2130837512;
        public static final int btn_arrow_down=2130837514;
        public static final int btn_arrow_up=2130837515;
        public static final int cal_bkgr=2130837538;
        public static final int cal_item_bkgr=2130837539;
        public static final int cal_item_event_bkgr=2130837540;
        public static final int cal_item_sel_bkgr=2130837541;
        public static final int ic_launcher=2130837599;
        public static final int list_item_background=2130837625;
    }
    public static final class id {
        public static final int date=2131492906;
        public static final int date_container=2131492946;
        public static final int date_display=2131492948;
        public static final int date_minus=2131492949;
        public static final int date_plus=2131492947;
        public static final int grid_item_layout=2131492905;
        public static final int gridview=2131492904;
        public static final int header=2131492900;
        public static final int hour_container=2131493064;
        public static final int hour_display=2131493066;
        public static final int hour_minus=2131493067;
        public static final int hour_plus=2131493065;
        public static final int min_container=2131493068;
        public static final int min_display=2131493070;
        public static final int min_minus=2131493071;
        public static final int min_plus=2131493069;
        public static final int month_container=2131492942;
        public static final int month_display=2131492944;
        public static final int month_minus=2131492945;
        public static final int month_plus=2131492943;
        public static final int next=2131492903;
        public static final int previous=2131492901;
        public static final int title=2131492902;
        public static final int year_container=2131492950;
        public static final int year_display=2131492952;
        public static final int year_minus=2131492953;
        public static final int year_plus=2131492951;
    }
    public static final class layout {
        public static final int calendar=2130903052;
        public static final int calendar_item=2130903053;
        public static final int datepicker=2130903069;
        public static final int timepicker=2130903106;
    }
    public static final class string {
        public static final int app_name=2131034112;
    }
    public static final class style {
        public static final int AppBaseTheme=2131099648;
        public static final int AppTheme=2131099649;
        public static final int NoTitleDialog=2131099650;
    }
}
