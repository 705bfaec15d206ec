package com.lib.trackmaker;

public final class R {
    public static final class attr {
        public static final int border_alpha = 0x7f010004;
        public static final int border_b = 0x7f010007;
        public static final int border_g = 0x7f010006;
        public static final int border_r = 0x7f010005;
        public static final int border_stroke_width = 0x7f010008;
        public static final int inner_alpha = 0x7f010000;
        public static final int inner_b = 0x7f010003;
        public static final int inner_g = 0x7f010002;
        public static final int inner_r = 0x7f010001;
    }
    public static final class drawable {
        public static final int ic_launcher = 0x7f02005f;
        public static final int progressbar = 0x7f02007e;
    }
    public static final class id {
        public static final int custom_caption = 0x7f0c003e;
        public static final int custom_message = 0x7f0c0040;
        public static final int custom_progress = 0x7f0c003f;
        public static final int layout_header = 0x7f0c003d;
        public static final int progress_cancel = 0x7f0c0042;
        public static final int progress_devider = 0x7f0c0041;
    }
    public static final class layout {
        public static final int custom_progress = 0x7f030019;
    }
    public static final class string {
        public static final int app_name = 0x7f050000;
        public static final int interrupt = 0x7f050005;
        public static final int kb = 0x7f050004;
        public static final int mb = 0x7f050003;
        public static final int progress_from = 0x7f050002;
        public static final int progress_loaded = 0x7f050001;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f060000;
        public static final int AppTheme = 0x7f060001;
    }
    public static final class styleable {
        public static final int[] PanelDlgsLn = { 0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007, 0x7f010008 };
        public static final int PanelDlgsLn_border_alpha = 4;
        public static final int PanelDlgsLn_border_b = 7;
        public static final int PanelDlgsLn_border_g = 6;
        public static final int PanelDlgsLn_border_r = 5;
        public static final int PanelDlgsLn_border_stroke_width = 8;
        public static final int PanelDlgsLn_inner_alpha = 0;
        public static final int PanelDlgsLn_inner_b = 3;
        public static final int PanelDlgsLn_inner_g = 2;
        public static final int PanelDlgsLn_inner_r = 1;
    }
}
